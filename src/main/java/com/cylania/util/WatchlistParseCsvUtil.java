/*
 * Turns a parsed CSV into a list of securities for a watchlist. The header cell is located first.
 * Then each later row's cell in that column is upper-cased, parsed by TwSymbolUtil and reduced to
 * its underlying security. A null reader, no rows or no header come back as an error state rather
 * than an exception.
 */
package com.cylania.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylania.trade.model.Security;
import com.cylania.trade.util.TwSymbolUtil;

import java.util.ArrayList;
import java.util.List;

import tasty.common.util.StringUtil;

public enum WatchlistParseCsvUtil {
	$;

	/**
	 * Only the first ten rows are scanned for the header, so a header placed lower gives the
	 * missing-column error.
	 */
	private static final int MAX_SEARCH_FOR_SYMBOL = 10;
	private static final String SYMBOL = "symbol";
	@NonNull
	public static WrappedRequestState<List<Security>> parseSecurities(CsvReader csv) {
		if (null == csv) {
			return WrappedRequestState.wrappedError("Null reader");
		}
		if (csv.size() == 0) {
			return WrappedRequestState.wrappedError("Empty records");
		}

		int[] symbolIndices = findSymbolIndices(csv);
		if (null == symbolIndices) {
			return WrappedRequestState.wrappedError("Could not find 'Symbol' column");
		}

		int symbolRowIndex = symbolIndices[0];
		final int symbolColIndex = symbolIndices[1];

		// The capacity counts the header row too, so it is one more than the number of rows that
		// can follow it.
		List<Security> securities = new ArrayList<>(csv.size() - symbolRowIndex);
		for(int rowIdx = symbolRowIndex + 1; rowIdx < csv.size(); ++rowIdx) {
			CsvReader.Row row = csv.get(rowIdx);
			if (null == row) continue;

			String symbol = row.get(symbolColIndex);
			// Null rows and empty cells in the symbol column are skipped rather than failing the
			// whole parse.
			if (StringUtil.isEmpty(symbol)) continue;

			Security security = TwSymbolUtil.INSTANCE.parse(symbol.toUpperCase());
			// Symbols that fail to parse are dropped silently, and because only the underlying is
			// kept, several symbols on one underlying give repeated entries.
			if (null != security) {
				securities.add(security.getUnderlyingSecurity());
			}
		}

		return WrappedRequestState.wrappedSuccess(securities);
	}

	/**
	 * Looks through the Records looking for a cell that contains "Symbol"
	 *
	 * @param csv Records to search through
	 * @return int[] {row, col} index of the Symbol column
	 */
	@Nullable
	private static int[] findSymbolIndices(CsvReader csv) {
		for(int rowIdx = 0; rowIdx < csv.size() && rowIdx < MAX_SEARCH_FOR_SYMBOL; ++rowIdx) {
			CsvReader.Row row = csv.get(rowIdx);
			if (null == row) continue;

			for(int colIdx = 0; colIdx < row.size(); ++colIdx) {
				String entry = row.get(colIdx);
				// The match is a case-insensitive substring test, and the first hit in row-major
				// order wins, so a cell such as "Underlying Symbol" early in a row is chosen over
				// a later "Symbol".
				if (null != entry && entry.toLowerCase().contains(SYMBOL)) {
					return new int[] {rowIdx, colIdx};
				}
			}
		}
		return null;
	}
}
