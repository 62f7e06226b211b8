/*
 * Formats account labels for display, with a private mode that replaces the name with a bullet
 * string and shortens the visible account id from 8 trailing characters to 2. The
 * extendedDisplayName overloads fill in defaults and funnel into the four-argument version. That
 * version picks the name and digit count, then the three-argument joiner appends the separator and
 * the trailing id characters from getLastDigits. A null account gives null rather than an
 * exception. The enum has a single constant, and all of its members are static.
 */
package com.cylania.util;

import com.cylania.trade.position.MutableAccountStatistics;

import tasty.common.util.StringUtil;

/**
 * Static utilities for extended display name
 */
public enum  AccountFormatUtil {
  $;

	public static final String ACCOUNT_STRING_SEPARATER = "...";

  public static final int DEFAULT_DISPLAY_LIMIT = 15;
  public static final int LAST_DIGITS_COUNT = 8;
  public static final int PRIVATE_LAST_DIGITS_COUNT = 2;
  public static final String DEFAULT_HIDDEN_NAME = "••••••••";

  public static String getDisplayName(MutableAccountStatistics account, boolean privateMode) {
    if (null == account) return null;
    if (privateMode) return DEFAULT_HIDDEN_NAME;
    return account.getDisplayName();
  }

	public static String getAccountId(MutableAccountStatistics account, boolean privateMode) {
		if (null == account) return null;
		// Private mode shows only 2 trailing id characters instead of 8.
		int digitsCount = privateMode ? PRIVATE_LAST_DIGITS_COUNT : LAST_DIGITS_COUNT;
    return getLastDigits(account.getAccountId(),digitsCount);
	}

	public static String extendedDisplayName(MutableAccountStatistics account) {
    return extendedDisplayName(account,false);
  }

  public static String extendedDisplayName(MutableAccountStatistics account, boolean privateMode) {
		return extendedDisplayName(account, privateMode, DEFAULT_DISPLAY_LIMIT);
	}

	public static String extendedDisplayName(MutableAccountStatistics account, boolean privateMode, int limit) {
    return extendedDisplayName(account, privateMode, limit, DEFAULT_HIDDEN_NAME);
	}

	public static String extendedDisplayName(MutableAccountStatistics account, boolean privateMode, int limit, String hidden) {
		if (null == account) return null;
		// In private mode the limit is ignored, and the hidden text stands in for the display
		// name.
		if (privateMode) return extendedDisplayName(account, hidden, PRIVATE_LAST_DIGITS_COUNT);
		// For example, the name truncated to the limit joined with "..." and the last 8 id
		// characters gives a label such as "Roth IRA...CD1234XY".
		return extendedDisplayName(account, StringUtil.maxLength(account.getDisplayName(), limit),LAST_DIGITS_COUNT);
	}

  /**
   * This overload does no null check on account, so callers must check first.
   */
  public static String extendedDisplayName(MutableAccountStatistics account,String displayName, int digitsCount) {
    return displayName + ACCOUNT_STRING_SEPARATER + getLastDigits(account.getAccountId(),digitsCount);
  }

  public static String getLastDigits(MutableAccountStatistics account) {
    if (null == account)
      return null;
    String accountId = account.getAccountId();
    return getLastDigits(accountId,LAST_DIGITS_COUNT);
  }

  public static String getLastDigits(String accountId, int count) {
    // A missing id is returned as is, before the count check, so such an id never triggers the
    // exception below.
    if (! StringUtil.isPresent(accountId))
      return accountId;
    if (count<1)
      throw new IllegalArgumentException("Number of digits cannot be less than one");
    // For example, id "ABCD1234XY" (length 10) with count 8 gives index 2 and returns "CD1234XY";
    // with count 2 it gives index 8 and returns "XY".
    int indexBeyondEnd = accountId.length() - count;
    // An id no longer than count is returned whole.
    if (indexBeyondEnd <= 0)
      return accountId;
    return accountId.substring(indexBeyondEnd);
  }

}
