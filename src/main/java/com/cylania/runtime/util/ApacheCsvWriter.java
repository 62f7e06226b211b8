/*
 * Writes CSV records in the Excel format through a CSVPrinter wrapped around the given Writer. Any
 * IOException from a write is rethrown as an unchecked RuntimeException, so callers need not
 * declare it.
 */
package com.cylania.runtime.util;

import com.cylania.util.CsvWriter;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

public class ApacheCsvWriter implements CsvWriter {

    private final CSVPrinter csvPrinter;

    public ApacheCsvWriter(Writer writer) throws IOException {
        this.csvPrinter = new CSVPrinter(writer, CSVFormat.EXCEL);
    }

    @Override
    public void writeRecord(Iterable<String> record) {
        try {
            csvPrinter.printRecord(record);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void writeEmptyLine() {
        try {
            csvPrinter.println();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void close() throws Exception {
        // Closing the printer also closes the Writer passed to the constructor.
        csvPrinter.close();
    }
}
