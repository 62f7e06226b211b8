/*
 * Holds the user's preference objects for a session, with one field per preference type, each
 * exposed through a getter and a setter that raises a change event. Every setter asks the
 * BouleObject base for a ChangeEvent via willTrigger with the old and new value, stores the new
 * value, then fires the event with trigger. Listeners therefore see the change only after the
 * field holds it. clear resets all ten fields to null without firing events, and whether the
 * session is present is judged by trading preferences alone.
 */
package com.cylania.net;

import com.cylania.boule.BouleObject;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.preference.account.AccountPreferences;
import com.cylania.preference.trading.ActiveTraderPreferences;
import com.cylania.preference.trading.PairsTradingPreferences;
import com.cylania.preference.trading.TradingPreferences;
import com.cylania.preference.ui.ActivityPreferences;
import com.cylania.preference.ui.ChartSupportPreferences;
import com.cylania.preference.ui.CommonAppsPreferences;
import com.cylania.preference.ui.OrderEntryViewPreferences;
import com.cylania.preference.ui.SoundPreferences;
import com.cylania.preference.ui.TastyworksPreferences;

import jsinterop.annotations.JsProperty;

public class AppSession extends BouleObject implements Session {
	/**
	 * These keys label the changed property in each ChangeEvent. Their names do not all match the
	 * fields: the order entry view setter reports under orderEntryPreferences, and the common apps
	 * setter reports under appPreferences.
	 */
	public enum Property implements Key {
		tradingPreferences, tradingViewPreferences, soundPreferences, orderEntryPreferences, activeTraderPreferences,
		appPreferences, accountPreferences, activityPreferences, chartSupportPreferences, desktopPreferences, tastyworksPreferences,
		pairsTradingPreferences
	}

	private TradingPreferences tradingPreferences;
	private SoundPreferences soundPreferences;
	private OrderEntryViewPreferences orderEntryViewPreferences;
	private ActiveTraderPreferences activeTraderPreferences;
	private CommonAppsPreferences commonAppsPreferences;
	private AccountPreferences accountPreferences;
	private ActivityPreferences activityPreferences;
	private ChartSupportPreferences chartSupportPreferences;
	private TastyworksPreferences tastyworksPreferences;
	private PairsTradingPreferences pairsTradingPreferences;

	/**
	 * Fields are nulled directly rather than through the setters, so clearing fires no
	 * ChangeEvent. Code that listens for changes will not hear about a clear.
	 */
	@Override
	public void clear() {
		tradingPreferences = null;
		soundPreferences = null;
		orderEntryViewPreferences = null;
		activeTraderPreferences = null;
		commonAppsPreferences = null;
		accountPreferences = null;
		activityPreferences = null;
		chartSupportPreferences = null;
		tastyworksPreferences = null;
		pairsTradingPreferences = null;
	}

	/**
	 * Presence hinges only on trading preferences. A session with other preferences set but
	 * trading preferences null reports not present, which is also the state right after clear().
	 */
	@Override
	public boolean isPresent() {
		return getTradingPreferences() != null;
	}

	@JsProperty
	public TradingPreferences getTradingPreferences() {
		return tradingPreferences;
	}
	/**
	 * willTrigger must run before the assignment so the event records the previous field value.
	 * trigger runs after the write so that handlers reading the getter already see the new value.
	 */
	public void setTradingPreferences(TradingPreferences tradingPreferences) {
		ChangeEvent e = willTrigger(Property.tradingPreferences, this.tradingPreferences, tradingPreferences);
		this.tradingPreferences = tradingPreferences;
		trigger(e);
	}

	@JsProperty
	public SoundPreferences getSoundPreferences() {
		return soundPreferences;
	}
	public void setSoundPreferences(SoundPreferences soundPreferences) {
		ChangeEvent e = willTrigger(Property.soundPreferences, this.soundPreferences, soundPreferences);
		this.soundPreferences = soundPreferences;
		trigger(e);
	}

	@JsProperty
	public OrderEntryViewPreferences getOrderEntryViewPreferences() {
		return orderEntryViewPreferences;
	}
	public void setOrderEntryViewPreferences(OrderEntryViewPreferences orderEntryViewPreferences) {
		// This setter reports under the orderEntryPreferences key, not a key named after the
		// field.
		ChangeEvent e = willTrigger(Property.orderEntryPreferences, this.orderEntryViewPreferences, orderEntryViewPreferences);
		this.orderEntryViewPreferences = orderEntryViewPreferences;
		trigger(e);
	}

	public ActiveTraderPreferences getActiveTraderPreferences() {
		return activeTraderPreferences;
	}
	public void setActiveTraderPreferences(ActiveTraderPreferences activeTraderPreferences) {
		ChangeEvent e = willTrigger(Property.activeTraderPreferences, this.activeTraderPreferences, activeTraderPreferences);
		this.activeTraderPreferences = activeTraderPreferences;
		trigger(e);
	}

	public CommonAppsPreferences getCommonAppsPreferences() {
		return commonAppsPreferences;
	}
	public void setCommonAppsPreferences(CommonAppsPreferences commonAppsPreferences) {
		// This setter reports under the appPreferences key.
		ChangeEvent e = willTrigger(Property.appPreferences, this.commonAppsPreferences, commonAppsPreferences);
		this.commonAppsPreferences = commonAppsPreferences;
		trigger(e);
	}

	@JsProperty
	public AccountPreferences getAccountPreferences() {
		return accountPreferences;
	}
	public void setAccountPreferences(AccountPreferences accountPreferences) {
		ChangeEvent e = willTrigger(Property.accountPreferences, this.accountPreferences, accountPreferences);
		this.accountPreferences = accountPreferences;
		trigger(e);
	}

	public ActivityPreferences getActivityPreferences() {
		return activityPreferences;
	}
	public void setActivityPreferences(ActivityPreferences activityPreferences) {
		ChangeEvent e = willTrigger(Property.activityPreferences, this.activityPreferences, activityPreferences);
		this.activityPreferences = activityPreferences;
		trigger(e);
	}

	public ChartSupportPreferences getChartSupportPreferences() {
		return chartSupportPreferences;
	}
	public void setChartSupportPreferences(ChartSupportPreferences chartSupportPreferences) {
		ChangeEvent e = willTrigger(Property.chartSupportPreferences, this.chartSupportPreferences, chartSupportPreferences);
		this.chartSupportPreferences = chartSupportPreferences;
		trigger(e);
	}

	@JsProperty
	public TastyworksPreferences getTastyworksPreferences() {
		return tastyworksPreferences;
	}
	public void setTastyworksPreferences(TastyworksPreferences tastyworksPreferences) {
		ChangeEvent e = willTrigger(Property.tastyworksPreferences, this.tastyworksPreferences, tastyworksPreferences);
		this.tastyworksPreferences = tastyworksPreferences;
		trigger(e);
	}

	@JsProperty
	public PairsTradingPreferences getPairsTradingPreferences() {
		return pairsTradingPreferences;
	}
	public void setPairsTradingPreferences(PairsTradingPreferences pairsTradingPreferences) {
		ChangeEvent e = willTrigger(Property.pairsTradingPreferences, this.pairsTradingPreferences, pairsTradingPreferences);
		this.pairsTradingPreferences = pairsTradingPreferences;
		trigger(e);
	}
}
