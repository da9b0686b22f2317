/*
 * Stores one monitored symbol in Realm, with its quote values as text and two display fields.
 * StockMonitor creates it with only the symbol set, and its onSuccess later fills the values from
 * a StockDetailResponse.
 */
package com.jalvirio.stockmonitor.model;

import io.realm.RealmObject;

/**
 * A monitored symbol with its last quote values. "-" marks a value not known yet.
 */
public class MonitorModel extends RealmObject {
    /**
     * These initialisers apply to an object made with new, before copyToRealm stores it. A freshly
     * stored row therefore reads "-" for every value until a quote arrives.
     */
    private String symbol = "-";
    private String price = "-";
    private String change = "-";
    private String percentage = "-";
    /**
     * StockMonitor copies the day high and low from a quote only while high is still "-". The
     * value of high therefore controls both fields, and low is never checked on its own.
     */
    private String high = "-";
    private String low = "-";
    private String open = "-";
    private String close = "-";
    private String regularMarketVolume = "-";
    /**
     * fiftyTwoWeekHigh controls the pair in the same way: once it holds anything other than "-",
     * neither 52-week value is taken from the service again.
     */
    private String fiftyTwoWeekHigh = "-";
    private String fiftyTwoWeekLow = "-";
    /**
     * No initialiser, so a new row starts with 0 here and false for change_bg.
     */
    private int change_color;
    private boolean change_bg;

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getChange() {
        return change;
    }

    public void setChange(String change) {
        this.change = change;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public String getHigh() {
        return high;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public String getLow() {
        return low;
    }

    public void setLow(String low) {
        this.low = low;
    }

    public String getOpen() {
        return open;
    }

    public void setOpen(String open) {
        this.open = open;
    }

    public String getClose() {
        return close;
    }

    public void setClose(String close) {
        this.close = close;
    }

    public String getRegularMarketVolume() {
        return regularMarketVolume;
    }

    public void setRegularMarketVolume(String regularMarketVolume) {
        this.regularMarketVolume = regularMarketVolume;
    }

    public String getFiftyTwoWeekHigh() {
        return fiftyTwoWeekHigh;
    }

    public void setFiftyTwoWeekHigh(String fiftyTwoWeekHigh) {
        this.fiftyTwoWeekHigh = fiftyTwoWeekHigh;
    }

    public String getFiftyTwoWeekLow() {
        return fiftyTwoWeekLow;
    }

    public void setFiftyTwoWeekLow(String fiftyTwoWeekLow) {
        this.fiftyTwoWeekLow = fiftyTwoWeekLow;
    }

    public int getChange_color() {
        return change_color;
    }

    public void setChange_color(int change_color) {
        this.change_color = change_color;
    }

    public boolean isChange_bg() {
        return change_bg;
    }
}
