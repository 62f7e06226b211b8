/*
 * Chooses the price step config for an order or a list of legs, and holds the shared config
 * instances. The list path falls back to EQUITY_OPTIONS_DEFAULT when the list is empty, sends
 * futures calendar spreads to the contract's spread config, and gives single-leg VIXW options a
 * penny config. Otherwise it resolves by the first leg's underlying through getPriceStepConfig,
 * which tries the registry map, then crypto, index, futures contract configs, and finally equity
 * or equity options. Registration can extend the map, but the four protected underlyings keep
 * their built-in configs.
 */
package com.cylania.trade.util.pricestep;

import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.FuturesContract;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.SecurityEntry;
import com.cylania.trade.util.SecurityEntriesUtil;
import com.cylania.trade.util.SecurityUtil;
import com.cylania.util.ImmutableMap;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tasty.common.util.CollectionUtil;

public enum PriceStepConfigUtil {
	$;
	
	public static final double PENNY = .01;
	private static final String VIXW_ROOT = "VIXW";
	
	public static final PriceStepConfig EQUITY = PriceStepFactory.ones(Double.toString(PENNY));
	private static final PriceStepConfig CRYPTO = EQUITY;
	/**
	 * Penny step up to a 3.00 threshold, 0.05 above it, 0.01 for complex orders, floored at 0.01.
	 */
	public static final PriceStepConfig EQUITY_OPTIONS_DEFAULT = new EquityOptionPriceStepConfig(Double.toString(PENNY), 3.0, 0.05, 0.01, 0.01);
	public static final PriceStepConfig UNKNOWN_FUTURES = PriceStepFactory.ones(Double.toString(PENNY));
	/**
	 * Index options step 0.05 up to 3 and 0.10 above, with 0.01 for complex orders; SPX uses 0.05
	 * for complex orders instead.
	 */
	private static final PriceStepConfig INDEX = new EquityOptionPriceStepConfig("0.05", 3, 0.1, 0.01, 0.01);
	private static final PriceStepConfig INDEX_ETF = PriceStepFactory.ones(Double.toString(PENNY));
	
	
	private static final PriceStepConfig SPX_CONFIG = new EquityOptionPriceStepConfig("0.05", 3, 0.1, 0.05, 0.01);
	private static final PriceStepConfig VIXW_CONFIG = PriceStepFactory.ones(Double.toString(PENNY));
	
	// bond futures ticks in fractions of a point (1/32, 1/64, 1/128, 1/256)
	public static final PriceStepConfig BOND_FUTURE_BASE_32 = BondFuturesPriceStepConfig.fromBase(32);
	public static final PriceStepConfig BOND_FUTURE_BASE_64 = BondFuturesPriceStepConfig.fromBase(64);
	public static final PriceStepConfig BOND_FUTURE_BASE_128 = BondFuturesPriceStepConfig.fromBase(128);
	public static final PriceStepConfig BOND_FUTURE_BASE_256 = BondFuturesPriceStepConfig.fromBase(256);
	@Deprecated
	public static final PriceStepConfig FUTURE_OPTION_GRAINS = PriceStepFactory.bigDecimal(".125"),
									    FUTURE_MINI_GRAINS = PriceStepFactory.bigDecimal(".125"),
								        FUTURE_OPTION_SILVER = PriceStepFactory.ones(".001"),
									    FUTURE_OPTION_EQUITY_INDEX = new FuturesOptionPriceStepConfig(5, "0.05", "0.25"),
									    FUTURE_OPTION_CURRENCY = new FuturesOptionPriceStepConfig(.0005, "0.00005", "0.0001");

	private static final Security SPX = Security.underlying("SPX", AssetType.INDEX),
								  SPY = Security.stock("SPY"),
								  IWM = Security.stock("IWM"),
								  QQQ = Security.stock("QQQ");
	
	/**
	 * SPX is matched here before the index rule runs, so it gets SPX_CONFIG rather than INDEX.
	 */
	private static final ImmutableMap<Security, PriceStepConfig> PROTECTED_UNDERLYING_MAP = ImmutableMap.create(Security.class, PriceStepConfig.class,
																						SPX, SPX_CONFIG, 
																						SPY, INDEX_ETF,
																						IWM, INDEX_ETF,
																						QQQ, INDEX_ETF);
	private static final Map<Security, PriceStepConfig> UNDERLYING_MAP;
	
	static {
		UNDERLYING_MAP = new HashMap<>(PROTECTED_UNDERLYING_MAP.size());
		PROTECTED_UNDERLYING_MAP.copyTo(UNDERLYING_MAP);
	}
	
	/**
	 * Copying the protected entries again after putAll lets them overwrite any registered config
	 * for SPX, SPY, IWM or QQQ.
	 */
	public static synchronized void registerPriceStepConfigs(Map<Security, PriceStepConfig> priceStepConfigs) {
		UNDERLYING_MAP.putAll(priceStepConfigs);
		PROTECTED_UNDERLYING_MAP.copyTo(UNDERLYING_MAP);
	}
	
	
	public static PriceStepConfig determineConfig(final OrderEntry orderEntry, final FuturesContract futuresContract) {
		if (null == orderEntry) {
			// NOTE, this is a simple guess; weak assumption
			return EQUITY_OPTIONS_DEFAULT;
		} else {
			return determineConfig(orderEntry.getEntryLegs(), futuresContract);
		}
	}
	/**
	 * The contract is looked up from the first entry's security only, and the helper is not
	 * consulted for an empty list.
	 */
	public static PriceStepConfig determineConfig(final List<? extends SecurityEntry> entries, final FuturesContractHelper futuresContractHelper) {
		
		FuturesContract futuresContract = CollectionUtil.isPresent(entries) ? futuresContractHelper.getContract(entries.get(0).getSecurity()) : null;
		return determineConfig(entries, futuresContract);
	}
	/**
	 * Calendar spreads and single-leg VIXW options are settled before any underlying is consulted;
	 * for other legs only the first entry's underlying counts.
	 */
	public static PriceStepConfig determineConfig(final List<? extends SecurityEntry> entries, final FuturesContract futuresContract) {
		
		if (!CollectionUtil.isPresent(entries)) {
			// NOTE, this is a simple guess; weak assumption
			return EQUITY_OPTIONS_DEFAULT;
		
		} else if (SecurityEntriesUtil.isFuturesCalendarSpread(entries)) {
			return null == futuresContract ? UNKNOWN_FUTURES : getFuturesCalendarSpreadConfig(entries, futuresContract);
		
		} else if (isSingleLegVixwOrder(entries)) {
			return VIXW_CONFIG;
			
		} else {
			Security underlyingSecurity = entries.get(0).getSecurity().getUnderlyingSecurity();
			boolean hasOptions = SecurityEntriesUtil.hasOptions(entries);
			return getPriceStepConfig(underlyingSecurity, futuresContract, hasOptions);
		}
	}
	
	public static PriceStepConfig getPriceStepConfig(Security underlyingSecurity, boolean hasOptions) {
		return getPriceStepConfig(underlyingSecurity, FuturesContract.lookupContract(underlyingSecurity), hasOptions);
	}
	
	/**
	 * Unlike the FuturesContract overload, a null underlying throws NullPointerException here
	 * before the helper is asked for a contract.
	 */
	public static PriceStepConfig getPriceStepConfig(Security underlyingSecurity, FuturesContractHelper futuresContract, boolean hasOptions) {
		if (null == underlyingSecurity) { throw new NullPointerException("underlyingSecurity is null"); }
		return getPriceStepConfig(underlyingSecurity, futuresContract.getContract(underlyingSecurity), hasOptions);
	}
	
	/**
	 * The map is checked first, so registered entries win over the asset-type rules below.
	 */
	public static PriceStepConfig getPriceStepConfig(Security underlyingSecurity, FuturesContract futuresContract, boolean hasOptions) {
		
		if (null == underlyingSecurity) {
			return EQUITY_OPTIONS_DEFAULT;
		}
		
		PriceStepConfig priceStepConfig = UNDERLYING_MAP.get(underlyingSecurity);
		if (null != priceStepConfig) {
			return priceStepConfig;
		}
		
		
		if (AssetType.CRYPTO == underlyingSecurity.getAssetType()) {
			return CRYPTO;
		}
		
	
		if (AssetType.INDEX == underlyingSecurity.getAssetType() || 
			SecurityUtil.isIndexSymbol(underlyingSecurity.getSymbol())) {
			return INDEX;
		}
		
		if (AssetType.FUTURES == underlyingSecurity.getAssetType()) {
			
			// A futures underlying with no known contract gets the penny step.
			if (null == futuresContract) {
				// handle unknown futures
				return UNKNOWN_FUTURES;
			}
			
			// Legs with options use the contract's option config; otherwise its underlying config
			// is used.
			if (hasOptions) {
				return futuresContract.getOptionPriceStepConfig();
			} else {
				return futuresContract.getUnderlyingPriceStepConfig();
			}
		}
		
		return hasOptions ? EQUITY_OPTIONS_DEFAULT : EQUITY;
	}
	
	/**
	 * True only for exactly one entry that is an option with root VIXW.
	 */
	private static boolean isSingleLegVixwOrder(final List<? extends SecurityEntry> entries) {
		
		if (entries.size() != 1) {
			return false;
		}
		
		SecurityEntry leg = SecurityEntriesUtil.getFirstOptionEntry(entries);
		if (null == leg) {
			return false;
		} else {
			Security security = leg.getSecurity();
			return AssetType.OPTION == security.getAssetType() && VIXW_ROOT.equals(security.getRootSymbol());
		}
	}
	
	/**
	 * A positive sub-fraction selects the bond futures config; otherwise the tick goes to a
	 * BigDecimal config through BigDecimal.valueOf, which uses the double's shortest decimal text.
	 */
	@Deprecated
	public static PriceStepConfig from(FuturesContract futuresContract) {
		if (futuresContract.getSubFraction() > 0) {
			return new BondFuturesPriceStepConfig(futuresContract.getTickSize());
		} else {
			return new BigDecimalPriceStepConfig(BigDecimal.valueOf(futuresContract.getTickSize()));
		}
	}
	
	/**
	 * Picks the last leg whose security differs from the contract's own security and asks the
	 * contract for the spread config against it; if there is no such leg or no spread config, the
	 * result is UNKNOWN_FUTURES.
	 */
	private static PriceStepConfig getFuturesCalendarSpreadConfig(final List<? extends SecurityEntry> entries, final FuturesContract futuresContract) {
		
		Security targetSecurity = null;
		for (SecurityEntry entry : entries) {
			if (!entry.getSecurity().equals(futuresContract.getSecurity())) {
				targetSecurity = entry.getSecurity();
			}
		}
		
		if (null == targetSecurity) {
			// no other contract in the spread; unable to determine config
			return UNKNOWN_FUTURES;
		}
		
		PriceStepConfig priceStepConfig = futuresContract.lookupSpreadPriceStepConfig(targetSecurity);
		if (null != priceStepConfig) {
			return priceStepConfig;
		} else {
			return UNKNOWN_FUTURES;
		}

	}
	
}
