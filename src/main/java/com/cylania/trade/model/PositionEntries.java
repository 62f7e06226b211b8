/*
 * Keeps one account's position entries keyed by security and accepts only the asset types given at
 * construction. Two derived properties follow the list and are each tied to a named item property:
 * securities maps every entry to its security, and totalCurrentValue sums the entries' current
 * values. Both add overloads reject an entry whose asset type is outside the allowed set, and
 * accepts offers the same test without throwing.
 */
package com.cylania.trade.model;

import static com.cylania.trade.util.SecurityEntriesUtil.keyAccessor;

import com.cylania.boule.BouleArray;
import com.cylania.boule.Key;
import com.cylania.boule.computed.ArrayComputedProperty;
import com.cylania.boule.computed.Computer;
import com.cylania.boule.computed.array.MapBy;
import com.cylania.boule.computed.array.SumCost;
import com.cylania.trade.position.PositionStatistics;
import com.cylania.util.ArrayProxyMap;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

public class PositionEntries extends ArrayProxyMap<Security, PositionEntry> implements BelongsToAccount{
	
	public enum Property implements Key {
		securities,
		totalCurrentValue
	}
	
	private final Account account;
	private final Set<AssetType> assetTypes;

	public PositionEntries(Account account, AssetType... assetTypes) {
		super(PositionEntry.class, keyAccessor(), ArrayProxyMap.<Security, PositionEntry>noCreator());
		this.account = account;
		// Calling with no varargs passes an empty array, not null, which builds a collection that
		// rejects every entry; only an explicit null array reaches this throw.
		if(null == assetTypes){
			throw new IllegalArgumentException("assetTypes cannot be null");
		}
		// addAll copies the types into a new EnumSet, so later changes to the caller's array have
		// no effect here, and duplicate types collapse into one.
		this.assetTypes = EnumSet.noneOf(AssetType.class);
		this.assetTypes.addAll(Arrays.asList(assetTypes));
	}
	
	@Override
	public Account getAccount() {
		return account;
	}

	@Override
	public PositionEntry createItem(Security key) {
		return new PositionEntry(account, key);
	}

	public static final Computer<Security, PositionEntry> securityComputer = new Computer<Security, PositionEntry>(){
		@Override
		public Security compute(PositionEntry src) {
			return src.getSecurity();
		}
	};

	private final ArrayComputedProperty<BouleArray<Security>, Security, PositionEntry, PositionEntries>
	securities = MapBy.build(this, Security.class)
			.property(Property.securities)
			.itemProperty(PositionEntry.Property.securityImmutable)
			.accessor(securityComputer);
	
	public BouleArray<Security> getSecurities(){
		return securities.get();
	}

	private static final Computer<Cost, PositionEntry> currentValueComputer = new Computer<Cost, PositionEntry>(){
		@Override
		public Cost compute(PositionEntry src) {
			return src.getCurrentValue();
		}
	};

	private final ArrayComputedProperty<Cost, Cost, PositionEntry, PositionEntries>
	totalCurrentValue = SumCost.build(this)
			.property(Property.totalCurrentValue)
			.itemProperty(PositionStatistics.Property.currentValue)
			.accessor(currentValueComputer);

	public Cost getTotalCurrentValue(){
		return totalCurrentValue.get();
	}
	
	/**
	 * The check runs before super.add, so a rejected entry throws IllegalArgumentException and
	 * leaves the list unchanged.
	 */
	@Override
	public boolean add(PositionEntry newItem) {
		checkAssetTypes(newItem);
		return super.add(newItem);
	}
	
	@Override
	public void add(int location, PositionEntry e) {
		checkAssetTypes(e);
		super.add(location, e);
	}

	private void checkAssetTypes(PositionEntry e) {
		if(!assetTypes.contains(e.getAssetType())){
			throw new IllegalArgumentException("This PositionEntries will only accept " + assetTypes + ", got this instead: " + e.getAssetType());
		}
	}
	
	/**
	 * Applies the same asset-type test as the add overloads without throwing, so callers can pick
	 * the matching collection before adding.
	 */
	public boolean accepts(PositionEntry entry) {
		return assetTypes.contains(entry.getAssetType());
	}
}
