/*
 * Builds a price range of the underlying's latest price plus or minus an expected move. It first
 * waits for the underlying quote. It then takes the strike nearest the mid price and requests
 * option quotes for the straddle there, puts one and two strikes below, and calls one and two
 * strikes above. Once all six quotes complete, Context combines their prices into the move. A
 * missing strike or any failed quote ends the result in error.
 */
package com.cylania.trade.service;

import com.cylania.orderEntry.model.PriceRangeOverlayMode;
import com.cylania.service.QuoteService;
import com.cylania.trade.model.OptionExpiration;
import com.cylania.trade.model.OptionQuote;
import com.cylania.trade.model.OptionStrike;
import com.cylania.trade.model.OptionStrikes;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.QuotePriceRange;
import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.util.OptionQuoteRequestState;
import com.cylania.util.RequestState;
import com.cylania.util.WrappedRequestState;

import dagger.Reusable;

import javax.inject.Inject;

/**
 * Estimates the expected move from a weighted sum of the at-the-money straddle
 * and the two nearest strangles.
 */
@Reusable
public class ExpectedMoveRangeCalculator implements QuotePriceRangeCalculator
{
    /**
     * The weights sum to 1.0: straddle 10, first strangle 6 and second strangle 3 give 6 + 1.8 +
     * 0.3 = 8.1.
     */
    private static final double STRADDLE_WEIGHT = 0.6;
    private static final double FIRST_STRANGLE_WEIGHT = 0.3;
    private static final double SECOND_STRANGLE_WEIGHT = 0.1;

    private final QuoteService quoteService;

    /**
     * Holds the underlying quote and the six option quotes; buildContext sets the package-private
     * fields.
     */
    public static class Context
    {
        private final Quote underlyingQuote;

        OptionQuote straddlePut;
        OptionQuote straddleCall;
        OptionQuote firstStranglePut;
        OptionQuote secondStranglePut;
        OptionQuote firstStrangleCall;
        OptionQuote secondStrangleCall;

        public Context(Quote underlyingQuote)
        {
            this.underlyingQuote = underlyingQuote;
        }

        /**
         * Any missing leg, as when the nearest strike lies within two strikes of either end of the
         * chain, makes the context invalid.
         */
        public boolean isValid()
        {
            return null != underlyingQuote && null != straddlePut && null != straddleCall &&
                null != firstStrangleCall && null != firstStranglePut &&
                null != secondStrangleCall && null != secondStranglePut;
        }

        public double getStraddlePrice()
        {
            return straddleCall.getLastOrMid() + straddlePut.getLastOrMid();
        }

        public double getFirstStranglePrice()
        {
            return firstStrangleCall.getLastOrMid() + firstStranglePut.getLastOrMid();
        }

        public double getSecondStranglePrice()
        {
            return secondStrangleCall.getLastOrMid() + secondStranglePut.getLastOrMid();
        }

        public double getExpectedMove()
        {
            double expectedMove = STRADDLE_WEIGHT * getStraddlePrice();
            expectedMove += FIRST_STRANGLE_WEIGHT * getFirstStranglePrice();
            expectedMove += SECOND_STRANGLE_WEIGHT * getSecondStranglePrice();
            return expectedMove;
        }

        /**
         * A combined state over the six option quotes only, because the underlying has already
         * loaded.
         */
        public RequestState allQuotesReady()
        {
            return OptionQuoteRequestState.of(straddleCall, straddlePut,
                firstStrangleCall, secondStrangleCall,
                firstStranglePut, secondStranglePut);
        }
    }

    @Inject
    public ExpectedMoveRangeCalculator(QuoteService quoteService)
    {
        this.quoteService = quoteService;
    }

    @Override
    public WrappedRequestState<QuotePriceRange> calculateRange(final UnderlyingQuote underlyingQuote,
        final OptionExpiration optionExpiration)
    {
        final WrappedRequestState<QuotePriceRange> requestState = new WrappedRequestState<>();

        underlyingQuote.addCompleteListener(new RequestState.CompleteListener()
        {
            @Override
            public void onComplete(RequestState underlyingQuoteRs)
            {
                if (underlyingQuoteRs.isError()) {
                    // Passes on the underlying quote's own state rather than a plain error flag.
                    requestState.syncWithAnotherRequest(underlyingQuote);
                    return;
                }

                final Context context = buildContext(underlyingQuote, optionExpiration);
                // buildContext returns null when the nearest strike index lies outside the
                // strikes.
                if (null == context || !context.isValid()) {
                    requestState.setError(true);
                    return;
                }

                final RequestState allQuotesReady = context.allQuotesReady();
                allQuotesReady.addCompleteListener(new RequestState.CompleteListener()
                {
                    @Override
                    public void onComplete(RequestState allQuotesReadyRs)
                    {
                        if (allQuotesReadyRs.isError()) {
                            // A failed option quote fails the whole range.
                            requestState.syncWithAnotherRequest(allQuotesReady);
                            return;
                        }

                        QuotePriceRange range = calculateRange(context);
                        requestState.setLoaded(range);
                    }
                });
            }
        });

        return requestState;
    }

    public QuotePriceRange calculateRange(Context context)
    {
        double expectedMove = context.getExpectedMove();
        double underlyingLast = context.underlyingQuote.getLastOrMid();
        // Floored at zero: last 100 with move 8.1 gives 91.9 to 108.1, but last 5 with move 8
        // gives 0 to 13.
        double low = Math.max(0.0, underlyingLast - expectedMove);
        double high = underlyingLast + expectedMove;

        return new QuotePriceRange(low, high, context.underlyingQuote.getSecurity(),
            PriceRangeOverlayMode.EXPECTED_MOVE_EARNINGS);
    }

    private Context buildContext(UnderlyingQuote underlyingQuote,
        final OptionExpiration optionExpiration)
    {
        final Context context = new Context(underlyingQuote);

        // The strike is picked from mid-or-last, while the range is later centred on last-or-mid.
        int midStrikeIndex = optionExpiration.indexStrikeClosestTo(underlyingQuote.getMidOrLast());
        OptionStrikes strikes = optionExpiration.getStrikes();
        if (midStrikeIndex < 0 || midStrikeIndex >= strikes.size()) return null;

        OptionStrike midStrike = strikes.get(midStrikeIndex);
        // Both straddle legs use the middle strike.
        context.straddleCall = quoteService.getOptionQuote(midStrike.getCallSecurity());
        context.straddlePut = quoteService.getOptionQuote(midStrike.getPutSecurity());
        context.firstStranglePut = putAtOffset(strikes, midStrikeIndex, -1);
        context.secondStranglePut = putAtOffset(strikes, midStrikeIndex, -2);
        context.firstStrangleCall = callAtOffset(strikes, midStrikeIndex, 1);
        context.secondStrangleCall = callAtOffset(strikes, midStrikeIndex, 2);

        return context;
    }

    private OptionQuote putAtOffset(OptionStrikes strikes, int midStrikeIndex, int offset)
    {
        int nextStrike = midStrikeIndex + offset;
        // Put offsets are negative, so only the lower bound is checked; a middle index of 0 or 1
        // leaves a put null.
        if (nextStrike < 0) return null;
        OptionStrike optionStrike = strikes.get(nextStrike);
        return quoteService.getOptionQuote(optionStrike.getPutSecurity());
    }

    private OptionQuote callAtOffset(OptionStrikes strikes, int midStrikeIndex, int offset)
    {
        int nextStrike = midStrikeIndex + offset;
        // Call offsets are positive, so only the upper bound is checked; a middle strike within
        // two of the end leaves a call null.
        if (nextStrike >= strikes.size()) return null;
        OptionStrike optionStrike = strikes.get(nextStrike);
        return quoteService.getOptionQuote(optionStrike.getCallSecurity());
    }
}
