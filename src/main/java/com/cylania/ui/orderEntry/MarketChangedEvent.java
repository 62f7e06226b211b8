/*
 * Event fired by MarketChangedTracker; it carries only its source object.
 */
package com.cylania.ui.orderEntry;

import com.cylania.boule.Event;

public class MarketChangedEvent extends Event {

  public MarketChangedEvent(Object source) {
    super(source, null);
  }
}
