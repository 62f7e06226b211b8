/*
 * Filters quotes with deferred rebuilds that only run while the collection is enabled, and holds
 * back quotes that have not finished loading until they complete.
 */
package com.cylania.filter;

import com.cylania.trade.model.Quote;
import com.cylania.util.RequestState;

import tasty.runloop.RunLoop;

public class DebouncedQuoteFilterCollection<T extends Quote> extends DebouncedFilterCollection<T> {

    private boolean enabled = false;

    public DebouncedQuoteFilterCollection(RunLoop runLoop, long timeout) {
        super(runLoop, timeout);
    }

    public DebouncedQuoteFilterCollection(RunLoop runLoop, long timeout, boolean isEnabled){
        this(runLoop, timeout);
        // Sets the flag without scheduling a rebuild; only setEnabled(true) triggers one.
        this.enabled = isEnabled;
    }

    /**
     * Each collection has its own listener; a quote that completes schedules a rebuild, so it gets
     * a second isAcceptable check.
     */
    private final RequestState.CompleteListener onLoad = new RequestState.CompleteListener() {
        @Override
        public void onComplete(RequestState state) {
            invalidateCollection();
        }
    };

    @Override
    public void invalidateCollection(){
        // While disabled, scheduling is dropped, including calls from setSource and item updates.
        // A timer callback already scheduled calls the FilterCollection rebuild directly and skips
        // this check.
        if(!enabled) return;
        super.invalidateCollection();
    }
	
	@Override
    public boolean isAcceptable(T item) {
        if (null == item) return false;
        
        // An unfinished quote is rejected and given the onLoad listener, so it is reconsidered
        // once it has loaded.
        if (!item.isCompleted()) {
            item.addCompleteListener(onLoad);
            return false;
        }

        return super.isAcceptable(item);
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if(enabled) {
            invalidateCollection();
        }
    }
}
