/*
 * Gives a position's direction, an opposite for each known direction, and a parser that reads only
 * a string's first letter.
 */
package com.cylania.trade.model;

import jsinterop.annotations.JsType;

import tasty.common.util.StringUtil;

/**
 * Direction of a position.
 */
@JsType
public enum PositionType {
  LONG, SHORT, NO_POSITION,
  UNKNOWN;

  public boolean isLong() {
    return this == LONG;
  }

  public boolean isShort() {
    return this == SHORT;
  }

  /**
   * UNKNOWN has no opposite and throws IllegalStateException.
   */
  public PositionType getOpposite() {
    switch (this) {
      case LONG: return SHORT;
      case SHORT: return LONG;
      case NO_POSITION: return NO_POSITION;
      default: throw new IllegalStateException();
    }
  }

  /**
   * Case-insensitive on the first character only: "short" and "S" give SHORT. A string
   * StringUtil.isPresent rejects gives null, and any other first letter gives NO_POSITION, never
   * UNKNOWN.
   */
  public static PositionType parse(final String str) {
    if (false == StringUtil.isPresent(str)) return null;
    final char c = str.charAt(0);
    switch (c) {
      case 'S':
      case 's':
        return SHORT;
      case 'L':
      case 'l':
        return LONG;
      default:
        return NO_POSITION;
    }
  }
}
