/*
 * Caches one streaming quote for the beta-weighting symbol and uses it to scale deltas.
 * getBetaQuote reads the symbol from the account preferences, or uses
 * PopCalculationParams.BETA_SYMBOL when there are no preferences. It reuses the cached quote while
 * its security matches that symbol; otherwise it unsubscribes the old quote and fetches a new one.
 * calcBetaWeightedDelta multiplies a delta by the weight DeltaUtil derives from that quote and the
 * given underlying.
 */
package com.cylania.ui.manager;

import com.cylania.net.AppSession;
import com.cylania.pop.PopCalculationParams;
import com.cylania.preference.account.AccountPreferences;
import com.cylania.service.QuoteService;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.trade.util.DeltaUtil;

import dagger.Reusable;

import javax.inject.Inject;

@Reusable
public class BetaQuoteManager {

    private final QuoteService quoteService;
    private final AppSession appSession;

    /**
     * Null until the first fetch returns an UnderlyingQuote; replaced whenever the beta symbol
     * changes.
     */
    private UnderlyingQuote betaQuote;

    @Inject
    public BetaQuoteManager( QuoteService quoteService, AppSession appSession ) {
        this.quoteService = quoteService;
        this.appSession = appSession;
    }

    public UnderlyingQuote getBetaQuote() {
        AccountPreferences accountPreferences = appSession.getAccountPreferences();
        Security betaWeightingSymbol = null == accountPreferences
                                       ? PopCalculationParams.BETA_SYMBOL
                                       : accountPreferences.getBetaWeightingSymbol();
        if( null != betaQuote && betaQuote.getSecurity().equals( betaWeightingSymbol ) ) {
            return betaQuote;
        }

        if( null != betaQuote ) {
            quoteService.unsubscribeQuote( betaQuote );
        }

        Quote newBetaQuote = quoteService.getQuote( betaWeightingSymbol );
        // If the service returns anything other than an UnderlyingQuote, the field is left as it
        // was and that value is returned.
        if( newBetaQuote instanceof UnderlyingQuote ) {
            betaQuote = (UnderlyingQuote)newBetaQuote;
        }

        return betaQuote;
    }

    public double calcBetaWeightedDelta( double delta, UnderlyingQuote underlyingQuote ) {
        // Goes through getBetaQuote, so a preference change also swaps the quote subscription
        // here.
        return DeltaUtil.getWeight( getBetaQuote(), underlyingQuote ) * delta;
    }

}
