/*
 * Publishes two static constants to JavaScript through JsInterop: a fixed set of transaction
 * filters treated as unsupported, and the message text that goes with them.
 */
package com.cylania.trade.util;

import com.cylania.trade.model.TransactionFilter;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import jsinterop.annotations.JsProperty;

public class TransactionFilterUtil {

  /**
   * Wrapped as unmodifiable so no caller can change the shared EnumSet.
   */
  @JsProperty
  public static final Set<TransactionFilter> NOT_SUPPORTED_FOR_TASTY_AT_IG =
      Collections.unmodifiableSet(
          EnumSet.of(
              TransactionFilter.CASH_TRANSFER,
              TransactionFilter.DEPOSITS,
              TransactionFilter.OTHER,
              TransactionFilter.WITHDRAWALS,
              TransactionFilter.TRANSFER));

  @JsProperty
  public static final String NOT_SUPPORTED_FOR_TASTY_AT_IG_TEXT =
      "Go to IG Trading to access your payments transactions history.";
}
