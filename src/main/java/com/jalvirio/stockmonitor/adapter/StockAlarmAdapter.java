/*
 * Binds price-alarm entries (StockAlarmModel) to a list of row_stock cards showing the quote
 * fields, the target price and a Buy/Sell label. Unlike the monitor list, it writes nothing to
 * Realm while binding. The card is green when change_bg is set and dark otherwise. Deleting a row
 * removes it from Realm and from the shared list in one transaction, then calls
 * StockListener.deleteStock.
 */
package com.jalvirio.stockmonitor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.jalvirio.stockmonitor.R;
import com.jalvirio.stockmonitor.model.StockAlarmModel;
import com.jalvirio.stockmonitor.util.StockListener;

import io.realm.Realm;

import java.util.List;

public class StockAlarmAdapter extends BaseAdapter {

    Context context;
    /**
     * Held by reference, so the removal on delete also changes the caller's list.
     */
    List<StockAlarmModel> DataList;
    LayoutInflater inflater;
    StockListener stockListener;

    public StockAlarmAdapter(Context context, List<StockAlarmModel> DataList, StockListener stockListener) {
        this.DataList = DataList;
        this.stockListener = stockListener;
        this.inflater = LayoutInflater.from(context);
        this.context = context;


    }

    @Override
    public int getCount() {
        return DataList.size();
    }

    @Override
    public StockAlarmModel getItem(int location) {
        return DataList.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, so it moves to the next stock once an earlier row is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View view;


        // Child views are cached as tags keyed by their own ids, so a recycled convertView needs
        // no fresh lookups.
        if (convertView == null) {
            view = inflater.inflate(R.layout.row_stock, null);
            view.setTag(R.id.symbol, view.findViewById(R.id.symbol));
            view.setTag(R.id.price_value, view.findViewById(R.id.price_value));
            view.setTag(R.id.percent, view.findViewById(R.id.percent));
            view.setTag(R.id.change_value, view.findViewById(R.id.change_value));
            view.setTag(R.id.indicator, view.findViewById(R.id.indicator));
            view.setTag(R.id.target, view.findViewById(R.id.target));
            view.setTag(R.id.buy_text, view.findViewById(R.id.buy_text));
            view.setTag(R.id.delete_stock, view.findViewById(R.id.delete_stock));
            view.setTag(R.id.card, view.findViewById(R.id.card));
            view.setTag(R.id.high, view.findViewById(R.id.high));
            view.setTag(R.id.low, view.findViewById(R.id.low));
            view.setTag(R.id.open, view.findViewById(R.id.open));
            view.setTag(R.id.close, view.findViewById(R.id.close));
        } else {
            view = convertView;
        }

        final StockAlarmModel equityModel = DataList.get(position);
        TextView target = (TextView) view.getTag(R.id.target);
        TextView symbol = (TextView) view.getTag(R.id.symbol);
        CardView card = (CardView) view.getTag(R.id.card);
        TextView price = (TextView) view.getTag(R.id.price_value);
        TextView percent = (TextView) view.getTag(R.id.percent);
        TextView change = (TextView) view.getTag(R.id.change_value);
        ImageView indicator = (ImageView) view.getTag(R.id.indicator);
        ImageView delete = (ImageView) view.getTag(R.id.delete_stock);
        TextView buy_text = (TextView) view.getTag(R.id.buy_text);
        TextView high = (TextView) view.getTag(R.id.high);
        TextView low = (TextView) view.getTag(R.id.low);
        TextView open = (TextView) view.getTag(R.id.open);
        TextView close = (TextView) view.getTag(R.id.close);

        // Only a label equal to "Sell", ignoring case, gets the red background; any other text,
        // including "Buy", gets green.
        if (DataList.get(position).getBuy_text().equalsIgnoreCase("Sell"))
            buy_text.setBackgroundColor(Color.parseColor("#F44336"));
        else buy_text.setBackgroundColor(Color.parseColor("#4CAF50"));

        buy_text.setText(DataList.get(position).getBuy_text());
        // Deletes the Realm object before removing the list entry, since the remove shifts later
        // rows into this index. The commit comes before the refresh and the listener call. On any
        // exception the listener is not called.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    DataList.get(position).deleteFromRealm();
                    DataList.remove(position);

                    realm.commitTransaction();
                    notifyDataSetChanged();
                    stockListener.deleteStock(equityModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        symbol.setText("" + equityModel.getSymbol());
        price.setText("" + equityModel.getPrice());
        // The stored value is shown after "% " without stripping, unlike the monitor list.
        percent.setText("% " + equityModel.getPercentage());
        change.setText("" + equityModel.getChange());
        // The target is shown as stored; nothing in this adapter compares it with the price.
        target.setText("" + equityModel.getTarget());

        high.setText("" + equityModel.getHigh());
        low.setText("" + equityModel.getLow());
        open.setText("" + equityModel.getOpen());
        close.setText("" + equityModel.getClose());
        // Both branches set a colour, so a recycled view never keeps the previous row's card
        // colour.
        if (equityModel.isChange_bg())
            card.setCardBackgroundColor(Color.GREEN);
        else card.setCardBackgroundColor(Color.parseColor("#37474f"));
        // A value without a minus sign, including "0.00", gets the up arrow and green.
        if (equityModel.getPercentage() != null) {
            if (!equityModel.getPercentage().contains("-")) {
                indicator.setImageResource(R.drawable.ic_arrow_drop_up_black_24dp);
                percent.setTextColor(Color.parseColor("#4caf50"));
            } else {
                indicator.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp);
                percent.setTextColor(Color.parseColor("#d50000"));
            }
        }


        return view;
    }


    /**
     * Returns the live list this adapter edits, not a copy.
     */
    public List<StockAlarmModel> getDataList() {
        return DataList;
    }
}
