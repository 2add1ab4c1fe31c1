package com.teldalia.zeround2.history;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldalia.apk.wible.WiChangeData;
import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.activity.MainActivity;
import com.teldalia.zeround2.activity.RecordGoalActivity;
import com.teldalia.zeround2.service.DeviceService;
import com.teldalia.zeround2.testsupport.AppRule;
import com.teldalia.zeround2.testsupport.WatchGatt;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import standin.Watch;

/**
 * Jobs 23 and 66-70: data from the watch stand-in, through DeviceService as the app starts it, into
 * the preferences, the database, the web server stand-in and the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchDataTest {
    private static final String EMAIL = "walker@example.com";
    @Rule
    public AppRule app = new AppRule();

    private final Watch watch = WatchGatt.watch("ZeRound2");
    private final long hour = (System.currentTimeMillis() / 3600000L - 3) * 3600000L;

    @Test
    public void liveStepsReachDashboardAndPreferences() {
        MainActivity main = connect();
        push("fb20", ints(4321, stamp(System.currentTimeMillis()), 900));

        AppRule.waitFor(() -> texts(main.findViewById(R.id.main_rv)).contains("STEPS 4321"));
        assertEquals(4321, MySharedPreferences.GetLastStep());
        assertEquals(900, MySharedPreferences.GetLastSportSecond());
    }

    @Test
    public void goalAndRecordCelebrationsShowOneAfterAnother() {
        watch.answer(WatchGatt.uuid("fb0a"), ints(1000, 300, 5000, 30));
        MainActivity main = connect();
        AppRule.waitFor(() -> MySharedPreferences.GetStep() == 1000);

        push("fb20", ints(1500, stamp(System.currentTimeMillis()), 600));
        AppRule.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        RecordGoalActivity record = AppRule.follow(main, RecordGoalActivity.class);
        assertEquals("1500\n" + main.getString(R.string.steps), text(record, R.id.record_tv));
        assertNull("the goal waits until the record is closed", shadowOf(main).peekNextStartedActivity());

        record.findViewById(R.id.img_close).performClick();
        AppRule.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        RecordGoalActivity goal = AppRule.follow(main, RecordGoalActivity.class);
        assertEquals("1000\n" + main.getString(R.string.steps), text(goal, R.id.goal_tv));
        goal.findViewById(R.id.img_close).performClick();

        // Once a day: more steps the same day raise the record but show nothing.
        push("fb20", ints(1800, stamp(System.currentTimeMillis()), 700));
        AppRule.waitFor(() -> MySharedPreferences.GetRecord() == 1800);
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void stepHistoryIsStoredUploadedAndCounterReset() {
        watch.answer(WatchGatt.uuid("fb22"), ints(2));
        watch.answer(WatchGatt.uuid("fb21"), ints(500, stamp(hour), 60), ints(700, stamp(hour + 3600000L), 120));
        connect();

        AppRule.waitFor(() -> watch.lastWritten(WatchGatt.uuid("fb22")) != null);
        assertArrayEquals(ints(0), watch.lastWritten(WatchGatt.uuid("fb22")));
        String stored = app.web.stored(EMAIL, "activities");
        assertTrue(stored, stored.contains("\"steps\":500") && stored.contains("\"steps\":700")
                && stored.contains("\"duration\":120"));
        List<String> rows = rows("pedo", "count", "createtime");
        assertTrue(rows.toString(), rows.contains("500 " + local("yyyy-MM-dd HH:00:00", hour)));
        assertTrue(rows.toString(), rows.contains("700 " + local("yyyy-MM-dd HH:00:00", hour + 3600000L)));
    }

    @Test
    public void stepHistoryIsFetchedAgainAfterAFailedRecordRead() {
        watch.answer(WatchGatt.uuid("fb22"), ints(2));
        watch.answer(WatchGatt.uuid("fb21"), ints(500, stamp(hour), 60));
        connect();
        AppRule.waitFor(() -> rows("pedo", "count", "createtime").contains("500 " + local("yyyy-MM-dd HH:00:00", hour)));

        // The second record read failed; the next five-minute sync fetches the history again.
        watch.answer(WatchGatt.uuid("fb22"), ints(1));
        watch.answer(WatchGatt.uuid("fb21"), ints(800, stamp(hour + 3600000L), 90));
        AppRule.waitFor(() -> {
            ShadowLooper.idleMainLooper(300, TimeUnit.SECONDS);
            return watch.lastWritten(WatchGatt.uuid("fb22")) != null;
        });
        assertArrayEquals(ints(0), watch.lastWritten(WatchGatt.uuid("fb22")));
        String stored = app.web.stored(EMAIL, "activities");
        assertTrue(stored, stored.contains("\"steps\":800"));
    }

    @Test
    public void sleepHistoryIsStoredUploadedAndCounterReset() {
        watch.answer(WatchGatt.uuid("fb43"), ints(3));
        watch.answer(WatchGatt.uuid("fb44"), ints(3, stamp(hour)), ints(2, stamp(hour + 60000L)), ints(4, stamp(hour + 3600000L)));
        connect();

        AppRule.waitFor(() -> watch.lastWritten(WatchGatt.uuid("fb43")) != null);
        assertArrayEquals(ints(0), watch.lastWritten(WatchGatt.uuid("fb43")));
        String stored = app.web.stored(EMAIL, "sleeps");
        assertTrue(stored, stored.contains("\"sleepDuration\":59"));
        List<String> rows = rows("sleep", "mode", "createtime");
        assertEquals(3, rows.size());
        assertTrue(rows.toString(), rows.contains("3 " + local("yyyy-MM-dd'T'HH:mm:ss", hour)));
    }

    @Test
    public void heartRateHistoriesAreUploadedAndLastRateShown() {
        watch.answer(WatchGatt.uuid("fc00"), new byte[]{1}, new byte[]{1});
        watch.answer(WatchGatt.uuid("fb32"), ints(1));
        watch.answer(WatchGatt.uuid("fb31"), bytes(ints(stamp(hour)), new byte[]{72, (byte) 142, 58}));
        watch.answer(WatchGatt.uuid("fb36"), ints(2));
        watch.answer(WatchGatt.uuid("fb35"), bytes(ints(stamp(hour)), new byte[]{66}), bytes(ints(stamp(hour + 60000L)), new byte[]{(byte) 131}));
        MainActivity main = connect();

        AppRule.waitFor(() -> watch.lastWritten(WatchGatt.uuid("fb32")) != null && watch.lastWritten(WatchGatt.uuid("fb36")) != null);
        assertArrayEquals(ints(0), watch.lastWritten(WatchGatt.uuid("fb32")));
        assertArrayEquals(ints(0), watch.lastWritten(WatchGatt.uuid("fb36")));
        String rates = app.web.stored(EMAIL, "heartRates");
        assertTrue(rates, rates.contains("\"avgRate\":72") && rates.contains("\"maxRate\":142") && rates.contains("\"minRate\":58"));
        String dynamic = app.web.stored(EMAIL, "dynamicRates");
        assertTrue(dynamic, dynamic.contains("\"autoRate\":66") && dynamic.contains("\"autoRate\":131"));

        push("fb30", bytes(ints(stamp(System.currentTimeMillis())), new byte[]{(byte) 131}));
        AppRule.waitFor(() -> texts(main.findViewById(R.id.main_rv)).contains("131"));
        assertEquals(131, MySharedPreferences.getLastHeartRate().rate);
    }

    @Test
    public void watchSideChangesReachPreferencesAndGoalsScreen() {
        MainActivity main = connect();
        main.findViewById(R.id.tab_notifications).performClick();
        AppRule.waitFor(() -> main.findViewById(R.id.step_value_tv) != null);

        push("2a59", bytes(new byte[]{2}, ints(12000)));
        push("2a59", bytes(new byte[]{6}, ints(450)));
        push("2a59", bytes(new byte[]{1}, ints(1)));
        AppRule.waitFor(() -> !MySharedPreferences.isMetric());
        assertEquals("12000", text(main, R.id.step_value_tv));
        assertEquals("7.5", text(main, R.id.sleep_value_tv));
        assertEquals(12000, MySharedPreferences.GetStep());
        assertEquals(450f, MySharedPreferences.GetSleep(), 0f);
    }

    @Test
    public void emptyCountReadsNoRecordsAndFailedUploadKeepsCounter() {
        watch.answer(WatchGatt.uuid("fb22"), ints(0));
        watch.answer(WatchGatt.uuid("fb21"), ints(500, stamp(hour), 60));
        watch.answer(WatchGatt.uuid("fb43"), ints(1));
        watch.answer(WatchGatt.uuid("fb44"), ints(3, stamp(hour)));
        MainActivity main = signIn();
        app.web.expireTokens();
        startServices(main);

        AppRule.waitFor(() -> rows("sleep", "mode", "createtime").size() == 1);
        AppRule.waitFor(() -> app.web.requests().contains("POST /api/sleep"));
        assertNull("the sleep counter stays when the upload fails", watch.lastWritten(WatchGatt.uuid("fb43")));
        assertNull("no reset after an empty count", watch.lastWritten(WatchGatt.uuid("fb22")));
        assertTrue("no record read after an empty count", rows("pedo", "count", "createtime").isEmpty());
        assertEquals("[]", app.web.stored(EMAIL, "activities"));
    }

    private MainActivity connect() {
        return startServices(signIn());
    }

    private MainActivity signIn() {
        AppRule.linkWatch(watch);
        return (MainActivity) app.logIn(EMAIL, "secret1");
    }

    /** Runs the services the app started; the main screen then links DeviceService to the watch. */
    private MainActivity startServices(MainActivity main) {
        app.startServices();
        assertTrue(DeviceService.isDeviceServiceActive());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return main;
    }

    /** Sends a notification once the app has subscribed to the characteristic. */
    private void push(String characteristic, byte[] bytes) {
        AppRule.waitFor(() -> watch.push(WatchGatt.uuid(characteristic), bytes));
    }

    /** The watch counts time as local wall-clock seconds. */
    private static int stamp(long millis) {
        return (int) ((millis + TimeZone.getDefault().getOffset(millis)) / 1000);
    }

    private static String local(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    private static byte[] ints(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
        for (int v : values) {
            buffer.put(WiChangeData.IntToBytes(v));
        }
        return buffer.array();
    }

    private static byte[] bytes(byte[]... parts) {
        ByteBuffer buffer = ByteBuffer.allocate(64);
        for (byte[] part : parts) {
            buffer.put(part);
        }
        byte[] all = new byte[buffer.position()];
        buffer.rewind();
        buffer.get(all);
        return all;
    }

    private static List<String> rows(String table, String first, String second) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://com.teldalia.zeround2.authorities/" + table), null, null, null, null)) {
            for (c.moveToPosition(-1); c.moveToNext(); ) {
                rows.add(c.getString(c.getColumnIndexOrThrow(first)) + " " + c.getString(c.getColumnIndexOrThrow(second)));
            }
        }
        return rows;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
