/*
 * Stores the sound settings: an on/off flag and the sound effect chosen for five events, each a
 * typed field keyed by the Property enum. The five effect fields share one static map pairing
 * SoundEffect constants with strings, and the getters and setters forward to the fields' getValue
 * and setValue. Field objects are exposed to JavaScript through JsMethod Property accessors, and
 * values through JsProperty getters.
 */
package com.cylania.preference.ui;

import com.cylania.boule.Key;
import com.cylania.preference.model.BooleanField;
import com.cylania.preference.model.EnumField;
import com.cylania.preference.model.NamespacePreferences;
import com.cylania.preference.model.PreferenceUpdateState;
import com.cylania.ui.model.SoundEffect;
import com.cylania.util.BiMap;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

public class SoundPreferences extends NamespacePreferences {

	public static enum Property implements Key {
		soundEnabled, quoteAlert, chartAlert, marketOpen, marketClose, orderFill
	}
	
	/**
	 * Instance fields below are initialized only after super returns, so each receives an already
	 * constructed NamespacePreferences as its owner.
	 */
	public SoundPreferences(PreferenceUpdateState updateState, SoundPreferencesPlugin plugin) { super(updateState, plugin); }
	
	/**
	 * Built once when the class loads and shared by all five effect fields; ten constants are
	 * paired with their getFilename result, while chime is paired with the literal chime.
	 */
	private static final BiMap<SoundEffect, String> MAPPINGS = BiMap.enums(SoundEffect.class)
			.map(SoundEffect.baseballOrgan, SoundEffect.baseballOrgan.getFilename())
			.map(SoundEffect.basketballBuzzer,SoundEffect.basketballBuzzer.getFilename())
			.map(SoundEffect.bugleCharge,SoundEffect.bugleCharge.getFilename())
			.map(SoundEffect.doughBell,SoundEffect.doughBell.getFilename())
			.map(SoundEffect.videogameOver,SoundEffect.videogameOver.getFilename())
			.map(SoundEffect.videogameStart,SoundEffect.videogameStart.getFilename())
			.map(SoundEffect.cashRegister,SoundEffect.cashRegister.getFilename())
			.map(SoundEffect.gameshow,SoundEffect.gameshow.getFilename())
			.map(SoundEffect.typewriterDing,SoundEffect.typewriterDing.getFilename())
			.map(SoundEffect.videogameScore,SoundEffect.videogameScore.getFilename())
			.map(SoundEffect.chime, "chime")
		.done();
	
	/**
	 * Sound is on by default; market open and close default to doughBell, and order fill and both
	 * alerts default to chime.
	 */
	private final BooleanField soundEnabled = new BooleanField(this, Property.soundEnabled, true);
	private final EnumField<SoundEffect> marketOpen = new EnumField<>(this, Property.marketOpen, SoundEffect.doughBell, MAPPINGS);
	private final EnumField<SoundEffect> marketClose = new EnumField<>(this, Property.marketClose, SoundEffect.doughBell, MAPPINGS);
	private final EnumField<SoundEffect> orderFill = new EnumField<>(this, Property.orderFill, SoundEffect.chime, MAPPINGS);
	private final EnumField<SoundEffect> quoteAlert = new EnumField<>(this, Property.quoteAlert, SoundEffect.chime, MAPPINGS);
	private final EnumField<SoundEffect> chartAlert = new EnumField<>(this, Property.chartAlert, SoundEffect.chime, MAPPINGS);
	
	@JsMethod public EnumField<SoundEffect> marketOpenProperty() { return marketOpen; }
	@JsMethod public EnumField<SoundEffect> marketCloseProperty() { return marketClose; }
	@JsMethod public EnumField<SoundEffect> orderFillProperty() { return orderFill; }
	@JsMethod public EnumField<SoundEffect> quoteAlertProperty() { return quoteAlert; }
	@JsMethod public EnumField<SoundEffect> chartAlertProperty() { return chartAlert; }
	@JsMethod public BooleanField soundEnabledProperty() { return soundEnabled; }
	
	/**
	 * JsProperty exposes these getters to JavaScript, while the setters carry no marking.
	 */
	@JsProperty public boolean getSoundEnabled() { return soundEnabled.getValue(); }
	public void setSoundEnabled(Boolean flag) { soundEnabled.setValue(flag); }
	
	@JsProperty public SoundEffect getMarketOpen() { return marketOpen.getValue(); }
	public void setMarketOpen(SoundEffect value) { marketOpen.setValue(value); }
	
	@JsProperty public SoundEffect getMarketClose() { return marketClose.getValue(); }
	public void setMarketClose(SoundEffect value) { marketClose.setValue(value); }
	
	@JsProperty public SoundEffect getOrderFill() { return orderFill.getValue(); }
	public void setOrderFill(SoundEffect value) { orderFill.setValue(value); }
	
	/**
	 * The accessor names say QuoteAlertTriggered, but both act on the quoteAlert field keyed by
	 * Property.quoteAlert; the chart alert pair below follows the same pattern.
	 */
	@JsProperty public SoundEffect getQuoteAlertTriggered() { return quoteAlert.getValue(); }
	public void setQuoteAlertTriggered(SoundEffect value) { quoteAlert.setValue(value); }
	
	@JsProperty public SoundEffect getChartAlertTriggered() { return chartAlert.getValue(); }
	public void setChartAlertTriggered(SoundEffect value) { chartAlert.setValue(value); }
}
