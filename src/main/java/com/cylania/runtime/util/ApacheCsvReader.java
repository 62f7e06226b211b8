/*
 * Parses the whole input up front in the constructor using Apache Commons CSV. Any IOException
 * therefore surfaces there, and later reads touch only memory. Each row is returned as an
 * anonymous Row view over its stored record.
 */
package com.cylania.runtime.util;

import com.cylania.util.CsvReader;

import java.io.IOException;
import java.io.Reader;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;

/**
 * Reads all records in Excel CSV format from the given reader. A column past the end of its row
 * reads as null.
 */
public class ApacheCsvReader implements CsvReader {

    private final List<CSVRecord> records;

    public ApacheCsvReader(Reader reader) throws IOException {
        this.records = CSVFormat.EXCEL.parse(reader).getRecords();
    }

    @Override
    public Row get(final int row) {
        // A row index out of range throws IndexOutOfBoundsException from the list; only columns
        // past the end are tolerated.
        final CSVRecord record = records.get(row);
        return new Row() {
            @Override
            public String get(final int column) {
                // For example, for a row "a,b", get(1) is "b" and get(5) is null. A negative
                // column still passes the check and then fails in the record.
                return column < record.size() ? record.get(column) : null;
            }

            @Override
            public int size() {
                return record.size();
            }
        };
    }

    @Override
    public int size() {
        return records.size();
    }
}
