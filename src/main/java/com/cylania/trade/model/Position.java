/*
 * Splits an account's positions into four PositionEntries collections by asset type: stocks (with
 * futures, warrants and crypto), options (with futures options), bonds and equity offerings.
 * findPositionEntry sends a security to the matching collection by its asset type. The fixed array
 * of all four lets teardown and security observers reach every collection in one loop.
 */
package com.cylania.trade.model;

import static com.cylania.trade.model.AssetType.BOND;
import static com.cylania.trade.model.AssetType.CRYPTO;
import static com.cylania.trade.model.AssetType.EQUITY_OFFERING;
import static com.cylania.trade.model.AssetType.FUTURES;
import static com.cylania.trade.model.AssetType.FUTURES_OPTION;
import static com.cylania.trade.model.AssetType.OPTION;
import static com.cylania.trade.model.AssetType.STOCK;
import static com.cylania.trade.model.AssetType.WARRANT;

import com.cylania.boule.ArrayEvent;
import com.cylania.boule.Observer;
import com.cylania.util.RequestState;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class Position extends RequestState implements BelongsToAccount{
	
	private final Account account;

	private final PositionEntries stocks;
	private final PositionEntries options;
	private final PositionEntries bonds;
	private final PositionEntries equityOfferings;
	
	private final PositionEntries[] positionEntriesArray;

	public Position(Account account){
		this.account = account;
		this.stocks = new PositionEntries(account, STOCK, FUTURES, WARRANT, CRYPTO);
		this.options = new PositionEntries(account, OPTION, FUTURES_OPTION);
		this.bonds = new PositionEntries(account, BOND);
		this.equityOfferings = new PositionEntries(account, EQUITY_OFFERING);
		
		// The order of this array is the order in which tearDown and the observer methods visit
		// the collections.
		this.positionEntriesArray = new PositionEntries[]{stocks, options, bonds, equityOfferings};
	}
	
	@Override
	public Account getAccount() {
		return account;
	}
	
	public PositionEntries getStocks() {
		return stocks;
	}
	
	public PositionEntries getOptions() {
		return options;
	}
	
	public PositionEntries getBonds() {
		return bonds;
	}
	
	@Deprecated()
	public PositionEntries getInitialPublicOfferings() {
		return getEquityOfferings();
	}
	
	public PositionEntries getEquityOfferings() {
		return equityOfferings;
	}
	
	/**
	 * A LinkedHashSet keeps first-seen order and drops duplicates. For example, if a stock is held
	 * directly and also underlies an option, it appears once, in its place from the stock list.
	 */
	public Collection<Security> getUnderlyingSecurities() {
		Set<Security> underlyingSecurities = new LinkedHashSet<>();
		for (Security underlyingSecurity : getStocks().getSecurities()) {
			underlyingSecurities.add(underlyingSecurity);
		}
		for (PositionEntry optionPosition : getOptions()) {
			Security underlyingSecurity = optionPosition.getUnderlyingSecurity();
			underlyingSecurities.add(underlyingSecurity);
		}
		return underlyingSecurities;
	}
	
	public PositionEntry findPositionEntry(Security security) {
		if(null == security) {
			return null;
		}
		// A null security gives null, but an asset type not listed below throws
		// IllegalArgumentException instead of returning null.
		switch(security.getAssetType()) {
		case INDEX:
		case STOCK:
		case FUTURES:
		case WARRANT:
		case CRYPTO:
			return stocks.findByKey(security);
		case OPTION:
		case FUTURES_OPTION:
			return options.findByKey(security);
		case BOND:
			return bonds.findByKey(security);
		case EQUITY_OFFERING:
			return equityOfferings.findByKey(security);
		default:
			throw new IllegalArgumentException("Unsupported security: " + security);
		}
	}

	@Override
	public void tearDown() {
		// The position's own state is torn down first, then each of the four collections.
		super.tearDown();
		for (PositionEntries positionEntries : positionEntriesArray) {
			positionEntries.tearDown();
		}
	}

	/**
	 * The same observer is added to each collection's security list, so it gets events from all
	 * four; removeSecuritiesObserver needs that same instance to undo it.
	 */
	public void addSecuritiesObserver(Observer<ArrayEvent<Security>> observer) {
		for(PositionEntries positionEntries : positionEntriesArray){
			positionEntries.getSecurities().addArrayObserver(observer);
		}
	}

	public void removeSecuritiesObserver(Observer<ArrayEvent<Security>> observer) {
		for(PositionEntries positionEntries : positionEntriesArray){
			positionEntries.getSecurities().removeArrayObserver(observer);
		}
	}
}
