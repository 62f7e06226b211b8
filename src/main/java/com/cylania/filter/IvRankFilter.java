/*
 * Specializes IvStatFilter to implied volatility rank, and builds readable summaries of its bounds
 * and of its out-of-range flags.
 */
package com.cylania.filter;

import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.util.StringBuilderUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tasty.common.Percent;

public class IvRankFilter extends IvStatFilter {


    public IvRankFilter() {
        super(UnderlyingQuote.Property.impliedVolatilityRank);
    }

    @Override
    protected Percent getIvStats(UnderlyingQuote stockQuote) {
        return stockQuote.getImpliedVolatilityRank();
    }

	@Override
	public List<String> toDescription() {
		if(isDefault()) return Collections.emptyList();

		final StringBuilder sb =  new StringBuilder("IV Rank between ");

		// Both bounds are appended through appendMaxPrecision with a precision argument of 0,
		// separated by " - ".
		StringBuilderUtil.appendMaxPrecision(sb, getMin().getPercent(), 0).append(" - ");
		StringBuilderUtil.appendMaxPrecision(sb, getMax().getPercent(), 0);

		final List<String> descriptions = new ArrayList<>(3);

		descriptions.add(sb.toString());

		// Extra entries follow the range line, one for each set flag, so the list holds one to
		// three strings.
		if(isGreaterThanHundred){
			descriptions.add("IV Rank > 100");
		}

		if(isLessThanZero){
			descriptions.add("IV Rank < 0");
		}

		return Collections.unmodifiableList(descriptions);
	}

	@Override
	public List<String> toDescriptionSimplified() {
		if(isDefault()) return Collections.emptyList();

		final StringBuilder sb =  new StringBuilder("IVR ");

		StringBuilderUtil.appendMaxPrecision(sb, getMin().getPercent(), 0).append("-");
		StringBuilderUtil.appendMaxPrecision(sb, getMax().getPercent(), 0);

		final List<String> descriptions = new ArrayList<>(3);

		descriptions.add(sb.toString());
		// The simplified form always adds a second entry, chosen only by isLessThanZero;
		// isGreaterThanHundred is not consulted here.
		descriptions.add(isLessThanZero? "IVR < 0" : "IVR > 0");

		return Collections.unmodifiableList(descriptions);
	}
}
