package com.jalvirio.stockmonitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app, not a test: MainActivity built by Robolectric, on the tab that -Dpos names, and
 * prints what it shows each time that changes, for -Dstockmonitor.runSeconds (60 by default).
 * -Dadd enters symbols or alarms first, as a user would.
 * README.md gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        String pos = System.getProperty("pos", "0");
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("pos", pos);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Each item of -Dadd goes through the Add dialog of that tab: a symbol, or on the Alarm tab
        // symbol:target:Buy or symbol:target:Sell. The app then starts MainActivity again.
        for (String item : System.getProperty("add", "").split(",")) {
            if (item.isEmpty()) {
                continue;
            }
            String[] fields = item.split(":");
            shadowOf(Looper.getMainLooper()).idle();
            activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pos)
                    .getView().findViewById(R.id.add_stock).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((TextView) dialog.findViewById(R.id.stock_name)).setText(fields[0]);
            if (fields.length == 3) {
                ((TextView) dialog.findViewById(R.id.target)).setText(fields[1]);
                ((Spinner) dialog.findViewById(R.id.buy_sell)).setSelection(fields[2].equals("Sell") ? 1 : 0);
            }
            dialog.findViewById(R.id.add_stock).performClick();
            activity = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        }
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("stockmonitor.runSeconds", 60);
        String shown = "";
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            StringBuilder screen = new StringBuilder();
            describe(activity.getWindow().getDecorView(), screen);
            if (!screen.toString().equals(shown)) {
                shown = screen.toString();
                System.out.println("---- shown:\n" + shown);
            }
            Thread.sleep(250);
        }
    }

    /** The texts of the views shown, one line per list row; a WebView shows the address it loaded. */
    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append("  ");
        } else if (view instanceof WebView) {
            out.append("[page ").append(shadowOf((WebView) view).getLastLoadedUrl()).append("]\n");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
            if (view.getParent() instanceof ListView || view instanceof ListView) {
                out.append("\n");
            }
        }
    }
}
