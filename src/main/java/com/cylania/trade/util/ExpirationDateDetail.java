/*
 * Immutable value describing an expiration: a Date, an integer code from ExpirationCodeUtil,
 * two-digit year, month and day strings, and an AM-settled flag. Instances are built either from a
 * Date or from year, month and day numbers with an explicit flag. Equality and hashing use only
 * the integer code and the flag.
 */
package com.cylania.trade.util;

import androidx.annotation.NonNull;

import com.cylania.util.DateHelper;
import com.cylania.util.DateUtil;
import com.cylania.util.StringBuilderUtil;

import java.util.Date;
import java.util.Objects;

import jsinterop.annotations.JsProperty;

public final class ExpirationDateDetail {
	private final Date expirationDate;
	private final int expirationCode;
	private final String yearCode;
	private final String monthCode;
	private final String dayCode;
	private final boolean isAmSettled;

	/**
	 * Formats the value through StringBuilderUtil.append2Digit on a fresh builder; the result
	 * becomes the year, month and day codes.
	 */
	@NonNull private static String leftZeroPad(int value) {
		return StringBuilderUtil.append2Digit(new StringBuilder(), value).toString();
	}

	public static ExpirationDateDetail from(Date date) {
		final DateHelper helper = DateHelper.withDate(date);
		String yearCode = leftZeroPad(helper.getYearOfCentury());
		String monthCode = leftZeroPad(helper.getMonth());
		String dayCode = leftZeroPad(helper.getDayOfMonth());
		// Passes false as the first argument because helper.getYear() is the full year; the AM
		// flag is taken from the date itself.
		return new ExpirationDateDetail(date,
				ExpirationCodeUtil.getExpirationCode(false, helper.getYear(), helper.getMonth(), helper.getDayOfMonth()),
				yearCode, monthCode, dayCode, helper.isAm());
	}

	public static ExpirationDateDetail from(int year, int month, int day, boolean isAmSettled) {
		// A year below 100 counts as already two-digit: 25 stays 25, while 2025 becomes 25 through
		// % 100. DateUtil.of still gets the raw year.
		final boolean isHalfYear = year < 100;
		String yearCode = leftZeroPad(isHalfYear ? year : year % 100);
		String monthCode = leftZeroPad(month);
		String dayCode = leftZeroPad(day);
		return new ExpirationDateDetail(DateUtil.of(year, month, day),
				ExpirationCodeUtil.getExpirationCode(isHalfYear, year, month, day),
				yearCode, monthCode, dayCode, isAmSettled);
	}

	public ExpirationDateDetail(Date expirationDate, int expirationCode, String yearCode, String monthCode, String dayCode, boolean isAmSettled) {
		this.expirationDate = expirationDate;
		this.expirationCode = expirationCode;
		this.yearCode = yearCode;
		this.monthCode = monthCode;
		this.dayCode = dayCode;
		this.isAmSettled = isAmSettled;
	}

	@JsProperty public Date getExpirationDate() {
		return expirationDate;
	}

	public int getExpirationCode() {
		return expirationCode;
	}

	public String getYearCode() {
		return yearCode;
	}

	public String getMonthCode() {
		return monthCode;
	}

	public String getDayCode() {
		return dayCode;
	}

	public boolean isAmSettled() {
		return isAmSettled;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		ExpirationDateDetail that = (ExpirationDateDetail) o;
		// The Date and the string codes are ignored, so objects with equal code and flag compare
		// equal.
		return expirationCode == that.expirationCode && isAmSettled == that.isAmSettled;
	}

	@Override
	public int hashCode() {
		return Objects.hash(expirationCode, isAmSettled);
	}
}
