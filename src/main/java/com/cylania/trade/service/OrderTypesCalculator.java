/*
 * Works out which order types an order entry may use, from its legs and its time in force. The
 * OrderEntry overload returns an empty set for a null or leg-less entry, hands single-leg entries
 * to the SecurityEntry overload, and returns the broker's multi-leg set otherwise. The per-leg
 * overload picks one of the BrokerDetails sets by asset kind, with a fixed set for XCBF futures.
 */
package com.cylania.trade.service;

import androidx.annotation.NonNull;

import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.FuturesContract;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.SecurityEntry;
import com.cylania.trade.model.TimeInForce;

import dagger.Reusable;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import javax.inject.Inject;

@Reusable
public class OrderTypesCalculator {
  private final BrokerDetails brokerDetails;
  /**
   * Fixed set for futures whose contract lookup gives the XCBF exchange code, used instead of any
   * broker set; unmodifiable because the constant is shared by every caller.
   */
  private static final Set<OrderType> XCBF_TYPES =
      Collections.unmodifiableSet(EnumSet.of(OrderType.LIMIT, OrderType.MARKET, OrderType.STOP_LIMIT));

  @Inject
  public OrderTypesCalculator(BrokerDetails brokerDetails) {
    this.brokerDetails = brokerDetails;
  }

  @NonNull
  public Set<OrderType> forEntry(OrderEntry orderEntry) {
    // Returns an empty set rather than null, so the @NonNull contract holds even for missing
    // input.
    if (null == orderEntry || orderEntry.getLegs().isEmpty()) {
      return Collections.emptySet();
    }
    if (orderEntry.isSingleLeg()) {
      OrderEntryLeg firstLeg = orderEntry.getFirstLeg();
      Set<OrderType> orderTypes = forEntry(firstLeg, orderEntry.getTimeInForce());
      return orderTypes;
    }
    return brokerDetails.getMultiLegOrderTypes();
  }

  @NonNull
  public Set<OrderType> forEntry(SecurityEntry firstLeg, TimeInForce timeInForce) {
    // A leg with no security falls back to the single-leg stock types.
    if (null == firstLeg.getSecurity()) {
      return brokerDetails.getSingleLegStockOrderTypes();
    }
    if (firstLeg.getAssetType() == AssetType.CRYPTO) {
      return brokerDetails.getSingleLegCryptoOrderTypes();
    }
    // Order of checks matters: the XCBF futures case is tested before time in force, so such a leg
    // gets XCBF_TYPES even when the time in force is EXT.
    if (firstLeg.isUnderlyingLike()) {
      FuturesContract futuresContract = FuturesContract.lookupContract(firstLeg.getSecurity());
      if (firstLeg.isFutures()
          && futuresContract != null
          && FuturesContract.ExchangeCode.XCBF == futuresContract.getExchangeCode()) {
        return XCBF_TYPES;
      }
      if (timeInForce == TimeInForce.EXT) {
        return brokerDetails.getExtStockOrderTypes();
      } else {
        return brokerDetails.getSingleLegStockOrderTypes();
      }
    }
    if (firstLeg.isFuturesOption()) {
      return brokerDetails.getSingleLegFuturesOptionOrderTypes();
    }
    // Reached only by legs that are not crypto, not underlying-like and not futures options.
    return brokerDetails.getSingleLegOptionOrderTypes();
  }
}
