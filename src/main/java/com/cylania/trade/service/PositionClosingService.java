/*
 * Builds order entries that close, roll or shift the strikes of selected positions. canClose and
 * canRoll gate the work. Closing legs come from PositionClosingUtil and are appended to a
 * caller-supplied or newly created OrderEntry, with any stock leg sized from the option legs
 * already added. Rolling and strike shifting pair a close-all leg with an opening leg for each
 * position and let OrderEntryMutatorService move the opening legs' expirations or strikes.
 * Failures are reported as an error message on the order entry.
 */
package com.cylania.trade.service;

import com.cylania.boule.BouleArray;
import com.cylania.orderEntry.service.OrderEntryMutatorService;
import com.cylania.trade.model.FutureOptionProductCode;
import com.cylania.trade.model.OptionChain;
import com.cylania.trade.model.OptionChainType;
import com.cylania.trade.model.OptionExpiration;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.PositionEntry;
import com.cylania.trade.model.TimeInForce;
import com.cylania.trade.util.AccountUtil;
import com.cylania.trade.util.PositionClosingUtil;
import com.cylania.trade.util.PositionUtil;
import com.cylania.trade.util.SecurityEntriesUtil;
import com.cylania.ui.orderEntry.manager.OrderEntryPreferenceHelper;

import dagger.Reusable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.inject.Inject;

import tasty.common.Quantity;
import tasty.common.util.CollectionUtil;
import tasty.common.util.Tuple;

@Reusable
public class PositionClosingService {

  public static final int MAX_ROLLS = 2;

  private final OrderEntryMutatorService orderEntryMutatorService;
  private final OrderEntryPreferenceHelper preferenceHelper;

  @Inject
  public PositionClosingService(
      OrderEntryMutatorService orderEntryMutatorService,
      OrderEntryPreferenceHelper preferenceHelper) {
    this.orderEntryMutatorService = orderEntryMutatorService;
    this.preferenceHelper = preferenceHelper;
  }

  /**
   * Accepts one to four positions that share an underlying and an option chain type, belong to one
   * account and each pass PositionUtil.isValid; an empty list or five or more positions gives
   * false.
   */
  public boolean canClose(List<PositionEntry> positionEntries) {
    if (positionEntries.isEmpty() || positionEntries.size() > 4) {
      return false;
    }
    if (!SecurityEntriesUtil.sameUnderlyingAndOptionChainType(positionEntries)) {
      return false;
    }
    if (!AccountUtil.allBelongToTheSameAccount(positionEntries)) {
      return false;
    }
    for (PositionEntry entry : positionEntries) {
      if (!PositionUtil.isValid(entry)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Closes every position in full; the Quantity.ZERO argument is never read on that path because
   * defaultOrderQuantity is false.
   */
  public void close(OrderEntry orderEntry, List<PositionEntry> positionEntries) {
    close(orderEntry, positionEntries, false, Quantity.ZERO);
  }

  public void close(
      OrderEntry orderEntry,
      List<PositionEntry> positionEntries,
      boolean defaultOrderQuantity,
      Quantity defaultOptionQuantity) {

    // Without a default quantity every position closes in full. Otherwise a stock-only selection
    // closes its first position at the given quantity, and a mixed selection sizes each option leg
    // from the default quantity and the options' quantity GCD, then adds a matching stock leg.
    if (!defaultOrderQuantity) {
      closeAllPositionQuantity(orderEntry, positionEntries);
    } else if (SecurityEntriesUtil.isStockOnly(positionEntries)) {
      closeSetQuantityForStockOnly(orderEntry, positionEntries.get(0), defaultOptionQuantity);
    } else {
      List<PositionEntry> optionEntries = SecurityEntriesUtil.getOptionEntries(positionEntries);
      // GCD of the option quantities, for example 2 for quantities 2 and 4, passed with the
      // default quantity to PositionClosingUtil to size each leg.
      Quantity quantityGcd = SecurityEntriesUtil.getQuantityGcd(optionEntries);
      for (PositionEntry positionEntry : optionEntries) {
        Quantity quantity =
            PositionClosingUtil.closingQuantityForPosition(
                positionEntry, defaultOptionQuantity, quantityGcd);
        OrderEntryLeg closingLeg = PositionClosingUtil.createClosingLeg(positionEntry, quantity);
        orderEntry.getLegs().add(closingLeg);
      }
      // Must run after the option legs are added, because the stock quantity is derived from the
      // covered option leg or from the first leg on the entry.
      closeCoveringStockEntry(positionEntries, orderEntry);
    }
  }

  public void closeSetQuantityForStockOnly(
      OrderEntry orderEntry, PositionEntry positionEntry, Quantity quantity) {
    // On failure the entry gets an error message and no leg is added.
    if (!canClose(Collections.singletonList(positionEntry))) {
      orderEntry.setErrorMessage("Failed to setup closing order");
      return;
    }
    orderEntry.getLegs().add(PositionClosingUtil.createClosingLeg(positionEntry, quantity));
  }

  public void closeAllPositionQuantity(OrderEntry orderEntry, List<PositionEntry> positionEntries) {
    // All-or-nothing: if any position fails validation, no legs are added.
    if (!canClose(positionEntries)) {
      orderEntry.setErrorMessage("Failed to setup closing order");
      return;
    }
    for (PositionEntry positionEntry : positionEntries) {
      orderEntry.getLegs().add(PositionClosingUtil.createClosingAllLeg(positionEntry));
    }
  }

  /**
   * Returns a new entry. Stock-only lists close in full; otherwise every option leg closes the
   * same quantity, the smallest one allowed by the options and any stock position, and a stock leg
   * matched to the options follows.
   */
  public OrderEntry balancedClose(List<PositionEntry> positionEntries) {
    OrderEntry orderEntry = new OrderEntry();
    if (SecurityEntriesUtil.isStockOnly(positionEntries)) {
      closeAllPositionQuantity(orderEntry, positionEntries);
      return orderEntry;
    }

    List<PositionEntry> optionEntries = SecurityEntriesUtil.getOptionEntries(positionEntries);
    PositionEntry stockEntry = SecurityEntriesUtil.getStockEntry(positionEntries);
    Quantity minQuantity = getOrderMinQuantity(optionEntries, stockEntry);
    for (PositionEntry positionEntry : optionEntries) {
      OrderEntryLeg closingLeg = PositionClosingUtil.createClosingLeg(positionEntry, minQuantity);
      orderEntry.getLegs().add(closingLeg);
    }
    closeCoveringStockEntry(positionEntries, orderEntry);
    return orderEntry;
  }

  /**
   * Without stock, this is the smallest option quantity. With stock, it is also capped by the
   * stock quantity expressed in contracts, floored and raised to at least one. For example,
   * options of 5 and 3 with 250 shares and multiplier 100 give 250/100 floored to 2, so the result
   * is min(3, 2) = 2; with 40 shares the floor is 0, raised to 1.
   */
  private Quantity getOrderMinQuantity(List<PositionEntry> optionEntries, PositionEntry stockEntry) {
    Quantity optionMinQuantity = SecurityEntriesUtil.getMinQuantity(optionEntries);
    if (null == stockEntry) {
      return optionMinQuantity;
    }

    int multiplier = SecurityEntriesUtil.getMultiplier(optionEntries);
    Quantity stockQuantity = stockEntry.getQuantity().divideToFloor(multiplier);
    if (stockQuantity.isZero()) {
      stockQuantity = Quantity.ONE;
    }
    return optionMinQuantity.min(stockQuantity);
  }

  /**
   * Stock leg quantity is the covered option leg's quantity times the multiplier, capped at the
   * stock's deliverable quantity; for example, 3 contracts times 100 gives 300 shares, limited to
   * 250 if only 250 are deliverable.
   */
  private void closeCoveringStockEntry(List<PositionEntry> positionEntries, OrderEntry orderEntry) {
    PositionEntry stockEntry = SecurityEntriesUtil.getStockEntry(positionEntries);
    if (null != stockEntry) {
      int multiplier = SecurityEntriesUtil.getMultiplier(positionEntries);
      Quantity optionClosingQuantity = getCoveredOptionClosingQuantity(orderEntry, stockEntry);
      Quantity stockClosingQuantity =
          optionClosingQuantity.multiply(multiplier).min(stockEntry.getDeliverableQuantity());
      OrderEntryLeg closingLeg = PositionClosingUtil.createClosingLeg(stockEntry, stockClosingQuantity);
      orderEntry.getLegs().add(closingLeg);
    }
  }

  private Quantity getCoveredOptionClosingQuantity(OrderEntry orderEntry, PositionEntry stockEntry) {
    OrderEntryLeg coveredOption =
        SecurityEntriesUtil.getCoveredOptionEntry(orderEntry.getLegs(), stockEntry);
    if (null == coveredOption) {
      // With no covered option, the first leg's quantity is used, so the entry must already hold
      // at least one leg.
      return orderEntry.getLegs().get(0).getQuantity();
    }
    return coveredOption.getQuantity();
  }

  /**
   * Allows one or two positions that match the given chain type and belong to one account, where
   * futures options share one product code and no stock position is present.
   */
  public static boolean canRoll(List<PositionEntry> positionEntries,
                                OptionChainType optionChainType) {
    if (positionEntries.isEmpty() || positionEntries.size() > 2) {
      return false;
    }
    if (!SecurityEntriesUtil.sameUnderlyingAndOptionChainType(positionEntries, optionChainType)) {
      return false;
    }
    if (!AccountUtil.allBelongToTheSameAccount(positionEntries)) {
      return false;
    }
    // Only the first option entry decides whether the product-code check runs.
    PositionEntry firstOptionEntry = SecurityEntriesUtil.getFirstOptionEntry(positionEntries);
    if (null != firstOptionEntry) {
      if (firstOptionEntry.isFuturesOption()) {
        if (!FutureOptionProductCode.allSameProductCode(positionEntries)) {
          return false;
        }
      }
    }
    if (null != SecurityEntriesUtil.getStockEntry(positionEntries)) {
      return false;
    }
    return true;
  }

  public OrderEntry createInitialOrderEntry(List<PositionEntry> positionEntries) {
    OrderEntry orderEntry = new OrderEntry();
    orderEntry.setOrderType(OrderType.LIMIT);
    // Time in force comes from the preference helper for the first position's underlying, so the
    // list must not be empty.
    orderEntry.setTimeInForce(preferenceHelper.getDefaultOrderTimeInForce(positionEntries.get(0).getUnderlyingSecurity()));
    return orderEntry;
  }

  @Deprecated
  // use createInitialOrderEntry, which should pick the proper time in force
  public static OrderEntry createBaseOrderEntry() {
    OrderEntry orderEntry = new OrderEntry();
    orderEntry.setOrderType(OrderType.LIMIT);
    orderEntry.setTimeInForce(TimeInForce.DAY);
    return orderEntry;
  }

  /**
   * Rolls one expiration step out.
   */
  public OrderEntry roll(List<PositionEntry> positionEntries,
                         OptionChain optionChain,
                         List<OptionExpiration> expirations) {
    return roll(positionEntries, optionChain, expirations, 1);
  }

  public OrderEntry roll(List<PositionEntry> positionEntries,
                         OptionChain optionChain,
                         List<OptionExpiration> expirations,
                         int stepsOut) {
    if (!canRoll(positionEntries, optionChain.getOptionChainType())) {
      return PositionClosingUtil.orderEntryError("Failed to setup rolling order");
    }

    OrderEntry orderEntry = createInitialOrderEntry(positionEntries);
    List<OrderEntryLeg> legs = createRollingLegs(positionEntries, expirations, stepsOut);
    // Checked on the full leg list, closing legs included, after the mutator has run.
    if (SecurityEntriesUtil.haveSameExpirationDate(legs)) {
      // This means that we tried to roll out, but there weren't any forward expirations
      return PositionClosingUtil.orderEntryError("Unable to roll out due to lack of forward expirations");
    }
    orderEntry.getLegs().addAll(legs);
    return orderEntry;
  }

  /**
   * Tries step counts from 1 through permutations inclusive and keeps only the entries without
   * errors, so the list can be shorter than permutations; a value of 0 or less gives an empty
   * list.
   */
  public List<OrderEntry> permutateRolls(List<PositionEntry> positionEntries,
                                   OptionChain optionChain,
                                   List<OptionExpiration> expirations,
                                   int permutations) {
    return IntStream.rangeClosed(1, permutations)
        .mapToObj(stepsOut -> roll(positionEntries, optionChain, expirations, stepsOut))
        .filter(x -> !x.isError())
        .collect(Collectors.toList());
  }

  /**
   * The mutator shifts the opening legs in the given direction (the wrappers pass 1 or -1); the
   * finished entry lists closing legs first, then opening legs.
   */
  public OrderEntry shiftStrikes(List<PositionEntry> positionEntries,
                               OptionChain optionChain,
                               int direction) {
    if (!canRoll(positionEntries, optionChain.getOptionChainType())) {
      return PositionClosingUtil.orderEntryError("Failed to setup rolling order");
    }

    OrderEntry orderEntry = createInitialOrderEntry(positionEntries);
    Tuple<List<OrderEntryLeg>, Collection<OrderEntryLeg>> closingOpeningLegs = createClosingOpeningLegs(positionEntries);
    List<OrderEntryLeg> closingLegs = closingOpeningLegs.getFirst();
    Collection<OrderEntryLeg> openingLegs = closingOpeningLegs.getSecond();

    orderEntryMutatorService.shiftStrikes(optionChain, openingLegs, closingLegs, direction);

    BouleArray<OrderEntryLeg> orderEntryLegs = orderEntry.getLegs();
    orderEntryLegs.addAll(closingLegs);
    orderEntryLegs.addAll(openingLegs);
    return orderEntry;
  }

  public OrderEntry shiftStrikesUp(List<PositionEntry> positionEntries, OptionChain optionChain) {
    return shiftStrikes(positionEntries, optionChain, 1);
  }

  public OrderEntry shiftStrikesDown(List<PositionEntry> positionEntries, OptionChain optionChain) {
    return shiftStrikes(positionEntries, optionChain, -1);
  }

  /**
   * Produces one close-all leg and one opening leg per position, in input order. The closing list
   * is sized for twice the positions, leaving room for createRollingLegs to append the opening
   * legs to it.
   */
  public static Tuple<List<OrderEntryLeg>, Collection<OrderEntryLeg>> createClosingOpeningLegs(List<PositionEntry> positionEntries) {
    List<OrderEntryLeg> closingLegs = new ArrayList<>(positionEntries.size() * 2);
    Collection<OrderEntryLeg> openingLegs = new ArrayList<>(positionEntries.size());
    for (PositionEntry positionEntry : positionEntries) {
      OrderEntryLeg closingLeg = PositionClosingUtil.createClosingAllLeg(positionEntry);
      closingLegs.add(closingLeg);

      OrderEntryLeg openingLeg = PositionClosingUtil.createOpeningLeg(positionEntry);
      openingLegs.add(openingLeg);
    }
    return Tuple.of(closingLegs, openingLegs);
  }

  public List<OrderEntryLeg> createRollingLegs(List<PositionEntry> positionEntries, List<OptionExpiration> expirations) {
    return createRollingLegs(positionEntries, expirations, 1);
  }

  public List<OrderEntryLeg> createRollingLegs(List<PositionEntry> positionEntries,
                                               List<OptionExpiration> expirations,
                                               int stepsOut) {
    Tuple<List<OrderEntryLeg>, Collection<OrderEntryLeg>> closingOpeningLegs = createClosingOpeningLegs(positionEntries);
    List<OrderEntryLeg> legs = closingOpeningLegs.getFirst();
    Collection<OrderEntryLeg> openingLegs = closingOpeningLegs.getSecond();

    // The mutator receives every leg but is given the opening legs as the ones to move. The
    // opening legs are then appended to the closing list, which is returned, so closing legs come
    // first.
    List<OrderEntryLeg> allLegs = CollectionUtil.mergeToList(legs, openingLegs);
    orderEntryMutatorService.shiftExpirations(allLegs, expirations, openingLegs, null, stepsOut);
    legs.addAll(openingLegs);
    return legs;
  }
}
