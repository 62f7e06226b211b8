/*
 * Checks an order entry against a fixed set of rules, one per enum constant, each reporting
 * whether the entry passes. validate runs every constant in declaration order and collects the
 * ones that fail, so an empty list means every rule passed. A null entry throws
 * NullPointerException. Rules tied to an order type or time in force pass when that type or time
 * in force does not apply.
 */
package com.cylania.orderEntry.util;

import com.cylania.boule.BouleArray;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.TimeInForce;
import com.cylania.trade.util.SecurityEntriesUtil;
import com.cylania.util.DateHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import tasty.common.Quantity;
import tasty.common.util.NumberUtil;

public enum OrderEntryValidation {

	NO_LEGS {
		@Override
		public boolean isValid(OrderEntry orderEntry) {
			return !orderEntry.getLegs().isEmpty();
		}
	},
	DUPLICATE_SECURITIES {
		@Override
		public boolean isValid(OrderEntry orderEntry) {
			// A duplicate shrinks the set, so three legs with two on the same security give a size
			// of 2 against 3 and fail; this relies on Security equality.
			Set<Security> uniqueSecurities = new HashSet<>();
			for (OrderEntryLeg leg : orderEntry.getLegs()) {
				uniqueSecurities.add(leg.getSecurity());
			}
			return uniqueSecurities.size() == orderEntry.getLegs().size();
		}
	},
	MIS_MATCHED_DELIVERABLE_QUANTITY {
		@Override
		public boolean isValid(OrderEntry orderEntry) {
			BouleArray<OrderEntryLeg> legs = orderEntry.getLegs();
			// Entries without a stock leg pass. Otherwise every option leg must deliver exactly
			// the stock quantity, so 100 shares with an option delivering 100 pass and one
			// delivering 10 fails.
			OrderEntryLeg stockEntry = SecurityEntriesUtil.getStockEntry(legs);
			if (null == stockEntry) {
				return true;
			}
			Quantity stockQuantity = stockEntry.getQuantity();
			List<OrderEntryLeg> optionEntries = SecurityEntriesUtil.getOptionEntries(orderEntry.getLegs());
			for (OrderEntryLeg optionEntry : optionEntries) {
				Quantity deliverableQuantity = optionEntry.getDeliverableQuantity();
				if (!stockQuantity.equals(deliverableQuantity)) {
					return false;
				}
			}
			return true;
		}
	},
	INVALID_ORDER_TYPE {
		@Override
		public boolean isValid(OrderEntry orderEntry) {
			return null != orderEntry.getOrderType();
		}
	},
	INVALID_LIMIT_PRICE {
		@Override
		public boolean isValid(OrderEntry orderEntry) {
			OrderType orderType = orderEntry.getOrderType();
			// Only limit-like types need a real limit price; every other type passes this rule.
			if (OrderType.LIMIT_LIKE.contains(orderType)) {
				return NumberUtil.isReal(orderEntry.getLimitPrice());
			}
			return true;
		}
	},
	INVALID_STOP_TRIGGER_PRICE {
		@Override
		public boolean isValid(OrderEntry orderEntry) {
			OrderType orderType = orderEntry.getOrderType();
			if (OrderType.STOP_LIKE.contains(orderType)) {
				return NumberUtil.isReal(orderEntry.getStopTriggerPrice());
			}
			return true;
		}

	},
	INVALID_NOTIONAL_MARKET {
		@Override
		public boolean isValid(OrderEntry orderEntry) {
			OrderType orderType = orderEntry.getOrderType();
			if (OrderType.NOTIONAL_MARKET == orderType) {
				return NumberUtil.isReal(orderEntry.getNotionalValue());
			}
			return true;
		}
	},
	INVALID_GTD_DATE {
		@Override
		public boolean isValid(OrderEntry orderEntry) {
			if (TimeInForce.GTD == orderEntry.getTimeInForce()) {
				Date goodTilCanceledAt = orderEntry.getGoodTilCanceledAt();
				return null != goodTilCanceledAt;
			}
			return true;
		}
	},
	GTD_DATE_PAST_EXPIRATION {
		@Override
		public boolean isValid(OrderEntry orderEntry) {
			if (TimeInForce.GTD == orderEntry.getTimeInForce()) {
				Date goodTilCanceledAt = orderEntry.getGoodTilCanceledAt();
				// A missing date passes here so that a null GTD date is reported only once.
				if (null == goodTilCanceledAt) {
					// a missing date is reported by INVALID_GTD_DATE
					return true;
				}
				for (OrderEntryLeg leg : orderEntry.getLegs()) {
					// Only option-like legs have an expiration to compare against; other legs are
					// skipped.
					if (!leg.isOptionLike()) continue;
					Date expirationDate = DateHelper.withDate(leg.getExpirationDate()).toDate();
					// A GTD date equal to the expiration passes; only a date strictly after it
					// fails.
					if (goodTilCanceledAt.after(expirationDate)) {
						return false;
					}
				}
			}
			return true;
		}
	};

	public abstract boolean isValid(OrderEntry orderEntry);

	public static List<OrderEntryValidation> validate(OrderEntry orderEntry) {
		Objects.requireNonNull(orderEntry);
		// Sized for the worst case, in which every rule fails.
		List<OrderEntryValidation> errors = new ArrayList<>(OrderEntryValidation.values().length);
		for (OrderEntryValidation validation : OrderEntryValidation.values()) {
			if (!validation.isValid(orderEntry)) {
				errors.add(validation);
			}
		}
		return errors;
	}
}
