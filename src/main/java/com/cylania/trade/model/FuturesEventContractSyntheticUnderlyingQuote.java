package com.cylania.trade.model;

/**
 * Futures quote whose last price mirrors another quote's last, and whose completion follows that
 * quote's request.
 */
public class FuturesEventContractSyntheticUnderlyingQuote extends FuturesQuote {
    public FuturesEventContractSyntheticUnderlyingQuote(Security security, FuturesQuote trueQuote) {
        super(security);

        // Goes through super.setLast because this class's own setLast ignores every write.
        trueQuote.addObserver(Quote.Property.last, event -> FuturesEventContractSyntheticUnderlyingQuote.super.setLast(trueQuote.getLast()));
        trueQuote.addCompleteListener(this::syncWithAnotherRequest);
    }

    @Override
    public void setLast(double last) {
        // cannot override an event contract underlying last: it is driven by the true underlying entity quote
    }
}
