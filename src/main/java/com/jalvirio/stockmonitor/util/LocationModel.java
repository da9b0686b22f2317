/*
 * Looks up ticker symbols that match typed text by querying the search endpoint on
 * StaticMethods.getQueryHost(), then maps each entry of the response's quotes array to a
 * SearchModel. autocomplete does blocking HTTP I/O, so callers must run it off the Android main
 * thread. Network and JSON errors are logged rather than thrown, so these failures reach the
 * caller only as an empty or shorter list.
 */
package com.jalvirio.stockmonitor.util;

import android.util.Log;

import com.jalvirio.stockmonitor.model.SearchModel;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationModel {

    private static final String TAG = "LocationModel";
    public static ArrayList<String> arrayList;
    private JSONObject searchResponse = new JSONObject();
    public LocationModel() {
    }

    public List<SearchModel> autocomplete(String input) {
        String YAHOO_SEARCH_PATH = StaticMethods.getQueryHost() + "/v1/finance/search?q=";
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            // URL-encodes the query so spaces and symbols survive, e.g. "bank of" becomes
            // "bank+of".
            URL url = new URL(YAHOO_SEARCH_PATH + URLEncoder.encode(input, "utf8"));

            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:67.0) Gecko/20100101 Firefox/67.0");


            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            // Copies up to 1024 chars per read until read returns -1 at end of stream.
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Log.e(TAG, "Api Error", e);

        } catch (IOException e) {
            Log.e(TAG, "Connection Error", e);
        } finally {
            // Runs on success and failure alike, releasing the connection once the body has been
            // read.
            if (conn != null) {
                conn.disconnect();
            }

        }

        ArrayList<SearchModel> results = new ArrayList<>();

        // If the request failed, jsonResults is empty, the JSONObject constructor throws, and the
        // empty list is returned.
        try {
            // Create a JSON object hierarchy from the results
            searchResponse = new JSONObject(jsonResults.toString());
            // Extract the quotes from the results

            JSONArray quotes = searchResponse.getJSONArray("quotes");


            for (int i = 0; i < quotes.length(); i++) {
                // Per-quote catch: an entry missing a field such as longname is skipped while the
                // other entries are kept.
                try {
                    results.add(

                            new SearchModel(
                                    quotes.getJSONObject(i).getString("symbol"),
                                    quotes.getJSONObject(i).getString("longname"),
                                    quotes.getJSONObject(i).getString("exchange"),
                                    quotes.getJSONObject(i).getString("typeDisp"),
                                    quotes.getJSONObject(i).getString("exchange"),
                                    quotes.getJSONObject(i).getString("typeDisp")

                            )
                    );

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Cannot Parse Json", e);

        }
        return results;
    }
}
