/*
 * Shows the Monitor tab. Each time the view is created, it reads every MonitorModel from the
 * default Realm into monitorList, gives that list to MonitorAdapter and asks StockDetailTask for
 * one batch of quotes. The reply comes back in onSuccess, which writes the quote values into those
 * same managed objects inside a Realm transaction and refreshes the adapter. Adding a symbol
 * stores a new row and restarts MainActivity on tab 0, so the list is read again from Realm rather
 * than edited in place.
 */
package com.jalvirio.stockmonitor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.jalvirio.stockmonitor.MainActivity;
import com.jalvirio.stockmonitor.R;
import com.jalvirio.stockmonitor.adapter.MonitorAdapter;
import com.jalvirio.stockmonitor.model.MonitorModel;
import com.jalvirio.stockmonitor.model.StockDetailResponse;
import com.jalvirio.stockmonitor.tasks.StockDetailTask;
import com.jalvirio.stockmonitor.util.LocationAdapter;
import com.jalvirio.stockmonitor.util.ResponseListener;
import com.jalvirio.stockmonitor.util.StaticMethods;
import com.jalvirio.stockmonitor.util.StockListenerMonitor;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Lists the monitored symbols stored in Realm with their quote details. MonitorAdapter colours a
 * row whose price breaks its day or 52-week range and moves it to the top.
 */
public class StockMonitor extends Fragment implements StockListenerMonitor, ResponseListener {
    private MonitorAdapter monitorAdapter;
    /**
     * MonitorAdapter holds this same list instance, so edits to its objects appear after
     * notifyDataSetChanged. The elements are the managed objects of the query, so any write to
     * them must happen inside a transaction.
     */
    private List<MonitorModel> monitorList = new ArrayList<MonitorModel>();
    private Realm realm;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_monitor, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This instance is opened on the main thread. onSuccess uses it later on that same thread,
        // because AsyncTask delivers results there.
        realm = Realm.getDefaultInstance();

        // A view created again, after the tab was left, lists the rows afresh.
        monitorList.clear();
        monitorList.addAll(realm.where(MonitorModel.class).findAll());
        monitorAdapter = new MonitorAdapter(getContext(), monitorList, this);
        ListView list = view.findViewById(R.id.monitor_list);
        list.setAdapter(monitorAdapter);

        Button add = view.findViewById(R.id.add_stock);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAddstockDialog();
            }
        });

        // Called after monitorList is filled, because liveUpdates builds its request from that
        // list. On an empty list it sends nothing.
        liveUpdates();
    }

    private void ShowAddstockDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View v = getLayoutInflater().inflate(R.layout.add_stock_dialog, null);
        final AutoCompleteTextView stock = v.findViewById(R.id.stock_name);
        stock.setAdapter(new LocationAdapter(getContext(), R.layout.searchrow));
        // A monitored symbol has no target and no side.
        v.findViewById(R.id.target).setVisibility(View.GONE);
        v.findViewById(R.id.buy_sell).setVisibility(View.GONE);
        Button addStock = v.findViewById(R.id.add_stock);

        builder.setView(v);
        // show returns the dialog, which is kept so the click handler can dismiss it. The button
        // sits in the custom view rather than among the dialog's own buttons, so the dialog stays
        // open on an empty field and the error can be seen.
        final AlertDialog alertDialog = builder.show();

        addStock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String symbol = stock.getText().toString();
                if (symbol.isEmpty()) {
                    stock.setError("Add Stock");
                    stock.requestFocus();
                } else {
                    addStock(symbol);
                    alertDialog.dismiss();
                }
            }
        });
    }

    /**
     * The new object carries MonitorModel's "-" defaults for every quote value. copyToRealm must
     * run between beginTransaction and commitTransaction. Entering the same symbol twice stores a
     * second row.
     */
    private void addStock(String symbol) {
        MonitorModel monitorModel = new MonitorModel();
        monitorModel.setSymbol(symbol);

        realm.beginTransaction();
        realm.copyToRealm(monitorModel);
        realm.commitTransaction();

        // Restarting MainActivity with "0" rebuilds the tabs, so the new row is read from Realm
        // and a quote request goes out for it.
        startActivity(new Intent(getContext(), MainActivity.class).putExtra("pos", "0"));
    }

    @Override
    public void deleteStock(MonitorModel model) {
        // Reopens MainActivity on the Monitor tab, which rebuilds the list from what Realm holds.
        startActivity(new Intent(getContext(), MainActivity.class).putExtra("pos", "0"));
    }

    public void liveUpdates() {
        if (monitorList.size() > 0) {
            StringBuilder symbols = new StringBuilder();
            // One symbol is picked at random from the list and passed as the task's selected
            // symbol. For example, with AAA and BBB in the list either one may be chosen.
            String select_safe = monitorList.get(new Random().nextInt(monitorList.size())).getSymbol();
            // A comma follows every symbol, trailing one included. AAA and BBB give "AAA,BBB,".
            for (MonitorModel model : monitorList) {
                symbols.append(model.getSymbol());
                symbols.append(",");
            }
            new StockDetailTask(StockMonitor.this, symbols.toString(), select_safe).execute();
        }
    }

    @Override
    public void onSuccess(final String data) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                // Parsing runs inside the transaction. getParseStockListData returns null for text
                // that is not quoteResponse JSON, and the early return then leaves every row
                // unchanged.
                List<StockDetailResponse> details = StaticMethods.getParseStockListData(data);
                if (details == null) {
                    return;
                }
                // Every quote is compared with every row by exact symbol. Two rows with the same
                // symbol both take the quote, and a quote whose symbol has no row is dropped.
                for (StockDetailResponse detail : details) {
                    for (MonitorModel model : monitorList) {
                        if (detail.getSymbol().equals(model.getSymbol())) {
                            model.setPrice(detail.getRegularMarketPrice());
                            model.setChange(detail.getRegularMarketChange());
                            model.setPercentage(detail.getRegularMarketChangePercent());
                            model.setOpen(detail.getRegularMarketOpen());
                            model.setClose(detail.getRegularMarketPreviousClose());
                            model.setRegularMarketVolume(detail.getRegularMarketVolume());
                            // MonitorAdapter keeps these levels itself once a price breaks them,
                            // so only a row that has none yet takes them from the service.
                            if (model.getHigh().equals("-")) {
                                model.setHigh(detail.getRegularMarketDayHigh());
                                model.setLow(detail.getRegularMarketDayLow());
                            }
                            // The 52-week pair follows the same rule. A new row with
                            // fiftyTwoWeekHigh "-" takes, for example, "150.0" from the first
                            // reply, and later replies leave the stored value alone.
                            if (model.getFiftyTwoWeekHigh().equals("-")) {
                                model.setFiftyTwoWeekHigh(detail.getFiftyTwoWeekHigh());
                                model.setFiftyTwoWeekLow(detail.getFiftyTwoWeekLow());
                            }
                        }
                    }
                }
                // Runs on the main thread inside the transaction, after all rows are updated, so
                // the list redraws once per reply.
                monitorAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onFailed(String msg) {
    }
}
