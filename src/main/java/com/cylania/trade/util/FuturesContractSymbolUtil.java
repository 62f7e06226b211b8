/*
 * Turns futures ticker strings such as "/ESZ4" or "/ESZ24:XCME" into FuturesSecurity objects, and
 * builds the month-and-year contract code back from a security. toSecurity uppercases the input
 * and checks for the "/" prefix. parseFuturesContract first tries SmallsExchangeSymbolUtil, then
 * strips any ":" exchange suffix. It then splits the symbol with FUTURES_CONTRACT_SYMBOL into
 * root, month letter and one or two year digits. parseYear and parseExpirationDate resolve those
 * digits against a supplied current date. Helpers also handle "$/" continuous-contract indicators
 * and rebuild the underlying of "/EC" event contracts.
 */
package com.cylania.trade.util;

import com.cylania.trade.model.FuturesContract;
import com.cylania.trade.model.FuturesSecurity;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.SmallsExchangeSecurity;
import com.cylania.util.BiMap;
import com.cylania.util.DateHelper;
import com.cylania.util.Month;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tasty.common.util.MapBuilder;
import tasty.common.util.StringUtil;

public enum FuturesContractSymbolUtil {
	$;

	public static final String FUTURES_PREFIX = "/";
	/**
	 * Keys are the month letters the regex accepts; "Y" maps to null, so parseExpirationDate
	 * returns null for it.
	 */
	public static final BiMap<String, Month> CODE_TO_MONTH = BiMap.from(new MapBuilder()
		.map("F", Month.JANUARY)
		.map("G", Month.FEBRUARY)
		.map("H", Month.MARCH)
		.map("J", Month.APRIL)
		.map("K", Month.MAY)
		.map("M", Month.JUNE)
		.map("N", Month.JULY)
		.map("Q", Month.AUGUST)
		.map("U", Month.SEPTEMBER)
		.map("V", Month.OCTOBER)
		.map("X", Month.NOVEMBER)
		.map("Z", Month.DECEMBER)
		.map("Y", null) // code without a month
	);
	public static final String MONTHS_PATTERN = StringUtil.join(CODE_TO_MONTH.keySet());
	/**
	 * Groups are root (such as "/ES"), month letter, one or two year digits, and an optional ":"
	 * plus four-character exchange; find() is unanchored and the root backtracks, so "/ESZ24"
	 * yields "/ES", "Z", "24".
	 */
	public static final Pattern FUTURES_CONTRACT_SYMBOL = Pattern.compile("(/[A-Z21356]\\w+)([" + MONTHS_PATTERN + "])(\\d\\d?)(:\\w{4})?");
	public static final String EVENT_CONTRACT_PREFIX = "/EC"; // For CME

	/**
	 * Year digits come from appendYearDigits: a 2018 contract with "Z" appends "Z8", a 2025 one
	 * appends "Z25".
	 */
	public static StringBuilder toContractCode(FuturesSecurity security, StringBuilder sb) {
		final String monthCode = security.getMonthCode();
		sb.append(monthCode);
		appendYearDigits(security, sb);
		return sb;
	}

	public static Security toSecurity(String symbol) {
		return toSecurity(symbol, new Date());
	}

	/**
	 * Null, empty or non-"/" input returns null rather than a root-only security.
	 */
	public static FuturesSecurity toSecurity(String symbol, Date currentDate) {
		if(null != symbol && StringUtil.isPresent(symbol)) {
			symbol = symbol.toUpperCase();
			if(!symbol.startsWith(FUTURES_PREFIX))
				return null; // Non-futures
			return parseFuturesContract(symbol, currentDate);
		}
		return null;
	}

	/**
	 * A SmallsExchangeSymbolUtil match wins outright. Otherwise anything under five characters
	 * once the exchange is cut (for example "/ES" from "/ES:XCME") is treated as a bare root.
	 */
	public static FuturesSecurity parseFuturesContract(String inputSymbol, Date currentDate) {
		final SmallsExchangeSecurity smallsExchangeSecurity = SmallsExchangeSymbolUtil.parse(inputSymbol, currentDate);
		if(null != smallsExchangeSecurity) {
			return smallsExchangeSecurity;
		}
		// Strip any exchange designation before parsing
		final int exchangeIndex = inputSymbol.indexOf(":");
		final String symbol = exchangeIndex > -1 ? inputSymbol.substring(0, exchangeIndex) : inputSymbol;
		if(symbol.length() < 5) {
			return FuturesSecurity.rootOnly(symbol);
		}
		return parseFuturesContractNoExchange(symbol, currentDate);
	}
	
	/**
	 * The streamer code picks the parser: UNKNOWN falls back to the generic path, SMFE goes only
	 * to the Smalls parser, and any other code skips that parser.
	 */
	public static FuturesSecurity parseFuturesContractWithStreamerCode(String inputSymbol, Date currentDate, String streamerCode) {
		final FuturesContract.ExchangeCode exchangeCode = FuturesContract.ExchangeCode.parse(streamerCode);
		if(exchangeCode == FuturesContract.ExchangeCode.UNKNOWN) {
			return parseFuturesContract(inputSymbol, currentDate);
		} else if(exchangeCode == FuturesContract.ExchangeCode.SMFE) {
			return SmallsExchangeSymbolUtil.parse(inputSymbol, currentDate);
		} else {
			final int exchangeIndex = inputSymbol.indexOf(":");
			if(exchangeIndex > -1) {
				return parseFuturesContract(inputSymbol, currentDate);
			}
			return parseFuturesContractNoExchange(inputSymbol, currentDate);
		}
	}

	/**
	 * A symbol the regex cannot match becomes a root-only security instead of an error.
	 */
	static FuturesSecurity parseFuturesContractNoExchange(String symbol, Date currentDate) {
		final Matcher matcher = FUTURES_CONTRACT_SYMBOL.matcher(symbol);
		if(!matcher.find()) {
			return FuturesSecurity.rootOnly(symbol);
		}
		final String productCode = matcher.group(1);
		final String monthCode = matcher.group(2);
		final String yearString = matcher.group(3);
		final Date expirationDate = parseExpirationDate(monthCode, yearString, currentDate);
		final int year = parseYear(yearString, currentDate);
		return FuturesSecurity.fullContract(symbol, productCode, expirationDate,
			monthCode, year);
	}

	/**
	 * Two-digit input such as "05" takes the century branch, because the single-digit path also
	 * requires length one.
	 */
	public static int parseYear(String yearString, Date currentDate) {
		final int yearCode = Integer.parseInt(yearString);
		final DateHelper currentDateHelper = DateHelper.withDate(currentDate);
		final int currentYear = currentDateHelper.getYear();
		final int year;
		if(yearCode < 10 && yearString.length() == 1) {
			// A single digit below the current year's digit belongs to the next decade.
			final int currentYearDigit = currentYear % 10;
			final int currentDecade = currentDateHelper.getYear() - currentYearDigit;
			// With 2024 as the current year, "3" gives 2020 + 10 + 3 = 2033, while "7" gives 2027.
			if(yearCode < currentYearDigit) { // Coming from next decade
				year = currentDecade + 10 + yearCode;
			} else {
				year = currentDecade + yearCode;
			}
		} else {
			final int currentCentury = currentYear - currentDateHelper.getYearOfCentury();
			year = currentCentury + yearCode;
		}
		return year;
	}

	static StringBuilder appendYearDigits(FuturesSecurity s, StringBuilder sb) {
		// Years before 2019 write one digit and later years write two, matching the one- and
		// two-digit forms parseYear accepts.
		if(s.getYear() < 2019) {
			return sb.append(s.getYear() % 10);
		} else {
			// From 2019 on, two digits differentiate decades
			return sb.append(s.getYear() % 100);
		}
	}

	public static Date parseExpirationDate(String contractMonthString, String yearString, Date currentDate) {
		final Month month = CODE_TO_MONTH.getValueFor(contractMonthString);
		if(null == month) {
			return null;
		}
		final int yearDigits = Integer.parseInt(yearString);
		final DateHelper dateHelper = new DateHelper(currentDate).setToStartOfMonth().setToStartOfTradingTime();
		dateHelper.setMonth(month);
		final int currentYear = dateHelper.getYear();
		// As in parseYear, only a one-character year takes this single-digit path. With 2024 as
		// the current year, "3" gives 2033.
		if(yearString.length() == 1) {
			int decade = currentYear - dateHelper.getYearOfDecade();
			final int currentYearLastDigit = currentYear - decade;
			if(yearDigits < currentYearLastDigit) { // Coming from next decade? 
				decade += 10;
			}
			final int year = decade + yearDigits;
			dateHelper.setYear(year);
		} else {
			final int century = currentYear - dateHelper.getYearOfCentury();
			// As in parseYear, two digits stay in the current century: with 2024 as the current
			// year, "23" gives 2023 and "25" gives 2025.
			final int year = century + yearDigits;
			dateHelper.setYear(year);
		}
		dateHelper.toRegularExpirationFriday();
		return dateHelper.toDate();
	}
	
	/**
	 * Returns false when the symbol does not match the contract pattern at all.
	 */
	public static boolean isTwoDigitYear(String symbol) {
		final Matcher matcher = FUTURES_CONTRACT_SYMBOL.matcher(symbol);
		if(!matcher.find()) {
			return false;
		}
		return matcher.group(3).length() == 2;
	}

	////////////////////////////////////////////////////////////////////////////////////////////
	/////////// CONTINUOUS CONTRACTS
	////////////////////////////////////////////////////////////////////////////////////////////
	public static boolean isContinuousContractIndicator(Security security) {
		final String symbol = security.getSymbol();
		// "$/ES" (four characters) qualifies; "$/E" does not.
		return symbol.startsWith("$/") && symbol.length() > 3;
	}

	/**
	 * Removes a single leading "$" from the root symbol; other roots are returned unchanged.
	 */
	public static String extractContinuousContractIndicatorRootSymbol(Security security) {
		final String rootSymbol = security.getRootSymbol();
		if(rootSymbol.startsWith("$")) {
			return rootSymbol.substring(1);
		}
		return rootSymbol;
	}
	////////////////////////////////////////////////////////////////////////////////////////////
	/////////// EVENT CONTRACTS
	////////////////////////////////////////////////////////////////////////////////////////////

	@Deprecated
	public static FuturesSecurity extractTrueUnderlyingSecurity(FuturesSecurity security) {
		// Fills in the current time and the exchange code "XCME".
		return extractTrueUnderlyingSecurity(security, new Date(), "XCME");
	}
	public static FuturesSecurity extractTrueUnderlyingSecurity(FuturesSecurity security, Date now, String streamerExchangeCode) {
		// Rejects any symbol without the "/EC" prefix.
		if(!security.getSymbol().startsWith(EVENT_CONTRACT_PREFIX)) {
			throw new IllegalArgumentException("Only used for CME event contracts");
		}
		// Extract the root symbol by adding a / and then removing the prefix
		final String trueUnderlyingSymbol = "/" + security.getRootSymbol().substring(EVENT_CONTRACT_PREFIX.length())
			+ security.getMonthCode() + security.getYear() % 100;
		return parseFuturesContractWithStreamerCode(trueUnderlyingSymbol, now, streamerExchangeCode);
	}
}
