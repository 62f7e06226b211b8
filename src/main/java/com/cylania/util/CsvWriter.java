/*
 * Row-oriented CSV output, closed through AutoCloseable when finished.
 */
package com.cylania.util;

public interface CsvWriter extends AutoCloseable {

	void writeRecord(Iterable<String> record);

	void writeEmptyLine();
}
