/*
 * Holds the order entry screen's view settings as typed preference fields, each tied to a constant
 * of the nested Property enum and a default that applies until a value is set. Every field is
 * built with this object as its owner, so the getters and setters here only forward to the field's
 * getValue and setValue. Some fields are also handed out as field objects through Property
 * accessors, several marked with JsMethod, so callers can work with the field rather than its
 * current value. The constructor passes the shared update state and the owning plugin to
 * NamespacePreferences.
 */
package com.cylania.preference.ui;

import com.cylania.boule.Key;
import com.cylania.orderEntry.model.OptionExpirationFilterType;
import com.cylania.orderEntry.model.OrderEntryMode;
import com.cylania.orderEntry.model.PriceRangeOverlayMode;
import com.cylania.preference.model.BooleanField;
import com.cylania.preference.model.EnumField;
import com.cylania.preference.model.IntegerField;
import com.cylania.preference.model.NamespacePreferences;
import com.cylania.preference.model.PreferenceUpdateState;
import com.cylania.preference.model.StringField;
import com.cylania.trade.model.StandardDeviationCalculationType;
import com.cylania.util.BiMap;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

public class OrderEntryViewPreferences extends NamespacePreferences {

	/**
	 * Choices offered for the confirmation pause, exposed to JavaScript as a read-only list; 500
	 * is both its last entry and the default given to confirmationPauseLength below.
	 */
	@JsProperty
	public static final List<Integer> CONFIRMATION_PAUSE_LENGTH_OPTIONS = Collections.unmodifiableList(Arrays.asList(0, 250, 500));
	
	/**
	 * One key per field; each field below receives its matching constant, so a new preference
	 * needs both a constant here and a field built with it.
	 */
	public static enum Property implements Key {
		showCurveView,
		includeWeeklys,
		chartExpanded,
		showLowPercentageView,
		showHighPercentageView,
		showPositionView,
		showWorkingView,
		showStockView,
		showMechanicalZoneView,
		showZoneView,
		showZoneDescriptions,
		rangeOverlayType,
		scrollZoomEnabled,
		confirmationPauseLength,
		watchlistId,
		duplicateTradeAfterSuccessfulPlacement,
		useDefaultQuantityToClose,
		standardDeviationCalculationType,
		optionExpirationTypeFilter,
		initialOrderEntryMode
	}
	
	/**
	 * The only field with a null default; every other field here starts from a non-null value.
	 */
	private final StringField watchlistId = new StringField(this, Property.watchlistId, null);
	public String getWatchlistId() { return watchlistId.getValue(); }
	public void setWatchlistId(String flag) { watchlistId.setValue(flag); }
	
	/**
	 * Setters take a boxed Boolean while getters return a primitive boolean, so the field's value
	 * is unboxed on each read.
	 */
	private final BooleanField includeWeeklys = new BooleanField(this, Property.includeWeeklys, true);
	public boolean getIncludeWeeklys() { return includeWeeklys.getValue(); }
	public void setIncludeWeeklys(Boolean flag) { includeWeeklys.setValue(flag); }
	
	private final BooleanField chartExpanded = new BooleanField(this, Property.chartExpanded, false);
	public boolean getChartExpanded() { return chartExpanded.getValue(); }
	public void setChartExpanded(Boolean flag) { chartExpanded.setValue(flag); }
	
	/**
	 * Displays the curve view
	 */
	private final BooleanField showCurveView = new BooleanField(this, Property.showCurveView, true);
	public boolean getShowCurveView() { return showCurveView.getValue(); }
	public void setShowCurveView(Boolean flag) { showCurveView.setValue(flag); }
	/**
	 * Returns the showCurveView field object itself rather than its value; unlike
	 * showPositionViewProperty it carries no JsMethod marking.
	 */
	public BooleanField showLCurveViewProperty() { return showCurveView; }
	
	private final BooleanField showLowPercentageView = new BooleanField(this, Property.showLowPercentageView, true);
	public boolean getShowLowPercentageView() { return showLowPercentageView.getValue(); }
	public void setShowLowPercentageView(Boolean flag) { showLowPercentageView.setValue(flag); }
	public BooleanField showLowPercentageViewProperty() { return showLowPercentageView; }
	
	private final BooleanField showHighPercentageView = new BooleanField(this, Property.showHighPercentageView, true);
	public boolean getShowHighPercentageView() { return showHighPercentageView.getValue(); }
	public void setShowHighPercentageView(Boolean flag) { showHighPercentageView.setValue(flag); }
	public BooleanField showHighPercentageViewProperty() { return showHighPercentageView; }
	
	private final BooleanField showPositionView = new BooleanField(this, Property.showPositionView, true);
	/**
	 * JsMethod lets JavaScript code reach the field object, not only the boolean returned by
	 * getShowPositionView.
	 */
	@JsMethod public BooleanField showPositionViewProperty() { return showPositionView; }
	public boolean getShowPositionView() { return showPositionView.getValue(); }
	public void setShowPositionView(Boolean flag) { showPositionView.setValue(flag); }
	
	private final BooleanField showWorkingView = new BooleanField(this, Property.showWorkingView, true);
	@JsMethod public BooleanField showWorkingViewProperty() { return showWorkingView; }
	public boolean getShowWorkingView() { return showWorkingView.getValue(); }
	public void setShowWorkingView(Boolean flag) { showWorkingView.setValue(flag); }
	
	private final BooleanField showStockView = new BooleanField(this, Property.showStockView, true);
	public boolean getShowStockView() { return showStockView.getValue(); }
	public void setShowStockView(Boolean flag) { showStockView.setValue(flag); }
	
	private final BooleanField showMechanicalZoneView = new BooleanField(this, Property.showMechanicalZoneView, true);
	public boolean getShowMechanicalZoneView() { return showMechanicalZoneView.getValue(); }
	public void setShowMechanicalZoneView(Boolean flag) { showMechanicalZoneView.setValue(flag); }
	
	private final BooleanField showZoneView = new BooleanField(this, Property.showZoneView, true);
	public boolean getShowZoneView() { return showZoneView.getValue(); }
	public void setShowZoneView(Boolean flag) { showZoneView.setValue(flag); }
	/**
	 * Uses a get prefix, unlike the other Property accessors, and returns the same field that the
	 * profitability-zone aliases below read and write.
	 */
	public BooleanField getShowZoneViewProperty() { return showZoneView; }
	
	/**
	 * Alias over the showZoneView field, so this name and getShowZoneView always report the same
	 * stored value; setting false through either name turns the other off too.
	 */
	public boolean getShowProfitabilityZones() { return getShowZoneView(); }
	public void setShowProfitabilityZones(boolean flag) { 	setShowZoneView(flag); }
	
	private final BooleanField showZoneDescriptions = new BooleanField(this, Property.showZoneDescriptions, true); 
	public boolean getShowZoneDescriptions() { return showZoneDescriptions.getValue(); }
	public void setShowZoneDescriptions(Boolean flag) { showZoneDescriptions.setValue(flag); }
	
	/**
	 * Alias over the showZoneDescriptions field, so both names share one stored value.
	 */
	public boolean getShowProfitabilityZoneDescriptions() { return getShowZoneDescriptions(); }
	public void setShowProfitabilityZoneDescriptions(boolean flag) { setShowZoneDescriptions(flag); }
	
	/**
	 * Defaults to EXPECTED_MOVE_EARNINGS; the map pairs each of the three overlay modes with a
	 * camel-case string and is handed to the field along with the key and default.
	 */
	private final EnumField<PriceRangeOverlayMode> rangeOverlayType = new EnumField<>(this, Property.rangeOverlayType, PriceRangeOverlayMode.EXPECTED_MOVE_EARNINGS,
			BiMap.enums(PriceRangeOverlayMode.class)
				.map(PriceRangeOverlayMode.NONE, "none")
				.map(PriceRangeOverlayMode.DAILY_LOW_HIGH, "dailyLowHigh")
				.map(PriceRangeOverlayMode.EXPECTED_MOVE_EARNINGS, "expectedMoveEarnings")
				.done()
			);
	public PriceRangeOverlayMode getRangeOverlayType() { return rangeOverlayType.getValue(); }
	public void setRangeOverlayType(PriceRangeOverlayMode value) { rangeOverlayType.setValue(value); }
	@JsMethod public EnumField<PriceRangeOverlayMode> rangeOverlayTypeProperty() { return rangeOverlayType; }
	
	private final BooleanField scrollZoomEnabled = new BooleanField(this, Property.scrollZoomEnabled, true);
	public boolean getScrollZoomEnabled() { return scrollZoomEnabled.getValue(); }
	public void setScrollZoomEnabled(Boolean flag) { scrollZoomEnabled.setValue(flag); }
	
	/**
	 * With no value set, getConfirmationPauseLength returns the default 500, which unboxes the
	 * field's Integer into an int.
	 */
	private final IntegerField confirmationPauseLength = new IntegerField(this, Property.confirmationPauseLength, 500);
	public int getConfirmationPauseLength() { return confirmationPauseLength.getValue(); }
	public void setConfirmationPauseLength(Integer number) { confirmationPauseLength.setValue(number); }
	/**
	 * Exposes the confirmationPauseLength field object to JavaScript under this name, which
	 * callers must use as written.
	 */
	@JsMethod public IntegerField confrmationPauseLengthProperty() { return confirmationPauseLength; }
	
	private final BooleanField duplicateTradeAfterSuccessfulPlacement = new BooleanField(this, Property.duplicateTradeAfterSuccessfulPlacement, false);
	public boolean getDuplicateTradeAfterSuccessfulPlacement() { return duplicateTradeAfterSuccessfulPlacement.getValue(); }
	public void setDuplicateTradeAfterSuccessfulPlacement(Boolean value) { duplicateTradeAfterSuccessfulPlacement.setValue(value); }
	@JsMethod public BooleanField duplicateTradeAfterSuccessfulPlacementProperty() { return duplicateTradeAfterSuccessfulPlacement; }
	
	private final BooleanField useDefaultQuantityToClose = new BooleanField(this, Property.useDefaultQuantityToClose, false);
	/**
	 * Reads the flag without a get prefix, unlike the other getters; there is no
	 * getUseDefaultQuantityToClose method in this class.
	 */
	public boolean useDefaultQuantityToClose() { return useDefaultQuantityToClose.getValue(); }
	public void setUseDefaultQuantityToClose(Boolean flag) { useDefaultQuantityToClose.setValue(flag); }
	@JsMethod public BooleanField useDefaultQuantityToCloseProperty() { return useDefaultQuantityToClose; }
	
	/**
	 * Defaults to percentOTM; unlike the other enum fields, each constant is passed to map without
	 * an explicit string, using the single-argument form.
	 */
	private final EnumField<StandardDeviationCalculationType> standardDeviationCalculationType = new EnumField<>(this, Property.standardDeviationCalculationType, StandardDeviationCalculationType.percentOTM,
			BiMap.enums(StandardDeviationCalculationType.class)
				.map(StandardDeviationCalculationType.percentOTM)
				.map(StandardDeviationCalculationType.delta)
				.done()
			);
	
	/**
	 * Defaults to ALL, with ALL, REGULAR and NON_REGULAR paired with all, regular and nonRegular.
	 */
	private final EnumField<OptionExpirationFilterType> optionExpirationTypeFilter = new EnumField<>(this, Property.optionExpirationTypeFilter, OptionExpirationFilterType.ALL,
			BiMap.enums(OptionExpirationFilterType.class)
				.map(OptionExpirationFilterType.ALL, "all")
				.map(OptionExpirationFilterType.REGULAR, "regular")
				.map(OptionExpirationFilterType.NON_REGULAR, "nonRegular")
				.done()
			);
	
	/**
	 * Defaults to CURVE; the three modes are paired with lowercase strings.
	 */
	private final EnumField<OrderEntryMode> initialOrderEntryMode = new EnumField<>(this, Property.initialOrderEntryMode, OrderEntryMode.CURVE,
			BiMap.enums(OrderEntryMode.class)
				.map(OrderEntryMode.CURVE, "curve")
				.map(OrderEntryMode.TABLE, "table")
				.map(OrderEntryMode.STOCK, "stock")
				.done()
			);
	
	/**
	 * Value accessors for the three enum fields above; none of those fields has a Property
	 * accessor, so callers only see their values.
	 */
	public StandardDeviationCalculationType getStandardDeviationCalculationType() { return standardDeviationCalculationType.getValue(); }
	public void setStandardDeviationCalculationType(StandardDeviationCalculationType type) { standardDeviationCalculationType.setValue(type); }
	
	public OptionExpirationFilterType getOptionExpirationTypeFilter() { return optionExpirationTypeFilter.getValue(); }
	public void setOptionExpirationTypeFilter(OptionExpirationFilterType type) { optionExpirationTypeFilter.setValue(type); }
	
	public OrderEntryMode getInitialOrderEntryMode() { return initialOrderEntryMode.getValue(); }
	public void setInitialOrderEntryMode(OrderEntryMode mode) { initialOrderEntryMode.setValue(mode); }

	/**
	 * Java runs the field initializers above only after super returns, so NamespacePreferences is
	 * fully constructed before any field receives this as its owner.
	 */
	public OrderEntryViewPreferences(PreferenceUpdateState updateState, OrderEntryViewPreferencesPlugin plugin) {
		super(updateState, plugin);
	}
	
}
