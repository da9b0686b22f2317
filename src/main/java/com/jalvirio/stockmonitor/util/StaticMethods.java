package com.jalvirio.stockmonitor.util;

import com.jalvirio.stockmonitor.model.StockAlarmModel;
import com.jalvirio.stockmonitor.model.StockDetailResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaticMethods {

    /**
     * Base address of the search and quote services. The system property stockmonitor.query
     * points the app at another host, e.g. http://localhost:8080.
     */
    public static String getQueryHost() {
        return System.getProperty("stockmonitor.query", "https://query1.finance.yahoo.com");
    }

    /**
     * Base address of the quote stream; the system property stockmonitor.streamer overrides it.
     */
    public static String getStreamerHost() {
        return System.getProperty("stockmonitor.streamer", "wss://streamer.finance.yahoo.com");
    }

    /**
     * The items of quoteResponse.result, or null when the text is not such JSON.
     */
    public static List<StockDetailResponse> getParseStockListData(String data) {
        try {
            JSONArray result = new JSONObject(data).getJSONObject("quoteResponse").getJSONArray("result");
            List<StockDetailResponse> list = new ArrayList<>();
            for (int i = 0; i < result.length(); i++) {
                list.add(new StockDetailResponse(result.getJSONObject(i)));
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Copies each quote into the rows of the same symbol. Rows without a quote keep their values.
     */
    public static void mergeStockDetails(List<StockDetailResponse> details, List<StockAlarmModel> stocks) {
        for (StockDetailResponse detail : details) {
            for (StockAlarmModel stock : stocks) {
                if (detail.getSymbol().equals(stock.getSymbol())) {
                    stock.setPrice(detail.getRegularMarketPrice());
                    stock.setChange(detail.getRegularMarketChange());
                    stock.setPercentage(detail.getRegularMarketChangePercent());
                    stock.setHigh(detail.getRegularMarketDayHigh());
                    stock.setLow(detail.getRegularMarketDayLow());
                    stock.setOpen(detail.getRegularMarketOpen());
                    stock.setClose(detail.getRegularMarketPreviousClose());
                }
            }
        }
    }

    /**
     * Shortens a count with k, M, G, ... e.g. 1500 gives "1.5k" and 2300000 "2.3M". Counts below
     * 1000 are shown as they are.
     */
    public static String withSuffix(long count) {
        if (count < 1000) {
            return "" + count;
        }
        int exp = (int) (Math.log(count) / Math.log(1000));
        return String.format(Locale.US, "%.1f%c", count / Math.pow(1000, exp), "kMGTPE".charAt(exp - 1));
    }
}
