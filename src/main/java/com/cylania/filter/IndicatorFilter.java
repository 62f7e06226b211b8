/*
 * Filters underlying position entries by three independent indicator flags. Each set flag requires
 * the entry to match it, and with all flags off every entry passes.
 */
package com.cylania.filter;

import com.cylania.trade.model.UnderlyingPositionEntries;
import com.cylania.trade.position.PositionStatistics;

@Deprecated
public class IndicatorFilter extends Filter<UnderlyingPositionEntries> {

	private boolean notable;
	private boolean options;
	private boolean inTheMoney;

	public IndicatorFilter() {
		// Only notable and inTheMoney are passed as keys to observe; the options flag has none.
		super(PositionStatistics.Property.notable, PositionStatistics.Property.inTheMoney);
		reset();
	}

	public void setIndicators(boolean notable, boolean options, boolean inTheMoney) {
		this.notable = notable;
		this.options = options;
		this.inTheMoney = inTheMoney;
		this.trigger();
	}

	@Override
	public boolean isAcceptable(UnderlyingPositionEntries item) {
		// Each clause reduces to "flag off or item matches". For example, with notable and
		// inTheMoney set, only entries that are both pass.
		return (!notable || notable && item.isNotable())
				&& (!options || options && item.hasOptions())
				&& (!inTheMoney || inTheMoney && item.isInTheMoney());
	}

	@Override
	public void reset() {
		notable = false;
		options = false;
		inTheMoney = false;
	}
}
