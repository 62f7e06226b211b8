package com.cylania.util;

import com.cylania.trade.model.Quote;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import tasty.runloop.Debounce;

/**
 * Dedupes a set of quotes and stores them until a debounce hits.
 * @param <T> quote type
 *
 */
public abstract class ScheduleQuoteQueue<T extends Quote>
{
    /**
     * Duplicates collapse by equals, and a quote that is added again keeps its first position.
     */
    private final Set<T> queue;

    private final Debounce debounce;

    /**
     * queueSize is only the initial capacity, so the queue is not bounded.
     */
    public ScheduleQuoteQueue(AsyncTaskService asyncTaskService, int queueSize, long delay)
    {
        // Linked so that order is kept
        queue = new LinkedHashSet<>(queueSize);
        debounce = asyncTaskService.createDebounce(delay, new Runnable()
        {
            @Override
            public void run()
            {
                // The queue is copied and cleared before the callback, so quotes added during
                // onScheduled go into the next batch.
                List<T> copy = new ArrayList<>(queue);
                queue.clear();
                onScheduled(copy);
            }
        });
    }

    /**
     * Adds a set of quotes to the queue and schedules the debounce
     * @param quotes the quotes to queue
     */
    public void addQuotes(Collection<T> quotes)
    {
        // Add to end of list
        queue.addAll(quotes);

        // Schedule the debounce
        debounce.schedule();
    }

    /**
     * Called when the debounce fires with the quotes queued so far
     * @param quotes the queued quotes
     */
    public abstract void onScheduled(Collection<T> quotes);
}
