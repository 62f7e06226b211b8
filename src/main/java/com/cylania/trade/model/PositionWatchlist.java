/*
 * Keeps a watchlist named "Positions" in step with a Position's stock and option lists. Four array
 * observers react to each list: before a removal they drop symbols nothing else still holds, and
 * after an addition they add symbols and re-sort. Options are listed under their underlying
 * security. The Position must start empty, and tearDown detaches all four observers.
 */
package com.cylania.trade.model;

import com.cylania.boule.ArrayEvent;
import com.cylania.boule.Observer;
import com.cylania.model.Watchlist;

import java.util.Collections;

public class PositionWatchlist extends Watchlist {
  public static final String NAME = "Positions";

  private final Observer<ArrayEvent<PositionEntry>> beforeStocksObserver;
  private final Observer<ArrayEvent<PositionEntry>> afterStocksObserver;
  private final Observer<ArrayEvent<PositionEntry>> beforeOptionsObserver;
  private final Observer<ArrayEvent<PositionEntry>> afterOptionsObserver;
  private final Position position;
  private final UnderlyingPositionEntriesMap entriesMap;

  public PositionWatchlist(final UnderlyingPositionEntriesMap entriesMap,
                           final Position position) {
    super(true);
    this.entriesMap = entriesMap;
    this.setName(NAME);

    final PositionEntries stocks = position.getStocks();
    final PositionEntries options = position.getOptions();
    // The observers see only later changes, so any entries already present would never be listed.
    // For that reason construction is refused unless both lists are empty.
    if (false == options.isEmpty() || false == stocks.isEmpty()) {
      throw new IllegalArgumentException("PositionWatchlist must be constructed from a clean Position");
    }

    this.position = position;
    // Registers with the position so that this watchlist's tearDown can run along with it.
    position.registerForTearDown(this);

    this.beforeStocksObserver = this::beforeStocksChange;
    stocks.addArrayBeforeObserver(beforeStocksObserver);
    this.afterStocksObserver = this::afterStocksChange;
    stocks.addArrayObserver(afterStocksObserver);

    this.beforeOptionsObserver = this::beforeOptionsChange;
    options.addArrayBeforeObserver(beforeOptionsObserver);
    this.afterOptionsObserver = this::afterOptionsChange;
    options.addArrayObserver(afterOptionsObserver);
  }

  private void beforeStocksChange(final ArrayEvent<PositionEntry> event) {
    for (final PositionEntry removed : event.toRemovedIterable()) {
      final Security security = removed.getSecurity();
      final UnderlyingPositionEntries value = entriesMap.findByKey(security);
      // A removed stock's symbol is dropped only when entriesMap has a value for it and that value
      // holds no options. If the map has no value, the symbol stays.
      if (null != value && value.hasOptions() == false) remove(security);
    }
  }

  private void afterStocksChange(final ArrayEvent<PositionEntry> event) {
    for (final PositionEntry added : event.toAddedIterable()) {
      add(added.getSecurity());
    }
    // The whole list is re-sorted after each batch of additions, keeping the order given by
    // SecurityComparators.DEFAULT.
    Collections.sort(this, SecurityComparators.DEFAULT);
  }

  private void beforeOptionsChange(final ArrayEvent<PositionEntry> event) {
    for (final PositionEntry removed : event.toRemovedIterable()) {
      // Options are listed under their underlying. That symbol is removed only when the stocks map
      // has no entry for it and no other option on it is held; entriesMap, observing first, has
      // already dropped the removed options.
      final Security security = removed.getSecurity().getUnderlyingSecurity();
      final UnderlyingPositionEntries value = entriesMap.findByKey(security);
      if (false == position.getStocks().containsKey(security) && (null == value || false == value.hasOptions())) remove(security);
    }
  }

  private void afterOptionsChange(final ArrayEvent<PositionEntry> event) {
    for (final PositionEntry added : event.toAddedIterable()) {
      // An added option lists its underlying security, not the option itself.
      final Security security = added.getSecurity().getUnderlyingSecurity();
      add(security);
    }
    Collections.sort(this, SecurityComparators.DEFAULT);
  }

  /**
   * Each observer is removed from the list it was added to, before or after, using the references
   * saved by the constructor.
   */
  @Override
  public void tearDown() {
    super.tearDown();
    position.getStocks().removeArrayBeforeObserver(beforeStocksObserver);
    position.getStocks().removeArrayObserver(afterStocksObserver);
    position.getOptions().removeArrayBeforeObserver(beforeOptionsObserver);
    position.getOptions().removeArrayObserver(afterOptionsObserver);
  }
}
