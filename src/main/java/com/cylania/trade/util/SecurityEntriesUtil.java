/*
 * Answers questions about groups of legs, each a SecurityEntry. It finds legs sharing an
 * expiration, tells whether legs are opening or closing, picks the nearest or furthest option,
 * combines quantities, and matches legs by security or by underlying. Every method is static and
 * works only on its arguments, and the single-constant enum means no other instance can exist.
 * Filtering methods return new lists in input order, sized to the input, and the input collections
 * are never reordered. Several methods are built on others: the option and opening filters feed
 * getCoveredOptionEntry and getMostVisuallyImportantEntry, and getEntryForSecurity backs contains.
 */
package com.cylania.trade.util;

import androidx.annotation.NonNull;

import com.cylania.trade.model.OptionChainType;
import com.cylania.trade.model.OptionExpiration;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.OrderStatus;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.SecurityComparators;
import com.cylania.trade.model.SecurityEntry;
import com.cylania.ui.SecurityEntryAssetTypeFilter;
import com.cylania.util.KeyAccessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import jsinterop.annotations.JsMethod;

import tasty.common.Quantity;
import tasty.common.util.CollectionUtil;

/**
 * A number of utility functions that apply to List<SecurityEntry>.
 */
public enum SecurityEntriesUtil {
	/**
	 * The only constant of the enum, so no further instances can be created and every member is
	 * used statically.
	 */
	$;

	/**
	 * An entry without an expiration date matches nothing, so an immutable empty list is returned
	 * without scanning.
	 */
	public static <T extends SecurityEntry> List<T> getEntriesWithSameExpiration(List<T> all, T target) {
		Date expirationDate = target.getExpirationDate();
		if(null == expirationDate) {
			return Collections.emptyList();
		}
		List<T> result = getEntriesWithSameExpiration(all, expirationDate);
		return result;
	}

	/**
	 * Keeps input order and compares with Date.equals, so only dates at the exact same millisecond
	 * match; entries without a date are skipped.
	 */
	public static <T extends SecurityEntry> List<T> getEntriesWithSameExpiration(List<T> all, Date expirationDate) {
		List<T> result = new ArrayList<>(all.size());
		for(T item : all) {
			Date itemDate = item.getExpirationDate();
			if(null != itemDate && itemDate.equals(expirationDate)) {
				result.add(item);
			}
		}
		return result;
	}
	
	/**
	 * Does not sort, so the caller must pass entries already ordered by strike. Lists of one or
	 * two return the first entry, and larger lists the element at size/2: five entries give index
	 * 2, and four entries also give index 2, the upper of the two middles. An empty list makes
	 * get(0) throw IndexOutOfBoundsException.
	 */
	public static <T extends SecurityEntry> T getMiddleEntryByStrikePrice(List<T> entries) {
		if(entries.size() < 3) {
			return entries.get(0);
		}
		int middleIndex = entries.size() / 2;
		return entries.get(middleIndex);
	}
	
	/**
	 * Returns the first underlying-like entry in iteration order, or null when there is none.
	 */
	public static <T extends SecurityEntry> T getStockEntry(Iterable<T> entries) {
		for(T entry : entries) {
			if(entry.getAssetType().isUnderlyingLike()) {
				return entry;
			}
		}
		return null;
	}

	public static <T extends SecurityEntry> boolean hasUnderlyingEntry(Iterable<T> entries) {
		return null != getStockEntry(entries);
	}

	/**
	 * An empty input counts as closing-only and returns true, as it does in isOpeningOnly.
	 */
	public static boolean isClosingOnly(Iterable<? extends SecurityEntry> entries) {
		for(SecurityEntry entry : entries) {
			if(!entry.isClose()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when at least one entry is not opening, found by negating isOpeningOnly; an empty input
	 * gives false.
	 */
	public static boolean hasClosingEntry(Iterable<? extends SecurityEntry> entries) {
		return !isOpeningOnly(entries);
	}

	public static boolean isOpeningOnly(Iterable<? extends SecurityEntry> entries) {
		for(SecurityEntry entry : entries) {
			if(!entry.isOpen()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Opening is tested first, so an entry reporting both open and close adds only to openCount.
	 * At least one of each is needed: one open and two close legs give true, while three open legs
	 * give false.
	 */
	public static boolean isRolling(Iterable<? extends SecurityEntry> entries) {
		int openCount = 0;
		int closeCount = 0;
		for(SecurityEntry entry : entries) {
			if(entry.isOpen()) {
				openCount++;
			}
			else if(entry.isClose()) {
				closeCount++;
			}
		}
		return openCount > 0 && closeCount > 0;
	}
	
	/**
	 * Considers only option-like entries expiring strictly after now, which is compared in the
	 * same epoch milliseconds as Date.getTime. The strict comparison keeps the earlier of equally
	 * dated entries, and null comes back when none qualify.
	 */
	public static <T extends SecurityEntry> T getEntryLowestExpirationDate(Iterable<T> entries, long now) {
		long minExpTime = Long.MAX_VALUE;
		T lowestEntry = null;
		for(T entry : entries) {
			if(entry.isOptionLike()) {
				long expirationTime = entry.getExpirationDate().getTime();
				if(expirationTime > now && expirationTime < minExpTime) {
					minExpTime = expirationTime;
					lowestEntry = entry;
				}
				
			}
		}
		return lowestEntry;
	}
	
	/**
	 * No current time is applied, unlike getEntryLowestExpirationDate, so dates already past can
	 * be returned; null when there are no option-like entries.
	 */
	public static Date getLowestExpirationDate(Iterable<? extends SecurityEntry> entries) {
		Date minExpTime = null;
		for(SecurityEntry entry : entries) {
			if(entry.isOptionLike()) {
				if(null == minExpTime) {
					minExpTime = entry.getExpirationDate();
				}
				else if(minExpTime.compareTo(entry.getExpirationDate())>0) {
					minExpTime = entry.getExpirationDate();
				}
			}
		}
		return minExpTime;
	}

	/**
	 * The strict after() test keeps the first of several equally dated entries; null without
	 * option-like entries.
	 */
	public static <T extends SecurityEntry> T getClosestExpirationEntry(Iterable<T> entries) {
		T resultEntry = null;
		for(T entry : entries) {
			if(entry.isOptionLike()) {
				if(null == resultEntry || resultEntry.getExpirationDate().after(entry.getExpirationDate())) {
					resultEntry = entry;
				}
			}
		}
		return resultEntry;
	}

	/**
	 * Mirror of getClosestExpirationEntry using before(), so ties also keep the first entry seen.
	 */
	public static <T extends SecurityEntry> T getFurthestExpirationEntry(Iterable<T> entries) {
		T resultEntry = null;
		for(T entry : entries) {
			if(entry.isOptionLike()) {
				if(null == resultEntry || resultEntry.getExpirationDate().before(entry.getExpirationDate())) {
					resultEntry = entry;
				}
			}
		}
		return resultEntry;
	}

	public static Security getClosestExpirationSecurity(Iterable<? extends SecurityEntry> entries) {
		SecurityEntry entry = getClosestExpirationEntry(entries);
		if(null == entry) {
			return null;
		}
		return entry.getSecurity();
	}

	public static Date getFurthestExpirationDate(Iterable<? extends SecurityEntry> entries) {
		SecurityEntry entry = getFurthestExpirationEntry(entries);
		if(null == entry) {
			return null;
		}
		return entry.getExpirationDate();
	}

	/**
	 * Null dates are skipped, so entries without a date never break the match. An empty input or
	 * all-null dates give true.
	 */
	public static boolean haveSameExpirationDate(List<? extends SecurityEntry> securityEntries) {
		Set<Date> expirationDates = new HashSet<>(securityEntries.size());
		for(SecurityEntry securityEntry : securityEntries) {
			Date expirationDate = securityEntry.getExpirationDate();
			if(expirationDate != null) {
				expirationDates.add(expirationDate);
			}
		}
		return expirationDates.size() <= 1;
	}

	public static <T extends SecurityEntry> List<T> getOpeningEntries(Collection<T> entries) {
		List<T> openingEntries = new ArrayList<>(entries.size());
		for(T entry : entries) {
			if(entry.isOpen()) {
				openingEntries.add(entry);
			}
		}
		return openingEntries;
	}

	public static <T extends SecurityEntry> List<T> getClosingEntries(Collection<T> entries) {
		List<T> closingEntries = new ArrayList<>(entries.size());
		for(T entry : entries) {
			if(entry.isClose()) {
				closingEntries.add(entry);
			}
		}
		return closingEntries;
	}

	public static <T extends SecurityEntry> List<T> getOptionEntries(Collection<T> entries) {
		List<T> optionEntries = new ArrayList<>(entries.size());
		for(T entry : entries) {
			if(entry.isOptionLike()) {
				optionEntries.add(entry);
			}
		}
		return optionEntries;
	}
	
	/**
	 * Filters by the expiration's date and by the chain type of its option chain.
	 */
	public static <T extends SecurityEntry> List<T> getOptionEntries(Collection<T> entries, OptionExpiration optionExpiration) {
		return getOptionEntries(entries, optionExpiration.getDate(), optionExpiration.getOptionChain().getOptionChainType());
	}
	
	/**
	 * Chain types are compared with ==. expirationDate must not be null, because equals is called
	 * on it.
	 */
	public static <T extends SecurityEntry> List<T> getOptionEntries(Collection<T> entries, Date expirationDate, OptionChainType optionChainType) {
		List<T> optionEntries = new ArrayList<>(entries.size());
		for(T entry : entries) {
			if(entry.isOptionLike() && expirationDate.equals(entry.getExpirationDate()) && optionChainType == entry.getOptionChainType()) {
				optionEntries.add(entry);
			}
		}
		return optionEntries;
	}

	public static <T extends SecurityEntry> T getFirstOptionEntry(Iterable<T> entries) {
		for(T entry : entries) {
			if(entry.isOptionLike()) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Keeps entries that are both opening and option-like, in input order.
	 */
	public static <T extends SecurityEntry> List<T> getOpeningOptionLegs(Collection<T> legs) {
		List<T> openingLegs = new ArrayList<>(legs.size());
		for(T leg : legs) {
			if(leg.isOpen() && leg.isOptionLike()) {
				openingLegs.add(leg);
			}
		}
		return openingLegs;
	}

	/**
	 * Returns null for a single underlying-like entry or when there are no option entries.
	 * Otherwise it walks all entries in input order and returns the first match. Against a long
	 * stockEntry a match is a short call or a long put; against any other stockEntry it is a short
	 * put or a long call.
	 */
	public static <T extends SecurityEntry> T getCoveredOptionEntry(Collection<T> entries, SecurityEntry stockEntry) {
    	List<T> optionEntries = getOptionEntries(entries);
    	if(isStockOnly(entries) || !CollectionUtil.isPresent(optionEntries)) {
    		return null;
    	}
    	for(T entry : entries) {
    		if(stockEntry.isLong()) {
	    		if(entry.isShort() && entry.isCall() ||
	    		   entry.isLong() && entry.isPut()) {
	    			return entry;
	    		}
    		}
    		else {
	    		if(entry.isShort() && entry.isPut() ||
	    		   entry.isLong() && entry.isCall()) {
	    			return entry;
	    		}
    		}
    	}   	
    	return null;
	}

	/**
	 * Returns the greatest common divisor between the securities' quantities.
	 */
	@NonNull
	public static <T extends SecurityEntry> Quantity getQuantityGcd(@NonNull Collection<T> legs) {
		// Empty gives ZERO, and a single leg returns its own quantity as is, fractional or not.
		// With two or more legs, fractional quantities are dropped before Quantity.gcd: legs of 2,
		// 4 and 1.5 reduce to the gcd of 2 and 4.
		if(legs.isEmpty()) {
			return Quantity.ZERO;
		}
		else if(legs.size() == 1) {
			return legs.iterator().next().getQuantity();
		}
		Quantity[] quantities = legs.stream()
				.map(SecurityEntry::getQuantity)
				.filter(quantity -> !quantity.isFractional()) // Avoid fractional noise
				.toArray(Quantity[]::new);
		return Quantity.gcd(quantities);
	}

	/**
	 * Returns ZERO when CollectionUtil.isPresent rejects the list. Otherwise it folds Quantity.min
	 * over every leg, starting from the first: quantities 3, 1 and 2 give 1.
	 */
	@NonNull
	public static <T extends SecurityEntry> Quantity getMinQuantity(@NonNull List<T> legs) {
		if(!CollectionUtil.isPresent(legs)) {
			return Quantity.ZERO;
		}
		Quantity minQuantity = legs.get(0).getQuantity();
		if(legs.size() == 1) {
			return minQuantity;
		}

		for(T leg : legs) {
			minQuantity = minQuantity.min(leg.getQuantity());
		}
		return minQuantity;
	}
	
	/**
	 * Same rules as getQuantityGcd, applied to deliverable quantities. The list must not be null,
	 * since isEmpty is called on it directly.
	 */
	@NonNull
	public static <T extends SecurityEntry> Quantity getDeliverableQuantityGcd(List<T> legs) {
		if(legs.isEmpty()) {
			return Quantity.ZERO;
		}
		else if(legs.size() == 1) {
			return legs.get(0).getDeliverableQuantity();
		}

		Quantity[] deliverableQuantities = legs.stream()
				.map(SecurityEntry::getDeliverableQuantity)
				.filter(quantity -> !quantity.isFractional()) // Skip fractional quantities
				.toArray(Quantity[]::new);
		return Quantity.gcd(deliverableQuantities);
		
	}

	/**
	 * Read-only accessor that uses an entry's Security as its key; set always throws
	 * UnsupportedOperationException.
	 */
	public static final KeyAccessor<Security, SecurityEntry> KEY_ACCESSOR = new KeyAccessor<Security, SecurityEntry>() {
		@Override
		public Security get(SecurityEntry object) {
			return object.getSecurity();
		}

		@Override
		public void set(SecurityEntry object, Security value) {
			throw new UnsupportedOperationException();
		}
	};
	/**
	 * The unchecked cast holds for any subtype because the accessor only calls getSecurity and
	 * never stores a T.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends SecurityEntry> KeyAccessor<Security, T> keyAccessor() {
		return (KeyAccessor<Security, T>) KEY_ACCESSOR;
	}

	/**
	 * A null legs or security throws NullPointerException through getEntryForSecurity.
	 */
	public static <T extends SecurityEntry> boolean contains(Iterable<T> legs, Security security) {
		return null != getEntryForSecurity(legs, security);
	}
	/**
	 * Returns the first leg in iteration order whose Security equals the argument, or null.
	 * Comparison uses security.equals on the argument.
	 */
	@JsMethod
	public static <T extends SecurityEntry> T getEntryForSecurity(Iterable<T> legs, Security security) {
		Objects.requireNonNull(legs);
		Objects.requireNonNull(security);
		for(T leg : legs) {
			if(security.equals(leg.getSecurity())) {
				return leg;
			}
		}
		return null;
	}
	
	/**
	 * Null or single-entry input passes at once. Otherwise the chain type of the first option
	 * entry, or null when there are no options, is what every option entry must share.
	 */
	public static <T extends SecurityEntry> boolean sameUnderlyingAndOptionChainType(Collection<T> entries) {
		if(null == entries || entries.size() < 2) {
			return true;
		}
		// Take the first option we find, and use its chain type
		List<T> optionEntries = getOptionEntries(entries);
		OptionChainType optionChainType = optionEntries.isEmpty() ? null : optionEntries.get(0).getOptionChainType();
		
		return sameUnderlyingAndOptionChainType(entries, optionChainType);
	}

	/**
	 * The reference underlying comes from the first entry's security, and every entry must match
	 * it through UnderlyingUtil.isSameUnderlying. Every option-like entry must also carry exactly
	 * optionChainType, compared with ==.
	 */
	public static <T extends SecurityEntry> boolean sameUnderlyingAndOptionChainType(Collection<T> entries, OptionChainType optionChainType) {
		if(null == entries || entries.isEmpty()) {
			return true;
		}

		Security underlying = entries.iterator().next().getSecurity().getUnderlyingSecurity();
		for(T entry : entries) {
			Security security = entry.getSecurity();
			if(!UnderlyingUtil.isSameUnderlying(security, underlying)) {
				return false;
			}
			if(security.getAssetType().isOptionLike() && security.getOptionChainType() != optionChainType) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * The clock is read once, so all entries are judged against the same instant; returns true at
	 * the first expired security.
	 */
	public static <T extends SecurityEntry> boolean isAnyExpired(Collection<T> entries) {
		Date now = new Date();
		for(T entry : entries) {
			if(OptionUtil.isExpired(entry.getSecurity(), now)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True only for exactly one entry whose asset type is underlying-like; two such entries give
	 * false.
	 */
	public static <T extends SecurityEntry> boolean isStockOnly(Collection<T> entries) {
		return entries.size() == 1 && entries.iterator().next().getAssetType().isUnderlyingLike();
	}

	/**
	 * Same single-entry rule as isStockOnly, applied to crypto.
	 */
	public static <T extends SecurityEntry> boolean isCrypto(Collection<T> entries) {
		return entries.size() == 1 && entries.iterator().next().getAssetType().isCrypto();
	}

	/**
	 * Compares getCallOrPut with optionType using ==; an empty collection gives true.
	 */
	public static <T extends SecurityEntry> boolean isAll(Collection<T> entries, OptionType optionType) {
		for(T entry : entries) {
			if(entry.getCallOrPut() != optionType) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Takes the multiplier of the first option-like leg; with no option legs it falls back to 100.
	 */
	public static <T extends SecurityEntry> int getMultiplier(List<T> legs) {
		for(T leg : legs) {
			if(leg.isOptionLike()) {
				return leg.getMultiplier();
			}
		}
		return 100;
	}

	/**
	 * Checks if both left and right contain entries with the same {@link Security}s, to the same {@link Quantity}.
	 */
	public static <T extends SecurityEntry> boolean isSameContentAndQuantity(Collection<T> left, Collection<T> right) {
		// Checks run in order: identity, then nulls, then size, then a per-security comparison of
		// quantities through two maps. A security missing from right gets null from rightMap,
		// which fails equals.
		if(left == right) {
			return true;
		}
		if(null == left || null == right) {
			return false;
		}

		if(left.size() != right.size()) {
			return false;
		}
		
		Map<Security, Quantity> leftMap = toQuantityMap(left);
		Map<Security, Quantity> rightMap = toQuantityMap(right);

		for(Map.Entry<Security, Quantity> leftEntry : leftMap.entrySet()) {
			Quantity rightQuantity = rightMap.get(leftEntry.getKey());
			if(!leftEntry.getValue().equals(rightQuantity)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * If one security appears twice, its later entry's quantity overwrites the earlier one in the
	 * map.
	 */
	private static <T extends SecurityEntry> Map<Security, Quantity> toQuantityMap(Collection<T> collection) {
		Map<Security, Quantity> quantityMap = new HashMap<>(collection.size());
		for(T entry : collection) {
			quantityMap.put(entry.getSecurity(), entry.getQuantity());
		}
		return quantityMap;
	}

	/**
	 * Preference order is the first opening option leg after sorting with
	 * SecurityComparators.SECURITY_ENTRY, then the first option leg under the same sort, then the
	 * first entry as given. Sorting happens on new lists, so the caller's collection keeps its
	 * order.
	 */
	public static <T extends SecurityEntry> T getMostVisuallyImportantEntry(Collection<T> entries) {
		if(null == entries || entries.isEmpty()) {
			return null;
		}
		
		List<T> openingOptionLegs = getOpeningOptionLegs(entries);
		
		if(!openingOptionLegs.isEmpty()) {
			Collections.sort(openingOptionLegs, SecurityComparators.SECURITY_ENTRY);
			return openingOptionLegs.get(0);
		}
		List<T> optionLegs = getOptionEntries(entries);
		if(!optionLegs.isEmpty()) {
			Collections.sort(optionLegs, SecurityComparators.SECURITY_ENTRY);
			return optionLegs.get(0);
		}
		return entries.iterator().next();
	}

	public static <T extends SecurityEntry> boolean hasOptions(Iterable<T> entries) {
		return getFirstOptionEntry(entries) != null;
	}
	
	public static boolean isFuturesCalendarSpread(OrderStatus orderStatus) {
		if(null == orderStatus) {
			return false;
		}
		return isFuturesCalendarSpread(orderStatus.getOrderStatusLegs());
	}

	/**
	 * Needs exactly two entries, both futures; delivery dates are not compared.
	 */
	public static <T extends SecurityEntry> boolean isFuturesCalendarSpread(Collection<T> entries) {
		if(entries.size() != 2) {
			return false;
		}

		// TODO: Check that both legs are futures with the same delivery date???
		for(SecurityEntry entry : entries) {
			if(!entry.isFutures()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * True when the closing entry has the same Security and the opposite position type, and closes
	 * no more than entryToClose holds. Closing 2 against an open 5 passes; closing 5 against 2
	 * fails.
	 */
	public static boolean canClose(SecurityEntry closingEntry, SecurityEntry entryToClose) {
		return closingEntry.getSecurity().equals(entryToClose.getSecurity()) &&
				closingEntry.getPositionType().getOpposite().equals(entryToClose.getPositionType()) &&
				entryToClose.getQuantity().isGreaterThanOrEqualTo(closingEntry.getQuantity());
	}

	/**
	 * Duplicate securities collapse into one element of the returned set.
	 */
	public static Set<Security> toSecurities(List<? extends SecurityEntry> securityEntries) {
		return securityEntries.stream().map(SecurityEntry::getSecurity).collect(Collectors.toSet());
	}

	/**
	 * @return true if all entries have the same Quantity. False if there are no entries.
	 */
	public static <T extends SecurityEntry> boolean allSameQuantity(Collection<T> entries) {
		// A null first element, as from an empty collection, yields false. Otherwise every
		// quantity, the first included, is compared with equals.
		T first = CollectionUtil.getFirst(entries);
		if(null == first) {
			return false;
		}
		Quantity quantity = first.getQuantity();
		return entries.stream().allMatch(entry -> entry.getQuantity().equals(quantity));
	}

	/**
	 * Each category enabled in the filter is tested in turn, and the first that matches accepts
	 * the entry. An entry that matches no enabled category is rejected.
	 */
	public static boolean isAcceptable(SecurityEntry securityEntry, SecurityEntryAssetTypeFilter assetTypeFilter) {
		if(assetTypeFilter.includesStocks() && securityEntry.isStockLike()) {
			return true;
		}
		if(assetTypeFilter.includesFutures() && securityEntry.isFutures()) {
			return true;
		}
		if(assetTypeFilter.includesOptions() && securityEntry.isOptionLike()) {
			return true;
		}
		if(assetTypeFilter.includesCrypto() && securityEntry.getAssetType().isCrypto()) {
			return true;
		}
		if(assetTypeFilter.includesBonds() && securityEntry.getAssetType().isBond()) {
			return true;
		}
		return false;
	}

}
