/*
 * Computes probability of profit per underlying and for the whole account. The account method sums
 * option costs per underlying, scores each underlying, then scores all stocks and options together
 * through one PopCalculationParams. The core calcPop builds one calculator per option entry and
 * folds them into an Equation giving portfolio P&L at a price. BoundsFinder searches that equation
 * over a window of STD_DEV_OUT standard deviations. Ranges with a positive extreme are then summed
 * under a log-normal distribution. Each result pairs a Percent with an Inputs snapshot, and
 * AccountPopResult bundles the account tuple with a per-underlying map.
 */
package com.cylania.pop;

import com.cylania.math.roots.BoundsFinder;
import com.cylania.math.roots.RootFinder;
import com.cylania.math.util.Equation;
import com.cylania.math.util.GainCostEquation;
import com.cylania.pricing.TheoPricingUtil;
import com.cylania.trade.model.Account;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.CostBuilder;
import com.cylania.trade.model.FuturesContract;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.model.Position;
import com.cylania.trade.model.PositionEntry;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.UnderlyingPositionEntries;
import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.trade.util.OptionUtil;
import com.cylania.trade.util.PositionUtil;
import com.tastyworks.optiontheoretical.BlackScholes;
import com.tastyworks.optiontheoretical.distribution.LogNormalDistribution;
import com.tastyworks.optiontheoretical.distribution.NormalDistribution;

import dagger.Reusable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import tasty.common.Percent;
import tasty.common.Quantity;
import tasty.common.util.CollectionUtil;
import tasty.common.util.Tuple;

/**
 * Probability of Profit service at the Portfolio level. Finds the profitable ranges of the
 * portfolio's {@link Equation} and sums their probability. When it cannot be calculated,
 * the value is {@link PortfolioPopService#PROB_CALC_FAIL_VALUE}.
 */
@Reusable
public class PortfolioPopService
{
    /**
     * NaN POP when there are neither options nor stocks, or no beta quote; no Inputs accompany it.
     */
    public static final Percent PROB_CALC_FAIL_VALUE=Percent.NaN;
    /**
     * Fixed 0.5 POP for stock-only positions, also returned by PopService.
     */
    public static final Percent STOCK_DEFAULT_POP=Percent.fromDecimal(0.5);

    /**
     * STD_DEV_OUT sets the half-width of the price search window in standard deviations. MAX_STEPS
     * limits the shared root finder and the bounds search.
     */
    public static final int
        STD_DEV_OUT=3,
        MAX_STEPS=100;
    public static final double DEFAULT_PRICE_STEP=0.01;

    /**
     * One root finder shared by every calcPop call.
     */
    public static final RootFinder ROOT_FINDER=new RootFinder(MAX_STEPS);

    /**
     * Sums every calculator's P&L at the target price into a fresh builder.
     */
    public static Cost plForTarget(List<PositionEntryPopCalculator> calculators,double target)
    {
        return plForTarget(new CostBuilder(),calculators,target).toCost();
    }

    /**
     * Adds onto whatever the builder already holds without clearing it; calcPop's equation resets
     * its builder to Cost.ZERO before each call.
     */
    public static CostBuilder plForTarget(CostBuilder sum,List<PositionEntryPopCalculator> calculators,double target)
    {
        for(PositionEntryPopCalculator calculator : calculators)
        {
            calculator.calculatePlAtTarget(sum,target);
        }
        return sum;
    }

    private final FuturesContractHelper.Wrapped futuresContractHelper;

    @Inject public PortfolioPopService(FuturesContractHelper.Wrapped futuresContractHelper)
    {
        this.futuresContractHelper=futuresContractHelper;
    }

    /**
     * Builds one calculator per entry. Each gets its own underlying's quote, cast to
     * UnderlyingQuote, plus the shared beta quote, furthest expiration and a notional multiplier
     * computed once for the whole list.
     */
    public List<PositionEntryPopCalculator> buildPopCalculators(List<? extends PositionEntry> options,
                                                                PopCalculationParams calc)
    {
        List<PositionEntryPopCalculator> calcs=new ArrayList<>(options.size());
        Map<Security,Quote> quoteMap=calc.getQuoteMap();
        Quantity notionalMultiplier=FuturesContractHelper.Base.getNotionalMultiplier(futuresContractHelper,options);

        for(PositionEntry positionEntry : options)
        {
            UnderlyingQuote underlyingQuote=(UnderlyingQuote)quoteMap.get(positionEntry.getUnderlyingSecurity());
            Date furthestExpiration=calc.getFurthestExpiration();

            calcs.add(new PositionEntryPopCalculator(positionEntry,underlyingQuote,
                    calc.getBetaQuote(),furthestExpiration,notionalMultiplier));
        }
        return calcs;
    }

    public AccountPopResult calcPop(Account account,Map<Security,Quote> quoteMap,long now)
    {
        return calcPop(account,quoteMap,now,false);
    }

    /**
     * Underlyings whose asset type is futures are skipped unless includeFutures is set. Each
     * remaining underlying gets its own POP keyed by its security, and the account POP is then
     * computed over the account's stocks and options.
     */
    public AccountPopResult calcPop(Account account,Map<Security,Quote> quoteMap,
                            long now,boolean includeFutures)
    {
        Map<Security,Tuple<Percent,Inputs>> popMap=new HashMap<>();
        CostBuilder totalCostForAccountPositions=new CostBuilder();
        for(UnderlyingPositionEntries underlyingPositionEntries : account.getUnderlyingPositionsMap())
        {
            if(!includeFutures &&
                    underlyingPositionEntries.getUnderlyingSecurity().getAssetType().isUnderlyingFutures())
                continue;

            // Only option costs are summed; the same per-underlying total feeds both that
            // underlying's POP and the account total.
            CostBuilder totalCostForUnderlyingPositionEntries=new CostBuilder();
            for(PositionEntry positionEntry : underlyingPositionEntries.getOptions())
            {
                totalCostForUnderlyingPositionEntries.adjust(positionEntry.getCost());
            }
            Cost totalCostForUnderlying=totalCostForUnderlyingPositionEntries.toCost();
            totalCostForAccountPositions.adjust(totalCostForUnderlying);

            Tuple<Percent,Inputs> popResult=
                    calcPop(underlyingPositionEntries,totalCostForUnderlying,quoteMap,now);
            popMap.put(underlyingPositionEntries.getUnderlyingSecurity(),popResult);
        }

        Position position=account.getPosition();
        List<PositionEntry> stocks,options;
        // Futures stocks and options are filtered out of the account-wide run exactly when they
        // were skipped per underlying.
        if(includeFutures)
        {
            stocks=position.getStocks().values();
            options=position.getOptions().values();
        }
        else
        {
            stocks=PositionUtil.filterFutures(position.getStocks());
            options=PositionUtil.filterFutures(position.getOptions());
        }

        PopCalculationParams calc=AccountPopCalculationParams.noBetaQuote(now,options,stocks,
                totalCostForAccountPositions.toCost(),quoteMap);
        Tuple<Percent,Inputs> accountPop=calcPop(calc);
        return new AccountPopResult(accountPop,popMap);
    }

    /**
     * The optional stock entry is wrapped in a list, so an underlying with a stock but no options
     * still gets STOCK_DEFAULT_POP.
     */
    public Tuple<Percent,Inputs> calcPop(UnderlyingPositionEntries underlyingPositionEntries,
                                         Cost totalCost,Map<Security,Quote> quoteMap,long now)
    {
        List<PositionEntry> stocks=new ArrayList<>();
        if(null!=underlyingPositionEntries.getStock())
            stocks.add(underlyingPositionEntries.getStock());
        PopCalculationParams calculator=PopCalculationParams.noBetaQuote(now,
                underlyingPositionEntries.getOptions().values(),stocks,totalCost,quoteMap);
        return calcPop(calculator);
    }

    /**
     * Calculates the probability of profit for the {@link Equation} defined by the given calculation
     * parameters, searching between the min and max price ({@link #STD_DEV_OUT} standard deviations
     * around the beta quote's last price) and using a log normal distribution.
     *
     * @param calc the calculation params to base the calculation from
     * @return a result containing the probability of profit calculation and its inputs
     */
    public Tuple<Percent,Inputs> calcPop(PopCalculationParams calc)
    {
        // Without options, present stocks give 0.5 and anything else gives the failure value, both
        // with null Inputs.
        List<? extends PositionEntry> options=calc.getOptions();
        if(options.isEmpty())
        {
            if(CollectionUtil.isPresent(calc.getStocks()))
                return Tuple.of(STOCK_DEFAULT_POP,null);
            else
                return Tuple.of(PROB_CALC_FAIL_VALUE,null);
        }

        UnderlyingQuote betaQuote=calc.getBetaQuote();
        if(null==betaQuote)
            return Tuple.of(PROB_CALC_FAIL_VALUE,null);

        // Days to the furthest expiration scale the beta volatility, and the standard deviation is
        // that scaled volatility times the beta quote's last price.
        int daysToFurthestExpiration=OptionUtil.daysToExpiration(calc.now,calc.getFurthestExpiration(),false);
        Percent betaVol=calc.getBetaVol();
        double
            timeAdjVol=BlackScholes.timeAdjustedVolatilityForDays(betaVol,daysToFurthestExpiration),
            stdDev=timeAdjVol*betaQuote.getLast();
        double priceStep=determinePriceStep(betaQuote);
        // Example: last 100 and stdDev 10 give a window of 70 to 130. With stdDev 40, 100-120 =
        // -20, so the floor of one price step keeps the minimum positive.
        double
            minPrice=Math.max(betaQuote.getLast()-(STD_DEV_OUT*stdDev),priceStep),
            maxPrice=betaQuote.getLast()+(STD_DEV_OUT*stdDev);

        List<PositionEntryPopCalculator> entryPopCalculators=buildPopCalculators(options,calc);
        // This builder is shared by every evaluation of the equation, which is why each evaluation
        // first resets it to Cost.ZERO.
        CostBuilder builder=new CostBuilder();
        Equation equation=(price)->
        {
            builder.set(Cost.ZERO);
            // The returned Cost is discarded; the value and effect are read back from the builder.
            plForTarget(builder,entryPopCalculators,price).toCost();
            // The P&L becomes one signed number; bounds whose extreme is positive are counted as
            // profitable below.
            return GainCostEquation.toValue(builder.getValue(),builder.getCostEffect());
        };
        // BoundsFinder gets the window, the price step and the shared ROOT_FINDER, and its bounds
        // feed the probability sum.
        BoundsFinder.Result result=BoundsFinder.findBounds(ROOT_FINDER,equation,minPrice,maxPrice,priceStep,MAX_STEPS);

        Percent totalProbFromBounds=findTotalProbFromBoundsLogNormalDist(result,calc,timeAdjVol);
        return Tuple.of(totalProbFromBounds,
                new Inputs(daysToFurthestExpiration,betaQuote,betaVol,stdDev,minPrice,
                        maxPrice,entryPopCalculators));
    }

    /**
     * Futures use their contract's tick size as the price step; non-futures or a missing contract
     * use 0.01.
     */
    public double determinePriceStep(Quote betaQuote)
    {
        if(!betaQuote.getAssetType().isUnderlyingFutures())
            return DEFAULT_PRICE_STEP;
        FuturesContract contract=futuresContractHelper.getContract(betaQuote.getSecurity());
        if(null==contract)
            return DEFAULT_PRICE_STEP;
        return contract.getTickSize();
    }

    /**
     * Log-normal centred at ln(last) with the time-adjusted volatility as spread. Each bound with
     * a positive extreme adds CDF(right) minus CDF(left); prices outside the search window never
     * appear in a bound.
     */
    public static Percent findTotalProbFromBoundsLogNormalDist(BoundsFinder.Result result,
                                            PopCalculationParams calc,double timeAdjVol)
    {
        LogNormalDistribution dist=new LogNormalDistribution(Math.log(calc.getBetaQuote().getLast()),timeAdjVol);
        double totalProb=0;
        for(BoundsFinder.Bound bound : result.getBounds())
        {
            if(bound.getExtreme()>0)
            {
                double leftDensity=dist.cumulativeProbability(bound.getLeft());
                double rightDensity=dist.cumulativeProbability(bound.getRight());
                totalProb+=rightDensity-leftDensity;
            }
        }

        return Percent.fromDecimal(totalProb);
    }

    /**
     * Normal-distribution variant: the probability past a price comes from the cumulative normal
     * of the random-walk term minus the log price ratio, divided by the time-adjusted volatility.
     */
    public static Percent findTotalProbFromBoundsNormalDist(BoundsFinder.Result result,
                                        PopCalculationParams calc,double timeAdjVol,int daysToExp)
    {
        // The random-walk term is derived from the beta volatility and the given days.
        double randomWalk=TheoPricingUtil.randomWalkForVolatility(calc.getBetaVol(),daysToExp);
        double betaLast=calc.getBetaQuote().getLast();
        Equation equation=(price)->
        {
            return NormalDistribution.CND((randomWalk-Math.log(price/betaLast))/timeAdjVol);
        };
        double totalProb=0;

        //the equation falls as price rises, so left minus right gives each bound's probability
        for(BoundsFinder.Bound bound : result.getBounds())
        {
            if(bound.getExtreme()>0)
            {
                double leftDensity=equation.apply(bound.getLeft());
                double rightDensity=equation.apply(bound.getRight());
                totalProb+=(leftDensity-rightDensity);
            }
        }

        return Percent.fromDecimal(totalProb);
    }

    /**
     * Snapshot of what a calcPop used. evaluateAt reruns the same calculators at any price, while
     * toString omits them.
     */
    public static class Inputs
    {
        /**
         * Spelled as it stands in this field.
         */
        public final int daysToFurthestExpiraiton;
        public final Quote betaQuote;
        public final Percent impliedVolatility;
        public final double stdDev,minPrice,maxPrice;
        private final List<PositionEntryPopCalculator> entryPopCalculators;

        public Inputs(int daysToFurthestExpiration,Quote betaQuote,
                      Percent impliedVolatility,double stdDev,
                      double minPrice,double maxPrice,List<PositionEntryPopCalculator> entryPopCalculators)
        {
            this.daysToFurthestExpiraiton=daysToFurthestExpiration;
            this.betaQuote=betaQuote;
            this.impliedVolatility=impliedVolatility;
            this.stdDev=stdDev;
            this.minPrice=minPrice;
            this.maxPrice=maxPrice;
            this.entryPopCalculators=entryPopCalculators;
        }

        /**
         * Gives the portfolio P&L at a price from the stored calculators, through the same path
         * the search equation used.
         */
        public Cost evaluateAt(double price)
        {
            return plForTarget(entryPopCalculators,price);
        }

        @Override
        public String toString()
        {
            final StringBuilder sb=new StringBuilder("Inputs{");
            sb.append("daysToFurthestExpiraiton=").append(daysToFurthestExpiraiton);
            sb.append(", betaQuote=").append(betaQuote);
            sb.append(", impliedVolatility=").append(impliedVolatility);
            sb.append(", stdDev=").append(stdDev);
            sb.append(", minPrice=").append(minPrice);
            sb.append(", maxPrice=").append(maxPrice);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Pairs the account-wide tuple with a map from each scored underlying security to its tuple.
     */
    public static class AccountPopResult
    {
        private final Tuple<Percent,Inputs> accountPop;
        private final Map<Security,Tuple<Percent,Inputs>> underlyingProbabilities;

        AccountPopResult(Tuple<Percent,Inputs> accountPop,
                         Map<Security,Tuple<Percent,Inputs>> underlyingProbabilities)
        {
            this.accountPop=accountPop;
            this.underlyingProbabilities=underlyingProbabilities;
        }

        public Percent getAccountPop()
        {
            return accountPop.getFirst();
        }

        public Inputs getAccountInputs()
        {
            return accountPop.getSecond();
        }

        /**
         * NaN when the map is null or the underlying was never scored, for instance a futures
         * underlying skipped without includeFutures.
         */
        public Percent getUnderlyingPop(Security underlyingSecurity)
        {
            if(null==underlyingProbabilities)
                return Percent.NaN;

            Tuple<Percent,Inputs> percentInputsTuple=underlyingProbabilities.get(underlyingSecurity);
            return null==percentInputsTuple? Percent.NaN:percentInputsTuple.getFirst();
        }

        /**
         * Null in the same cases, and also when the underlying's POP came from an early return
         * that carries no Inputs.
         */
        public Inputs getUnderlyingInputs(Security underlyingSecurity)
        {
            if(null==underlyingProbabilities)
                return null;

            Tuple<Percent,Inputs> percentInputsTuple=underlyingProbabilities.get(underlyingSecurity);
            return null==percentInputsTuple? null:percentInputsTuple.getSecond();
        }
    }
}
