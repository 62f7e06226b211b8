package com.cylania.util;

import androidx.annotation.Nullable;

/**
 * Row and column access to CSV/TSV-like data. All cell values are returned as strings.
 */
public interface CsvReader {

  /**
   * May return null, so callers must check before reading cells.
   */
  @Nullable Row get(final int row);

  int size();

  interface Row {

    @Nullable String get(final int column);

    int size();
  }
}
