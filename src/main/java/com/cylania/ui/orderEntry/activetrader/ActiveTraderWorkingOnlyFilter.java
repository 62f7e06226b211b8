/*
 * Keeps a list of underlying entries, taken from a source list, that have at least one working
 * order, with at most one entry per underlying security. The source observer subscribes to each
 * added entry's working-orders array and unsubscribes from each removed one, and every source or
 * order change schedules a debounced update. setSource runs an update at once, and stop detaches
 * the source and empties the result. update only ever appends, so entries leave the result only
 * through clear or stop.
 */
package com.cylania.ui.orderEntry.activetrader;

import com.cylania.boule.ArrayEvent;
import com.cylania.boule.BouleArray;
import com.cylania.boule.Observer;
import com.cylania.boule.WeakObserver;
import com.cylania.boule.util.BouleArrayObserver;
import com.cylania.trade.model.OrderStatus;
import com.cylania.trade.model.Security;
import com.cylania.util.ArrayProxy;
import com.cylania.util.AsyncTaskService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tasty.common.util.CollectionUtil;
import tasty.runloop.LoopRunnable;

public class ActiveTraderWorkingOnlyFilter {
    private final BouleArray<ActiveTraderUnderlyingEntry> result = new ArrayProxy<>();
    private final BouleArrayObserver<ActiveTraderUnderlyingEntry> sourceObserver;
    /**
     * Debounced runner for update, created with a 33 ms delay so bursts of source and order
     * changes lead to few recomputations.
     */
    private final LoopRunnable updater;
    private final Observer<ArrayEvent<OrderStatus>> workingOrdersObserver;
    /**
     * The entries' arrays are given only this wrapper, while the field above keeps the wrapped
     * lambda reachable for as long as this filter lives.
     */
    private final WeakObserver<ArrayEvent<OrderStatus>> weakWorkingOrdersObserver;

    public ActiveTraderWorkingOnlyFilter(AsyncTaskService asyncTaskService){
        updater = asyncTaskService.createDebounce(33L, this::update);

        workingOrdersObserver = event -> updater.schedule();
        weakWorkingOrdersObserver = new WeakObserver<>(workingOrdersObserver);

        sourceObserver = new BouleArrayObserver<>(new BouleArrayObserver.Callback<ActiveTraderUnderlyingEntry>() {
            @Override
            public void removedItems(List<ActiveTraderUnderlyingEntry> items, int startIndex, int endIndex) {
                for(ActiveTraderUnderlyingEntry entry : items){
                    entry.getWorkingOrders().removeArrayObserver(weakWorkingOrdersObserver);
                }

                updater.schedule();
            }

            @Override
            public void addedItems(List<ActiveTraderUnderlyingEntry> items, int startIndex, int endIndex) {
                for(ActiveTraderUnderlyingEntry entry : items){
                    entry.getWorkingOrders().addArrayObserver(weakWorkingOrdersObserver);
                }

                updater.schedule();
            }
        });
    }

    public void setSource(BouleArray<ActiveTraderUnderlyingEntry> source){
        sourceObserver.setSource(source, true);

        // Drops any pending scheduled update and refreshes synchronously, so the result reflects
        // the new source before setSource returns.
        updater.cancel();
        update();
    }

    public void clear(){
        result.clear();
    }

    private void update(){
        final BouleArray<ActiveTraderUnderlyingEntry> source = sourceObserver.getSource();
        if(!CollectionUtil.isPresent(source)){
            return;
        }

        // Seeded with the securities already in the result so repeated updates skip entries
        // already shown, and so that of two source entries for one security only the first with
        // working orders is added.
        Set<Security> unique = new HashSet<>(source.size());
        for(ActiveTraderUnderlyingEntry entry : result){
            unique.add(entry.getUnderlyingSecurity());
        }

        for(ActiveTraderUnderlyingEntry entry : source){
            if(unique.contains(entry.getUnderlyingSecurity())){
                continue;
            }

            if(entry.getWorkingOrders().isEmpty()){
                continue;
            }

            result.add(entry);
            unique.add(entry.getUnderlyingSecurity());
        }
    }

    public BouleArray<ActiveTraderUnderlyingEntry> getResult(){
        return result;
    }

    public void stop(){
        sourceObserver.setSource(null, true);
        updater.cancel();
        clear();
    }
}
