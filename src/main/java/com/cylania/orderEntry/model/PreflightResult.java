/*
 * Result of an order preflight request, extending RequestState for its error message. It holds an
 * error container, the buying power result, the fee calculation and a list of warning messages.
 * Each is stored in a BouleProperty keyed by a Property constant, and each property is exposed
 * next to its getter and setter. simpleError builds a result with only an error message.
 */
package com.cylania.orderEntry.model;

import com.cylania.boule.BouleProperty;
import com.cylania.boule.Key;
import com.cylania.model.ErrorContainer;
import com.cylania.model.ErrorDetailMessage;
import com.cylania.model.HasDetailedErrors;
import com.cylania.util.RequestState;

import java.util.ArrayList;
import java.util.List;

import jsinterop.annotations.JsProperty;

import tasty.common.util.CollectionUtil;

public class PreflightResult extends RequestState implements HasDetailedErrors {

    /**
     * Keys naming each observable property; the warning key is warningDetailMessages, while its
     * accessors are named getWarningMessagesProperty.
     */
    public static enum Property implements Key {
        buyingPowerResult,
        feeCalculation,
        warningDetailMessages,
        errorContainer,;
    }

    /**
     * Each property is tied to this result and its key, so setting a value goes through the
     * property rather than a plain field.
     */
    private final BouleProperty<ErrorContainer> errorContainerProperty = new BouleProperty<>(this, Property.errorContainer);
    private final BouleProperty<BuyingPowerResult> buyingPowerResultProperty = new BouleProperty<>(this, Property.buyingPowerResult);
    private final BouleProperty<FeeCalculation> feeCalculationProperty = new BouleProperty<>(this, Property.feeCalculation);
    /**
     * Warnings start as an empty list, so getWarningDetailMessages is non-null until a setter
     * stores null.
     */
    private final BouleProperty<List<ErrorDetailMessage>> warningMessagesProperty = new BouleProperty<>(this, Property.warningDetailMessages, new ArrayList<>());

    /**
     * The other properties stay at their initial values, so buying power and fees are unset.
     */
    public static PreflightResult simpleError(String message) {
        PreflightResult result = new PreflightResult();
        result.setErrorMessage(message);
        return result;
    }

    public ErrorContainer getErrorContainer() {
        return errorContainerProperty.get();
    }
    public void setErrorContainer(ErrorContainer errorContainer) {
        errorContainerProperty.set(errorContainer);
    }
    public BouleProperty<ErrorContainer> getErrorContainerProperty() {
        return errorContainerProperty;
    }

    /**
     * True only when at least one warning is present according to CollectionUtil.isPresent.
     */
    public boolean hasWarningDetailMessages() {
        return CollectionUtil.isPresent(getWarningDetailMessages());
    }
    public List<ErrorDetailMessage> getWarningDetailMessages() {
        return warningMessagesProperty.get();
    }
    public void setWarningDetailMessages(List<ErrorDetailMessage> warningDetailMessages) {
        warningMessagesProperty.set(warningDetailMessages);
    }
    public BouleProperty<List<ErrorDetailMessage>> getWarningMessagesProperty() {
        return warningMessagesProperty;
    }

    @JsProperty
    public BuyingPowerResult getBuyingPowerResult() {
        return buyingPowerResultProperty.get();
    }
    public void setBuyingPowerResult(BuyingPowerResult buyingPowerResult) {
        buyingPowerResultProperty.set(buyingPowerResult);
    }
    public BouleProperty<BuyingPowerResult> getBuyingPowerResultProperty() {
        return buyingPowerResultProperty;
    }

    @JsProperty
    public FeeCalculation getFeeCalculation() {
        return feeCalculationProperty.get();
    }
    public void setFeeCalculation(FeeCalculation feeCalculation) {
        feeCalculationProperty.set(feeCalculation);
    }
    public BouleProperty<FeeCalculation> getFeeCalculationProperty() {
        return feeCalculationProperty;
    }
}
