/*
 * Keeps an account's completed-trades count, which is the number of its order statuses that have
 * fills. The constructor binds a BouleArrayObserver to the account's order statuses. Added items
 * get a fill-size observer and removed items lose it. Each of these changes, and every fill-size
 * change, schedules a throttle that later runs updateCounter, so a burst of changes collapses into
 * one recount.
 */
package com.cylania.ui.manager;

import com.cylania.boule.BouleArray;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Observer;
import com.cylania.boule.util.BouleArrayObserver;
import com.cylania.trade.model.Account;
import com.cylania.trade.model.OrderStatus;
import com.cylania.trade.model.OrderStatuses;
import com.cylania.util.AsyncTaskService;

import java.util.List;

import tasty.common.util.CollectionUtil;
import tasty.runloop.Throttle;

public class CompletedTradesCounter implements BouleArrayObserver.Callback<OrderStatus> {
    /**
     * Interval handed to createThrottle; its unit is whatever AsyncTaskService applies.
     */
    public static final long TIMEOUT = 33;

    private final AsyncTaskService asyncTaskService;
    private final Account account;
    private final BouleArrayObserver<OrderStatus> arrayObserver = new BouleArrayObserver<>( this );
    private final Throttle scheduleCounter;
    /**
     * One shared instance, so removeObserver receives the same reference that addObserver
     * registered.
     */
    private final Observer<ChangeEvent> updateObserver;

    public CompletedTradesCounter( Account account, AsyncTaskService asyncTaskService ) {
        this.asyncTaskService = asyncTaskService;
        this.account = account;
        scheduleCounter = this.asyncTaskService.createThrottle( TIMEOUT, this::updateCounter );
        updateObserver = event -> scheduleCounter.schedule();
        OrderStatuses orderStatuses = account.getOrderStatuses();
        arrayObserver.setSource( orderStatuses, true );
        // Schedules an initial recount so the count is set even if no change event ever arrives.
        scheduleCounter.schedule();
    }

    protected void updateCounter() {
        BouleArray<OrderStatus> orderStatuses = getOrderStatuses();
        // When the source is not present according to CollectionUtil.isPresent, the count is set
        // to 0 rather than left stale.
        if( !CollectionUtil.isPresent( orderStatuses ) ) {
            account.setCompletedTradesCount( 0 );
            return;
        }

        int count = 0;
        // Example: three statuses, the first and third with fills, give a count of 2.
        for( OrderStatus orderStatus : orderStatuses ) {
            if( orderStatus.hasFills() ) {
                count++;
            }
        }

        account.setCompletedTradesCount( count );
    }

    @Override
    public void removedItems( List<OrderStatus> items, int fromIndex, int toIndex ) {
        for( OrderStatus item : items ) {
            item.removeObserver( OrderStatus.Property.fillSize, updateObserver );
        }
        scheduleCounter.schedule();
    }

    @Override
    public void addedItems( List<OrderStatus> items, int fromIndex, int toIndex ) {
        for( OrderStatus item : items ) {
            item.addObserver( OrderStatus.Property.fillSize, updateObserver );
        }
        scheduleCounter.schedule();
    }

    public BouleArray<OrderStatus> getOrderStatuses() {
        return arrayObserver.getSource();
    }

}
