/*
 * Broad transaction categories that TransactionFilter groups into user-facing filters.
 */
package com.cylania.trade.model;

import jsinterop.annotations.JsType;

@JsType
public enum TransactionType {
    TRADE,
    RECEIVE_DELIVER,
    ADMIN_TRANSFER,
    MONEY_MOVEMENT,
    CASH_TRANSFER,
    DIVIDEND,
    INTEREST,
    OTHER
}
