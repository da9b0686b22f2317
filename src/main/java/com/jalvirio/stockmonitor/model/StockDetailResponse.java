/*
 * Holds one quote item with every value as a string. getParseStockListData builds one object per
 * element of quoteResponse.result. StockMonitor and mergeStockDetails then copy the values into
 * their Realm rows wherever getSymbol equals the row's symbol.
 */
package com.jalvirio.stockmonitor.model;

import org.json.JSONObject;

/**
 * One item of the quote service's quoteResponse.result, its values kept as text.
 */
public class StockDetailResponse {
    private String symbol;
    private String regularMarketPrice;
    private String regularMarketChange;
    private String regularMarketChangePercent;
    private String regularMarketDayHigh;
    private String regularMarketDayLow;
    private String regularMarketOpen;
    private String regularMarketPreviousClose;
    private String regularMarketVolume;
    private String fiftyTwoWeekHigh;
    private String fiftyTwoWeekLow;

    /**
     * optString turns each value into text and gives "" for a key the item lacks, so a number such
     * as 101.5 becomes "101.5".
     */
    public StockDetailResponse(JSONObject quote) {
        // Rows are matched with equals, so case must agree exactly: a quote for "aaa" leaves a row
        // "AAA" unchanged.
        symbol = quote.optString("symbol");
        regularMarketPrice = quote.optString("regularMarketPrice");
        regularMarketChange = quote.optString("regularMarketChange");
        regularMarketChangePercent = quote.optString("regularMarketChangePercent");
        // An absent key gives "", not the "-" that MonitorModel uses for unknown values. Once ""
        // is copied into a row, StockMonitor's "-" check treats it as known and stops refreshing
        // that pair.
        regularMarketDayHigh = quote.optString("regularMarketDayHigh");
        regularMarketDayLow = quote.optString("regularMarketDayLow");
        regularMarketOpen = quote.optString("regularMarketOpen");
        regularMarketPreviousClose = quote.optString("regularMarketPreviousClose");
        regularMarketVolume = quote.optString("regularMarketVolume");
        fiftyTwoWeekHigh = quote.optString("fiftyTwoWeekHigh");
        fiftyTwoWeekLow = quote.optString("fiftyTwoWeekLow");
    }

    public String getSymbol() {
        return symbol;
    }

    public String getRegularMarketPrice() {
        return regularMarketPrice;
    }

    public String getRegularMarketChange() {
        return regularMarketChange;
    }

    public String getRegularMarketChangePercent() {
        return regularMarketChangePercent;
    }

    public String getRegularMarketDayHigh() {
        return regularMarketDayHigh;
    }

    public String getRegularMarketDayLow() {
        return regularMarketDayLow;
    }

    public String getRegularMarketOpen() {
        return regularMarketOpen;
    }

    public String getRegularMarketPreviousClose() {
        return regularMarketPreviousClose;
    }

    public String getRegularMarketVolume() {
        return regularMarketVolume;
    }

    public String getFiftyTwoWeekHigh() {
        return fiftyTwoWeekHigh;
    }

    public String getFiftyTwoWeekLow() {
        return fiftyTwoWeekLow;
    }
}
