/*
 * Mutable holder for one order event from the feed, filled through its setters. The eventFlags
 * bits are decoded by the is* helpers through checkFlag. The String overloads of setAction and
 * setSide turn enum names into constants, and any name that does not match becomes UNKNOWN instead
 * of raising an error. setPrice replaces NaN with 0.0, and size is stored as given.
 */
package com.cylania.dx.model;

import java.util.function.Function;

public class FeedOrder {

  /**
   * UNKNOWN is what an unmatched action string becomes, while UNDEFINED is only set when the
   * string is literally "UNDEFINED" or the constant is passed directly.
   */
  public enum Action {
    BUST,
    DELETE,
    EXECUTE,
    MODIFY,
    NEW,
    PARTIAL,
    REPLACE,
    TRADE,
    UNDEFINED,
    UNKNOWN
  }

  /**
   * The String overload of setSide maps unmatched names to UNKNOWN, so isBuy and isSell are both
   * false for such orders.
   */
  public enum Side {
    BUY,
    SELL,
    UNDEFINED,
    UNKNOWN;

    public boolean isBuy() {
      return this == BUY;
    }

    public boolean isSell() {
      return this == SELL;
    }
  }

  /**
   * Single-bit masks tested against eventFlags. A value may carry several at once, e.g. 0x5 means
   * both transaction pending and snapshot begin.
   */
  public static final int TX_PENDING = 0x1;
  public static final int REMOVE_EVENT = 0x2;
  public static final int SNAPSHOT_BEGIN = 0x4;
  public static final int SNAPSHOT_END = 0x8;

  private String eventType;
  private String eventSymbol;
  private String eventTime;
  private long eventFlags;
  private String index;
  private long time;
  private long sequence;
  private String source;
  private Action action;
  private double price;
  private double size;
  private String exchangeCode;
  private Side side;
  private String scope;

  public String getEventType() {
    return eventType;
  }

  public void setEventType(final String eventType) {
    this.eventType = eventType;
  }

  public String getEventSymbol() {
    return eventSymbol;
  }

  public void setEventSymbol(final String eventSymbol) {
    this.eventSymbol = eventSymbol;
  }

  public String getEventTime() {
    return eventTime;
  }

  public void setEventTime(final String eventTime) {
    this.eventTime = eventTime;
  }

  public long getEventFlags() {
    return eventFlags;
  }

  public void setEventFlags(final long eventFlags) {
    this.eventFlags = eventFlags;
  }

  public boolean isSnapshotBegin() {
    return checkFlag(SNAPSHOT_BEGIN);
  }

  public boolean isSnapshotEnd() {
    return checkFlag(SNAPSHOT_END);
  }

  public boolean isTxPending() {
    return checkFlag(TX_PENDING);
  }

  public boolean isRemoveEvent() {
    return checkFlag(REMOVE_EVENT);
  }

  /**
   * Tests whether any bit of the mask is set. With eventFlags 0xA, mask 0x2 gives 0xA & 0x2 = 2,
   * which is true, and mask 0x1 gives 0, which is false.
   */
  private boolean checkFlag(final int mask) {
    return (eventFlags & mask) != 0;
  }

  public String getIndex() {
    return index;
  }

  public void setIndex(final String index) {
    this.index = index;
  }

  public long getTime() {
    return time;
  }

  public void setTime(final long time) {
    this.time = time;
  }

  public long getSequence() {
    return sequence;
  }

  public void setSequence(final long sequence) {
    this.sequence = sequence;
  }

  public String getSource() {
    return source;
  }

  public void setSource(final String source) {
    this.source = source;
  }

  public Action getAction() {
    return action;
  }

  public void setAction(final Action action) {
    this.action = action;
  }

  /**
   * Enum.valueOf is case-sensitive, so "NEW" maps to NEW but "new" falls back to UNKNOWN.
   */
  public void setAction(final String action) {
    setAction(parse(Action::valueOf, action, Action.UNKNOWN));
  }

  public double getPrice() {
    return price;
  }

  public void setPrice(final double price) {
    // NaN becomes 0.0 so later arithmetic on the price does not spread NaN. Infinite values are
    // kept as they are.
    this.price = Double.isNaN(price) ? 0.0 : price;
  }

  public double getSize() {
    return size;
  }

  public void setSize(final double size) {
    this.size = size;
  }

  public String getExchangeCode() {
    return exchangeCode;
  }

  public void setExchangeCode(final String exchangeCode) {
    this.exchangeCode = exchangeCode;
  }

  public Side getSide() {
    return side;
  }

  public void setSide(final Side side) {
    this.side = side;
  }

  public void setSide(final String side) {
    setSide(parse(Side::valueOf, side, Side.UNKNOWN));
  }

  public String getScope() {
    return scope;
  }

  public void setScope(final String scope) {
    this.scope = scope;
  }

  @Override
  public String toString() {
    // Prints only the flag, index, time, action, price, size and side. Symbol, sequence, source
    // and the other fields are left out.
    return "FeedOrder{"
        + ", isRemoveEvent=" + isRemoveEvent()
        + ", index=" + index
        + ", time=" + time
        + ", action=" + action
        + ", price=" + price
        + ", size=" + size
        + ", side=" + side
        + '}';
  }

  /**
   * Only IllegalArgumentException, which is what valueOf throws for a name with no matching
   * constant, is turned into the supplied fallback.
   */
  private static <T extends Enum<T>> T parse(
      final Function<String, T> valueOf,
      final String value,
      final T unknown) {
    try {
      return valueOf.apply(value);
    } catch (final IllegalArgumentException e) {
      return unknown;
    }
  }

}
