/*
 * Shared setup for the app tests. Each test gets a new FinanceStandIn on two free local ports,
 * system properties that point StaticMethods' hosts at it, and empty Realm tables. Tests start
 * MainActivity through start, drive the main looper with idle or waitFor, and read list rows,
 * texts and card colours through the helpers. stopApp tears down every started activity and then
 * the service.
 */
package com.jalvirio.stockmonitor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.jalvirio.stockmonitor.model.MonitorModel;
import com.jalvirio.stockmonitor.model.StockAlarmModel;
import com.jalvirio.stockmonitor.util.MediaSetting;

import financestub.FinanceStandIn;
import io.realm.Realm;
import io.realm.RealmObject;

import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Runs the app as MainActivity built by Robolectric, pointed at the finance stand-in, which each
 * test starts on free ports with the data of stubs/instruments.csv.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected FinanceStandIn finance;
    /**
     * Keeps every controller that start builds, so stopApp can destroy each activity after the
     * test.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @Before
    public void startApp() throws Exception {
        int query = freePort(), stream = freePort();
        finance = new FinanceStandIn(Path.of("stubs/instruments.csv"), query, stream);
        finance.start();
        // Both properties are set before any activity starts. getQueryHost and getStreamerHost
        // read them on every call, so every request in the test goes to the local ports.
        System.setProperty("stockmonitor.query", "http://localhost:" + query);
        System.setProperty("stockmonitor.streamer", "ws://localhost:" + stream);
        Realm realm = Realm.getDefaultInstance();
        // Clearing both tables gives each test empty Monitor and Alarm lists, whatever an earlier
        // test stored.
        for (Class<? extends RealmObject> type : List.of(StockAlarmModel.class, MonitorModel.class)) {
            realm.where(type).findAll().forEach(RealmObject::deleteFromRealm);
        }
        MediaSetting.mp = null;
        // Registers the alarm sound resource with Robolectric's ShadowMediaPlayer, with a duration
        // of 100 ms and no preparation delay, so a player for it can be prepared during tests.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.jalvirio.stockmonitor/" + R.raw.alarm),
                new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void stopApp() throws Exception {
        for (ActivityController<MainActivity> controller : started) {
            // Each activity goes through pause, stop and destroy before the service is stopped.
            controller.pause().stop().destroy();
        }
        finance.stop();
    }

    private static int freePort() throws Exception {
        // Binding port 0 lets the system choose a free port. The socket closes when the try block
        // ends, and only the number is passed on.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Starts MainActivity as StockAlarm does, with the String extra "pos". */
    protected MainActivity start(String pos) {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("pos", pos);
        // setup takes the activity through create, start and resume. The idle call that follows
        // runs queued main-thread work such as fragment transactions.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while the stand-in and tasks answer. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms make the 10 s limit. Each round sleeps so background threads can
        // answer, then idles the looper to run their callbacks.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met in 10 s");
        }
    }

    protected static <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    /** The row views of a list, after a layout pass. */
    protected static View row(ListView list, int position) {
        // Measuring and laying out at 480 by 2000 px makes the ListView create its row views.
        // getChildAt counts from the first visible row, which is row 0 here, so only rows within
        // those 2000 px can be reached.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list.getChildAt(position);
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    protected static int cardColor(View row) {
        // Returns the card's default background colour as a packed ARGB int.
        return ((CardView) row.findViewById(R.id.card)).getCardBackgroundColor().getDefaultColor();
    }

    /** The "pos" extra of the MainActivity that the app started last. */
    protected static String reopenedPos(MainActivity activity) {
        // getNextStartedActivity takes the recorded intent off the queue, so a second call returns
        // the one after it. An intent for any other activity gives null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next.getComponent().getClassName().equals(MainActivity.class.getName()) ? next.getStringExtra("pos") : null;
    }
}
