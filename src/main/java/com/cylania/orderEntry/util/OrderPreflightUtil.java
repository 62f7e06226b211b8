/*
 * Adds warning messages to a preflight result for an order entry: a closing-leg warning and
 * quote-based warnings for zero bids and theoretical mid prices. runChecks runs the no-bid check
 * and then the theoretical-mid check, and each scans the legs through checkForQuoteCondition
 * against quotes keyed by security. Only warnings are added.
 */
package com.cylania.orderEntry.util;

import com.cylania.model.ErrorDetailMessage;
import com.cylania.orderEntry.model.PreflightResult;
import com.cylania.trade.model.OptionQuote;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.trade.util.SecurityEntriesUtil;

import java.util.Map;

import tasty.common.util.NumberUtil;

public final class OrderPreflightUtil {

	private OrderPreflightUtil() {

	}

	public static void checkForClosing(PreflightResult preflightResult, OrderEntry orderEntry) {
		if (SecurityEntriesUtil.hasClosingEntry(orderEntry.getLegs())) {
			ErrorDetailMessage warning = new ErrorDetailMessage("closing_order", "This order contains closing leg(s).");
			preflightResult.getWarningDetailMessages().add(warning);
		}
	}

	public static void runChecks(PreflightResult preflightResult, OrderEntry orderEntry, Map<Security, Quote> quoteMap) {
		checkForNoBid(preflightResult, orderEntry, quoteMap);
		checkForTheoreticalMidPrice(preflightResult, orderEntry, quoteMap);
	}

	interface QuoteCondition {
		boolean check(Quote q);
	}

	/**
	 * Stops at the first leg that either lacks a quote or matches the condition. With legs A and
	 * B, a missing quote for A adds a missing_data warning and returns false even if B would
	 * match. Since runChecks calls this twice, one missing quote can produce two missing_data
	 * warnings.
	 */
	private static boolean checkForQuoteCondition(PreflightResult preflightResult, OrderEntry orderEntry, Map<Security, Quote> quoteMap,
			QuoteCondition quoteCondition) {
		for (OrderEntryLeg leg : orderEntry.getLegs()) {
			Quote quote = quoteMap.get(leg.getSecurity());
			if (null == quote) {
				ErrorDetailMessage message = new ErrorDetailMessage("missing_data", "Unable to find quote for " + leg.getSecurity());
				preflightResult.getWarningDetailMessages().add(message);
				// Return early;
				return false;
			} else {
				if (quoteCondition.check(quote)) {
					// Return early;
					return true;
				}
			}
		}
		return false;
	}

	static void checkForTheoreticalMidPrice(PreflightResult preflightResult, OrderEntry orderEntry, Map<Security, Quote> quoteMap) {
		boolean match =
				OrderPreflightUtil.checkForQuoteCondition(preflightResult, orderEntry, quoteMap, (quote) -> quote instanceof OptionQuote && ((OptionQuote) quote).isTheoreticalMid());
		if (match) {
			ErrorDetailMessage message =
					new ErrorDetailMessage("theo_mid", "One or more future option contracts have less than ideal bid/ask pricing and the mid price is theoretical");
			preflightResult.getWarningDetailMessages().add(message);
		}
	}

	static void checkForNoBid(PreflightResult preflightResult, OrderEntry orderEntry, Map<Security, Quote> quoteMap) {
		// A leg matches when NumberUtil.isZero reports its bid as zero.
		boolean match = checkForQuoteCondition(preflightResult, orderEntry, quoteMap, (quote) -> NumberUtil.isZero(quote.getBid()));
		if (match) {
			ErrorDetailMessage message = new ErrorDetailMessage("bid_zero", "One or more contracts have no bid prices");
			preflightResult.getWarningDetailMessages().add(message);
		}
	}

}
