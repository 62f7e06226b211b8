/*
 * Lists the available sound effects, each with a file name and a display name, and exposes both to
 * JavaScript. It also provides two fixed pick lists and a lookup from display name back to the
 * constant.
 */
package com.cylania.ui.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

@JsType
public enum SoundEffect {
	/**
	 * The first argument is the file name and the second is the display name. Only the display
	 * name is used for lookup.
	 */
	doughBell("dough_bell", "TW Bell"),
	baseballOrgan("baseball_organ", "Baseball Organ"),
	basketballBuzzer("basketball_buzzer", "Basketball Buzzer"),
	bugleCharge("bugle_charge", "Bugle Charge"),
	videogameOver("videogame_over", "Videogame Over"),
	videogameStart("videogame_start", "Videogame Start"),
	cashRegister("cash_register", "Cash Register"),
	gameshow("gameshow", "Gameshow"),
	typewriterDing("typewriter_ding", "Typewriter Ding"),
	videogameScore("videogame_score", "Videogame Score"),
	chime("chime", "Chime"),
	error("error", "Error"),
	;

	private final String filename;
	private final String displayName;
	/**
	 * Sized to the number of constants. It is filled in the static block, which runs after every
	 * constant exists, so values() is complete there.
	 */
	private static final Map<String, SoundEffect> map = new HashMap<String, SoundEffect>(values().length);
	public static final List<SoundEffect> GENERAL_OPTIONS;
	public static final List<SoundEffect> NOTIFICATION_OPTIONS;
	
	static {
		// The general list holds six effects and the notification list holds five. error appears
		// in neither, and both lists are read-only.
		GENERAL_OPTIONS = Collections.unmodifiableList(Arrays.asList(baseballOrgan, basketballBuzzer, bugleCharge, doughBell, videogameOver, videogameStart));
		NOTIFICATION_OPTIONS = Collections.unmodifiableList(Arrays.asList(chime, cashRegister, gameshow, typewriterDing, videogameScore));
		
		for (SoundEffect value : values()) {
			// A repeated display name would overwrite an earlier entry. All twelve display names
			// here are distinct.
			map.put(value.getDisplayName(), value);
		}
	}
	
	private SoundEffect(final String filename, final String name) {
		this.filename = filename;
		this.displayName = name;
	}
	
	@JsProperty
	public String getFilename() {
		return filename;
	}
	
	@JsProperty
	public String getDisplayName() {
		return displayName;
	}
	
	/**
	 * Searches for an instance that has the same display name.
	 * @param displayName the display name to parse
	 * @return The SoundEffect instance that corresponds to the display name.
	 */
	public static SoundEffect parseDisplayName(String displayName) {
		// Matching is exact and case-sensitive on the display name. For example, "TW Bell" gives
		// doughBell, but "dough_bell" or null gives null.
		return map.get(displayName);
	}
}
