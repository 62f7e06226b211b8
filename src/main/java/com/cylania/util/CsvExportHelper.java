/*
 * Collects cell strings for one CSV row and hands the whole row to a CsvWriter when endRow is
 * called.
 */
package com.cylania.util;

import java.util.ArrayList;
import java.util.List;

public class CsvExportHelper {
	private final CsvWriter writer;
	private final List<String> rowBuffer;

	public CsvExportHelper(CsvWriter writer, int columnCount) {
		this.writer = writer;
		this.rowBuffer = new ArrayList<>(columnCount);
	}

	public CsvExportHelper addString(String column) {
		rowBuffer.add(column);
		return this;
	}

	public CsvExportHelper addStrings(List<String> columns) {
		for (String column : columns) {
			addString(column);
		}
		return this;
	}

	public CsvExportHelper addInt(int value) {
		return addString(Integer.toString(value));
	}

	public CsvExportHelper addDouble(double value) {
		return addString(Double.toString(value));
	}

	public void addEmptyLine() {
		// Cells already buffered stay pending for the next endRow.
		writer.writeEmptyLine();
	}

	public void endRow() {
		// The same list is cleared after writeRecord returns, so the writer must read it first;
		// e.g. addString("a").addInt(3).endRow() writes a and 3.
		writer.writeRecord(rowBuffer);
		rowBuffer.clear();
	}
}
