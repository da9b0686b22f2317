package com.jalvirio.stockmonitor.model;

/**
 * One match of the symbol search. The list rows show the symbol and the name.
 */
public class SearchModel {
    private String symbol;
    private String name;

    public SearchModel(String symbol, String name, String exchange, String type, String exchangeDisp, String typeDisp) {
        this.symbol = symbol;
        this.name = name;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getName() {
        return name;
    }
}
