/*
 * Folds the statistics of many positions into one running total and then copies that total onto a
 * target. Callers call adjust once per source PositionStatistics: it sums costs and gains through
 * Cost, sums the greeks, latches the boolean flags, keeps the smallest days-to-expiration and
 * collects each whole deliverable quantity. apply must come after every adjust call: it writes the
 * totals to a MutablePositionStatistics and, when whole quantities were collected, uses
 * computePerQuantity to divide the totals by the Quantity.gcd of those quantities. The
 * per-quantity fields and gcdQuantity therefore hold their defaults until apply has run.
 */
package com.cylania.trade.position;

import androidx.annotation.NonNull;

import com.cylania.pop.PortfolioPopService;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.FuturesContract;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.model.Security;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tasty.common.Percent;
import tasty.common.Quantity;
import tasty.common.util.NumberUtil;

public class SimplePositionStatistics implements PositionStatistics {
	/**
	 * Deliverable quantities of the adjusted sources that are not fractional, one entry per adjust
	 * call, duplicates included; apply combines them with Quantity.gcd.
	 */
	private final List<Quantity> quantities = new ArrayList<>();

	@Override
	public Security getSecurity() {
		// The aggregate records no single security, so callers get null here and from
		// getUnderlyingSecurity.
		return null;
	}

	@Override
	public Security getUnderlyingSecurity() {
		return null;
	}

	@Override
	public Quantity getNotionalMultiplier() {
		// Reported no matter which sources were adjusted in.
		return FuturesContractHelper.DEFAULT_NOTIONAL_MULTIPLIER;
	}

	/**
	 * Adds one source into the totals. The three flags only ever move from false to true, so a
	 * source whose flag is false never clears one set earlier. The betaWeight argument scales only
	 * the source's deltaNet: a source delta of 2 with betaWeight 1.5 adds 3, while the source's
	 * betaWeightedDeltaNet is added unscaled.
	 */
	public void adjust(PositionStatistics source,double betaWeight) {
		if(source.hasUpcomingEarnings())
			setUpcomingEarnings(true);
		if(source.isInTheMoney())
			setInTheMoney(true);
		if(source.isInTheMoneyDanger())
			setInTheMoneyDanger(true);

		// The running values start at Cost.ZERO, so adjust has a receiver unless a setter stored
		// null. currentValue, yearGain, gain, dayGain and unrealizedDayGain are combined through
		// Cost.nullSafeAdjust instead.
		cost = cost.adjust(source.getCost());
		yearlyCost = yearlyCost.adjust(source.getYearlyCost());
		dailyCost = dailyCost.adjust(source.getDailyCost());
		// A fractional quantity is left out of the divisor set, but the same source still adds its
		// costs, gains and greeks.
		if (!source.getDeliverableQuantity().isFractional()) {
			quantities.add(source.getDeliverableQuantity());
		}
		currentValue = Cost.nullSafeAdjust(currentValue, source.getCurrentValue());
		// computePerQuantity replaces this sum with currentValue divided by the gcd whenever a
		// present gcd is found.
		currentValuePerQuantity = currentValuePerQuantity.adjust(source.getCurrentValuePerQuantity());
		realizedGain = realizedGain.adjust(source.getRealizedGain());
        yearGain = Cost.nullSafeAdjust(yearGain, source.getYearGain());
        gain = Cost.nullSafeAdjust(gain, source.getGain());
		dayGain =Cost.nullSafeAdjust(dayGain, source.getDayGain());
		realizedDayGain = realizedDayGain.adjust(source.getRealizedDayGain());
		unrealizedDayGain =
				Cost.nullSafeAdjust(unrealizedDayGain, source.getUnrealizedDayGain());
		realizedToday = realizedToday.adjust(source.getRealizedToday());
		// Both delta sums are skipped when NumberUtil.isValid rejects the source delta; theta,
		// gamma and vega below are summed without that check.
		if (NumberUtil.isValid(source.getDeltaNet())) {
			deltaNet += source.getDeltaNet() * betaWeight;
			betaWeightedDeltaNet += source.getBetaWeightedDeltaNet();
		}
		thetaNet += source.getThetaNet();
		gammaNet += source.getGammaNet();
		vegaNet += source.getVegaNet();
		extrinsicValue = extrinsicValue.adjust(source.getExtrinsicValue());
		commissions = commissions.adjust(source.getCommissions());
		fees = fees.adjust(source.getFees());

		// Each futures source overwrites the details, so the last futures source adjusted decides
		// them; non-futures sources leave them unchanged.
		if (null != source.getSecurity() && source.getSecurity().getAssetType().isFutures()) {
			futuresContractDetails = source.getFuturesContractDetails();
		}
        // daysToExpiration starts at Integer.MAX_VALUE, so the first source's value always
        // replaces it and the field then tracks the nearest expiration.
        daysToExpiration = Math.min(source.getDaysToExpiration(), daysToExpiration);
    }

    /**
     * Writes the accumulated totals onto entries; run it only after all adjust calls, because the
     * per-quantity figures are derived here from the final sums.
     */
    public void apply(MutablePositionStatistics entries) {
        entries.setExtrinsicValue(extrinsicValue);
        entries.setUpcomingEarnings(upcomingEarnings);
        entries.setInTheMoney(inTheMoney);
        entries.setInTheMoneyDanger(inTheMoneyDanger);
        // Realized gain, commissions, fees, gain and year gain reach only a
        // SummaryPositionStatistics target; any other target keeps its own values for these.
        if (entries instanceof SummaryPositionStatistics) {
            entries.setRealizedGain(realizedGain);
            entries.setCommissions(commissions);
            entries.setFees(fees);
            ((SummaryPositionStatistics) entries).setGain(gain);
            ((SummaryPositionStatistics) entries).setYearGain(yearGain);
        }
		entries.setCost(cost);
		entries.setYearlyCost(yearlyCost);
		entries.setDailyCost(dailyCost);
		entries.setCurrentValue(currentValue);
		entries.setDayGain(dayGain);
		entries.setRealizedDayGain(realizedDayGain);
		entries.setUnrealizedDayGain(unrealizedDayGain);
		entries.setRealizedToday(realizedToday);
		entries.setDeltaNet(deltaNet);
		entries.setThetaNet(thetaNet);
        entries.setGammaNet(gammaNet);
        entries.setVegaNet(vegaNet);
        // With no whole quantity collected, gcdQuantity keeps its previous value and entries
        // receives no deliverable quantity and no per-quantity values.
        if (!quantities.isEmpty()) {
            gcdQuantity = Quantity.gcd(quantities);
            computePerQuantity(entries);
        }
        // Set even when the per-quantity step was skipped.
        entries.setBetaWeightedDeltaNet(betaWeightedDeltaNet);

		entries.getGain();
		entries.getGainChange();
		entries.getDayGain();
		entries.getDeltaNet();
		entries.setFuturesContractDetails(futuresContractDetails);
		// Stays Integer.MAX_VALUE on the target when nothing was adjusted in.
		entries.setDaysToExpiration(daysToExpiration);
	}

	/**
	 * Always hands gcdQuantity to entries, then derives per-unit figures only when
	 * Quantity.isPresent accepts it. Each figure is stored both here and on entries, so this
	 * object's getters agree with the target afterwards.
	 */
	public void computePerQuantity(MutablePositionStatistics entries) {
		entries.setDeliverableQuantity(gcdQuantity);
		// Without a present quantity the method returns before dividing, so the per-quantity
		// fields keep whatever they held before.
		if (!Quantity.isPresent(gcdQuantity)) {
			return;
		}
		costPerQuantity = cost.divide(gcdQuantity);
		entries.setCostPerQuantity(costPerQuantity);
        yearlyCostPerQuantity = yearlyCost.divide(gcdQuantity);
        entries.setYearlyCostPerQuantity(yearlyCostPerQuantity);
        dailyCostPerQuantity = dailyCost.divide(gcdQuantity);
        entries.setDailyCostPerQuantity(dailyCostPerQuantity);
		currentValuePerQuantity = currentValue.divide(gcdQuantity);
		entries.setCurrentValuePerQuantity(currentValuePerQuantity);
		gainPerQuantity = gain.divide(gcdQuantity);
		entries.setGainPerQuantity(gainPerQuantity);
        dayGainPerQuantity = dayGain.divide(gcdQuantity);
        entries.setDayGainPerQuantity(dayGainPerQuantity);
        deltaPerQuantity = deltaNet / gcdQuantity.toDouble();
        entries.setDeltaPerQuantity(deltaPerQuantity);
		thetaPerQuantity = thetaNet / gcdQuantity.toDouble();
		entries.setThetaPerQuantity(thetaPerQuantity);
        gammaPerQuantity = gammaNet / gcdQuantity.toDouble();
        entries.setGammaPerQuantity(gammaPerQuantity);
        vegaPerQuantity = vegaNet / gcdQuantity.toDouble();
        entries.setVegaPerQuantity(vegaPerQuantity);
    }

    /**
     * Starts as Percent.NaN; neither adjust nor apply reads or writes pop or popInputs, so only
     * the setters change them.
     */
    private Percent pop = Percent.NaN;
    private PortfolioPopService.Inputs popInputs;

    @Override
    public Percent getPop() {
        return pop;
    }

    public void setPop(Percent pop) {
        this.pop = pop;
    }

    @Override
    public PortfolioPopService.Inputs getPopInputs() {
        return popInputs;
    }

    public void setPopInputs(PortfolioPopService.Inputs popInputs) {
        this.popInputs = popInputs;
    }

    private Cost extrinsicValue = Cost.ZERO;

	@Override
	public Cost getExtrinsicValue() {
		return extrinsicValue;
	}

	public void setExtrinsicValue(Cost extrinsicValue) {
		this.extrinsicValue = extrinsicValue;
	}
	
	/**
	 * Neither adjust nor apply touches this flag.
	 */
	private boolean notable = false;

	@Override
	@Deprecated
	public boolean isNotable() {
		return notable;
	}

	@Deprecated
	public void setNotable(boolean value) {
		notable = value;
	}
	
	private boolean upcomingEarnings = false;

	@Override
	public boolean hasUpcomingEarnings() {
		return upcomingEarnings;
	}

	public void setUpcomingEarnings(boolean upcomingEarnings) {
		this.upcomingEarnings = upcomingEarnings;
	}
	
	private Cost cost = Cost.ZERO;

	@Override
	public Cost getCost() {
		return cost;
	}

	public void setCost(Cost cost) {
		this.cost = cost;
	}

    /**
     * No setter exists; adjust is the only code that changes this field and dailyCost.
     */
    private Cost yearlyCost = Cost.ZERO;

    @Override
    public Cost getYearlyCost() {
        return yearlyCost;
    }

    private Cost dailyCost = Cost.ZERO;

    @Override
    public Cost getDailyCost() {
        return dailyCost;
    }
	
	/**
	 * Assigned by computePerQuantity or the setter; stays Cost.ZERO until one of them runs.
	 */
	private Cost costPerQuantity = Cost.ZERO;

	@Override
	public Cost getCostPerQuantity() {
		return costPerQuantity;
	}

    private Cost yearlyCostPerQuantity = Cost.ZERO;

    @Override
    public Cost getYearlyCostPerQuantity() {
        return yearlyCostPerQuantity;
    }

    private Cost dailyCostPerQuantity = Cost.ZERO;

    @Override
    public Cost getDailyCostPerQuantity() {
        return dailyCostPerQuantity;
    }

	public void setCostPerQuantity(Cost costPerQuantity) {
		this.costPerQuantity = costPerQuantity;
	}
	
	private Cost currentValue = Cost.ZERO;

	@Override
	public Cost getCurrentValue() {
		return currentValue;
	}

	public void setCurrentValue(Cost currentValue) {
		this.currentValue = currentValue;
	}
	
	private Cost currentValuePerQuantity = Cost.ZERO;

	@Override
	public Cost getCurrentValuePerQuantity() {
		return currentValuePerQuantity;
	}

	public void setCurrentValuePerQuantity(Cost currentValuePerQuantity) {
		this.currentValuePerQuantity = currentValuePerQuantity;
	}
	
	private Cost realizedGain = Cost.ZERO;

	@Override
	public Cost getRealizedGain() {
		return realizedGain;
	}

	public void setRealizedGain(Cost realizedGain) {
		this.realizedGain = realizedGain;
	}

	private Cost yearGain = Cost.ZERO;

    @Override
    public Cost getYearGain() {
        return yearGain;
    }

    public void setYearGain(Cost yearGain) {
        this.yearGain = yearGain;
    }

    private Cost unrealizedYearGain = Cost.ZERO;

    @Override
    public Cost getUnrealizedYearGain() {
        return unrealizedYearGain;
    }
	
	private Cost gain = Cost.ZERO;

	@Override
	public Cost getGain() {
		return gain;
	}

	public void setGain(Cost gain) {
		this.gain = gain;
	}

    private Cost gainPerQuantity = Cost.ZERO;

    @Override
    public Cost getGainPerQuantity() {
        return gainPerQuantity;
    }

    public void setGainPerQuantity(Cost gainPerQuantity) {
        this.gainPerQuantity = gainPerQuantity;
    }
	
	private Percent gainChange = Percent.ZERO;

	@Override
	public Percent getGainChange() {
		return gainChange;
	}

	public void setGainChange(Percent gainChange) {
		this.gainChange = gainChange;
	}
	
	private Cost dayGain = Cost.ZERO;

	@Override
	public Cost getDayGain() {
		return dayGain;
	}

	public void setDayGain(Cost dayGain) {
		this.dayGain = dayGain;
	}

    private Cost dayGainPerQuantity = Cost.ZERO;

    @Override
    public Cost getDayGainPerQuantity() {
        return dayGainPerQuantity;
    }

    public void setDayGainPerQuantity(Cost dayGainPerQuantity) {
        this.dayGainPerQuantity = dayGainPerQuantity;
    }

	private Percent dayGainChange = Percent.ZERO;

	@Override
	public Percent getDayGainChange() {
		return dayGainChange;
	}

	public void setDayGainChange(Percent dayGainChange) {
		this.dayGainChange = dayGainChange;
	}
	
	private Cost unrealizedDayGain = Cost.ZERO;

	@Override
	public Cost getUnrealizedDayGain() {
		return unrealizedDayGain;
	}

	public void setUnrealizedDayGain(Cost unrealizedDayGain) {
		this.unrealizedDayGain = unrealizedDayGain;
	}
	
	private Cost realizedDayGain = Cost.ZERO;
	private Date realizedDayGainDate;

	@Override
	public Cost getRealizedDayGain() {
		return realizedDayGain;
	}

	public void setRealizedDayGain(Cost realizedDayGain) {
		this.realizedDayGain = realizedDayGain;
	}

	@Override
	public Date getRealizedDayGainDate() {
		return realizedDayGainDate;
	}

	public void setRealizedDayGainDate(Date realizedDayGainDate) {
		this.realizedDayGainDate = realizedDayGainDate;
	}
	
	private Cost realizedToday = Cost.ZERO;
	private Date realizedTodayDate;

	@Override
	public Cost getRealizedToday() {
		return realizedToday;
	}

	public void setRealizedToday(Cost realizedToday) {
		this.realizedToday = realizedToday;
	}
	
	@Override
	public Date getRealizedTodayDate() {
		return realizedTodayDate;
	}

	public void setRealizedTodayDate(Date realizedTodayDate) {
		this.realizedTodayDate = realizedTodayDate;
	}

	/**
	 * The sum of each valid source delta times the betaWeight argument passed to adjust, not times
	 * the betaWeight field.
	 */
	private double deltaNet = 0;

	@Override
	public double getDeltaNet() {
		return deltaNet;
	}

	public void setDeltaNet(double deltaNet) {
		this.deltaNet = deltaNet;
	}

    private double deltaPerQuantity = 0;

    @Override
    public double getDeltaPerQuantity() {
        return deltaPerQuantity;
    }

    public void setDeltaPerQuantity(double deltaPerQuantity) {
        this.deltaPerQuantity = deltaPerQuantity;
    }

	private double thetaNet = 0;

	@Override
	public double getThetaNet() {
		return thetaNet;
	}

	public void setThetaNet(double thetaNet) {
		this.thetaNet = thetaNet;
	}

    private double thetaPerQuantity = 0;

    @Override
    public double getThetaPerQuantity() {
        return thetaPerQuantity;
    }

    public void setThetaPerQuantity(double thetaPerQuantity) {
        this.thetaPerQuantity = thetaPerQuantity;
    }

    private double gammaNet = 0;

    @Override
    public double getGammaNet() {
        return gammaNet;
    }

    public void setGammaNet(double gammaNet) {
        this.gammaNet = gammaNet;
    }

    private double gammaPerQuantity = 0;

    @Override
    public double getGammaPerQuantity() {
        return gammaPerQuantity;
    }

    public void setGammaPerQuantity(double gammaPerQuantity) {
        this.gammaPerQuantity = gammaPerQuantity;
    }

    private double vegaNet = 0;

    @Override
    public double getVegaNet() {
        return vegaNet;
    }

    public void setVegaNet(double vegaNet) {
        this.vegaNet = vegaNet;
    }

    private double vegaPerQuantity = 0;

    @Override
    public double getVegaPerQuantity() {
        return vegaPerQuantity;
    }

    public void setVegaPerQuantity(double vegaPerQuantity) {
        this.vegaPerQuantity = vegaPerQuantity;
    }

    private boolean inTheMoney = false;

	@Override
	public boolean isInTheMoney() {
		return inTheMoney;
	}
	
	public void setInTheMoney(boolean value) {
		inTheMoney = value;
	}
	
	private boolean inTheMoneyDanger = false;
	
	@Override
	public boolean isInTheMoneyDanger() {
		return inTheMoneyDanger;
	}
	
	public void setInTheMoneyDanger(boolean value) {
		inTheMoneyDanger = value;
	}

    private Cost commissions = Cost.ZERO;

    @Override
    public Cost getCommissions() {
        return commissions;
    }

    public void setCommissions(Cost commissions) {
        this.commissions = commissions;
    }

    private Cost fees = Cost.ZERO;

    @Override
    public Cost getFees() {
        return fees;
    }

    public void setFees(Cost fees) {
        this.fees = fees;
    }

    /**
     * beta and betaWeight start as NaN and change only through their setters; adjust takes its
     * weight as a parameter instead.
     */
    private double beta = Double.NaN;

	@Override
	public double getBeta() {
		return beta;
	}

	public void setBeta(double beta) {
		this.beta = beta;
	}

	private double betaWeight = Double.NaN;

    @Override
    public double getBetaWeight() {
        return betaWeight;
    }

    public void setBetaWeight(double betaWeight) {
        this.betaWeight = betaWeight;
    }

    /**
     * Summed from sources as they report it, only for sources whose deltaNet passed
     * NumberUtil.isValid.
     */
    private double betaWeightedDeltaNet = 0;

    @Override
    public double getBetaWeightedDeltaNet() {
        return betaWeightedDeltaNet;
    }

    public void setBetaWeightedDeltaNet(double betaWeightedDeltaNet) {
        this.betaWeightedDeltaNet = betaWeightedDeltaNet;
    }

    /**
     * Quantity.ZERO until apply finds a present gcd; getDeliverableQuantity returns it, so before
     * apply the aggregate reports zero.
     */
    private Quantity gcdQuantity = Quantity.ZERO;
	private FuturesContract futuresContractDetails;

	@NonNull
	@Override
	public Quantity getDeliverableQuantity() {
		return gcdQuantity;
	}

	@Override
	public FuturesContract getFuturesContractDetails() {
		return futuresContractDetails;
	}

	/**
	 * The aggregate carries no margin requirement and returns null.
	 */
	@Override
	public Cost getMarginRequirement() {
		return null;
	}

    /**
     * Integer.MAX_VALUE lets the Math.min in adjust take the first real value; it is also what
     * remains when nothing was adjusted.
     */
    private int daysToExpiration = Integer.MAX_VALUE;

    @Override
    public int getDaysToExpiration() {
        return daysToExpiration;
    }

    public void setDaysToExpiration(int value) {
        daysToExpiration = value;
    }

    /**
     * Starts as Percent.NaN and changes only through the setter below.
     */
    private Percent extrinsicRateOfReturn = Percent.NaN;

    @Override
    public Percent getExtrinsicRateOfReturn() {
        return extrinsicRateOfReturn;
    }

    public void setExtrinsicRateOfReturn(Percent value) {
        this.extrinsicRateOfReturn = value;
    }
}
