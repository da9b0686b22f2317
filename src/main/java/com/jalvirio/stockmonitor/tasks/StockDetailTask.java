/*
 * Fetches quotes for several symbols in one HTTP GET on an AsyncTask. doInBackground runs off the
 * main thread and returns the body, or null on failure. onPostExecute runs on the main thread and
 * passes the outcome to the listener. StockMonitor.liveUpdates creates the task, and StockMonitor
 * receives the callback.
 */
package com.jalvirio.stockmonitor.tasks;

import android.os.AsyncTask;

import com.jalvirio.stockmonitor.util.ResponseListener;
import com.jalvirio.stockmonitor.util.StaticMethods;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the quote service for the details of comma-joined symbols, e.g. "AAA,BBB,". The body goes
 * to onSuccess, the error text to onFailed. The selected symbol names the quote page sent as
 * Referer.
 */
public class StockDetailTask extends AsyncTask<Void, Void, String> {
    private final ResponseListener listener;
    private final String symbols;
    private final String selected;
    /**
     * Set only when doInBackground fails. It is read in onPostExecute, which AsyncTask runs after
     * doInBackground has returned.
     */
    private String error;

    public StockDetailTask(ResponseListener listener, String symbols, String selected) {
        this.listener = listener;
        this.symbols = symbols;
        this.selected = selected;
    }

    @Override
    protected String doInBackground(Void... voids) {
        HttpURLConnection conn = null;
        try {
            // The host is read from StaticMethods.getQueryHost on every request. URLEncoder turns
            // the commas into %2C, so "AAA,BBB," is sent as "AAA%2CBBB%2C".
            URL url = new URL(StaticMethods.getQueryHost() + "/v7/finance/quote?symbols=" + URLEncoder.encode(symbols, "utf8"));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:67.0) Gecko/20100101 Firefox/67.0");
            conn.setRequestProperty("Referer", "https://finance.yahoo.com/quote/" + selected);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // getInputStream throws IOException for a status of 400 or above, as well as for
            // connection failures. Both cases reach the catch.
            try (InputStream in = conn.getInputStream()) {
                byte[] buff = new byte[4096];
                int read;
                while ((read = in.read(buff)) != -1) {
                    body.write(buff, 0, read);
                }
            }
            // The body is read in full in 4096-byte chunks, then decoded as UTF-8.
            return body.toString("UTF-8");
        } catch (Exception e) {
            // Holds the exception's toString, which names the exception class and its message.
            error = String.valueOf(e);
            return null;
        } finally {
            // Runs on success and on failure alike, so the connection is released either way.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String body) {
        if (body != null) {
            listener.onSuccess(body);
        } else {
            listener.onFailed(error);
        }
    }
}
