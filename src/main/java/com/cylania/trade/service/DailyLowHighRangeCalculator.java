/*
 * Builds a price range from the underlying's daily low and high, widened to include the latest
 * price. It does this once the underlying quote has loaded and ignores the expiration. An error on
 * the quote passes straight to the returned state.
 */
package com.cylania.trade.service;

import com.cylania.orderEntry.model.PriceRangeOverlayMode;
import com.cylania.trade.model.OptionExpiration;
import com.cylania.trade.model.QuotePriceRange;
import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.util.RequestState;
import com.cylania.util.WrappedRequestState;

import dagger.Reusable;

import javax.inject.Inject;

@Reusable
public class DailyLowHighRangeCalculator implements QuotePriceRangeCalculator
{
    @Inject
    public DailyLowHighRangeCalculator()
    {
    }

    @Override
    public WrappedRequestState<QuotePriceRange> calculateRange(final UnderlyingQuote underlyingQuote,
        final OptionExpiration optionExpiration)
    {
        // Returned immediately and completed later by the listener.
        final WrappedRequestState<QuotePriceRange> requestState = new WrappedRequestState<>();

        underlyingQuote.addCompleteListener(new RequestState.CompleteListener()
        {
            @Override
            public void onComplete(RequestState state)
            {
                if (state.isError()) {
                    requestState.syncWithAnotherRequest(state);
                    return;
                }

                QuotePriceRange range = calculateRange(underlyingQuote);
                requestState.setLoaded(range);
            }
        });

        return requestState;
    }

    public QuotePriceRange calculateRange(UnderlyingQuote underlyingQuote) {
        double underlyingLast = underlyingQuote.getLastOrMid();
        double dayHigh = underlyingQuote.getHigh();
        double dayLow = underlyingQuote.getLow();

        // Widening keeps the latest price inside the range: last 105, high 104, low 98 gives 98 to
        // 105, while a last of 101 leaves 98 to 104.
        double high = Math.max(underlyingLast, dayHigh);
        double low = Math.min(underlyingLast, dayLow);

        return new QuotePriceRange(low, high, underlyingQuote.getSecurity(),
                PriceRangeOverlayMode.DAILY_LOW_HIGH);
    }
}
