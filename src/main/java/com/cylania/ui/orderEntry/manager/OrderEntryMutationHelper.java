/*
 * Exposes order-entry editing actions to UI callers: strike and expiration shifts, leg expand and
 * contract, quantity, limit, stop and dollar-value steps, action swap, undo/redo and time in
 * force. Most of the work goes to OrderEntryMutatorService and the utility classes. Observable
 * boolean "disabled" flags are recomputed by calculateMutationState whenever the edit-order flag
 * or the order structure changes, so UIs can bind controls to them. Most leg mutators first pass
 * the isInvalid guard, then pick legs through getTargetedLegs (the selected legs, or all legs) and
 * getLegsForMutation (the opening subset of those). Account switches rewrite a stock-only order's
 * action against the new account's position. A single-leg quantity text is refreshed from
 * structure changes, and that observer is removed on teardown.
 */
package com.cylania.ui.orderEntry.manager;

import androidx.annotation.Nullable;

import com.cylania.boule.BouleArray;
import com.cylania.boule.BouleBooleanProperty;
import com.cylania.boule.BouleBooleanReadOnlyProperty;
import com.cylania.boule.BouleObject;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.boule.Observer;
import com.cylania.orderEntry.service.OrderEntryMutatorService;
import com.cylania.orderEntry.util.OrderEntryMutationUtil;
import com.cylania.orderEntry.util.OrderEntryUtil;
import com.cylania.strategy.model.StrategyPlay;
import com.cylania.trade.model.Account;
import com.cylania.trade.model.Action;
import com.cylania.trade.model.OptionChain;
import com.cylania.trade.model.OptionExpiration;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.PositionEntry;
import com.cylania.trade.model.TimeInForce;
import com.cylania.trade.model.TradeSession;
import com.cylania.trade.util.SecurityEntriesUtil;
import com.cylania.trade.util.pricestep.PriceStepConfigUtil;
import com.cylania.ui.orderEntry.OrderEntryLegSelectionTracker;
import com.cylania.ui.orderEntry.StructureChangedEvent;
import com.cylania.ui.orderEntry.StructureChangedTracker;
import com.cylania.util.FractionalQuantityUtil;
import com.cylania.util.NumberPriceFormatter;
import com.cylania.util.QuotePriceFormatter;

import dagger.Reusable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.inject.Inject;

import jsinterop.annotations.JsMethod;

import tasty.common.Quantity;
import tasty.common.util.StringUtil;

/**
 * Helper class to provide order mutation capabilities to external (and internal) UIs.
 */
@Reusable
public class OrderEntryMutationHelper extends BouleObject {

    /**
     * Supplies the selected option chain and expirations; a missing chain makes any non-stock-only
     * order count as empty in isEmpty.
     */
    private final OrderEntryOptionChainState optionChainState;
    private final OrderEntryMutatorService orderEntryMutatorService;
    private final OrderEntryManager orderEntryManager;
    private final OrderEntryUndoRedoState undoRedoState;
    private final OrderEntryLegSelectionTracker legSelectionTracker;
    private final OrderEntryPriceStepHelper priceStepHelper;
    private final OrderEntryPricingState pricingState;
    private final OrderEntryTimeInForceState timeInForceState;
    private final TradeSession tradeSession;
    private final OrderEntryLegHelper orderEntryLegHelper;

    /**
     * Property keys for {@link BouleObject} implementation.
     */
    public enum Property implements Key {
        /**
         * Keys name the property a ChangeEvent concerns; the key constants are used exactly as
         * spelled, so renaming one changes what observers match on.
         */
        quantiyMutationDisabled,
        symbolMutationDisabled,
        spreadMutationDisabled,
        swapMutationDisabled,
        undoDisabled,
        redoDisabled,
        /**
         * These two keys have no BouleBooleanProperty; their events are fired by hand in the
         * setters through willTrigger and trigger.
         */
        singleLegQuantityText,
        dollarValueMultiplier,
    }

    /**
     * All six flags start true, so every mutation and undo/redo reads as disabled until
     * calculateMutationState first runs from an observer.
     */
    private final BouleBooleanProperty quantityMutationDisabled = new BouleBooleanProperty(this, Property.quantiyMutationDisabled, true);
    private final BouleBooleanProperty symbolMutationDisabled = new BouleBooleanProperty(this, Property.symbolMutationDisabled, true);
    private final BouleBooleanProperty spreadMutationDisabled = new BouleBooleanProperty(this, Property.spreadMutationDisabled, true);
    private final BouleBooleanProperty swapMutationDisabled = new BouleBooleanProperty(this, Property.swapMutationDisabled, true);
    private final BouleBooleanProperty undoDisabled = new BouleBooleanProperty(this, Property.undoDisabled, true);
    private final BouleBooleanProperty redoDisabled = new BouleBooleanProperty(this, Property.redoDisabled, true);

    private int fractionalQuantityScale = 0;
    /**
     * Starts empty and only changes through setSingleLegQuantityText, which fires an event only
     * when the text actually differs.
     */
    private String singleLegQuantityText = "";

    /**
     * Passed as the third argument to the EQUITY price-step increment and decrement for
     * dollar-value steps; setDollarValueMultiplier keeps it at 1 or more.
     */
    private int dollarValueMultiplier = 10_000;

    /**
     * Kept in a field so the exact observer instance can be handed back to removeObserver at
     * teardown.
     */
    private final Observer<StructureChangedEvent> singleLegQuantityUpdater;

    /**
     * structureChangedTracker is not stored as a field; it is used here to register observers and
     * is captured by the teardown lambda.
     */
    @Inject
    public OrderEntryMutationHelper(
            OrderEntryOptionChainState optionChainState,
            OrderEntryMutatorService orderEntryMutatorService,
            OrderEntryManager orderEntryManager,
            OrderEntryUndoRedoState undoRedoState,
            StructureChangedTracker structureChangedTracker,
            OrderEntryPriceStepHelper priceStepHelper,
            OrderEntryPricingState pricingState,
            OrderEntryTimeInForceState timeInForceState,
            OrderEntryLegSelectionTracker legSelectionTracker,
            TradeSession tradeSession,
            OrderEntryLegHelper orderEntryLegHelper) {
        this.optionChainState = optionChainState;
        this.orderEntryMutatorService = orderEntryMutatorService;
        this.orderEntryManager = orderEntryManager;
        this.undoRedoState = undoRedoState;
        this.priceStepHelper = priceStepHelper;
        this.pricingState = pricingState;
        this.timeInForceState = timeInForceState;
        this.legSelectionTracker = legSelectionTracker;
        this.tradeSession = tradeSession;
        this.orderEntryLegHelper = orderEntryLegHelper;

        // Entering or leaving edit mode flips calculateMutationState between the all-disabled
        // branch and the normal one.
        orderEntryManager.addObserver(OrderEntryManager.Property.isEditOrder, new Observer<ChangeEvent>() {
            @Override
            public void observe(ChangeEvent event) {
                calculateMutationState();
            }
        });

        // Leg additions, removals and type changes alter the option-leg count and order type that
        // the flags are derived from.
        structureChangedTracker.addObserver(new Observer<StructureChangedEvent>() {
            @Override
            public void observe(StructureChangedEvent event) {
                calculateMutationState();
            }

        });

        // When the account changes, the stock-only leg's action is re-derived from the new
        // account's position for that security.
        tradeSession.addObserver(TradeSession.Property.currentAccount, new Observer<ChangeEvent>() {
            @Override
            public void observe(ChangeEvent event) {
                checkStockOnlyAction(tradeSession.getCurrentAccount());
            }
        });

        // Reads only the first leg, so for multi-leg orders the text shows that leg's quantity; an
        // absent order or leg yields an empty string.
        singleLegQuantityUpdater = structureChangedTracker.addObserver(event -> {
            OrderEntry orderEntry = this.getOrderEntry();
            if (null == orderEntry) {
                setSingleLegQuantityText("");
                return;
            }

            OrderEntryLeg leg = orderEntry.getFirstLeg();
            if (null == leg) {
                setSingleLegQuantityText("");
                return;
            }

            String qtyText = FractionalQuantityUtil.stringify(leg.getSecurity(), leg.getQuantity());
            setSingleLegQuantityText(qtyText);
        });

        // Detaches the quantity-text updater from the tracker when this object is torn down.
        registerForTearDown(() -> {
            structureChangedTracker.removeObserver(singleLegQuantityUpdater);
        });
    }

    public OrderEntry getOrderEntry() {
        return orderEntryManager.getOrderEntry();
    }

    public Account getCurrentAccount() {
        return tradeSession.getCurrentAccount();
    }

    /**
     * Reads the live order and edit flag, then defers to the overload, which can also be called
     * with explicit values.
     */
    protected void calculateMutationState() {
        OrderEntry orderEntry = getOrderEntry();
        boolean editOrder = orderEntryManager.isEditOrder();

        calculateMutationState(orderEntry, editOrder);
    }

    /**
     * There are three outcomes. A null or empty order disables the four mutation flags while
     * undo/redo still follow the history. Edit mode disables everything, including undo/redo.
     * Otherwise each flag is derived from the order.
     */
    protected void calculateMutationState(OrderEntry orderEntry, boolean isEditOrder) {
        if (null == orderEntry || orderEntry.isEmpty()) {
            disableAllMutations();

            setUndoDisabled(!undoRedoState.isUndoAvailable());
            setRedoDisabled(!undoRedoState.isRedoAvailable());
            return;
        }

        if (isEditOrder) {
            disableAllMutations();
            setUndoDisabled(true);
            setRedoDisabled(true);
            return;
        }

        // Quantity stepping is locked only for NOTIONAL_MARKET orders; swap is enabled for any
        // non-empty order outside edit mode.
        setQuantityMutationDisabled(orderEntry.getOrderType() == OrderType.NOTIONAL_MARKET);
        setSwapMutationDisabled(false);

        // Examples: a stock-only order gives 0, disabling symbol and spread. A stock leg plus one
        // option gives 1, enabling symbol but not spread. Two or more option legs enable both.
        int optionLegCount = SecurityEntriesUtil.getOptionEntries(orderEntry.getLegs()).size();

        setSymbolMutationDisabled(optionLegCount == 0);
        setSpreadMutationDisabled(optionLegCount < 2);

        setUndoDisabled(!undoRedoState.isUndoAvailable());
        setRedoDisabled(!undoRedoState.isRedoAvailable());
    }

    /**
     * Returns the legs to mutate. This logic determines any sub-set of legs (on quantity / shifts mutations).
     * On more complex order entries that contain both opening and closing legs, this method will only return
     * the opening legs.
     */
    protected List<OrderEntryLeg> getLegsForMutation() {
        List<OrderEntryLeg> targetedLegs = getTargetedLegs();

        // If any targeted leg is opening, only the opening legs are returned, e.g. [open A, close
        // B] gives [A].
        List<OrderEntryLeg> openingEntries = SecurityEntriesUtil.getOpeningEntries(targetedLegs);
        if (openingEntries.isEmpty()) {
            List<OrderEntryLeg> closingEntries = SecurityEntriesUtil.getClosingEntries(targetedLegs);

            // With no opening legs, the full target list comes back only if every leg is closing,
            // e.g. [close A, close B] gives both. An empty target list also passes (0 == 0). A mix
            // containing legs that are neither opening nor closing yields the empty opening list.
            if (closingEntries.size() == targetedLegs.size()) {
                return targetedLegs;
            }
        }

        return openingEntries;
    }

    /**
     * Returns the selected legs, or all legs when none are selected.
     */
    private List<OrderEntryLeg> getTargetedLegs() {
        OrderEntry orderEntry = getOrderEntry();
        if (null == orderEntry) {
            return Collections.emptyList();
        }

        // A non-empty selection is copied into a new ArrayList; with no selection the order's own
        // leg array is returned rather than a copy.
        List<OrderEntryLeg> legs = (legSelectionTracker.isEmpty()) ? getAllLegs() : new ArrayList<>(legSelectionTracker.getSelectedLegs());
        return legs;
    }

    /**
     * Dereferences getOrderEntry without a null check, so callers must already know an order
     * exists.
     */
    private BouleArray<OrderEntryLeg> getAllLegs() {
        return this.getOrderEntry().getLegs();
    }

    /**
     * Leaves the undo and redo flags alone; each caller sets them separately.
     */
    private void disableAllMutations() {
        setQuantityMutationDisabled(true);
        setSymbolMutationDisabled(true);
        setSpreadMutationDisabled(true);
        setSwapMutationDisabled(true);
    }

    /**
     * The quantity flag is handed out read-only, while the symbol, spread, swap, undo and redo
     * accessors return the writable property objects.
     */
    @JsMethod
    public BouleBooleanReadOnlyProperty quantityMutationDisabledProperty() {
        return quantityMutationDisabled.getReadOnlyProperty();
    }

    public boolean getQuantityMutationDisabled() {
        return quantityMutationDisabled.getValue();
    }

    protected void setQuantityMutationDisabled(boolean quantityMutationDisabled) {
        this.quantityMutationDisabled.setValue(quantityMutationDisabled);
    }

    @JsMethod
    public BouleBooleanProperty symbolMutationDisabledProperty() {
        return symbolMutationDisabled;
    }

    public boolean getSymbolMutationDisabled() {
        return symbolMutationDisabled.getValue();
    }

    public void setSymbolMutationDisabled(boolean symbolMutationDisabled) {
        this.symbolMutationDisabled.setValue(symbolMutationDisabled);
    }

    @JsMethod
    public BouleBooleanProperty spreadMutationDisabledProperty() {
        return spreadMutationDisabled;
    }

    public boolean getSpreadMutationDisabled() {
        return spreadMutationDisabled.getValue();
    }

    public void setSpreadMutationDisabled(boolean spreadMutationDisabled) {
        this.spreadMutationDisabled.setValue(spreadMutationDisabled);
    }

    @JsMethod
    public BouleBooleanProperty swapMutationDisabledProperty() {
        return swapMutationDisabled;
    }

    public boolean getSwapMutationDisabled() {
        return swapMutationDisabled.getValue();
    }

    public void setSwapMutationDisabled(boolean swapMutationDisabled) {
        this.swapMutationDisabled.setValue(swapMutationDisabled);
    }

    /**
     * Blocks leg mutations on empty orders and while editing an existing order.
     */
    private boolean isInvalid() {
        return isEmpty() || orderEntryManager.isEditOrder();
    }

    /**
     * Stock-only orders need no chain. Any other non-empty order counts as empty while no option
     * chain is selected, which blocks the chain-dependent mutators.
     */
    private boolean isEmpty() {
        OrderEntry orderEntry = getOrderEntry();
        if (OrderEntryUtil.isEmpty(orderEntry)) {
            return true;
        }

        if (orderEntry.isStockOnly()) {
            return false;
        }

        return (null == optionChainState.getSelectedOptionChain());
    }

    /**
     * Shift option strikes down one increment.
     */
    @JsMethod
    public void shiftStrikesDown() {
        if (isInvalid()) { return; }

        OptionChain chain = optionChainState.getSelectedOptionChain();
        OrderEntry orderEntry = this.getOrderEntry();

        // Passes the chain, the subset of legs to move and the full leg list, so the service sees
        // the whole structure while moving only the subset.
        orderEntryMutatorService.shiftStrikesDown(chain, this.getLegsForMutation(), orderEntry.getLegs());
    }

    /**
     * Shift option strikes up one increment.
     */
    @JsMethod
    public void shiftStrikesUp() {
        if (isInvalid()) { return; }

        OptionChain chain = optionChainState.getSelectedOptionChain();
        OrderEntry orderEntry = this.getOrderEntry();

        orderEntryMutatorService.shiftStrikesUp(chain, this.getLegsForMutation(), orderEntry.getLegs());
    }

    /**
     * Not exported with JsMethod; the amount goes to the service unchanged, and the meaning of its
     * sign is left to the service.
     */
    public void shiftStrikesBy(int amount) {
        if (isInvalid()) { return; }

        OptionChain chain = optionChainState.getSelectedOptionChain();
        OrderEntry orderEntry = this.getOrderEntry();

        orderEntryMutatorService.shiftStrikes(chain, this.getLegsForMutation(), orderEntry.getLegs(), amount);
    }

    @JsMethod
    public void expandLegs() {
        if (isInvalid()) { return; }

        OptionChain chain = optionChainState.getSelectedOptionChain();
        OrderEntry orderEntry = this.getOrderEntry();
        // The order's strategy play is forwarded so the service can widen the legs according to
        // the strategy.
        StrategyPlay strategyPlay = orderEntry.getStrategyPlay();

        orderEntryMutatorService.expandLegs(chain, this.getLegsForMutation(), orderEntry.getLegs(), strategyPlay);
    }

    @JsMethod
    public void contractLegs() {
        if (isInvalid()) { return; }

        OptionChain chain = optionChainState.getSelectedOptionChain();
        OrderEntry orderEntry = this.getOrderEntry();
        StrategyPlay strategyPlay = orderEntry.getStrategyPlay();

        orderEntryMutatorService.contractLegs(chain, this.getLegsForMutation(), orderEntry.getLegs(), strategyPlay);
    }

    /**
     * Decrement the quantity for the whole order.
     */
    @JsMethod
    public void decrementQuantity() {
        if (isInvalid()) { return; }

        // Crypto orders step only the first leg by its security's fractional increment. This path
        // ignores the leg selection, bypasses the mutator service and does not suppress the price
        // unlock.
        if (SecurityEntriesUtil.isCrypto(this.getAllLegs())) {
           OrderEntryLeg orderEntryLeg = this.getAllLegs().get(0);
           Quantity currentQty = orderEntryLeg.getQuantity();
           Quantity nextQty = FractionalQuantityUtil.decrement(orderEntryLeg.getSecurity(), currentQty);
           orderEntryLeg.setQuantity(nextQty);
        } else {
            List<OrderEntryLeg> targetedLegs = this.getTargetedLegs();
            // Set before the service call, so the suppression is already in effect when the
            // resulting structure change is handled.
            ignorePriceUnlockForCompleteOrderQuantityChange(targetedLegs);
            orderEntryMutatorService.decrementQuantity(getCurrentAccount(), targetedLegs, orderEntryLegHelper);
        }
    }

    /**
     * Increment the quantity for the whole order.
     */
    @JsMethod
    public void incrementQuantity() {
        if (isInvalid()) { return; }

        // Mirrors decrementQuantity: a fractional step on the first crypto leg, otherwise a
        // service increment over the targeted legs.
        if (SecurityEntriesUtil.isCrypto(this.getAllLegs())) {
            OrderEntryLeg orderEntryLeg = this.getAllLegs().get(0);
            Quantity currentQty = orderEntryLeg.getQuantity();
            Quantity nextQty = FractionalQuantityUtil.increment(orderEntryLeg.getSecurity(), currentQty);
            orderEntryLeg.setQuantity(nextQty);
        } else {
            List<OrderEntryLeg> targetedLegs = this.getTargetedLegs();
            ignorePriceUnlockForCompleteOrderQuantityChange(targetedLegs);
            orderEntryMutatorService.incrementQuantity(getCurrentAccount(), targetedLegs, orderEntryLegHelper);
        }
    }

    /**
     * Decrement the limit price of the order entry by one increment of the price step interval.
     */
    @JsMethod
    public void decrementLimitPrice() {
        OrderEntry orderEntry = this.getOrderEntry();
        if (OrderEntryUtil.isEmpty(orderEntry)) {
            return;
        }
        // The step helper returns NaN when no step can be taken; the order is then left unchanged
        // and the lock is not set.
        double decrement = this.priceStepHelper.decrement(orderEntry.getLimitPrice());
        if (Double.isNaN(decrement)) {
            return;
        }
        orderEntry.setLimitPrice(decrement);
        // Locks the limit price in the pricing state after a manual step.
        this.pricingState.setLimitPriceLocked(true);
    }

    /**
     * Increment the limit price of the order entry by one increment of the price step interval.
     */
    @JsMethod
    public void incrementLimitPrice() {
        OrderEntry orderEntry = this.getOrderEntry();
        if (OrderEntryUtil.isEmpty(orderEntry)) {
            return;
        }
        double increment = this.priceStepHelper.increment(orderEntry.getLimitPrice());
        if (Double.isNaN(increment)) {
            return;
        }
        orderEntry.setLimitPrice(increment);
        this.pricingState.setLimitPriceLocked(true);
    }

    /**
     * Set the limit price of the order entry text.
     */
    @JsMethod
    public void setLimitPrice(String priceString) {
        OrderEntry orderEntry = this.getOrderEntry();
        // Unlike the step methods, this stores whatever formatToDouble returns without an
        // emptiness or NaN check, then locks the price.
        double price = QuotePriceFormatter.formatToDouble(priceString, orderEntry);
        orderEntry.setLimitPrice(price);
        this.pricingState.setLimitPriceLocked(true);
    }

    /**
     * Decrement the trigger price of the order entry by one increment of the price step interval.
     */
    @JsMethod
    public void decrementStopTriggerPrice() {
        OrderEntry orderEntry = this.getOrderEntry();
        if (OrderEntryUtil.isEmpty(orderEntry)) {
            return;
        }
        // Routed through the private setter, which drops NaN results.
        double price = this.priceStepHelper.decrement(orderEntry.getStopTriggerPrice());
        setStopTriggerPrice(price);
    }

    /**
     * Increment the trigger price of the order entry by one increment of the price step interval.
     */
    @JsMethod
    public void incrementStopTriggerPrice() {
        OrderEntry orderEntry = this.getOrderEntry();
        if (OrderEntryUtil.isEmpty(orderEntry)) {
            return;
        }
        double price = this.priceStepHelper.increment(orderEntry.getStopTriggerPrice());
        setStopTriggerPrice(price);
    }

    /**
     * Set the trigger price of the order entry text.
     */
    @JsMethod
    public void setStopTriggerPrice(String priceString) {
        OrderEntry orderEntry = this.getOrderEntry();
        if (OrderEntryUtil.isEmpty(orderEntry)) {
            return;
        }
        double price = QuotePriceFormatter.formatToDouble(priceString, orderEntry);

        setStopTriggerPrice(price);
    }

    /**
     * A NaN price is ignored. A successful stop-trigger change sets the limit-price lock in
     * pricingState, the same flag the limit-price setters use.
     */
    private void setStopTriggerPrice(double price) {
        if (Double.isNaN(price)) {
            return;
        }
        this.getOrderEntry().setStopTriggerPrice(price);
        this.pricingState.setLimitPriceLocked(true);
    }

    /**
     * This endpoint is mean to provide a more context-aware way to set the contracts / quantity of an order entry.
     *
     * If there is non-zero number of selected legs, we adjust the selected leg(s) quantities
     * If there is an zero-value selected legs, we adjust the whole order.
     *
     * @param quantityString new legs quantity
     * @return True if call was valid, @{code}false{code} otherwise.
     */
    @JsMethod
    public boolean adjustOptionLegsQuantity(@Nullable String quantityString) {
        // With no legs selected the whole order is resized; otherwise only the selected legs get
        // the new quantity.
        if (this.legSelectionTracker.getSelectedLegs().isEmpty()) {
            return adjustOptionOrderToQuantity(quantityString);
        } else {
            return adjustSelectedOptionLegsQuantity(quantityString);
        }
    }

    /**
     * Set the quantity of the selected legs in the order entry.
     * Disclaimer: you should not use this method directly, you should instead use {@link #adjustOptionLegsQuantity(String)}
     * ; the method will modify the quantity of ALL legs if no legs are currently selected.
     *
     * @param quantityString new legs quantity
     * @return True if call was valid, @{code}false{code} otherwise.
     */
    @JsMethod
    public boolean adjustSelectedOptionLegsQuantity(@Nullable String quantityString) {
        // Performs no isInvalid check. An empty selection returns false without parsing.
        Collection<OrderEntryLeg> selectedLegs = this.legSelectionTracker.getSelectedLegs();

        if (selectedLegs.isEmpty()) {
            return false;
        }

        Optional<Quantity> quantityOptional = OrderEntryMutationUtil.parseAndValidateQuantity(quantityString);

        // Each selected leg gets the same parsed quantity. map yields a present Optional only when
        // parsing succeeded, so a bad string returns false and changes nothing.
        return quantityOptional.map(quantity -> {
            selectedLegs.forEach(leg -> leg.setQuantity(quantity));
            return true;
        }).isPresent();
    }

    /**
     * Provide a quantity text, this mutation method will adjust the option order to match the provided qunatity.  Supports
     * multi-leg options.
     *
     * @param quantityString The new quantity to set to the option order entry.
     * @see #adjustOptionOrderToQuantity(Quantity)
     *
     * @return @{code}true{code} if the quantity was updated, @{code}false{code} if quantity was not updated.
     */
    @JsMethod
    public boolean adjustOptionOrderToQuantity(String quantityString) {
        // Validation uses the first leg and the manager's sorted legs; the order entry is
        // dereferenced directly, so one must exist.
        Optional<Quantity> quantityOptional = OrderEntryMutationUtil.parseAndValidateMultiLegOptionQuantity(
                quantityString, orderEntryManager.getOrderEntry().getFirstLeg(), orderEntryManager.getSortedLegs());

        if (quantityOptional.isPresent()) {
            Quantity quantity = quantityOptional.get();
            adjustOptionOrderToQuantity(quantity);
            return true;
        }

        return false;
    }

    /**
     * Manually set the quantity for the combined legs.
     *
     * @param quantity the quantity for the combined legs
     */
    public void adjustOptionOrderToQuantity(Quantity quantity) {
        // An absent quantity or an invalid order is ignored silently, even though the String
        // overload has already returned true.
        if (isInvalid() || !Quantity.isPresent(quantity)) {
            return;
        }

        // Every leg is resized, so the price unlock that a structure change would trigger is
        // suppressed before the service call.
        orderEntryManager.setIgnoreStructureChangePriceUnlock(true);
        orderEntryMutatorService.adjustMultiLegOptionToQuantity(getCurrentAccount(), this.getAllLegs(), quantity, orderEntryLegHelper);
    }

    /**
     * Prevent the limit price from being unlocked if we are updating every order entry.
     */
    private void ignorePriceUnlockForCompleteOrderQuantityChange(List<OrderEntryLeg> targetedLegs) {
        OrderEntry orderEntry = getOrderEntry();
        if (orderEntry == null) {
            return;
        }
        // Example: legs [A, B] with targets [A, B] (or no selection) sets the flag; targets [A]
        // leaves it unset, so the price may unlock.
        if (targetedLegs.containsAll(orderEntry.getLegs())) {
            orderEntryManager.setIgnoreStructureChangePriceUnlock(true);
        }
    }

    /**
     * Shift the option entries in the order entry one increment closer (in time).
     */
    @JsMethod
    public void shiftExpirationsIn() {
        if (isInvalid()) { return; }

        List<OptionExpiration> expirations = this.optionChainState.getSelectedExpirations();
        StrategyPlay strategyPlay = this.getOrderEntry().getStrategyPlay();

        // Passes all legs, the selected chain's expirations and the opening subset to move, plus
        // the strategy play.
        orderEntryMutatorService.shiftExpirationsIn(this.getAllLegs(), expirations, this.getLegsForMutation(), strategyPlay);
    }

    /**
     * Shift the option entries in the order entry one increment out (in time).
     */
    @JsMethod
    public void shiftExpirationsOut() {
        if (isInvalid()) { return; }

        List<OptionExpiration> expirations = this.optionChainState.getSelectedExpirations();
        StrategyPlay strategyPlay = this.getOrderEntry().getStrategyPlay();

        orderEntryMutatorService.shiftExpirationsOut(this.getAllLegs(), expirations, this.getLegsForMutation(), strategyPlay);
    }

    /**
     * Does nothing unless legs are selected and the chosen expiration is among the selected
     * expirations.
     */
    public void setExpirationOnSelectedLegs(OptionExpiration selectedExpiration) {
        if (isInvalid()) { return; }

        Collection<OrderEntryLeg> selectedLegs = this.legSelectionTracker.getSelectedLegs();
        if (selectedLegs.isEmpty()) {
            return;
        }

        List<OptionExpiration> expirations = this.optionChainState.getSelectedExpirations();
        if (!expirations.contains(selectedExpiration)) {
            return;
        }

        OrderEntryMutationUtil.setExpiration(selectedExpiration, expirations, selectedLegs, getAllLegs());
    }

    /**
     * Swap action on entries based on their actions.
     */
    @JsMethod
    public void swap() {
        if (isInvalid()) { return; }

        // Stock-only orders get a position-aware action swap; any other order has the actions of
        // its mutation subset reversed by the service.
        if (this.getOrderEntry().isStockOnly()) {
            swapStockOnly(getCurrentAccount());
        } else {
            this.orderEntryMutatorService.reverseActions(this.getLegsForMutation());
        }
    }

    /**
     * Uses the first leg only. With a valid position: long leg on long position gives SELL; long
     * leg on short gives SELL_TO_OPEN; short leg on long gives BUY; short leg on short gives
     * BUY_TO_CLOSE. With no valid position, long gives SELL_TO_OPEN and short gives BUY. The throw
     * is reached when the leg or position is neither long nor short.
     */
    public void swapStockOnly(Account account) {
        OrderEntry orderEntry = this.getOrderEntry();
        if (null == orderEntry || !orderEntry.isStockOnly()) {
            return;
        }

        OrderEntryLeg stockLeg = orderEntry.getLegs().getFirstObject();

        PositionEntry stockPosition = findRelatedStockPosition(account, stockLeg);
        if (null != stockPosition && stockPosition.isValid()) {
            if (stockLeg.isLong() && stockPosition.isLong()) {
                stockLeg.setAction(Action.SELL);
            } else if (stockLeg.isLong() && stockPosition.isShort()) {
                stockLeg.setAction(Action.SELL_TO_OPEN);
            } else if (stockLeg.isShort() && stockPosition.isLong()) {
                stockLeg.setAction(Action.BUY);
            } else if (stockLeg.isShort() && stockPosition.isShort()) {
                stockLeg.setAction(Action.BUY_TO_CLOSE);
            } else {
                throw new IllegalStateException("Unknown stock leg action: " + stockLeg.getAction());
            }
        } else {
            if (stockLeg.isLong()) {
                stockLeg.setAction(Action.SELL_TO_OPEN);
            } else {
                stockLeg.setAction(Action.BUY);
            }
        }
    }

    /**
     * A null account yields null, which callers treat the same as having no position.
     */
    protected static PositionEntry findRelatedStockPosition(Account account, OrderEntryLeg stockLeg) {
        return (null != account) ? account.getPosition().getStocks().findByKey(stockLeg.getSecurity()) : null;
    }

    public void checkStockOnlyAction(Account account) {
        OrderEntry orderEntry = this.getOrderEntry();
        checkStockOnlyAction(account, orderEntry);
    }

    /**
     * Static so it can run without an instance. It realigns the first leg's action to the
     * position. Long leg on long position gives BUY_TO_OPEN; on short, BUY_TO_CLOSE. Short leg on
     * long gives SELL_TO_CLOSE; on short, SELL_TO_OPEN. With no valid position, long gives
     * BUY_TO_OPEN and short gives SELL_TO_OPEN.
     */
    public static void checkStockOnlyAction(Account account, OrderEntry orderEntry) {
        if (null == orderEntry || !orderEntry.isStockOnly()) {
            return;
        }

        OrderEntryLeg stockLeg = orderEntry.getLegs().getFirstObject();

        PositionEntry stockPosition = findRelatedStockPosition(account, stockLeg);
        if (null != stockPosition && stockPosition.isValid()) {
            if (stockLeg.isLong() && stockPosition.isLong()) {
                stockLeg.setAction(Action.BUY_TO_OPEN);
            } else if (stockLeg.isLong() && stockPosition.isShort()) {
                stockLeg.setAction(Action.BUY_TO_CLOSE);
            } else if (stockLeg.isShort() && stockPosition.isLong()) {
                stockLeg.setAction(Action.SELL_TO_CLOSE);
            } else if (stockLeg.isShort() && stockPosition.isShort()) {
                stockLeg.setAction(Action.SELL_TO_OPEN);
            } else {
                throw new IllegalStateException("Unknown stock leg action: " + stockLeg.getAction());
            }
        } else {
            if (stockLeg.isLong()) {
                stockLeg.setAction(Action.BUY_TO_OPEN);
            } else {
                stockLeg.setAction(Action.SELL_TO_OPEN);
            }
        }
    }

    /**
     * Unlike isInvalid, this requires a selected chain even for stock-only orders, and it does not
     * reject an order that has no legs.
     */
    public boolean isUndoRedoInvalid() {
        OptionChain chain = optionChainState.getSelectedOptionChain();
        OrderEntry orderEntry = getOrderEntry();

        return (null == orderEntry || null == chain || orderEntryManager.isEditOrder());
    }

    /**
     * Undo last change in the order entry.
     */
    @JsMethod
    public void undo() {
        if (isUndoRedoInvalid()) {
            return;
        }

        // Whatever the undo history returns replaces the manager's current order as is.
        OrderEntry undo = this.undoRedoState.undo();
        this.orderEntryManager.setOrderEntry(undo);
    }

    /**
     * Re-do last undo in the order entry.
     */
    @JsMethod
    public void redo() {
        if (isUndoRedoInvalid()) {
            return;
        }

        OrderEntry redo = this.undoRedoState.redo();
        this.orderEntryManager.setOrderEntry(redo);
    }

    /**
     * Clear the order entry. Note: this triggers a state reset.
     */
    @JsMethod
    public void clear() {
        OrderEntry orderEntry = getOrderEntry();
        // A null or empty order skips the reset, so clearing an empty order leaves all manager
        // state untouched.
        if (null == orderEntry || orderEntry.isEmpty()) {
            return;
        }
        this.orderEntryManager.resetStates();
    }

    // ---------------------------------------------------------------------
    //
    // Undo / Redo Properties
    //
    // ---------------------------------------------------------------------

    @JsMethod
    public BouleBooleanProperty undoDisabledProperty() {
        return this.undoDisabled;
    }

    public boolean getUndoDisabled() {
        return this.undoDisabled.getValue();
    }

    public void setUndoDisabled(boolean undoDisabled) {
        this.undoDisabled.setValue(undoDisabled);
    }

    @JsMethod
    public BouleBooleanProperty redoDisabledProperty() {
        return this.redoDisabled;
    }

    public boolean getRedoDisabled() {
        return this.redoDisabled.getValue();
    }

    public void setRedoDisabled(boolean redoDisabled) {
        this.redoDisabled.setValue(redoDisabled);
    }

    public String getSingleLegQuantityText() {
        return this.singleLegQuantityText;
    }

    private void setSingleLegQuantityText(String singleLegQuantityText) {
        // Skipping equal values avoids firing an event for a text that has not changed.
        if (Objects.equals(this.singleLegQuantityText, singleLegQuantityText)) {
            return;
        }

        // willTrigger captures the old and new values before the assignment; trigger then
        // publishes the event once the field holds the new text.
        ChangeEvent event = willTrigger(Property.singleLegQuantityText, this.singleLegQuantityText, singleLegQuantityText);
        this.singleLegQuantityText = singleLegQuantityText;
        trigger(event);
    }

    /**
     * Incremental the dollar value (notional value) according to the price step config.
     */
    @JsMethod
    public void incrementDollarValue() {
        OrderEntry orderEntry = this.getOrderEntry();
        if (OrderEntryUtil.isEmpty(orderEntry)) {
            return;
        }
        double currentAmount = orderEntry.getNotionalValue();
        // Steps the notional value by the EQUITY price-step config scaled by
        // dollarValueMultiplier; the false flag is passed as is.
        double nextAmount = PriceStepConfigUtil.EQUITY.increment(currentAmount, false, dollarValueMultiplier);
        orderEntry.setNotionalValue(nextAmount);
    }

    /**
     * Decrements the dollar value of the current order. The specified step value is followed by default,
     * but this is configurable through the <code>dollarValueMultiplier</code>
     */
    @JsMethod
    public void decrementDollarValue() {
        OrderEntry orderEntry = this.getOrderEntry();
        if (OrderEntryUtil.isEmpty(orderEntry)) {
            return;
        }
        double currentAmount = orderEntry.getNotionalValue();
        double nextAmount = PriceStepConfigUtil.EQUITY.decrement(currentAmount, false, dollarValueMultiplier);
        orderEntry.setNotionalValue(nextAmount);
    }

    /**
     * Sets the dollar value (notional value) based on a string. The text will be parsed into a double using the
     * NumberPriceFormatter.
     */
    @JsMethod
    public String updateDollarValue(String dollarAmountText) {
        OrderEntry orderEntry = this.getOrderEntry();
        NumberPriceFormatter dollarFormatter = NumberPriceFormatter.dollar();

        // For an empty order or blank text, nothing changes and the current notional comes back
        // formatted, or "" when there is no order.
        if (OrderEntryUtil.isEmpty(orderEntry) || !StringUtil.isPresent(dollarAmountText)) {
            return (null == orderEntry) ? "" : dollarFormatter.toString(orderEntry.getNotionalValue(), null);
        }

        // Parses and re-formats the text; the formatted string is returned so the caller can show
        // the normalized value.
        double dollarAmount = dollarFormatter.toDouble(dollarAmountText, null);
        String formattedText = dollarFormatter.toString(dollarAmount, null);
        orderEntry.setNotionalValue(dollarAmount);

        return formattedText;
    }

    public int getDollarValueMultiplier() {
        return this.dollarValueMultiplier;
    }

    public void setDollarValueMultiplier(int dollarValueMultiplier) {
        // Values below 1 throw, an unchanged value fires no event, and any other value fires a
        // dollarValueMultiplier change.
        if (dollarValueMultiplier < 1) {
            throw new IllegalArgumentException();
        }

        if (dollarValueMultiplier == this.dollarValueMultiplier) {
            return;
        }

        ChangeEvent event = willTrigger(Property.dollarValueMultiplier, this.dollarValueMultiplier, dollarValueMultiplier);
        this.dollarValueMultiplier = dollarValueMultiplier;
        trigger(event);
    }

    @JsMethod
    public void setTimeInForce(TimeInForce timeInForce) {
        OrderEntry orderEntry = this.getOrderEntry();
        if (null == orderEntry) {
            return;
        }
        orderEntry.setTimeInForce(timeInForce);
        // Choosing GTD with no date fills in the minimum allowed date from timeInForceState; an
        // existing date is kept, and other time-in-force values leave the date untouched.
        if (TimeInForce.GTD == timeInForce && null == orderEntry.getGoodTilCanceledAt()) {
            orderEntry.setGoodTilCanceledAt(this.timeInForceState.getMinimumGoodTilCanceledAt());
        }
    }
}
