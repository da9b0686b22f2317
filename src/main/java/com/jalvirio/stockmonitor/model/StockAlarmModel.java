/*
 * Stores one price alarm in Realm. The user supplies symbol, target and buy_text, and
 * StaticMethods.mergeStockDetails fills price, change, percentage, high, low, open and close from
 * the quote with the same symbol.
 */
package com.jalvirio.stockmonitor.model;

import io.realm.RealmObject;

/**
 * A price alarm: the symbol, its target and Buy or Sell, with the last quote values shown in its row.
 */
public class StockAlarmModel extends RealmObject {
    /**
     * Written through setId; this class has no getter for it.
     */
    private long id;
    private String symbol;
    /**
     * Unlike MonitorModel, these fields have no initialisers. Each string stays null until it is
     * set, so a row no quote has matched yet holds null quote values.
     */
    private String target;
    private String buy_text;
    private String price;
    private String change;
    private String percentage;
    private String high;
    private String low;
    private String open;
    private String close;
    /**
     * False until setChange_bg is called.
     */
    private boolean change_bg;

    public void setId(long id) {
        this.id = id;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getBuy_text() {
        return buy_text;
    }

    public void setBuy_text(String buy_text) {
        this.buy_text = buy_text;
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

    public boolean isChange_bg() {
        return change_bg;
    }

    public void setChange_bg(boolean change_bg) {
        this.change_bg = change_bg;
    }
}
