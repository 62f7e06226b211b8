package com.cylania.util;

import java.util.Comparator;
import java.util.List;

public enum SortUtil {
  $;
  private static final String COMPARISON_SORT_EXCEPTION =
      "Comparison method violates its general contract!";

  /**
   * @param list to sort
   * @param comparator comparator
   * @return true if list was sorted without error
   */
  public static <T> boolean sort(List<T> list, Comparator<? super T> comparator) {
    // Returns false when the comparator breaks its contract; the list order afterwards is
    // unspecified.
    try {
      list.sort(comparator);
      return true;

    } catch (IllegalArgumentException e) {
      // Matched on exact message text; any other IllegalArgumentException is rethrown.
      if (COMPARISON_SORT_EXCEPTION.equals(e.getMessage())) {
        return false;
      } else {
        throw e;
      }
    }
  }
}
