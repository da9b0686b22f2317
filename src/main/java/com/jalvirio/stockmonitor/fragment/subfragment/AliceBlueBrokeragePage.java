package com.jalvirio.stockmonitor.fragment.subfragment;

/**
 * Shows the broker's brokerage calculator page, as ZerodhaBrokeragePage does for its broker.
 */
public class AliceBlueBrokeragePage extends ZerodhaBrokeragePage {

    @Override
    protected String getPageUrl() {
        return "https://aliceblueonline.com/brokerage-calculator/";
    }
}
