/*
 * Checks CSV input and output helpers: WatchlistParseCsvUtil reads securities from the rows under
 * a Symbol header, CsvExportHelper writes fixed-width rows through ApacheCsvWriter, and ZipUtil
 * unpacks a zip stream into entry-name-to-bytes. Inputs are built in memory, so no files are
 * touched.
 */
package com.cylania.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylania.runtime.util.ApacheCsvReader;
import com.cylania.runtime.util.ApacheCsvWriter;
import com.cylania.runtime.util.ZipUtil;
import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.Security;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

/**
 * A watchlist read from CSV, and rows exported to CSV.
 */
class CsvTest {

    @Test
    void watchlistCsvGivesTheUnderlyingsBelowTheSymbolHeader() throws IOException {
        // The first line is a title, and the header row comes second. aapl comes back upper-cased,
        // the row with an empty symbol is skipped, and the option symbol yields its underlying
        // SPY.
        String csv = "My watchlist,,\n"
                + "Account,Symbol Name,Last\n"
                + "x,aapl,189.5\n"
                + "x,,1\n"
                + "x,SPY   240315C00500000,2.10\n";

        // Parse results come back as a request state, not by throwing.
        WrappedRequestState<List<Security>> result = WatchlistParseCsvUtil.parseSecurities(new ApacheCsvReader(new StringReader(csv)));

        assertTrue(result.isLoaded());
        List<String> symbols = result.getValue().stream().map(Security::getSymbol).collect(Collectors.toList());
        assertEquals(List.of("AAPL", "SPY"), symbols);
        // The option row gives a STOCK security, so the underlying is listed, not the option.
        assertEquals(AssetType.STOCK, result.getValue().get(1).getAssetType());
    }

    @Test
    void csvWithoutASymbolColumnIsAnError() throws IOException {
        // No header contains Symbol, so the result is an error state with a fixed message.
        WrappedRequestState<List<Security>> result = WatchlistParseCsvUtil.parseSecurities(new ApacheCsvReader(new StringReader("a,b\n1,2\n")));

        assertTrue(result.isError());
        assertEquals("Could not find 'Symbol' column", result.getErrorMessage());
    }

    @Test
    void exportWritesQuotedRowsAndEmptyLines() throws Exception {
        StringWriter out = new StringWriter();
        try (ApacheCsvWriter writer = new ApacheCsvWriter(out)) {
            // Each row is expected to have three columns.
            CsvExportHelper export = new CsvExportHelper(writer, 3);
            export.addString("Symbol").addString("Name").addString("Qty").endRow();
            // The comma inside S&P, 500 forces quoting, while the other fields are written bare.
            export.addString("SPY").addString("S&P, 500").addInt(10).endRow();
            export.addEmptyLine();
            // addStrings fills two cells, and the double fills the third.
            export.addStrings(List.of("AAPL", "Apple")).addDouble(2.5).endRow();
        }

        // Rows end with CRLF, and the empty line is a bare CRLF.
        assertEquals("Symbol,Name,Qty\r\nSPY,\"S&P, 500\",10\r\n\r\nAAPL,Apple,2.5\r\n", out.toString());
    }

    @Test
    void zipEntriesAreReadByName() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("watchlist.csv"));
            zip.write("Symbol\nSPY\n".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }

        // Entries are keyed by their name inside the archive.
        Map<String, byte[]> entries = ZipUtil.processInputStream(new ByteArrayInputStream(bytes.toByteArray()));

        assertEquals("Symbol\nSPY\n", new String(entries.get("watchlist.csv"), StandardCharsets.UTF_8));
    }
}
