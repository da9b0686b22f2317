/*
 * Drives the Alarm tab, pager position "1", under Robolectric. Alarms are written straight into
 * the default Realm, MainActivity is started on that tab, and the tests work the list rows, the
 * Add dialog with its symbol search, the page that carries the quote stream, the alarm sound and
 * delete through the real views. Prices reach the screen either from the quote source behind the
 * inherited finance field or, in the sound test, by calling the fragment's alertJson with the JSON
 * the page would hand it. Add and delete end by starting MainActivity again, which the tests check
 * through reopenedPos.
 */
package com.jalvirio.stockmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;


import com.jalvirio.stockmonitor.fragment.StockAlarm;
import com.jalvirio.stockmonitor.model.StockAlarmModel;
import com.jalvirio.stockmonitor.util.MediaSetting;

import io.realm.Realm;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class StockAlarmTest extends AppTestBase {

    /**
     * Stores one alarm the way the Add dialog would, with side "Buy" or "Sell" as its buy_text;
     * tests call it before start so the tab has it to list.
     */
    private static void save(String symbol, String target, String side) {
        StockAlarmModel alarm = new StockAlarmModel();
        alarm.setSymbol(symbol);
        alarm.setTarget(target);
        alarm.setBuy_text(side);
        Realm.getDefaultInstance().copyToRealm(alarm);
    }

    /**
     * Reads back every alarm in the default Realm, to see what Add and delete actually wrote.
     */
    private static List<StockAlarmModel> saved() {
        return Realm.getDefaultInstance().where(StockAlarmModel.class).findAll();
    }

    private static View alarms(MainActivity activity) {
        return fragment(activity, StockAlarm.class).getView();
    }

    /**
     * Clicks the tab's Add button and returns the newest dialog; idling first lets any work the
     * click posted run, so this is the Add form or, at the limit, the refusal message.
     */
    private static Dialog openAddDialog(MainActivity activity) {
        alarms(activity).findViewById(R.id.add_stock).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void listShowsSavedAlarmsWithTheirQuoteDetails() throws Exception {
        save("AAPL", "200", "Buy");
        save("MSFT", "400", "Sell");
        MainActivity activity = start("1");
        ListView list = alarms(activity).findViewById(R.id.stock_list);
        // Waits on the last row, since quote details come in after the list is first drawn.
        waitFor(() -> text(row(list, 1), R.id.price_value).equals("405.2"));

        View apple = row(list, 0);
        // Expected row: symbol, target and side as saved, then price, change, percent, high, low,
        // open and close from the quote; a change of 2.3 on a close of 190.0 is 2.3 / 190.0 * 100
        // = 1.21 percent, shown with a "% " prefix.
        assertEquals("AAPL|200|Buy|192.3|2.3|% 1.21|193.5|189.8|191.2|190.0", String.join("|",
                text(apple, R.id.symbol), text(apple, R.id.target), text(apple, R.id.buy_text), text(apple, R.id.price_value),
                text(apple, R.id.change_value), text(apple, R.id.percent), text(apple, R.id.high), text(apple, R.id.low),
                text(apple, R.id.open), text(apple, R.id.close)));
        // The side label's background tells the sides apart: #4CAF50 for Buy here, #F44336 for
        // Sell below.
        assertEquals(Color.parseColor("#4CAF50"), ((ColorDrawable) apple.findViewById(R.id.buy_text).getBackground()).getColor());
        View microsoft = row(list, 1);
        assertEquals("Sell|-4.8|% -1.17", text(microsoft, R.id.buy_text) + "|" + text(microsoft, R.id.change_value) + "|" + text(microsoft, R.id.percent));
        assertEquals(Color.parseColor("#F44336"), ((ColorDrawable) microsoft.findViewById(R.id.buy_text).getBackground()).getColor());

        // a view created again lists each alarm once
        StockAlarm fragment = fragment(activity, StockAlarm.class);
        // commitNow runs each step at once, so the old view is gone and the new one exists before
        // the count is read; 2 rather than 4 shows rows are not added on top of the old ones.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertEquals(2, ((ListView) alarms(activity).findViewById(R.id.stock_list)).getAdapter().getCount());
    }

    @Test
    public void addChecksItsFieldsThenSavesAndReopensTheAlarmTab() {
        MainActivity activity = start("1");
        Dialog dialog = openAddDialog(activity);
        AutoCompleteTextView symbol = dialog.findViewById(R.id.stock_name);
        EditText target = dialog.findViewById(R.id.target);
        View add = dialog.findViewById(R.id.add_stock);

        // With both fields empty only the symbol error is expected, so the symbol is checked
        // before the target.
        add.performClick();
        assertEquals("Add Stock", symbol.getError());
        symbol.setText("MSFT");
        add.performClick();
        assertEquals("Set Target", target.getError());
        assertTrue(saved().isEmpty());

        // Spinner position 1 is Sell and 0 is Buy, as the saved buy_text below shows.
        target.setText("400.5");
        ((Spinner) dialog.findViewById(R.id.buy_sell)).setSelection(1);
        add.performClick();
        StockAlarmModel alarm = saved().get(0);
        assertEquals("MSFT 400.5 Sell", alarm.getSymbol() + " " + alarm.getTarget() + " " + alarm.getBuy_text());
        // A good Add closes the dialog and starts MainActivity again on tab "1".
        assertFalse(dialog.isShowing());
        assertEquals("1", reopenedPos(activity));
    }

    @Test
    public void addIsRefusedAtTenAlarms() {
        // Ten stored alarms make Add show a plain message dialog in place of the form, so its text
        // is read from android.R.id.message.
        for (int i = 0; i < 10; i++) {
            save("AAPL", "" + i, "Buy");
        }
        Dialog dialog = openAddDialog(start("1"));
        assertEquals("Buy Premium Plan to Add More Than 5 Stocks in List Check About Page for Buy Plan",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void symbolSearchListsMatchesAndPuttingOneInTheField() throws Exception {
        Dialog dialog = openAddDialog(start("1"));
        AutoCompleteTextView symbol = dialog.findViewById(R.id.stock_name);
        // The field is focused before typing, as a user's would be; waitFor allows for the search
        // reply, and the lower-case "limited" gives two matches.
        symbol.requestFocus();
        symbol.setText("limited");
        waitFor(() -> symbol.getAdapter().getCount() == 2);

        // Row 1 is built straight from the adapter to read its symbol and name texts.
        View match = symbol.getAdapter().getView(1, null, (ListView) null);
        assertEquals("TCS.NS Tata Consultancy Services Limited", text(match, R.id.symbol) + " " + text(match, R.id.name));
        // Picking row 1 from the shown drop-down and completing puts only the symbol into the
        // field, not the name.
        symbol.showDropDown();
        idle();
        symbol.setListSelection(1);
        idle();
        symbol.performCompletion();
        assertEquals("TCS.NS", symbol.getText().toString());
    }

    @Test
    public void quoteStreamFramesOfEverySavedSymbolReachThePage() throws Exception {
        save("AAPL", "200", "Buy");
        save("MSFT", "400", "Sell");
        WebView page = alarms(start("1")).findViewById(R.id.webview);
        // field 2 (price) as the float 300
        String price300 = new String(new byte[] {0x15, 0, 0, (byte) 0x96, 0x43}, StandardCharsets.ISO_8859_1);
        for (String symbol : new String[] {"AAPL", "MSFT"}) {
            // Each symbol is priced and awaited in turn, so a page that got frames for only one of
            // them would time out on the other.
            finance.setPrice(symbol, 300);
            waitFor(() -> frameOnPage(page).contains(symbol) && frameOnPage(page).contains(price300));
        }
    }

    /** The frame of the page's last printdata call, decoded from base64. */
    private static String frameOnPage(WebView page) {
        String url = shadowOf(page).getLastLoadedUrl();
        // No URL yet, or any other last URL, gives "" so the waitFor keeps polling.
        if (url == null || !url.startsWith("javascript:printdata('")) {
            return "";
        }
        // Cuts the prefix and the closing "')" (two characters), leaving the base64 text.
        String frame = url.substring("javascript:printdata('".length(), url.length() - 2);
        // ISO-8859-1 maps each byte to one char, so the float's bytes can be found with contains.
        return new String(Base64.getDecoder().decode(frame), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void pricesFromThePageUpdateRowsAndSoundTheAlarmAtTheTarget() {
        save("AAPL", "200", "Buy");
        save("MSFT", "400", "Sell");
        MainActivity activity = start("1");
        StockAlarm alarm = fragment(activity, StockAlarm.class);
        ListView list = alarms(activity).findViewById(R.id.stock_list);

        // AAPL is a Buy at 200 and MSFT a Sell at 400: 199.99 stays under the buy target and
        // 400.01 over the sell target, so nothing sounds and the cards keep #37474f.
        pagePrice(alarm, "AAPL", 199.99);
        pagePrice(alarm, "MSFT", 400.01);
        assertEquals("199.99", text(row(list, 0), R.id.price_value));
        // The percent comes from regularMarketChangePercent, which is -0.5 in every frame
        // pagePrice builds.
        assertEquals("% -0.5", text(row(list, 1), R.id.percent));
        assertNull(MediaSetting.mp);
        assertEquals(Color.parseColor("#37474f"), cardColor(row(list, 0)));

        // 200.001 reaches the buy target: the card turns green and a player starts, which
        // stop_alarm then stops.
        pagePrice(alarm, "AAPL", 200.001);
        assertEquals(Color.GREEN, cardColor(row(list, 0)));
        assertTrue(MediaSetting.mp.isPlaying());
        alarms(activity).findViewById(R.id.stop_alarm).performClick();
        assertFalse(MediaSetting.mp.isPlaying());

        // Keeps the stopped player to check that the next alarm releases it (state END) and plays
        // a new one.
        MediaPlayer stopped = MediaSetting.mp;
        pagePrice(alarm, "MSFT", 399.5);
        assertEquals(Color.GREEN, cardColor(row(list, 1)));
        assertTrue(MediaSetting.mp.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(stopped).getState());
    }

    /** What data.html hands to alertJson for one frame. */
    private static void pagePrice(StockAlarm alarm, String symbol, double price) {
        alarm.alertJson("{\"" + symbol + "\":{\"price\":{\"regularMarketPrice\":" + price
                + ",\"regularMarketChange\":-2,\"regularMarketChangePercent\":-0.5}}}");
        // idleFor runs the paused main looper through one second of simulated time, so any work
        // alertJson posts there has run before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void deleteRemovesTheAlarmAndReopensTheAlarmTab() {
        save("AAPL", "200", "Buy");
        save("MSFT", "400", "Sell");
        MainActivity activity = start("1");
        ListView list = alarms(activity).findViewById(R.id.stock_list);
        // Deletes row 0 (AAPL); the adapter already has one row before any restart, as does the
        // store.
        row(list, 0).findViewById(R.id.delete_stock).performClick();

        assertEquals("MSFT", saved().get(0).getSymbol());
        assertEquals(1, saved().size());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1", reopenedPos(activity));
    }
}
