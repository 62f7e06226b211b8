/*
 * Tracks whether the user has read one set of terms and accepted three disclaimers, and when. The
 * read flag and the three acceptance times are held in field objects, each built with this object
 * and one Property key. The duplicate-follow flag is a plain boolean kept only on this instance.
 * An acceptance time counts as valid while the checked instant is before one calendar month after
 * it; isWithinPastMonth and getValidTil apply that rule the same way for every disclaimer. The
 * JsInterop-annotated members expose the clock-based checks and accept actions to JavaScript,
 * while the overloads that take a Date make the same check against any chosen instant.
 */
package com.cylania.preference.ui;

import com.cylania.boule.Key;
import com.cylania.preference.model.BooleanField;
import com.cylania.preference.model.DateTimeField;
import com.cylania.preference.model.NamespacePreferences;
import com.cylania.preference.model.PreferenceUpdateState;
import com.cylania.util.DateHelper;

import java.util.Date;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

public class TastyworksPreferences extends NamespacePreferences {
    public TastyworksPreferences(PreferenceUpdateState updateState, TastyworksPreferencesPlugin plugin) {
        super(updateState, plugin);
    }

    /**
     * Each field below is built with one of these constants as its key.
     */
    public enum Property implements Key {
        readBobTermsAndConditions,
        acceptedFollowDisclaimer,
        acceptedFollowDisclaimerAt,
        acceptedTastytradeDisclaimer,
        acceptedTastytradeDisclaimerAt,
        acceptedCapitalRequirementsDisclaimerAt;
    }

    private final BooleanField readBobTermsAndConditions = new BooleanField(this, Property.readBobTermsAndConditions, false);
    /**
     * The date fields are built with null, so every validity check returns false until a time has
     * been set.
     */
    private final DateTimeField acceptedFollowDisclaimerAt = new DateTimeField(this, Property.acceptedFollowDisclaimerAt, null);

    private final DateTimeField acceptedTastytradeDisclaimerAt = new DateTimeField(this, Property.acceptedTastytradeDisclaimerAt, null);
    private final DateTimeField acceptedCapitalRequirementsDisclaimerAt = new DateTimeField(this, Property.acceptedCapitalRequirementsDisclaimerAt, null);

    /**
     * Not backed by a field object, so this value lives only on this instance and starts false.
     */
    private boolean acceptedDuplicateFollowTradeDisclaimer = false;

    public BooleanField getReadBobTermsAndConditionsField() {
        return readBobTermsAndConditions;
    }

    public boolean hasReadBobTermsAndConditions() {
        return readBobTermsAndConditions.getValue();
    }

    public void setReadBobTermsAndConditions(Boolean flag) {
        readBobTermsAndConditions.setValue(flag);
    }

    public Date getAcceptedFollowDisclaimerAt() {
        return acceptedFollowDisclaimerAt.getValue();
    }

    public void setAcceptedFollowDisclaimerAt(Date date) {
        acceptedFollowDisclaimerAt.setValue(date);
    }

    /**
     * Passing now explicitly lets a caller test validity at any instant; the JavaScript property
     * below passes the current time.
     */
    public boolean isAcceptedFollowDisclaimerValid(Date now) {
        Date acceptedAt = getAcceptedFollowDisclaimerAt();
        return isWithinPastMonth(now, acceptedAt);
    }

    @JsProperty
    public boolean isAcceptedFollowDisclaimerValidNow() {
        return isAcceptedFollowDisclaimerValid(new Date());
    }

    @JsMethod
    public void acceptFollowDisclaimerNow() {
        setAcceptedFollowDisclaimerAt(new Date());
    }

    /**
     * Given an explicit JavaScript name, since JsInterop does not derive a property name from a
     * has prefix.
     */
    @JsProperty(name="hasAcceptedDuplicateFollowTradeDisclaimer")
    public boolean hasAcceptedDuplicateFollowTradeDisclaimer() {
        return acceptedDuplicateFollowTradeDisclaimer;
    }

    @JsMethod
    public void setAcceptedDuplicateFollowTradeDisclaimer(Boolean flag) {
        // The Boolean is unboxed on assignment, so passing null throws a NullPointerException.
        acceptedDuplicateFollowTradeDisclaimer = flag;
    }


    public Date getAcceptedTastytradeDisclaimerAt() {
        return acceptedTastytradeDisclaimerAt.getValue();
    }

    public void setAcceptedTastytradeDisclaimerAt(Date date) {
        acceptedTastytradeDisclaimerAt.setValue(date);
    }

    public boolean isAcceptedTastytradeDisclaimerValid(Date now) {
        Date acceptedAt = getAcceptedTastytradeDisclaimerAt();
        return isWithinPastMonth(now, acceptedAt);
    }

    /**
     * With no argument this overload is a JavaScript property evaluated against the current clock
     * on every read.
     */
    @JsProperty
    public boolean isAcceptedTastytradeDisclaimerValid() {
        return isAcceptedTastytradeDisclaimerValid(new Date());
    }

    @JsMethod
    public void acceptTastytradeDisclaimer() {
        setAcceptedTastytradeDisclaimerAt(new Date());
    }

    public Date getAcceptedCapitalRequirementsDisclaimerAt() {
        return acceptedCapitalRequirementsDisclaimerAt.getValue();
    }
    public void setAcceptedCapitalRequirementsDisclaimerAt(Date date) {
        acceptedCapitalRequirementsDisclaimerAt.setValue(date);
    }

    public boolean isAcceptedCapitalRequirementsDisclaimerValid(Date now) {
        Date acceptedAt = getAcceptedCapitalRequirementsDisclaimerAt();
        return isWithinPastMonth(now, acceptedAt);
    }

    public void setAcceptedCapitalRequirementsDisclaimerNow() {
        setAcceptedCapitalRequirementsDisclaimerAt(new Date());
    }

    public boolean isAcceptedCapitalRequirementsDisclaimerValidNow() {
        return isAcceptedCapitalRequirementsDisclaimerValid(new Date());
    }

    /**
     * Returns false for a missing acceptance time, and otherwise returns true only while validTil
     * is strictly after now. If acceptance was at instant A, then at exactly A plus one month
     * compareTo returns 0, so the disclaimer is already invalid.
     */
    private boolean isWithinPastMonth(Date now, Date acceptedAt) {
        if (null == acceptedAt) {
            return false;
        }

        Date validTil = getValidTil(acceptedAt);
        return validTil.compareTo(now) > 0;
    }

    /**
     * Public and static so callers can compute the expiry of any acceptance time without an
     * instance.
     */
    public static Date getValidTil(Date acceptedAt) {
        return DateHelper.withDate(acceptedAt)
                .addMonth(1)
                .toDate();
    }
}
