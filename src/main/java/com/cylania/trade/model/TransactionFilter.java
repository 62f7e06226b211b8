/*
 * User-facing transaction filters, each pairing a display label with the set of TransactionType
 * values it draws from. parse turns a label back into a filter and falls back to ANY. Several
 * filters share the same type set, for example CASH_TRANSFER, DEPOSITS, INTEREST and WITHDRAWALS
 * all use MONEY_MOVEMENT alone, so the type set by itself does not tell them apart.
 */
package com.cylania.trade.model;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

import tasty.common.util.StringUtil;

@JsType
public enum TransactionFilter {

    /**
     * The only filter with an empty type set; it is also what parse returns for blank or unknown
     * labels.
     */
    ANY("Any", EnumSet.noneOf(TransactionType.class)),

    RECEIVE_DELIVER("Receive & Deliver", EnumSet.of(
            TransactionType.RECEIVE_DELIVER)),

    TRADE("Trade", EnumSet.of(TransactionType.TRADE)),

    ASSIGN_EXERCISE("Assign/Exercise", EnumSet.of(
            TransactionType.MONEY_MOVEMENT,
            TransactionType.RECEIVE_DELIVER)),

    CASH_TRANSFER("Cash Transfer", EnumSet.of(
            TransactionType.MONEY_MOVEMENT)),

    CORPORATE_ACTION("Corporate Action", EnumSet.of(
            TransactionType.MONEY_MOVEMENT,
            TransactionType.RECEIVE_DELIVER)),

    DEPOSITS("Deposits", EnumSet.of(
            TransactionType.MONEY_MOVEMENT)),

    DIVIDENDS("Dividends", EnumSet.of(
            TransactionType.MONEY_MOVEMENT,
            TransactionType.RECEIVE_DELIVER)),

    INTEREST("Interest", EnumSet.of(
            TransactionType.MONEY_MOVEMENT)),

    OTHER("Misc Money Movements", EnumSet.of(
            TransactionType.MONEY_MOVEMENT,
            TransactionType.RECEIVE_DELIVER)),

    TRANSFER("Transfer", EnumSet.of(
            TransactionType.MONEY_MOVEMENT,
            TransactionType.ADMIN_TRANSFER)),

    WITHDRAWALS("Withdrawals", EnumSet.of(
            TransactionType.MONEY_MOVEMENT))
    ;


    private final String description;
    private final Set<TransactionType> transactionTypes;

    TransactionFilter(final String description, final Set<TransactionType> transactionTypes) {
        this.description = description;
        // Wraps the set created inline in each constant, so no other reference can change a
        // filter's types.
        this.transactionTypes = Collections.unmodifiableSet(transactionTypes);
    }

    @JsProperty
    public String getDescription() {
        return description;
    }

    public Set<TransactionType> getTransactionTypes() {
        return transactionTypes;
    }

    public static TransactionFilter parse(final String str) {
        if (! StringUtil.isPresent(str)) {
            return ANY;
        }
        for (TransactionFilter transactionFilterGroup : values()) {
            // Exact, case-sensitive match on the label: "Trade" gives TRADE but "trade" falls
            // through to ANY, so parse never returns null.
            if (transactionFilterGroup.getDescription().equals(str)) {
                return transactionFilterGroup;
            }
        }
        return ANY;
    }

}
