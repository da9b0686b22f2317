/*
 * Plain unit tests of StaticMethods: parsing quote text, merging parsed quotes into alarm models
 * by symbol, and shortening volumes with k or M suffixes.
 */
package com.jalvirio.stockmonitor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalvirio.stockmonitor.model.StockAlarmModel;

import java.util.List;

import org.junit.Test;

public class StaticMethodsTest {

    @Test
    public void quoteTextThatIsNotAQuoteResponseParsesToNull() {
        // Plain text and a JSON error body both give null rather than an empty result.
        assertNull(StaticMethods.getParseStockListData("Service unavailable"));
        assertNull(StaticMethods.getParseStockListData("{\"finance\":{\"error\":\"Unauthorized\"}}"));
    }

    @Test
    public void mergeFillsOnlyTheRowsOfTheQuotedSymbols() {
        StockAlarmModel quoted = new StockAlarmModel();
        quoted.setSymbol("AAA");
        StockAlarmModel unknown = new StockAlarmModel();
        unknown.setSymbol("ZZZ");
        unknown.setPrice("7");
        // Fields are copied as the JSON writes them, so 11 stays "11" and 11.0 stays "11.0"; ZZZ
        // has no quote and keeps its price "7".
        StaticMethods.mergeStockDetails(StaticMethods.getParseStockListData("{\"quoteResponse\":{\"result\":[{\"symbol\":\"AAA\","
                + "\"regularMarketPrice\":10.5,\"regularMarketChange\":-0.5,\"regularMarketChangePercent\":-4.55,"
                + "\"regularMarketDayHigh\":11,\"regularMarketDayLow\":10,\"regularMarketOpen\":10.9,"
                + "\"regularMarketPreviousClose\":11.0}]}}"), List.of(quoted, unknown));

        assertEquals("10.5 -0.5 -4.55 11 10 10.9 11.0", String.join(" ", quoted.getPrice(), quoted.getChange(),
                quoted.getPercentage(), quoted.getHigh(), quoted.getLow(), quoted.getOpen(), quoted.getClose()));
        assertEquals("7", unknown.getPrice());
    }

    @Test
    public void volumesTakeASuffixFromAThousandOn() {
        // 999 stays as it is; 1500 / 1000 = 1.5 gives 1.5k and 2300000 / 1000000 = 2.3 gives 2.3M.
        assertEquals("999 1.5k 2.3M", StaticMethods.withSuffix(999) + " " + StaticMethods.withSuffix(1500) + " "
                + StaticMethods.withSuffix(2300000));
    }
}
