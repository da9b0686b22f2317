/*
 * Checks MainActivity's tab titles and start page, the manifest registration of the push receiver,
 * and that the Brokerage tab rebuilds both nested calculator pages after being left and opened
 * again.
 */
package com.jalvirio.stockmonitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalvirio.stockmonitor.fragment.BrokeragePage;
import com.jalvirio.stockmonitor.services.FirebaseDataReceiver;

import java.util.List;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    /**
     * Puts ";" after each tab text, so three tabs give "Monitor;Alarm;Brokerage;".
     */
    private static String titles(TabLayout tabs) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            out.append(tabs.getTabAt(i).getText()).append(";");
        }
        return out.toString();
    }

    @Test
    public void showsThreeTabsAndOpensTheOneNamedByPos() {
        MainActivity activity = start("1");
        assertEquals("Monitor;Alarm;Brokerage;", titles(activity.findViewById(R.id.tabs)));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        // A second activity started without the extra keeps its first page.
        assertEquals(0, ((ViewPager) start(null).findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void pushReceiverIsRegistered() {
        MainActivity activity = start(null);
        // Asks the package manager which receivers this app declares for the push action, limited
        // to the app's own package.
        List<ResolveInfo> receivers = activity.getPackageManager().queryBroadcastReceivers(
                new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(activity.getPackageName()), 0);
        assertEquals(FirebaseDataReceiver.class.getName(), receivers.get(0).activityInfo.name);
    }

    @Test
    public void brokerageTabShowsBothBrokerPagesAfterLeavingAndComingBack() {
        MainActivity activity = start("2");
        ViewPager main = activity.findViewById(R.id.pager);
        // On page 0, page 2 is two pages away, beyond the ViewPager's default offscreen limit of
        // one, so its view is destroyed. Going back to page 2 creates it again.
        main.setCurrentItem(0, false);
        idle();
        main.setCurrentItem(2, false);
        idle();
        BrokeragePage page = fragment(activity, BrokeragePage.class);
        assertEquals("Zerodha;Alice Blue;", titles(page.getView().findViewById(R.id.tablayout)));
        ViewPager pages = page.getView().findViewById(R.id.viewPager);
        StringBuilder shown = new StringBuilder();
        // Each child of the nested pager is one WebView page. Robolectric's shadow records the
        // last URL each one loaded.
        for (int i = 0; i < pages.getChildCount(); i++) {
            shown.append(shadowOf((WebView) pages.getChildAt(i)).getLastLoadedUrl()).append(";");
        }
        assertEquals("https://zerodha.com/brokerage-calculator;https://aliceblueonline.com/brokerage-calculator/;", shown.toString());
    }
}
