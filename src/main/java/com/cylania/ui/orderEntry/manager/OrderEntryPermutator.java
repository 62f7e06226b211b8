/*
 * Builds candidate order entries from existing positions: strike shifts, forward rolls in a given
 * number of permutations, and a fixed set of closing strategies, each returned as a request state.
 * The shift and roll methods look up the option chain for the first position's underlying and wait
 * for it to load before handing the positions to PositionClosingService. Each roll candidate is
 * priced by subscribing to quotes for its underlying and option legs, waiting for them when they
 * are not yet valid, setting the limit price from the mid cost, and then unsubscribing. A roll
 * result completes only once the combined state over all candidate pricing requests completes.
 */
package com.cylania.ui.orderEntry.manager;

import com.cylania.boule.BouleArray;
import com.cylania.orderEntry.model.OptionExpirationFilterType;
import com.cylania.orderEntry.model.OrderEntryPricing;
import com.cylania.orderEntry.util.OrderEntryUtil;
import com.cylania.service.OrderEntryPricingService;
import com.cylania.service.QuoteService;
import com.cylania.trade.model.Account;
import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.model.OptionChain;
import com.cylania.trade.model.OptionExpiration;
import com.cylania.trade.model.OptionQuote;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.model.PositionEntry;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.trade.service.OptionChainService;
import com.cylania.trade.service.PositionClosingService;
import com.cylania.trade.util.QuotesReady;
import com.cylania.trade.util.QuotesReadyRunLoop;
import com.cylania.trade.util.pricestep.PriceStepConfig;
import com.cylania.trade.util.pricestep.PriceStepConfigUtil;
import com.cylania.ui.model.OrderEntryResult;
import com.cylania.ui.model.PermutationResult;
import com.cylania.util.AllRequestState;
import com.cylania.util.RequestState;
import com.cylania.util.WrappedRequestState;

import dagger.Reusable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import tasty.common.Quantity;
import tasty.common.util.StringUtil;
import tasty.runloop.RunLoop;

@Reusable
public class OrderEntryPermutator {

    private final RunLoop runLoop;
    private final QuoteService quoteService;
    private final PositionClosingService positionClosingService;
    private final OptionChainService optionChainService;
    private final OrderEntryLegHelper legHelper;
    private final FuturesContractHelper.Wrapped wrappedFuturesHelper;

    @Inject
    public OrderEntryPermutator(RunLoop runLoop, QuoteService quoteService,
            PositionClosingService positionClosingService, OptionChainService optionChainService,
            OrderEntryLegHelper legHelper, FuturesContractHelper.Wrapped wrappedFuturesHelper) {
        this.runLoop = runLoop;
        this.quoteService = quoteService;
        this.positionClosingService = positionClosingService;
        this.optionChainService = optionChainService;
        this.legHelper = legHelper;
        this.wrappedFuturesHelper = wrappedFuturesHelper;
    }

    /**
     * Positions must be non-empty, and the first one's underlying is used for all of them; an
     * empty list throws from get(0).
     */
    private OptionChain fetchOptionChain(List<PositionEntry> positions) {
        Security underlyingSecurity = positions.get(0).getUnderlyingSecurity();
        return this.optionChainService.getForUnderlyingSecurity(underlyingSecurity);
    }

    /**
     * The direction is passed unchanged to the closing service; the wrappers below use +1 and -1.
     */
    public WrappedRequestState<OrderEntry> shiftStrikes(List<PositionEntry> positions, final int direction) {
        OptionChain optionChain = fetchOptionChain(positions);

        WrappedRequestState<OrderEntry> requestState = new WrappedRequestState<>();

        // A chain that finishes without loading copies its state into the result, so a failed
        // chain load surfaces there instead of an order entry.
        optionChain.addCompleteListener(state -> {
            if (state.isLoaded()) {
                OrderEntry shiftUp = positionClosingService.shiftStrikes(positions, optionChain, direction);

                requestState.setLoaded(shiftUp);
            } else {
                requestState.syncWithAnotherRequest(state);
            }
        });

        return requestState;
    }

    public WrappedRequestState<OrderEntry> shiftStrikesUp(List<PositionEntry> positions) {
        return shiftStrikes(positions, 1);
    }

    public WrappedRequestState<OrderEntry> shiftStrikesDown(List<PositionEntry> positions) {
        return shiftStrikes(positions, -1);
    }

    /**
     * Waits for the chain to load, then derives the price step config from its underlying and
     * delegates to the chain-based overload, mirroring that nested state when it completes.
     */
    public WrappedRequestState<PermutationResult> forwardRolls(OptionExpirationFilterType expirationFilterType, List<PositionEntry> positions, int permutations) {
        OptionChain optionChain = fetchOptionChain(positions);

        WrappedRequestState<PermutationResult> requestState = new WrappedRequestState<>();

        optionChain.addCompleteListener(state -> {
            if (state.isLoaded()) {
                // An empty chain ends the request with an error message instead of producing
                // rolls.
                if (optionChain.isEmpty()) {
                    requestState.setErrorMessage("Option Chain is empty");
                    return;
                }

                Security underlyingSecurity = optionChain.getUnderlyingSecurity();
                if (null == underlyingSecurity) {
                    // Thrown inside the completion listener, so the returned state is never
                    // completed in this case.
                    throw new IllegalStateException("UnderlyingSecurity is null for positions: " + StringUtil.join(positions));
                }

                PriceStepConfig priceStepConfig = PriceStepConfigUtil.getPriceStepConfig(underlyingSecurity, wrappedFuturesHelper, true);

                WrappedRequestState<PermutationResult> nested =
                        forwardRolls(expirationFilterType, optionChain, positions, permutations, priceStepConfig);

                nested.addCompleteListener(nestedComplete -> requestState.syncWithAnotherRequest(nested));
            } else {
                requestState.syncWithAnotherRequest(state);
            }
        });

        return requestState;
    }

    /**
     * Permutations below 1 are rejected. Expirations are filtered before the closing service
     * builds the rolls, so the filter limits which expirations are rolled into; the lists are
     * sized by permutations only as a capacity hint.
     */
    public WrappedRequestState<PermutationResult> forwardRolls(OptionExpirationFilterType expirationFilterType,
            final OptionChain selectedOptionChain, final List<PositionEntry> positions, int permutations, PriceStepConfig priceStepConfig) {
        if (permutations < 1) {
            throw new IllegalArgumentException("permutations must be greater than 0");
        }

        WrappedRequestState<PermutationResult> requestState = new WrappedRequestState<>();

        List<OrderEntryResult> entries = new ArrayList<>(permutations);
        List<OptionExpiration> expirations = expirationFilterType.filter(selectedOptionChain.getExpirations());
        List<RequestState> requestStates = new ArrayList<>(permutations);
        List<OrderEntry> rolls = positionClosingService.permutateRolls(positions, selectedOptionChain, expirations, permutations);

        for (OrderEntry roll : rolls) {
            entries.add(new OrderEntryResult(roll));
            // computePrice sets the limit price on the roll object itself, alongside the result
            // entry created for it.
            requestStates.add(computePrice(roll, priceStepConfig));
        }

        // The permutation result is published only after the combined state over all pricing
        // requests completes.
        new AllRequestState(requestStates)
                .addCompleteListener(rs -> requestState.setLoaded(new PermutationResult(selectedOptionChain, entries, positions)));

        return requestState;
    }

    /**
     * Runs synchronously: the chain is looked up but not waited on, and the state is loaded before
     * returning. One position gives two entries (default quantity and full); more than one adds
     * the balanced close first, for three.
     */
    public WrappedRequestState<PermutationResult> closingStrategies(final List<PositionEntry> positions) {
        WrappedRequestState<PermutationResult> requestState = new WrappedRequestState<>();

        OptionChain optionChain = optionChainService.getForUnderlyingSecurity(positions.get(0).getUnderlyingSecurity());
        // The first position's account decides the default option leg quantity.
        Account account = positions.get(0).getAccount();

        List<OrderEntryResult> entries = new ArrayList<>(3);

        if (positions.size() > 1) {
            OrderEntry balancedClose = positionClosingService.balancedClose(positions);
            entries.add(new OrderEntryResult(balancedClose, "Balanced 1:1"));
        }

        Quantity defaultQuantity = legHelper.getDefaultLegQuantity(account, AssetType.OPTION);

        OrderEntry defaultQuantityClose = new OrderEntry();
        positionClosingService.close(defaultQuantityClose, positions, true, defaultQuantity);

        entries.add(new OrderEntryResult(defaultQuantityClose, "Default Quantity"));

        OrderEntry fullClose = new OrderEntry();
        positionClosingService.closeAllPositionQuantity(fullClose, positions);
        entries.add(new OrderEntryResult(fullClose, "Full"));

        for (OrderEntryResult entry : entries) {
            // Legs are sorted in place using their natural order, so each entry lists its legs in
            // a consistent order.
            Collections.sort(entry.getOrderEntry().getLegs());
        }

        requestState.setLoaded(new PermutationResult(optionChain, entries, positions));

        return requestState;
    }

    /**
     * With every quote already valid, the price is set before returning and the state is already
     * loaded; an empty map also takes this path because allMatch is true on an empty stream.
     * Otherwise pricing runs when the wait through QuotesReadyRunLoop completes.
     */
    public RequestState computePrice(OrderEntry orderEntry, PriceStepConfig priceStepConfig) {
        Map<Security, Quote> quotes = createQuoteMap(orderEntry);
        RequestState rs = new RequestState();

        if (quotes.values().stream().allMatch(QuotesReady::isValid)) {
            doComputePrice(orderEntry, priceStepConfig, quotes, rs);
            return rs;
        }

        // The wait's outcome is ignored, so pricing runs even if some quotes never became valid.
        QuotesReadyRunLoop.await(runLoop, 500L, quotes.values())
                .addCompleteListener(ignored -> doComputePrice(orderEntry, priceStepConfig, quotes, rs));

        return rs;
    }

    /**
     * Unsubscribes the quotes right after pricing, since they were subscribed only for this
     * calculation. A missing mid cost sets the limit price to 0.0, and the state is marked loaded
     * in both cases.
     */
    private void doComputePrice(OrderEntry orderEntry, PriceStepConfig priceStepConfig,
            Map<Security, Quote> quotes, RequestState rs) {
        OrderEntryPricing result = OrderEntryPricingService.calculate(orderEntry, quotes, priceStepConfig, null);
        tearDownQuotes(quotes);
        Cost midCost = result.getMidCost();

        if (null == midCost) {
            orderEntry.setLimitPrice(0.0);
        } else {
            OrderEntryUtil.setOrderPriceFromCost(orderEntry, midCost);
        }

        rs.setLoaded();
    }

    private void tearDownQuotes(Map<Security, Quote> quotes) {
        this.quoteService.unsubscribeQuotes(quotes.values());
    }

    /**
     * An empty order gives an empty map with no subscriptions. Otherwise the first leg's
     * underlying gets a quote and every option-like leg gets an option quote; legs sharing a
     * security collapse into one entry. The returned map is read-only.
     */
    public Map<Security, Quote> createQuoteMap(OrderEntry orderEntry) {
        if (orderEntry.isEmpty()) {
            return Collections.emptyMap();
        }

        BouleArray<OrderEntryLeg> legs = orderEntry.getLegs();
        Map<Security, Quote> quotes = new HashMap<>(legs.size() + 1);

        Security underlyingSecurity = legs.get(0).getSecurity().getUnderlyingSecurity();
        Quote underlying = quoteService.getQuote(underlyingSecurity);
        quotes.put(underlyingSecurity, underlying);

        for (OrderEntryLeg leg : legs) {
            if (leg.isOptionLike()) {
                Security security = leg.getSecurity();
                OptionQuote quote = quoteService.getOptionQuote(security);
                quotes.put(security, quote);
            }
        }

        return Collections.unmodifiableMap(quotes);
    }
}
