/*
 * Computes a security's realized gain for one day. filterAndGroupTransactions keeps that day's
 * transactions, groups them by security and sorts each group by execution time.
 * computeBasedOnPreviousDaySettlementPrice then turns one group into a Cost. Futures net every
 * transaction's value. Other assets match each close first-in first-out against earlier opens in
 * the list and value any closed quantity left unmatched against closePrice, so the group must be
 * in execution order.
 */
package com.cylania.trade.service;

import com.cylania.trade.model.Cost;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.model.PositionType;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.Transaction;
import com.cylania.util.DateUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tasty.common.Quantity;

public class RealizedDayGainService {
    /**
     * An unmatched open: its quantity plus a per-unit open cost, taken as the value without fees
     * over the deliverable quantity.
     */
    private static class Lot {
        final Quantity quantity;
        final Cost avgOpenCost;
        final PositionType positionType;

        private Lot(Quantity quantity, Cost avgOpenCost, PositionType positionType) {
            this.quantity = quantity;
            this.avgOpenCost = avgOpenCost;
            this.positionType = positionType;
        }
    }

    private static final Comparator<Transaction> BY_EXECUTED_AT = new Comparator<Transaction>() {
        @Override
        public int compare(Transaction o1, Transaction o2) {
            return (o1.getExecutedAt().compareTo(o2.getExecutedAt()));
        }
    };

    /**
     * Groups keep first-seen security order and rely on Security equality as a map key; the stable
     * sort leaves transactions with equal executedAt in input order.
     */
    public static Map<Security, List<Transaction>> filterAndGroupTransactions(List<Transaction> allTransactions, Date date) {
        final Map<Security, List<Transaction>> result = new LinkedHashMap<>();
        for (Transaction transaction : allTransactions) {
            if (!DateUtil.isSameDay(date, transaction.getTransactionDate())) {
                continue;
            }
            final Security security = transaction.getSecurity();
            List<Transaction> groupedTransactions = result.get(security);
            if (null == groupedTransactions) {
                groupedTransactions = new ArrayList<>();
                result.put(security, groupedTransactions);
            }
            groupedTransactions.add(transaction);
        }
        for (List<Transaction> grouped : result.values()) {
            Collections.sort(grouped, BY_EXECUTED_AT);
        }
        return result;
    }

    public static Cost computeBasedOnPreviousDaySettlementPrice(FuturesContractHelper futuresContractHelper,
                                                                Security security,
                                                                double closePrice,
                                                                List<Transaction> transactions) {
        if (security.getAssetType().isFutures()) {
            return computeBasedOnPreviousDaySettlementPriceFutures(transactions);
        } else {
            return computeBasedOnPreviousDaySettlementPriceEquities(futuresContractHelper, closePrice, transactions);
        }
    }

    public static Cost computeBasedOnPreviousDaySettlementPriceEquities(FuturesContractHelper futuresContractHelper,
                                                                        double closePrice,
                                                                        List<Transaction> transactions) {
        // Lots live only for this call, are appended at the tail and are consumed from the head;
        // transactions that are neither opens nor closes are skipped.
        Deque<Lot> lots = new ArrayDeque<>();

        Cost result = Cost.ZERO;

        for (Transaction transaction : transactions) {
            final Quantity deliverableQuantity = transaction.getDeliverableQuantity();
            if (transaction.isOpen()) {
                final Lot lot = new Lot(deliverableQuantity, transaction.getValueWithoutFees().divide(deliverableQuantity), transaction.getPositionType());
                lots.add(lot);
            } else if (transaction.isClose()) {
                final Quantity notionalMultiplier = futuresContractHelper.getNotionalMultiplier(transaction.getSecurity());
                // Fill price per underlying unit: a close worth 500 for 1 contract with multiplier
                // 100 gives 5.
                final Cost avgFillPrice = transaction.getValueWithoutFees().divide(deliverableQuantity.multiply(notionalMultiplier));
                final Cost dayGain = computeDayGain(closePrice, avgFillPrice, notionalMultiplier, lots, deliverableQuantity, Cost.ZERO);
                result = result.adjust(dayGain);
            }
        }

        return result;
    }

    /**
     * Nets the value without fees of every transaction, with no matching and no price.
     */
    public static Cost computeBasedOnPreviousDaySettlementPriceFutures(List<Transaction> transactions) {
        Cost result = Cost.ZERO;
        for (Transaction transaction : transactions) {
            result = result.adjust(transaction.getValueWithoutFees());
        }
        return result;
    }

    /**
     * Recursive FIFO matcher that adds each step's gain to dayGain, starting from Cost.ZERO, until
     * quantity is not present. Example: lots of 3 then 2 and a close of 4 use up the first lot,
     * close 1 from the second and push its remaining 1 back to the head.
     */
    public static Cost computeDayGain(double closePrice, Cost avgFillPrice,
                                      Quantity notionalMultiplier,
                                      Deque<Lot> lots,
                                      Quantity quantity,
                                      Cost dayGain) {

        if (!Quantity.isPresent(quantity)) {
            return dayGain;
        }

        // Closed quantity beyond every open lot has no open in this list, so it is valued against
        // closePrice and scaled by the notional multiplier.
        if (lots.isEmpty()) {
            Cost cost = computeDayGain(closePrice, avgFillPrice, quantity).multiply(notionalMultiplier);
            return dayGain.adjust(cost);
        }

        final Lot lot = lots.removeFirst();
        if (lot.quantity.isLessThan(quantity)) {
            final Quantity closedQuantity = lot.quantity;
            final Cost avgOpenCost = lot.avgOpenCost;
            // The fill side carries the multiplier because avgFillPrice is per underlying unit,
            // while avgOpenCost is per deliverable unit.
            final Cost fillGain = avgFillPrice.multiply(closedQuantity.multiply(notionalMultiplier)).adjust(avgOpenCost
                    .multiply(closedQuantity));
            final Cost accDayGain = dayGain.adjust(fillGain);
            final Quantity remainingQuantity = quantity.subtract(closedQuantity);

            return computeDayGain(closePrice, avgFillPrice, notionalMultiplier, lots, remainingQuantity, accDayGain);
        }

        final Quantity closedQuantity = quantity;
        final Cost avgOpenCost = lot.avgOpenCost;
        final Cost fillGain = avgFillPrice.multiply(closedQuantity.multiply(notionalMultiplier)).adjust(avgOpenCost
                .multiply(closedQuantity));
        final Cost accDayGain = dayGain.adjust(fillGain);
        final Quantity remainingLotQuantity = lot.quantity.subtract(closedQuantity);
        final Quantity remainingQuantity = quantity.subtract(closedQuantity);
        // push puts the partly closed lot back at the head so it is matched before any later lot.
        if (remainingLotQuantity.isGreaterThanZero()) {
            final Lot remainingLot = new Lot(remainingLotQuantity, avgOpenCost, lot.positionType);
            lots.push(remainingLot);
        }
        return computeDayGain(closePrice, avgFillPrice, notionalMultiplier, lots, remainingQuantity, accDayGain);
    }

    /**
     * Prices quantity at startPrice with the effect opposite to the fill, so a credit fill of 105
     * against a start of 100 pairs a 100 debit with the 105 credit per unit, before both are
     * multiplied by quantity and combined.
     */
    public static Cost computeDayGain(double startPrice,
                                      Cost avgFillPrice,
                                      Quantity quantity) {
        final Cost closeCost = (avgFillPrice.isCredit() ?
                Cost.debit(startPrice) :
                Cost.credit(startPrice));
        final Cost totalCloseCost = closeCost.multiply(quantity);
        final Cost totalFillCost = avgFillPrice.multiply(quantity);
        final Cost dayGain = totalCloseCost.adjust(totalFillCost);

        return dayGain;
    }
}
