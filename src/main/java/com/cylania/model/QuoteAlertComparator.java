/*
 * Supplies six fixed sort orders for QuoteAlert lists as enum constants that can be passed
 * directly as Comparators: creation time, security symbol and numeric threshold, each ascending
 * and descending. As enum constants, each order is a single shared instance that can be selected
 * by name.
 */
package com.cylania.model;

import com.cylania.trade.model.SecurityComparators;

import java.util.Comparator;

import tasty.common.util.ComparatorUtil;

public enum QuoteAlertComparator implements Comparator<QuoteAlert> {
  TIME_CREATED {
    @Override
    public int compare(QuoteAlert o1, QuoteAlert o2) {
      // Oldest first; the timestamp comparison is delegated to ComparatorUtil's null-aware helper.
      return ComparatorUtil.nullSafeCompareTo(o1.getCreatedAt(), o2.getCreatedAt());
    }
  },
  TIME_CREATED_DESCENDING {
    @Override
    public int compare(QuoteAlert o1, QuoteAlert o2) {
      // Newest first: the arguments are swapped, as in the other descending orders.
      return ComparatorUtil.nullSafeCompareTo(o2.getCreatedAt(), o1.getCreatedAt());
    }
  },
  ALPHA_ASCENDING {
    @Override
    public int compare(QuoteAlert o1, QuoteAlert o2) {
      return SecurityComparators.bySymbol(o1.getSecurity(), o2.getSecurity());
    }
  },
  ALPHA_DESCENDING {
    @Override
    public int compare(QuoteAlert o1, QuoteAlert o2) {
      return SecurityComparators.bySymbol(o2.getSecurity(), o1.getSecurity());
    }
  },
  PRICE_ASCENDING {
    @Override
    public int compare(QuoteAlert o1, QuoteAlert o2) {
      // Double.compare gives a total order where NaN sorts after every number and -0.0 before 0.0,
      // so sorting stays consistent.
      return Double.compare(o1.getThresholdNumeric(), o2.getThresholdNumeric());
    }
  },
  PRICE_DESCENDING {
    @Override
    public int compare(QuoteAlert o1, QuoteAlert o2) {
      return Double.compare(o2.getThresholdNumeric(), o1.getThresholdNumeric());
    }
  };
}
