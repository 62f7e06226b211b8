/*
 * Checks symbol parsing and translation across formats. Brokerage symbols must parse to securities
 * of the right asset type and translate back unchanged, and the same securities must translate to
 * streamer symbols. Expiration codes must come out as yyyymmdd integers from several text layouts
 * and from date fields. NOW fixes how one-digit futures years resolve, and one ES contract is
 * registered once before all tests.
 */
package com.cylania.trade.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cylania.dx.util.DXSymbolUtil;
import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.FuturesContract;
import com.cylania.trade.model.FuturesOptionSecurity;
import com.cylania.trade.model.FuturesSecurity;
import com.cylania.trade.model.OptionType;
import com.cylania.tda.util.TdaSymbolUtil;
import com.cylania.trade.model.Security;
import com.cylania.util.DateHelper;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tasty.common.Quantity;

/**
 * Brokerage symbols parsed and translated back, the same securities as streamer symbols, and
 * expiration codes.
 */
class SymbolTest {
    /**
     * 10 January 2024; the one-digit futures year "4" resolves against it to 2024.
     */
    private static final Date NOW = new Date(1_704_880_800_000L);

    /**
     * Streamer symbols of a registered contract carry its exchange code.
     */
    @BeforeAll
    static void registerEsContract() {
        // The contract is parsed against NOW and registered with the exchange code XCME, which the
        // futures streamer forms below end in as ":XCME".
        FuturesSecurity esh4 = FuturesContractSymbolUtil.parseFuturesContract("/ESH4", NOW);
        FuturesContract.registerContracts(Collections.singletonList(new FuturesContract(esh4, "ES", 1, "0.25", Quantity.from(50),
                1, 0, 1, null, esh4.getExpirationDate(), null, true, false, null, "XCME", null, null, false)));
    }

    @Test
    void brokerageSymbolsRoundTripAndTranslateToStreamerSymbols() {
        // Insertion order is kept so the i-th entry lines up with types[i].
        Map<String, String> streamerSymbols = new LinkedHashMap<>();
        // The strike 450 is written in eight digits with three implied decimals; the streamer form
        // drops the padding and the decimals.
        streamerSymbols.put("SPY   240315C00450000", ".SPY240315C450");
        streamerSymbols.put("./ESH4 EW3H4 240315C5000", "./EW3H24C5000:XCME");
        streamerSymbols.put("/ESH4", "/ESH24:XCME");
        streamerSymbols.put("BTC/USD", "BTC/USD:CXTALP");
        streamerSymbols.put("SPX", "SPX");
        AssetType[] types = {AssetType.OPTION, AssetType.FUTURES_OPTION, AssetType.FUTURES, AssetType.CRYPTO, AssetType.INDEX};

        int i = 0;
        for (Map.Entry<String, String> entry : streamerSymbols.entrySet()) {
            Security security = TwSymbolUtil.INSTANCE.parse(entry.getKey(), NOW);
            // The symbol is passed as the failure message, naming the entry that broke.
            assertEquals(types[i++], security.getAssetType(), entry.getKey());
            // Translating back gives the exact brokerage text, padding included.
            assertEquals(entry.getKey(), TwSymbolUtil.INSTANCE.translate(security));
            assertEquals(entry.getValue(), DXSymbolUtil.INSTANCE.translate(security));
        }
    }

    @Test
    void occSymbolCarriesUnderlyingExpirationTypeAndStrike() {
        // In this layout "00450500" is the strike times 1000, so the strike is 450.5.
        Security option = TwSymbolUtil.INSTANCE.parse("SPY   240315P00450500", NOW);

        assertEquals(Security.stock("SPY"), option.getUnderlyingSecurity());
        // The expiration code is the date as a yyyymmdd integer.
        assertEquals(20240315, option.getExpirationCode());
        assertEquals(OptionType.PUT, option.getCallOrPut());
        assertEquals(450.5, option.getStrikePrice());
        // The streamer form parses to the same contract.
        assertEquals("SPY   240315P00450500", TwSymbolUtil.INSTANCE.translate(DXSymbolUtil.INSTANCE.parse(".SPY240315P450.5")));
        // A cut-off symbol is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> TwSymbolUtil.INSTANCE.parseOption("SPY 2403", NOW));
        // The month, day, year form gives the same code as its date.
        assertEquals(20240119, TdaSymbolUtil.INSTANCE.parse("SPY_011924C450").getExpirationCode());
    }

    @Test
    void futuresOptionKeepsItsFuturesUnderlyingAndOptionRoot() {
        // A futures option parses to FuturesOptionSecurity; the cast fails for any other type.
        FuturesOptionSecurity option = (FuturesOptionSecurity) TwSymbolUtil.INSTANCE.parse("./ESH4 EW3H4 240315C5000", NOW);

        // The underlying is the futures contract itself, with the futures asset type, while the
        // option root is kept separately.
        assertEquals("/ESH4", option.getUnderlyingSecurity().getSymbol());
        assertEquals(AssetType.FUTURES, option.getUnderlyingSecurity().getAssetType());
        assertEquals("EW3H4", option.getOptionRootSymbol());
        assertEquals(5000, option.getStrikePrice());
    }

    @Test
    void lastYearsContractExpiresInLastYear() {
        // A two-digit year is taken as written, so "23" stays 2023 even though NOW lies in the
        // following year, and the expiration date falls in that year too.
        FuturesSecurity esh23 = FuturesContractSymbolUtil.parseFuturesContract("/ESH23", NOW);
        assertEquals(2023, esh23.getYear());
        assertEquals(2023, DateHelper.withDate(esh23.getExpirationDate()).getYear());
    }

    @Test
    void indicatorsIndexesAndUnknownSymbols() {
        // A leading dollar sign and a ".X" suffix mark an index, which parses to the bare symbol.
        Security index = TwSymbolUtil.INSTANCE.parse("$SPX.X", NOW);
        assertEquals(AssetType.INDEX, index.getAssetType());
        assertEquals("SPX", index.getSymbol());
        assertEquals(AssetType.STOCK, TwSymbolUtil.INSTANCE.parse("AAPL", NOW).getAssetType());
        // A plain ticker is a stock, while this symbol parses as UNKNOWN rather than failing.
        assertEquals(AssetType.UNKNOWN, TwSymbolUtil.INSTANCE.parse("XYZ123456789", NOW).getAssetType());
    }

    @Test
    void expirationCodesFromEveryLayoutAndFromDateFields() {
        // Dashed and packed layouts, with four- or two-digit years, all give the same code.
        for (String raw : new String[]{"2024-03-15", "24-03-15", "20240315", "240315"}) {
            assertEquals(20240315, ExpirationCodeUtil.parseExpirationCode(raw), raw);
        }
        // Month, day, year order is reordered before the code is built.
        assertEquals(20240315, ExpirationCodeUtil.MMDDYY.parse("031524"));
        // Parsing as MMDDYY and formatting as YYMMDD moves the year to the front.
        assertEquals("240315", ExpirationDateFormat.YYMMDD.format(ExpirationDateFormat.MMDDYY.parse("031524")));
        // Slash-separated dates are rejected.
        assertThrows(IllegalArgumentException.class, () -> ExpirationCodeUtil.parseExpirationCode("3/15/24"));

        // A year below 100 is a year of century.
        assertEquals(20240315, ExpirationDateDetail.from(24, 3, 15, false).getExpirationCode());
        assertEquals(20240315, ExpirationDateDetail.from(2024, 3, 15, true).getExpirationCode());
    }
}
