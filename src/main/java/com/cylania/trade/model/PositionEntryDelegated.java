/*
 * Mirrors one source position entry inside a position group. The constructor binds a set of the
 * source's properties to this copy's setters, so each change on the source is copied here. The
 * current value is not copied but recomputed as the source's value per quantity times this entry's
 * own deliverable quantity, and it is refreshed when either side changes. Two instances are equal
 * when they share the same source and group.
 */
package com.cylania.trade.model;

import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Observer;
import com.cylania.boule.util.BouleUtil;
import com.cylania.trade.position.PositionStatistics;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * A {@link PositionEntry} that mirrors the values of a source entry within a {@link PositionGroup}.
 * Its current value is recomputed from the source's value per quantity and its own deliverable quantity.
 */
public final class PositionEntryDelegated extends PositionEntry {
  private final PositionEntry source;
  /**
   * Holds the twelve observers returned by autoBind. Nothing else in this class reads the list
   * once it is built.
   */
  private final List<Observer<ChangeEvent>> observers;

  private final PositionGroup positionGroup;

  public PositionEntryDelegated(final PositionEntry source,
                                final PositionGroup positionGroup) {
    super(source.getAccount(), source.getSecurity());
    this.source = source;
    this.positionGroup = positionGroup;

    // The first ten bindings copy a source property into the matching setter. The last two ignore
    // the new value and call updateCurrentValue: one fires on the source's per-quantity value, the
    // other on this entry's own deliverable quantity, so a change to either input recomputes the
    // product.
    this.observers = Arrays.asList(
        BouleUtil.autoBind(source, Property.closePrice, PositionEntry::getClosePrice, this::setClosePrice),
        BouleUtil.autoBind(source, Property.averagePrice, PositionEntry::getAveragePrice, this::setAveragePrice),
        BouleUtil.autoBind(source, Property.averageYearlyMarketClosePrice, PositionEntry::getAverageYearlyMarketClosePrice, this::setAverageYearlyMarketClosePrice),
        BouleUtil.autoBind(source, Property.averageDailyMarketClosePrice, PositionEntry::getAverageDailyMarketClosePrice, this::setAverageDailyMarketClosePrice),
        BouleUtil.autoBind(source, Property.positionType, PositionEntry::getPositionType, this::setPositionType),
        BouleUtil.autoBind(source, Property.createdAt, PositionEntry::getCreatedAt, this::setCreatedAt),
        BouleUtil.autoBind(source, PositionStatistics.Property.realizedDayGain, PositionEntry::getRealizedDayGain, this::setRealizedDayGain),
        BouleUtil.autoBind(source, PositionStatistics.Property.realizedDayGainDate, PositionEntry::getRealizedDayGainDate, this::setRealizedDayGainDate),
        BouleUtil.autoBind(source, PositionStatistics.Property.realizedToday, PositionEntry::getRealizedToday, this::setRealizedToday),
        BouleUtil.autoBind(source, PositionStatistics.Property.realizedTodayDate, PositionEntry::getRealizedTodayDate, this::setRealizedTodayDate),
        BouleUtil.autoBind(source, PositionStatistics.Property.currentValuePerQuantity, PositionEntry::getCurrentValuePerQuantity, ignored -> updateCurrentValue()),
        BouleUtil.autoBind(this, PositionEntry.Property.deliverableQuantity, PositionEntry::getDeliverableQuantity, ignored -> updateCurrentValue())
    );
  }

  /**
   * Reads the per-quantity value from the source but the quantity from this entry. For example, a
   * source value of 2.50 per unit and a deliverable quantity of 100 here give 250.
   */
  private void updateCurrentValue() {
    setCurrentValue(source.getCurrentValuePerQuantity().multiply(getDeliverableQuantity()));
  }

  public PositionEntry getSource() {
    return source;
  }

  public PositionGroup getPositionGroup() {
    return positionGroup;
  }

  /**
   * Only source and group count toward equality; copied prices and statistics are ignored.
   */
  @Override
  public boolean equals(final Object other) {
    if (this == other) return true;
    if (null == other || getClass() != other.getClass()) return false;

    final PositionEntryDelegated that = (PositionEntryDelegated) other;
    // source is dereferenced directly, since the constructor already requires it. The group goes
    // through Objects.equals, so two entries that both have a null group still compare equal.
    return source.equals(that.source)
        && Objects.equals(positionGroup, that.positionGroup);
  }

  @Override
  public int hashCode() {
    return Objects.hash(source, positionGroup);
  }
}
