/*
 * Binds monitored stocks (MonitorModel) to a list of monitor_row cards. getView fills the text
 * fields, then compares the current price with the stored day and 52-week lows and highs. It
 * writes a change_color code into Realm and, after 4000 ms, stores the price as the new bound. The
 * card colour comes from that code; when change_bg is off, a row with a new highlight is swapped
 * to index 0. The list stays shared with the caller through getDataList. A delete removes the row
 * from both Realm and the list before StockListenerMonitor.deleteStock is called.
 */
package com.jalvirio.stockmonitor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.jalvirio.stockmonitor.R;
import com.jalvirio.stockmonitor.model.MonitorModel;
import com.jalvirio.stockmonitor.util.StaticMethods;
import com.jalvirio.stockmonitor.util.StockListenerMonitor;

import io.realm.Realm;

import java.util.Collections;
import java.util.List;

public class MonitorAdapter extends BaseAdapter {

    Context context;
    /**
     * Held by reference, not copied, so the removes and swaps done here change the caller's list
     * too.
     */
    List<MonitorModel> DataList;
    LayoutInflater inflater;
    /**
     * Called only after a delete has been committed and the list refreshed.
     */
    StockListenerMonitor stockListener;

    public MonitorAdapter(Context context, List<MonitorModel> DataList, StockListenerMonitor stockListener) {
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
    public MonitorModel getItem(int location) {
        return DataList.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, so a given id points at a different stock after moveRowToTop
        // swaps rows or a row is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View view;


        // Each child is looked up once and cached on the row as a tag keyed by its own id, so a
        // recycled convertView skips findViewById.
        if (convertView == null) {
            view = inflater.inflate(R.layout.monitor_row, null);
            view.setTag(R.id.symbol, view.findViewById(R.id.symbol));
            view.setTag(R.id.price_value, view.findViewById(R.id.price_value));
            view.setTag(R.id.percent, view.findViewById(R.id.percent));
            view.setTag(R.id.change_value, view.findViewById(R.id.change_value));
            view.setTag(R.id.indicator, view.findViewById(R.id.indicator));
            view.setTag(R.id.target, view.findViewById(R.id.target));
            view.setTag(R.id.delete_stock, view.findViewById(R.id.delete_stock));
            view.setTag(R.id.card, view.findViewById(R.id.card));
            view.setTag(R.id.high, view.findViewById(R.id.high));
            view.setTag(R.id.low, view.findViewById(R.id.low));
            view.setTag(R.id.volume, view.findViewById(R.id.volume));
            view.setTag(R.id.open, view.findViewById(R.id.open));
            view.setTag(R.id.close, view.findViewById(R.id.close));
        } else {
            view = convertView;
        }

        final MonitorModel equityModel = DataList.get(position);


        TextView symbol = (TextView) view.getTag(R.id.symbol);
        final CardView card = (CardView) view.getTag(R.id.card);
        TextView price = (TextView) view.getTag(R.id.price_value);
        TextView percent = (TextView) view.getTag(R.id.percent);
        TextView change = (TextView) view.getTag(R.id.change_value);
        ImageView indicator = (ImageView) view.getTag(R.id.indicator);
        ImageView delete = (ImageView) view.getTag(R.id.delete_stock);

        TextView high = (TextView) view.getTag(R.id.high);
        TextView low = (TextView) view.getTag(R.id.low);
        TextView open = (TextView) view.getTag(R.id.open);
        TextView close = (TextView) view.getTag(R.id.close);
        TextView volume = (TextView) view.getTag(R.id.volume);

        // Volume is parsed as a whole number for StaticMethods.withSuffix. A value that is not a
        // plain long, such as "1,234" or "12.5", lands in the catch and is shown as stored.
        if (equityModel.getRegularMarketVolume() != null) {
            try {
                long vol = Long.parseLong(equityModel.getRegularMarketVolume());
                volume.setText("Vol : " + StaticMethods.withSuffix(vol));
            } catch (Exception e) {
                e.printStackTrace();
                volume.setText("Vol : " + equityModel.getRegularMarketVolume());
            }
        } else volume.setText("Vol : -");



        // Runs the Realm delete before removing the list entry, because after the remove,
        // get(position) would return the next stock. The index is the one captured when this row
        // was last bound. Any exception is printed and the listener is not called.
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
        // String concatenation shows a null field as the text "null" instead of throwing.
        symbol.setText("" + equityModel.getSymbol());
        price.setText("" + equityModel.getPrice());
        // Strips any stored % so that "1.5%" and "1.5" both show as "% 1.5".
        percent.setText("% " + String.valueOf(equityModel.getPercentage()).replace("%", ""));
        change.setText("" + equityModel.getChange());

        high.setText("" + equityModel.getHigh());
        low.setText("" + equityModel.getLow());
        open.setText("" + equityModel.getOpen());
        close.setText("" + equityModel.getClose());

        // Any value without a minus sign, including "0.00", counts as a rise and gets the up arrow
        // and green.
        if (equityModel.getPercentage() != null) {
            if (!equityModel.getPercentage().contains("-")) {
                indicator.setImageResource(R.drawable.ic_arrow_drop_up_black_24dp);
                percent.setTextColor(Color.parseColor("#4caf50"));
            } else {
                indicator.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp);
                percent.setTextColor(Color.parseColor("#d50000"));
            }
        }


        // change_color: 1 below day low, 2 above day high, 3 below 52-week low, 4 above 52-week high
        // The colour before this bind: moveRowToTop moves a row only when its colour changes.
        final int lastColor = equityModel.getChange_color();
        // A price of "-" means there is no quote. Nothing is compared or written, and change_color
        // keeps its stored code.
        if (!equityModel.getPrice().equalsIgnoreCase("-")) {
            try {
                // Commas are removed before parsing, so "1,250.50" compares as 1250.5. A null or
                // unparsable bound throws, and the catch skips all remaining checks. Only one day
                // code is written: price 98 with low 100 gives 1, price 105 with high 104 gives 2,
                // and anything from low to high resets to 0.
                if (Double.parseDouble(equityModel.getPrice().replace(",", "")) < Double.parseDouble(equityModel.getLow().replace(",", ""))) {
                    Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            equityModel.setChange_color(1);
                        }
                    });

                    // The price is captured now, so the delayed write stores the value that broke
                    // the range. Until that write runs, rebinds still find the price below the
                    // stored low and keep code 1. Afterwards the same price equals the low, and
                    // the day check resets to 0.
                    final String lowprice = equityModel.getPrice();
                    // Handler() posts to the looper of the thread calling getView, so the delayed
                    // transaction runs there.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    // A row deleted meanwhile is no longer valid to write.
                                    if (equityModel.isValid()) equityModel.setLow(lowprice);
                                }
                            });
                        }
                    }, 4000);
                } else if (Double.parseDouble(equityModel.getPrice().replace(",", "")) > Double.parseDouble(equityModel.getHigh().replace(",", ""))) {
                    Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            equityModel.setChange_color(2);
                        }
                    });
                    // Same delayed update as for the day low. Price 105 stays coded 2 until the
                    // stored high becomes 105, then drops to 0.
                    final String highprice = equityModel.getPrice();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    if (equityModel.isValid()) equityModel.setHigh(highprice);
                                }
                            });
                        }
                    }, 4000);
                } else {
                    Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            equityModel.setChange_color(0);
                        }
                    });
                }

                // The 52-week checks run after the day checks and overwrite their code, but they
                // never reset it to 0. Price 210 against a day high of 205 and a 52-week high of
                // 200 is written as 2, then ends as 4.
                if (Double.parseDouble(equityModel.getPrice().replace(",", "")) < Double.parseDouble(equityModel.getFiftyTwoWeekLow().replace(",", ""))) {
                    Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            equityModel.setChange_color(3);
                        }
                    });
                    // Captured for the same reason as the day low: the stored 52-week low moves to
                    // this price only after 4000 ms.
                    final String lowprice52 = equityModel.getPrice();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    if (equityModel.isValid()) equityModel.setFiftyTwoWeekLow(lowprice52);
                                }
                            });
                        }
                    }, 4000);
                }
                if (Double.parseDouble(equityModel.getPrice().replace(",", "")) > Double.parseDouble(equityModel.getFiftyTwoWeekHigh().replace(",", ""))) {
                    Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            equityModel.setChange_color(4);
                        }
                    });
                    // After this delayed write the 52-week check stops matching, and the next bind
                    // leaves the day code in place.
                    final String high52 = equityModel.getPrice();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    if (equityModel.isValid()) equityModel.setFiftyTwoWeekHigh(high52);
                                }
                            });
                        }
                    }, 4000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // With change_bg set, the highlight is shown without reordering. Without it, a row whose
        // highlight is new is also moved to the top, once.
        if (equityModel.isChange_bg()) {
            if (equityModel.getChange_color() == 1) {
                card.setCardBackgroundColor(Color.parseColor("#d32f2f"));
            } else if (equityModel.getChange_color() == 2) {
                card.setCardBackgroundColor(Color.parseColor("#2e7d32"));
            } else if (equityModel.getChange_color() == 3) {
                card.setCardBackgroundColor(Color.parseColor("#d50000"));
            } else if (equityModel.getChange_color() == 4) {
                card.setCardBackgroundColor(Color.parseColor("#1b5e20"));
            } else {
                // Code 0 restores the base colour only after 4000 ms, so the last highlight stays
                // on the card briefly after the price is back inside the range.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        card.setCardBackgroundColor(Color.parseColor("#283593"));
                    }
                }, 4000);
            }
        } else {
            if (equityModel.getChange_color() == 1) {
                card.setCardBackgroundColor(Color.parseColor("#d32f2f"));
                // Each highlight code also asks to move the row up. moveRowToTop skips the swap
                // when the code equals lastColor, so only a newly set code reorders the list.
                moveRowToTop(position, lastColor);
            } else if (equityModel.getChange_color() == 2) {
                card.setCardBackgroundColor(Color.parseColor("#2e7d32"));
                moveRowToTop(position, lastColor);
            } else if (equityModel.getChange_color() == 3) {
                card.setCardBackgroundColor(Color.parseColor("#d50000"));
                moveRowToTop(position, lastColor);
            } else if (equityModel.getChange_color() == 4) {
                card.setCardBackgroundColor(Color.parseColor("#1b5e20"));
                moveRowToTop(position, lastColor);
            } else {
                // Same delayed reset as above, but to the darker base colour used when change_bg
                // is off.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        card.setCardBackgroundColor(Color.parseColor("#181B1C"));
                    }
                }, 4000);
            }
        }


        return view;
    }

    /**
     * This is a swap, not an insert. The row at index 0 takes the old slot, so [A, B, C] with
     * position 2 becomes [C, B, A]. A row whose colour is still lastColor has been moved already.
     */
    private void moveRowToTop(int position, int lastColor) {
        if (DataList.get(position).getChange_color() == lastColor) return;
        // notifyDataSetChanged rebinds both swapped rows. On that bind lastColor is read after the
        // code was already stored, so it matches and no second swap happens.
        Collections.swap(DataList, 0, position);
        notifyDataSetChanged();
    }


    /**
     * Returns the same list this adapter edits, not a copy.
     */
    public List<MonitorModel> getDataList() {
        return DataList;
    }
}
