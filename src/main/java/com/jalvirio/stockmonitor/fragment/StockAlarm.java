/*
 * Shows the saved price alarms, keeps their prices live and sounds an alarm when a target is
 * reached. onViewCreated opens Realm and copies the stored StockAlarmModel rows into
 * stockModelList, which the list adapter shows. It also loads a local page in a WebView and, for a
 * non-empty list, opens a WebSocket subscribed to the symbols. Each socket text message is escaped
 * and handed to the page's printdata function; the page calls back alertJson through the "Android"
 * bridge with JSON keyed by symbol, which checks targets in playAlarm and stores prices inside
 * Realm transactions. liveUpdates also requests details for all symbols through StockDetailTask,
 * whose result arrives in onSuccess.
 */
package com.jalvirio.stockmonitor.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.jalvirio.stockmonitor.MainActivity;
import com.jalvirio.stockmonitor.R;
import com.jalvirio.stockmonitor.adapter.StockAlarmAdapter;
import com.jalvirio.stockmonitor.model.StockAlarmModel;
import com.jalvirio.stockmonitor.model.StockDetailResponse;
import com.jalvirio.stockmonitor.tasks.StockDetailTask;
import com.jalvirio.stockmonitor.util.LocationAdapter;
import com.jalvirio.stockmonitor.util.MediaSetting;
import com.jalvirio.stockmonitor.util.ResponseListener;
import com.jalvirio.stockmonitor.util.StaticMethods;
import com.jalvirio.stockmonitor.util.StockListener;

import io.realm.Realm;
import io.realm.RealmResults;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import tech.gusavila92.websocketclient.WebSocketClient;

/**
 * Acts as the StockListener given to the list adapter and as the ResponseListener of
 * StockDetailTask.
 */
public class StockAlarm extends Fragment implements StockListener, ResponseListener {
    private StockAlarmAdapter stockAdapter;
    /**
     * Plain list whose positions match the adapter rows; alertJson and playAlarm index into it.
     * Its entries are the Realm-managed objects, so their setters run inside transactions.
     */
    private List<StockAlarmModel> stockModelList = new ArrayList<StockAlarmModel>();
    private Realm realm;
    private WebView webview;
    /**
     * Stays null until onViewCreated finds at least one saved alarm, and onDestroyView sets it
     * back to null.
     */
    private WebSocketClient webSocketClient;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_main, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Realm must be open here, before getStockAlarms and before any transaction in this class.
        realm = Realm.getDefaultInstance();

        Button add = view.findViewById(R.id.add_stock);
        final ListView stockList = view.findViewById(R.id.stock_list);
        webview = view.findViewById(R.id.webview);
        webview.loadUrl("file:///android_asset/data.html");
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The page can be inspected from a debugger only in a debuggable build.
        WebView.setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // Exposes this fragment's @JavascriptInterface methods, here alertJson, to the page as the
        // global object Android.
        webview.addJavascriptInterface(this, "Android");

        RealmResults<StockAlarmModel> realmStocks = getStockAlarms();

        // The managed results are copied into a plain list. The indices used in alertJson and
        // playAlarm refer to positions in this list. A view created again starts it afresh.
        stockModelList.clear();
        for(StockAlarmModel stocks : realmStocks){
            stockModelList.add(stocks);
        }

        // The adapter gets this fragment as its StockListener so that rows can call deleteStock.
        stockAdapter = new StockAlarmAdapter(getContext(), stockModelList, this);

        stockList.setAdapter(stockAdapter);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAddstockDialog();
            }
        });

        // No socket is opened for an empty list, so nothing is subscribed when there are no
        // alarms.
        if(stockModelList.size() > 0){
            // Builds a JSON array of the symbols, for example ["INFY","TCS"], which onOpen wraps
            // as {"subscribe":["INFY","TCS"]}.
            JSONArray jsonArray = new JSONArray();
            for(int z = 0; z < stockModelList.size(); z++){
                if(stockModelList.get(z) != null && stockModelList.get(z) instanceof StockAlarmModel) {
                    jsonArray.put(stockModelList.get(z).getSymbol());
                }
            }
            createWebSocketClient(jsonArray.toString());
        }

        Button stop =  view.findViewById(R.id.stop_alarm);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the sound started by MediaSetting.PlayMedia in playAlarm.
                MediaSetting.StopMedia();
            }
        });

        liveUpdates();
    }

    /**
     * Shows a message with a single Ok button that only dismisses it. Any exception from building
     * or showing the dialog is printed and swallowed.
     */
    public void ShowDialog(String message){
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(message);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Refuses to open the form once the list holds 10 or more alarms, and shows a message instead.
     * Otherwise the dialog collects the symbol (with suggestions from LocationAdapter), the target
     * and the Buy/Sell choice, and it stays open until both text fields are non-empty.
     */
    private void ShowAddstockDialog() {
        if(stockModelList.size() >= 10){
            ShowDialog("Buy Premium Plan to Add More Than 5 Stocks in List Check About Page for Buy Plan");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View v = getLayoutInflater().inflate(R.layout.add_stock_dialog, null);
        final AutoCompleteTextView stock = v.findViewById(R.id.stock_name);
        stock.setAdapter(new LocationAdapter(getContext(), R.layout.searchrow));
        Button addStock = v.findViewById(R.id.add_stock);
        final EditText target = v.findViewById(R.id.target);
        final Spinner buy_sell_spin = v.findViewById(R.id.buy_sell);

        builder.setView(v);

        final AlertDialog alertDialog = builder.show();

        addStock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String symbol = stock.getText().toString();
                String targetText = target.getText().toString();
                // The spinner text is stored as it is; playAlarm treats "Buy" in any letter case
                // as a buy alarm and any other text as a sell alarm.
                String buy_txt  = buy_sell_spin.getSelectedItem().toString();

                if(symbol.isEmpty()){
                    stock.setError("Add Stock");
                    stock.requestFocus();
                }else if(targetText.isEmpty()){
                    target.setError("Set Target");
                    target.requestFocus();
                }else {
                    // The target is not checked as a number here. A non-numeric target makes the
                    // parse in playAlarm throw, which is caught, so that alarm never sounds.
                    addStock(symbol, targetText, buy_txt);
                    alertDialog.dismiss();
                }
            }
        });
    }

    /**
     * Saves a new unmanaged model through copyToRealm, with the current time in milliseconds as
     * its id, then starts MainActivity with the extra pos set to "1". This fragment's list and
     * socket only pick up the new symbol when onViewCreated reads Realm again.
     */
    private void addStock(String symbol, String targetText, String buy_txt) {
        StockAlarmModel stockAlarmModel = new StockAlarmModel();
        stockAlarmModel.setId(System.currentTimeMillis());
        stockAlarmModel.setTarget(targetText);
        stockAlarmModel.setSymbol(symbol);
        stockAlarmModel.setBuy_text(buy_txt);

        realm.beginTransaction();
        realm.copyToRealm(stockAlarmModel);
        realm.commitTransaction();

        startActivity(new Intent(getContext(), MainActivity.class).putExtra("pos", "1"));
    }

    /**
     * Returns every stored alarm as live Realm results; realm must already be open.
     */
    public RealmResults<StockAlarmModel> getStockAlarms() {
        return realm.where(StockAlarmModel.class).findAll();
    }

    private void createWebSocketClient(String topic) {
        URI uri;
        try {
            // A host that does not form a valid URI is printed and no client is made, which leaves
            // webSocketClient null.
            uri = new URI(StaticMethods.getStreamerHost() + "/");
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return;
        }

        webSocketClient = new WebSocketClient(uri) {
            @Override
            public void onOpen() {
                // topic is already a JSON array text, so it is inserted without quotes.
                String data = "{\"subscribe\":"+topic+"}";
                Log.i("WebSocket", "Session is starting");
                Log.d("Data: ",data);
                webSocketClient.send(data);
            }

            @Override
            public void onTextReceived(String s) {
                Log.i("WebSocket", "Message received"+s);
                // Null or empty frames are dropped; the rest go to the page unchanged.
                if(s != null && !s.isEmpty()){
                    convertBas64toString(s);
                }
            }

            @Override
            public void onBinaryReceived(byte[] data) {

            }

            @Override
            public void onPingReceived(byte[] data) {

            }

            @Override
            public void onPongReceived(byte[] data) {

            }

            @Override
            public void onException(Exception e) {
                System.out.println(e.getMessage());
            }

            @Override
            public void onCloseReceived() {
                Log.i("WebSocket", "Closed ");
                System.out.println("onCloseReceived");
            }
        };

        // Connecting gives up after 10 seconds, reads time out after 60 seconds, and a dropped
        // connection is retried every 5 seconds.
        webSocketClient.setConnectTimeout(10000);
        webSocketClient.setReadTimeout(60000);
        webSocketClient.enableAutomaticReconnection(5000);
        webSocketClient.connect();
    }

    /**
     * Passes the text through unchanged to passDatatoJs.
     */
    private void convertBas64toString(String data) {
        passDatatoJs(data);
    }

    private void passDatatoJs(final String data){
        // Escape the payload so it stays inside the single-quoted JS string literal
        final String escaped = data.replace("\\", "\\\\").replace("'", "\\'");
        // Socket callbacks arrive off the UI thread, so the call is posted to the WebView, whose
        // methods must run on the UI thread.
        webview.post(new Runnable() {
            @Override
            public void run() {
                // For example, the frame it's becomes printdata('it\'s'). Backslashes are doubled
                // first, so the backslashes added for quotes are not doubled again.
                webview.loadUrl("javascript:printdata('" + escaped + "')");
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The socket feeds this view's page; onViewCreated opens one for the next view.
        if(webSocketClient != null){
            webSocketClient.close();
            webSocketClient = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        super.onDestroy();
        // This stays null when the list was empty, because the socket is only created for a
        // non-empty list, and is null again once onDestroyView has closed it.
        if(webSocketClient != null){
            // Errors from closing are printed and ignored so that detaching still completes.
            try {
                webSocketClient.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void alertJson(final String myJSON){
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i("tag", "This'll run 300 milliseconds later");
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("Data : ", "" + myJSON);
                            try {
                                JSONObject object = new JSONObject(myJSON);

                                // Each model is matched by its symbol, and symbols absent from the
                                // object are left as they are. An entry missing "price" or one of
                                // the change fields throws, and the outer catch then ends the rest
                                // of the loop.
                                for (int i = 0; i < stockModelList.size(); i++) {
                                    if (stockModelList.get(i) instanceof StockAlarmModel) {
                                        if (object.has(stockModelList.get(i).getSymbol())) {
                                            Log.d("Updating", "Updating");
                                            JSONObject sym = object.getJSONObject(stockModelList.get(i).getSymbol());
                                            JSONObject price_obj = sym.getJSONObject("price");
                                            if (price_obj.has("regularMarketPrice")) {
                                                // getString also returns numbers as their text, so
                                                // numeric JSON values work here.
                                                final String regularMarketPrice = price_obj.getString("regularMarketPrice");
                                                final String change = price_obj.getString("regularMarketChange");
                                                final String percentage = price_obj.getString("regularMarketChangePercent");
                                                final int finalI = i;
                                                Log.d("Price", "" + regularMarketPrice);

                                                // The alarm is checked against the same price text
                                                // before that price is stored.
                                                playAlarm(regularMarketPrice, stockModelList.get(i).getTarget(), i, stockModelList.get(i).getBuy_text());

                                                try {
                                                    // Only store the price if it parses as a number
                                                    Double.parseDouble(regularMarketPrice);
                                                    // The models are Realm-managed, so their setters
                                                    // must run inside a transaction.
                                                    realm.executeTransaction(new Realm.Transaction() {
                                                        @Override
                                                        public void execute(@NonNull Realm realm) {
                                                            stockModelList.get(finalI).setPrice(regularMarketPrice);
                                                            stockModelList.get(finalI).setChange(change);
                                                            stockModelList.get(finalI).setPercentage(percentage);
                                                            stockAdapter.notifyDataSetChanged();
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }, 1000);
    }

    /**
     * Rounds the target and the price to two decimals with US formatting, so that the decimal
     * point is a dot. It then fires when price >= target for Buy, and when price <= target
     * otherwise. For example, a target of 100.004 and a price of 99.996 both become 100.0, so
     * either kind fires. On a hit, the row's change_bg flag is set and the sound starts. A parse
     * error, such as an empty or non-numeric price, is printed and nothing happens.
     */
    private void playAlarm(String regularMarketPrice, String targetTxt, final int pos, String buy_txt) {
        try {
            Double target = Double.parseDouble(targetTxt);
            Double t = Double.valueOf(String.format(Locale.US, "%.2f", target));
            Double p = Double.parseDouble(regularMarketPrice);
            p = Double.valueOf(String.format(Locale.US, "%.2f", p));

            Log.d("Alarm Target :", "" + t);
            Log.d("Alarm Price  :", "" + p);
            Log.d("Differ : ", "" + (p - target));
            if (buy_txt.equalsIgnoreCase("Buy")) {
                if (p >= t) {
                    Log.d("Play", "Play");
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(@NonNull Realm realm) {
                            stockModelList.get(pos).setChange_bg(true);
                            stockAdapter.notifyDataSetChanged();
                        }
                    });

                    MediaSetting.PlayMedia(getContext());
                } else {
                    Log.d("Play", "Not Play");
                }
            } else {
                if (p <= t) {
                    Log.d("Play", "Play");
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(@NonNull Realm realm) {
                            stockModelList.get(pos).setChange_bg(true);
                            stockAdapter.notifyDataSetChanged();
                        }
                    });

                    MediaSetting.PlayMedia(getContext());
                } else {
                    Log.d("Play", "Not Play");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteStock(final StockAlarmModel stockAlarmModel) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                startActivity(new Intent(getContext(), MainActivity.class).putExtra("pos", "1"));
            }
        });
    }

    /**
     * Requests details for all symbols at once. The symbols are joined with a trailing comma, e.g.
     * INFY,TCS, and one of them, chosen at random, is passed as the second argument. The result
     * comes back through onSuccess or onFailed. Nothing is requested for an empty list, where
     * nextInt would throw on a bound of 0.
     */
    public void liveUpdates() {
        new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
            }
        }.obtainMessage(0, null).sendToTarget();

        if(stockModelList.size() > 0) {
            StringBuilder symbols = new StringBuilder();
            int z = new Random().nextInt(stockModelList.size());
            String select_safe = stockModelList.get(z).getSymbol();
            for (final StockAlarmModel random_data : stockModelList) {
                symbols.append(random_data.getSymbol());
                symbols.append(",");
            }
            new StockDetailTask(StockAlarm.this, symbols.toString(), select_safe).execute();
        }
    }

    @Override
    public void onSuccess(final String data) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                List<StockDetailResponse> list = StaticMethods.getParseStockListData(data);
                if (list != null) {
                    StaticMethods.mergeStockDetails(list, stockModelList);
                    stockAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onFailed(String msg) {
    }
}
