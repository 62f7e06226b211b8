/*
 * Computes which strikes of each selected expiration the order entry table shows, and publishes
 * the result as the expirationRanges property. Changes to the selected expirations or to
 * visibleStrikesCount schedule updateExpirationRanges through a ScheduleOnce. That method picks a
 * reference price from the underlying quote. The static helpers then either show every strike or
 * cut a window of visibleStrikesCount strikes around the strike closest to that price, and wrap
 * the results in OptionExpirationRanges.
 */
package com.cylania.ui.orderEntry.table;

import com.cylania.boule.BouleObject;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.boule.Observer;
import com.cylania.trade.model.OptionExpiration;
import com.cylania.trade.model.OptionStrike;
import com.cylania.trade.model.OptionStrikes;
import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.ui.orderEntry.manager.OrderEntryLoadingState;
import com.cylania.ui.orderEntry.manager.OrderEntryOptionChainState;
import com.cylania.util.AsyncTaskService;
import com.cylania.util.NumericFindingMode;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import tasty.common.util.CollectionUtil;
import tasty.common.util.NumberUtil;
import tasty.runloop.ScheduleOnce;

@Deprecated
public class TableExpirationRangeState extends BouleObject
{
	/**
	 * Any count below 2, including this value and the default 0, makes determineVisibleStrikes
	 * show all strikes.
	 */
	public static final int ALL_STRIKES = -1;

	public static enum Property implements Key {
		visibleStrikesCount,
		expirationRanges
	}

	private final OrderEntryLoadingState loadingState;
	private final OrderEntryOptionChainState optionChainState;

	private final ScheduleOnce scheduleRangeUpdate;
	private final AsyncTaskService asyncTaskService;

	private int visibleStrikesCount;
	private OptionExpirationRanges expirationRanges;

	@Inject
	public TableExpirationRangeState(final OrderEntryOptionChainState optionChainState, final OrderEntryLoadingState loadingState, final AsyncTaskService asyncTaskService)
	{
		super();

		this.loadingState = loadingState;
		this.optionChainState = optionChainState;
		this.asyncTaskService = asyncTaskService;
		// Both the observer below and setVisibleStrikesCount schedule this task rather than
		// calling updateExpirationRanges inline.
		this.scheduleRangeUpdate = asyncTaskService.createScheduleOnce(new Runnable(){
			@Override
			public void run()
			{
				updateExpirationRanges(); //note: called when this value changes or selected expirations change
			}
		});

		optionChainState.addObserver(OrderEntryOptionChainState.Property.selectedExpirations, new Observer<ChangeEvent>(){
			@Override
			public void observe(final ChangeEvent event)
			{
				scheduleRangeUpdate.schedule();
			}
		});
	}

	public void updateExpirationRanges()
	{
		// With no selected expirations, or before loading is ready, the ranges are set to null,
		// and observers receive that as a change.
		if(!CollectionUtil.isPresent(optionChainState.getSelectedExpirations()) || !loadingState.isReady())
		{
			clear();
			return;
		}

		final UnderlyingQuote underlyingQuote = loadingState.getUnderlyingQuote();

		// The last price is preferred; the mid price is used when last is not valid.
		final double midOrLast = NumberUtil.isValid(underlyingQuote.getLast()) ? underlyingQuote.getLast() : underlyingQuote.getMidPrice();

		final OptionExpirationRanges expirationRanges = determineOptionExpirationRanges(midOrLast);

		setExpirationRanges(expirationRanges);
	}

	private OptionExpirationRanges determineOptionExpirationRanges(final double midOrLast)
	{
		final List<OptionExpiration> expirations = optionChainState.getSelectedExpirations();

		// If neither price is valid there is no usable centre, so every strike is shown and the
		// closest index is searched against 0.0.
		return NumberUtil.isValid(midOrLast) ? determineVisibleStrikes(midOrLast, visibleStrikesCount, expirations) : showAllStrikes(0.0d, expirations);
	}

	public static OptionExpirationRanges determineVisibleStrikes(final double midOrLast, final int visibleStrikesCount, final List<OptionExpiration> expirations)
	{
		return visibleStrikesCount < 2 ? showAllStrikes(midOrLast, expirations) : limitStrikes(midOrLast, visibleStrikesCount, expirations);
	}

	public static OptionExpirationRanges showAllStrikes(final double midOrLast, final List<OptionExpiration> expirations)
	{
		int maxRowCount = 0;

		final List<OptionExpirationRange> ranges = new ArrayList<OptionExpirationRange>(expirations.size());

		for(OptionExpiration expiration : expirations)
		{
			final OptionStrikes strikes = expiration.getStrikes();

			if(strikes.isEmpty())
			{
				// Empty expirations are skipped entirely and add no rows.
				continue;
			}

			int indexCloseToStockPrice = NumericFindingMode.CLOSEST.findIndex(strikes, midOrLast, OptionExpiration.STRIKE_FINDER);

			ranges.add(new OptionExpirationRange(expiration, strikes, indexCloseToStockPrice));

			// One extra row per expiration on top of its strike rows; two expirations with 10 and
			// 12 strikes give 11 + 13 = 24.
			maxRowCount += 1 + strikes.size();
		}

		return new OptionExpirationRanges(ranges, maxRowCount);
	}

	public static OptionExpirationRanges limitStrikes(final double midOrLast, final int visibleStrikesCount, final List<OptionExpiration> expirations)
	{
		int maxRowCount = 0;
		final List<OptionExpirationRange> ranges = new ArrayList<OptionExpirationRange>(expirations.size());

		for(OptionExpiration expiration : expirations)
		{
			final OptionStrikes strikes = expiration.getStrikes();
			final int indexCloseToStockPrice = NumericFindingMode.CLOSEST.findIndex(strikes, midOrLast, OptionExpiration.STRIKE_FINDER);

			// When the window is at least as large as the chain, all strikes are kept without
			// filtering.
			List<OptionStrike> visibleStrikes = visibleStrikesCount < strikes.size() ? filterStrikes(indexCloseToStockPrice, visibleStrikesCount, strikes) : strikes;

			if(CollectionUtil.isPresent(visibleStrikes))
			{
				ranges.add(new OptionExpirationRange(expiration, visibleStrikes, indexCloseToStockPrice));

				maxRowCount += 1 + visibleStrikes.size();
			}
		}

		return new OptionExpirationRanges(ranges, maxRowCount);
	}

	public static List<OptionStrike> filterStrikes(final int indexCloseToStockPrice, final int visibleStrikesCount, final OptionStrikes strikes)
	{
		// The window always ends at index + half, exclusive; odd counts start one lower to reach
		// the full size. For example, count 5 around index 10 gives 7 to 11, and count 4 gives 8
		// to 11.
		final int half = visibleStrikesCount >>> 1;
		int inclusiveIndex = Math.max(0, NumberUtil.isOdd(visibleStrikesCount) ? indexCloseToStockPrice - half - 1 : indexCloseToStockPrice - half);
		int exclusiveIndex = Math.min(strikes.size(), indexCloseToStockPrice + half);

		int count = exclusiveIndex - inclusiveIndex;

		// window was clipped at one end: extend it on the other
		if(count < visibleStrikesCount)
		{
			int diff = visibleStrikesCount - count;

			// Index 1 with count 5: the start is clipped to 0 and the end is 3, so the end moves
			// out by 2 to 5. Near the top, index 29 of 30 gives 26 to 30, and the start moves down
			// to 25.
			if(0 == inclusiveIndex)
			{
				exclusiveIndex = Math.min(strikes.size(), exclusiveIndex + diff);
			} else
			{
				inclusiveIndex = Math.max(0,  inclusiveIndex - diff);
			}
		}


		// For an index inside the list and a chain longer than the count, which the caller
		// ensures, the result holds exactly visibleStrikesCount strikes.
		final List<OptionStrike> visibleStrikes = strikes.subList(inclusiveIndex,  exclusiveIndex);

		return visibleStrikes;
	}


	protected void clear()
	{
		setExpirationRanges(null);
	}

	public int getVisibleStrikesCount()
	{
		return visibleStrikesCount;
	}

	public void setVisibleStrikesCount(final int visibleStrikesCount)
	{
		// The event is created before the field changes so it carries the old count. A range
		// update is scheduled even when the value is unchanged.
		final ChangeEvent changeEvent = willTrigger(Property.visibleStrikesCount, this.visibleStrikesCount, visibleStrikesCount);
		this.visibleStrikesCount = visibleStrikesCount;
		trigger(changeEvent);

		scheduleRangeUpdate.schedule();
	}

	public OptionExpirationRanges getExpirationRanges()
	{
		return expirationRanges;
	}

	public void setExpirationRanges(OptionExpirationRanges expirationRanges) {
        final ChangeEvent changeEvent = willTrigger(Property.expirationRanges,
                this.expirationRanges, expirationRanges);
        this.expirationRanges = expirationRanges;
        trigger(changeEvent);
    }
}
