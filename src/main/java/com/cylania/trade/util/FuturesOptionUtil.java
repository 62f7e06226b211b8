/*
 * Computes the expiration time of day for a futures option from its root symbol. Each root in
 * ADJUSTERS maps to a TimeAdjuster that sets the clock on a DateHelper. toExpirationDate clears
 * the time in Eastern time on the base date and applies the root's adjuster, or 5 PM when the root
 * is unlisted.
 */
package com.cylania.trade.util;

import com.cylania.util.DateHelper;

import java.util.Date;
import java.util.Map;

import tasty.common.util.MapBuilder;

public enum FuturesOptionUtil {
	$;
	
	interface TimeAdjuster {
		void adjust(DateHelper d);
	}
	private static final TimeAdjuster _9_30_AM = new TimeAdjuster() {
		@Override
		public void adjust(DateHelper d) {
			d.setHour(9).setMinutes(30);
		}
	};
	private static final TimeAdjuster _1_30_PM = new TimeAdjuster() {
		@Override
		public void adjust(DateHelper d) {
			d.setHour(13).setMinutes(30);
		}
	};
	/**
	 * Adds 12 to the afternoon hour, so atHourPm(3) sets hour 15.
	 */
	private static TimeAdjuster atHourPm(int hourAmPm) {
		final int hour = hourAmPm + 12;
		return d -> d.setHour(hour);
	}
	private static final TimeAdjuster _3_PM = atHourPm(3);
	private static final TimeAdjuster _4_PM = atHourPm(4);
	private static final TimeAdjuster _5_PM = atHourPm(5);
	private static final TimeAdjuster _8_PM = atHourPm(8);
	private static final Map<String, TimeAdjuster> ADJUSTERS = new MapBuilder()
		.valueForKeys(_8_PM, "OZC", "OZS", "OZW")
		.valueForKeys(_3_PM, "ADU", "GBU", "CAU", "EUU", "JPU")
		.valueForKeys(_5_PM, "LO", "LNE")
		.valueForKeys(_9_30_AM, "ES", "NQ", "RTO")
		.valueForKeys(_4_PM, "EW1", "EW2", "EW3", "EW4")
		.valueForKeys(_5_PM, "OZT", "OZF", "OZN", "OZB", "GE")
		.valueForKeys(_1_30_PM, "OG")
		.build();
	
	/**
	 * The lookup is an exact string match, so a root missing from the table silently gets 5 PM.
	 */
	public static Date toExpirationDate(String optionRootSymbol, Date baseDate) {
		TimeAdjuster adj = ADJUSTERS.get(optionRootSymbol);
		if(null == adj) {
			adj = _5_PM;
		}
		// The time is cleared in the Eastern zone before adjusting, so the adjusters' hours are
		// Eastern hours on the base date.
		final DateHelper helper = new DateHelper(baseDate).useEasternTimeZone().clearTime();
		adj.adjust(helper);
		return helper.toDate();
	}
}
