/*
 * Drives the Monitor tab, pager position "0". Symbols are added through its Add dialog or written
 * straight into the default Realm, and the tests wait until quote details fill every stored row
 * before checking texts, arrow icons and card colours. Prices are moved through the inherited
 * finance field and MainActivity is started again to see their effect. Two tests check that
 * rebuilding the tab's view or deleting a row keeps the store and the list in step.
 */
package com.jalvirio.stockmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.jalvirio.stockmonitor.fragment.StockMonitor;
import com.jalvirio.stockmonitor.model.MonitorModel;

import io.realm.Realm;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StockMonitorTest extends AppTestBase {

    private static List<MonitorModel> saved() {
        return Realm.getDefaultInstance().where(MonitorModel.class).findAll();
    }

    /**
     * The returned object is the managed one, whose getters read the stored values as they change,
     * so a test can wait on it.
     */
    private static MonitorModel save(String symbol) {
        MonitorModel model = new MonitorModel();
        model.setSymbol(symbol);
        return Realm.getDefaultInstance().copyToRealm(model);
    }

    private static ListView list(MainActivity activity) {
        return fragment(activity, StockMonitor.class).getView().findViewById(R.id.monitor_list);
    }

    /**
     * Works the Monitor's Add dialog: the alarm-only fields target and buy_sell must be hidden, an
     * empty symbol gives the "Add Stock" error, and a filled one starts MainActivity again on tab
     * "0".
     */
    private static void add(MainActivity activity, String symbol) {
        fragment(activity, StockMonitor.class).getView().findViewById(R.id.add_stock).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.target).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.buy_sell).getVisibility());
        AutoCompleteTextView field = dialog.findViewById(R.id.stock_name);
        dialog.findViewById(R.id.add_stock).performClick();
        assertEquals("Add Stock", field.getError());
        field.setText(symbol);
        dialog.findViewById(R.id.add_stock).performClick();
        assertEquals("0", reopenedPos(activity));
    }

    /** Opens the Monitor tab and waits for the quote details of every row. */
    private MainActivity showDetails() throws Exception {
        MainActivity activity = start("0");
        // A price of "-" marks a row whose details have not come in yet; the wait ends once no
        // stored row has it.
        waitFor(() -> saved().stream().noneMatch(m -> m.getPrice().equals("-")));
        return activity;
    }

    @Test
    public void addedSymbolsShowTheirDetailsAndARowBelowItsDayLowMovesToTheTop() throws Exception {
        MainActivity first = start("0");
        add(first, "AAPL");
        add(first, "MSFT");
        // Starting again after both adds lists both symbols; once quoted, AAPL gets the up arrow
        // and MSFT the down arrow.
        ListView list = list(showDetails());
        View apple = row(list, 0);
        assertEquals("AAPL|192.3|% 1.21|2.3|191.2|190.0|193.5|189.8|Vol : 52.3M", String.join("|",
                text(apple, R.id.symbol), text(apple, R.id.price_value), text(apple, R.id.percent), text(apple, R.id.change_value),
                text(apple, R.id.open), text(apple, R.id.close), text(apple, R.id.high), text(apple, R.id.low), text(apple, R.id.volume)));
        assertEquals(R.drawable.ic_arrow_drop_up_black_24dp,
                shadowOf(((ImageView) apple.findViewById(R.id.indicator)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_arrow_drop_down_black_24dp,
                shadowOf(((ImageView) row(list, 1).findViewById(R.id.indicator)).getDrawable()).getCreatedFromResId());

        // 400 is under MSFT's stored day low of 404.1, so on the next start its row comes first,
        // still showing 404.1, on the #d32f2f card.
        finance.setPrice("MSFT", 400);
        list = list(showDetails());
        View microsoft = row(list, 0);
        assertEquals("MSFT 404.1", text(microsoft, R.id.symbol) + " " + text(microsoft, R.id.low));
        assertEquals(Color.parseColor("#d32f2f"), cardColor(microsoft));
        // moved once: binding it again at the top changes the list no more
        int[] changes = {0};
        // The one-element array is a counter the anonymous observer can change, since captured
        // locals must be effectively final.
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // Binding the top row again must not move it again, so no change notice may arrive.
        list.getAdapter().getView(0, null, list);
        assertEquals(0, changes[0]);
        // After four seconds of looper time the stored low of the second saved model, MSFT, has
        // become 400.0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("400.0", saved().get(1).getLow());
    }

    @Test
    public void aPriceAboveTheFiftyTwoWeekHighGetsColourFour() throws Exception {
        MonitorModel model = save("AAPL");
        showDetails();
        // The first showDetails stores AAPL's details; then 205 is set, the tab started again, and
        // the row's change_color must reach 4 with a #1b5e20 card.
        finance.setPrice("AAPL", 205);
        MainActivity activity = start("0");
        waitFor(() -> model.getChange_color() == 4);
        assertEquals(Color.parseColor("#1b5e20"), cardColor(row(list(activity), 0)));
    }

    @Test
    public void leavingTheTabAndComingBackListsEachSymbolOnce() {
        save("AAPL");
        MainActivity activity = start("0");
        ViewPager pager = activity.findViewById(R.id.pager);
        // Page 2 lies beyond ViewPager's default of one page kept on each side, so going back to 0
        // builds the Monitor view again; one row means the old rows were not kept as well.
        pager.setCurrentItem(2, false);
        idle();
        pager.setCurrentItem(0, false);
        idle();
        assertEquals(1, list(activity).getAdapter().getCount());
    }

    @Test
    public void deleteRemovesTheRowAndReopensTheMonitorTab() throws Exception {
        save("AAPL");
        save("MSFT");
        MainActivity activity = start("0");
        // Deleting row 1 leaves only AAPL, and the tab shown next is "0".
        row(list(activity), 1).findViewById(R.id.delete_stock).performClick();
        assertEquals(1, saved().size());
        assertEquals("AAPL", saved().get(0).getSymbol());
        assertEquals("0", reopenedPos(activity));
    }
}
