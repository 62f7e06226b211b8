package com.cylania.util;

import java.util.Date;

/**
 * Self-bound type parameter so that chained setters return the concrete helper type.
 */
abstract class AbstractDateHelper<T extends AbstractDateHelper<T>> {
  @SuppressWarnings("unchecked")
  public abstract long getTimeInMillis();

  @SuppressWarnings("unchecked")
  public abstract T setTimeInMillis(long ms);

  /** @return True if {@link DayOfWeek#isWeekend()} returns true */
  public boolean isWeekend() {
    return getDayOfWeek().isWeekend();
  }

  public boolean isWeekday() {
    return !isWeekend();
  }

  /** @return True if the dates are in the same year, month, and day */
  public abstract boolean isSameYearMonthDay(Date date);

  public boolean isSameYearMonthDay(T dateHelper) {
    // Compares only the calendar fields as each helper reports them. Time of day is ignored, and
    // the two zones are not checked to match (see isSameTimeZone).
    return getYear() == dateHelper.getYear() && getMonth() == dateHelper.getMonth() && getDayOfMonth() == dateHelper.getDayOfMonth();
  }

  public boolean isBefore(Date upperBound) {
    return toDate().before(upperBound);
  }

  public boolean isAfter(Date lowerBound) {
    return toDate().after(lowerBound);
  }

  public boolean isBetween(Date lowerBound, Date upperBound) {
    Date instance = toDate();
    // Both bounds are inclusive: a date equal to either bound counts as between.
    return (instance.equals(lowerBound) || instance.after(lowerBound)) && (instance.equals(upperBound) || instance.before(upperBound));
  }

  public boolean isBetween(T lowerBound, T upperBound) {
    return isBetween(lowerBound.toDate(), upperBound.toDate());
  }

  /** @return The same instance with the time zone set to GMT/UTC */
  @SuppressWarnings("unchecked")
  public abstract T useUtc();

  /** Set all date and time values */
  @SuppressWarnings("unchecked")
  public T setDateTime(int year, int month, int date, int hour, int minute, int seconds, int ms) {
    // Largest fields are set first, so the day is applied after the target year and month are in
    // place.
    return setYear(year).setMonth(month).setDate(date).setHour(hour).setMinute(minute).setSecond(seconds).setMillisecond(ms);
  }

  /** Set the year, month, and date */
  @SuppressWarnings("unchecked")
  public T setYearMonthDay(int year, int month, int date) {
    return setYear(year).setMonth(month).setDate(date);
  }

  public abstract int getYear();

  @SuppressWarnings("unchecked")
  public abstract T setYear(int year);

  /** The year in a century (ie 2017 -> 17) */
  @SuppressWarnings("unchecked")
  public T setYearOfCentury(int yearOfCentury) {
    int year = getYear();
    // Keeps the current century. For example, 2017 gives century 2000, and setYearOfCentury(5)
    // then gives 2005, never 1905 or 2105.
    int century = year - year % 100;
    return setYear(century + yearOfCentury);
  }

  /** The year in a century (ie 2017 -> 17) */
  public int getYearOfCentury() {
    return getYear() % 100;
  }

  /** The year since the start of the decade (ie 2017 -> 7) */
  public int getYearOfDecade() {
    return getYear() % 10;
  }

  /**
   * One-based month (January = 1).
   * You should always use an {@link Month} enum
   */
  public abstract int getMonth();

  public Month getMonthEnum() {
    // getMonth is one-based while values() is zero-based. A month outside the enum's range throws
    // ArrayIndexOutOfBoundsException.
    return Month.values()[getMonth()-1];
  }

  /**
   * Set the month
   */
  @SuppressWarnings("unchecked")
  public abstract T setMonth(int month);

  /**
   * Set the month, using the {@link Month} enum
   */
  @SuppressWarnings("unchecked")
  public T setMonth(Month month) {
    return setMonth(month.getValue());
  }

  /**
   * Same as {@link #getDayOfMonth()}
   */
  public int getDate() {
    return getDayOfMonth();
  }

  /**
   * Same as {@link #setDayOfMonth(int)}
   */
  @SuppressWarnings("unchecked")
  public T setDate(int date) {
    return setDayOfMonth(date);
  }

  /**
   * Get the day of the month
   */
  public abstract int getDayOfMonth();

  /**
   * Set the day of the month
   */
  @SuppressWarnings("unchecked")
  public abstract T setDayOfMonth(int date);

  /**
   * @return The day of week of the current date
   */
  public abstract DayOfWeek getDayOfWeek();

  /**
   * Set the date to the regular equity expiration Friday of the week that the date is in
   */
  @SuppressWarnings("unchecked")
  public abstract T toRegularExpirationFriday();

  /**
   * @return True if the date is not a regular expiration date
   */
  public abstract boolean isWeeklyExpiration();

  /**
   * @return True if other has the same time zone ID
   */
  public abstract boolean isSameTimeZone(T other);

  /**
   * Set the time zone to local time
   */
  @SuppressWarnings("unchecked")
  public abstract T useLocalZone();

  /**
   * Get the hours in 24 hour format, same as {@link Date#getHours()}
   */
  public abstract int getHour();

  /**
   * Set hours, same as {@link Date#setHours(int)}
   */
  @SuppressWarnings("unchecked")
  public abstract T setHour(int hour);

  /**
   * Set hours, same as {@link Date#setHours(int)}
   */
  @SuppressWarnings("unchecked")
  public T setHours(int hours) {
    return setHour(hours);
  }

  /**
   * Get the minutes of the hour
   */
  public abstract int getMinute();

  /**
   * Set the minute of the hour, same as {@link Date#setMinutes(int)}
   */
  @SuppressWarnings("unchecked")
  public abstract T setMinute(int minute);

  /**
   * Set minutes of the hour, same as {@link Date#setMinutes(int)}
   */
  @SuppressWarnings("unchecked")
  public T setMinutes(int minutes) {
    return setMinute(minutes);
  }

  /**
   * Get the seconds of the minute
   */
  public abstract int getSecond();

  /**
   * Set the seconds of the minute, same as {@link Date#setSeconds(int)}
   */
  @SuppressWarnings("unchecked")
  public abstract T setSecond(int second);

  /**
   * Set the seconds of the minute, same as {@link Date#setSeconds(int)}
   */
  @SuppressWarnings("unchecked")
  public T setSeconds(int seconds) {
    return setSecond(seconds);
  }

  /**
   * Get the milliseconds of the second
   */
  public abstract int getMillisecond();

  /**
   * Set the milliseconds of the second
   */
  @SuppressWarnings("unchecked")
  public abstract T setMillisecond(int ms);

  /**
   * Set the milliseconds of the second
   */
  @SuppressWarnings("unchecked")
  public T setMilliseconds(int ms) {
    return setMillisecond(ms);
  }

  public abstract Date toDate();

  @SuppressWarnings("unchecked")
  public abstract T newCopy();

  @SuppressWarnings("unchecked")
  public abstract T useEasternTimeZone();

  @SuppressWarnings("unchecked")
  public abstract T setToStartOfWeek();

  @SuppressWarnings("unchecked")
  public T setToStartOfMonth() {
    // Only the day changes; the time of day is kept.
    return setDayOfMonth(1);
  }

  @SuppressWarnings("unchecked")
  public T setToStartOfTradingTime() {
    // Sets 09:30:00.000 in the helper's current time zone. The date is not changed.
    return setHour(9).setMinute(30).setSecond(0).setMillisecond(0);
  }

  @SuppressWarnings("unchecked")
  public T setToEndOfTradingTime() {
    return setHour(16).setMinute(0).setSecond(0).setMillisecond(0);
  }

  @SuppressWarnings("unchecked")
  public T setToMidnightTime() {
    return setHour(0).setMinute(0).setSecond(0).setMillisecond(0);
  }

  // TODO correctly handle daylight savings
  @SuppressWarnings("unchecked")
  public T setToStartOfFuturesTradingTime() {
    // The start hour (18:00) is later than the end hour (17:00). On the same date, the start
    // therefore falls after the end.
    return setHour(18).setMinute(0).setSecond(0).setMillisecond(0);
  }

  // TODO correctly handle daylight savings
  @SuppressWarnings("unchecked")
  public T setToEndOfFuturesTradingTime() {
    return setHour(17).setMinute(0).setSecond(0).setMillisecond(0);
  }

  /**
   *  Offsets the date by plus or minus years
   */
  @SuppressWarnings("unchecked")
  public abstract T addYear(int years);

  /**
   *  Offsets the date by plus or minus months
   */
  @SuppressWarnings("unchecked")
  public abstract T addMonth(int months);

  /**
   *  Offsets the date by plus or minus days
   */
  @SuppressWarnings("unchecked")
  public abstract T addDay(int days);

  /**
   *  Sets the time to zero
   */
  @SuppressWarnings("unchecked")
  public T clearTime() {
    // Same result as setToMidnightTime: 00:00:00.000 in the current zone.
    return setHour(0).setMinute(0).setSecond(0).setMillisecond(0);
  }

  /**
   * @return True if the hour is between 00:00 (inclusive) and 12:00 (exclusive)
   */
  public abstract boolean isAm();

  /**
   * @return True if the hour is between 12:00 (inclusive) and 00:00 (exclusive)
   */
  public abstract boolean isPm();

  @SuppressWarnings("unchecked")
  public T setToStartOfDay() {
    return clearTime();
  }

  @SuppressWarnings("unchecked")
  public T setToEndOfDay() {
    // 23:59:59.999 is the last millisecond of the day. Paired with setToStartOfDay, it gives
    // bounds that cover the whole day under the inclusive isBetween.
    return setHour(23).setMinute(59).setSecond(59).setMillisecond(999);
  }

  @SuppressWarnings("unchecked")
  public T setToStartOfYear() {
    // The month is set before the day; the time of day is kept.
    return setMonth(Month.JANUARY).setDayOfMonth(1);
  }
}
