/*
 * Holds the option chain plus the order-entry results and position entries produced for it. It can
 * also resolve an order entry's latest expiration against that chain.
 */
package com.cylania.ui.model;

import com.cylania.trade.model.OptionChain;
import com.cylania.trade.model.OptionExpiration;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.model.PositionEntry;
import com.cylania.trade.util.SecurityEntriesUtil;

import java.util.List;
import java.util.Objects;

public class PermutationResult {
	private final OptionChain optionChain;
	private final List<OrderEntryResult> results;
	private final List<PositionEntry> positionEntries;
	
	public PermutationResult(OptionChain optionChain, List<OrderEntryResult> results, List<PositionEntry> positionEntries) {
		// Only the chain is required non-null, because findFurthestExpiration dereferences it. The
		// two lists are stored as given and may be null.
		this.optionChain = Objects.requireNonNull(optionChain);
		this.results = results;
		this.positionEntries = positionEntries;
	}

	public OptionChain getOptionChain() {
		return optionChain;
	}

	public List<OrderEntryResult> getResults() {
		return results;
	}

	public List<PositionEntry> getPositionEntries() {
		return positionEntries;
	}

	/**
	 * Finds the leg with the furthest expiration date and looks up the chain's expiration under
	 * that date. An order with no such leg yields null.
	 */
	public OptionExpiration findFurthestExpiration(OrderEntry orderEntry) {
		OrderEntryLeg furthestExpirationEntry = SecurityEntriesUtil.getFurthestExpirationEntry(orderEntry.getLegs());
		if (null == furthestExpirationEntry) {
			return null;
		}
		
		return this.optionChain.getExpirations().findByKey(furthestExpirationEntry.getExpirationDate());
	}
}
