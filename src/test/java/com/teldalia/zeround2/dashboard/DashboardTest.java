package com.teldalia.zeround2.dashboard;

import static com.teldalia.zeround2.testsupport.WatchGatt.uuid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.activity.MainActivity;
import com.teldalia.zeround2.testsupport.AppRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import com.mediatek.wearable.WearableManager;

import java.time.Duration;
import java.time.LocalDate;
import java.util.TimeZone;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import standin.Watch;

/** Jobs 18-22: the dashboard's cards, day navigation, pull to refresh, card order and banner. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class DashboardTest {
    @Rule
    public AppRule app = new AppRule();

    private final TimeZone zone = TimeZone.getDefault();

    /** Record times and the shown hours are compared in one zone, whatever the machine's. */
    @Before
    public void inUtc() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    static MainActivity openMain(AppRule app) {
        AppRule.linkWatch(new Watch("00:11:22:33:44:55", "ZeRound2"));
        return (MainActivity) app.logIn("walker@example.com", "secret1");
    }

    /** A watch with the GATT table DeviceService works on; it counts the reads of each characteristic. */
    static final class ReadWatch extends Watch {
        private final Map<String, Integer> reads = new ConcurrentHashMap<>();

        ReadWatch() {
            super("00:11:22:33:44:55", "ZeRound2");
            String[] table = {"bba0 fb00 fb04", "bba1 fb45", "bba3 fb0a fb26", "bba4 fc00", "bba6 fb30", "180f 2a59 fb20"};
            for (String row : table) {
                String[] ids = row.split(" ");
                for (int i = 1; i < ids.length; i++) {
                    addCharacteristic(uuid(ids[0]), uuid(ids[i]));
                }
            }
        }

        @Override
        public synchronized byte[] read(String characteristic) {
            reads.merge(characteristic.substring(4, 8).toLowerCase(), 1, Integer::sum);
            return super.read(characteristic);
        }

        int reads(String shortId) {
            return reads.getOrDefault(shortId, 0);
        }
    }

    /** Signs in with the watch linked and runs the services the app started, which link to the watch. */
    static MainActivity openMain(AppRule app, ReadWatch watch) {
        AppRule.linkWatch(watch);
        MainActivity main = (MainActivity) app.logIn("walker@example.com", "secret1");
        app.startServices();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return main;
    }

    /** "text_value | text_goal | progress" of each card, top to bottom. */
    static List<String> cards(Activity main) {
        RecyclerView list = main.findViewById(R.id.main_rv);
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            TextView value = card.findViewById(R.id.text_value);
            if (value != null) {
                cards.add(value.getText() + " | " + ((TextView) card.findViewById(R.id.text_goal)).getText() + " | "
                        + ((ProgressBar) card.findViewById(R.id.progress)).getProgress());
            } else {
                cards.add(((TextView) card.findViewById(R.id.heart_rate_tv)).getText().toString());
            }
        }
        return cards;
    }

    static View card(Activity main, String prefix) {
        RecyclerView list = main.findViewById(R.id.main_rv);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView value = list.getChildAt(i).findViewById(R.id.text_value);
            if (value != null && value.getText().toString().startsWith(prefix)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no card " + prefix + " in " + cards(main));
    }

    @Test
    public void previousDayShowsTheServerTotalsAgainstTheGoals() {
        MainActivity main = openMain(app);
        String yesterday = LocalDate.now().minusDays(1).toString();
        String before = LocalDate.now().minusDays(2).toString();
        Records.activity(yesterday + "T09:00:00", 1000, 800, 50, 600);
        Records.activity(yesterday + "T18:00:00", 500, 400, 30, 300);
        Records.sleep(before + "T23:00:00", "BEGIN", before + "T23:00:00", "LIGHT", yesterday + "T01:00:00", "DEEP",
                yesterday + "T03:00:00", "LIGHT", yesterday + "T06:00:00", "END");

        main.findViewById(R.id.btn_pre).performClick();
        AppRule.waitFor(() -> cards(main).get(0).startsWith("STEPS 1500") && cards(main).get(4).startsWith("SLEEP 7.0"));

        assertEquals("[STEPS 1500 | GOAL 3000 | 50, DISTANCE 1.20 km | GOAL 3.0 km | 40, CALORIES 80 kcal | GOAL 300 kcal | 26,"
                + " ACTIVITY 15 min | GOAL 30 min | 50, SLEEP 7.0 hours | GOAL 8.0 hours | 87]", cards(main).toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_aft).getVisibility());
        assertTrue(app.web.requests().contains("GET /api/activity/summary"));

        main.findViewById(R.id.btn_aft).performClick();
        assertEquals(main.getString(R.string.today), ((TextView) main.findViewById(R.id.text_today)).getText().toString());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_aft).getVisibility());
    }

    @Test
    public void pickedDayWithoutDataShowsZerosAgainstTheGoals() {
        MainActivity main = openMain(app);
        main.findViewById(R.id.text_today).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate day = LocalDate.now().minusDays(10);
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        int asked = app.web.requests().size();
        AppRule.waitFor(() -> app.web.requests().size() > asked + 1);

        assertEquals("[STEPS 0 | GOAL 3000 | 0, DISTANCE 0.00 km | GOAL 3.0 km | 0, CALORIES 0 kcal | GOAL 300 kcal | 0,"
                + " ACTIVITY 0 min | GOAL 30 min | 0, SLEEP 0.0 hours | GOAL 8.0 hours | 0]", cards(main).toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_aft).getVisibility());
    }

    @Test
    public void bannerTurnsAndOpensItsLink() {
        app.web.addBanner("http://127.0.0.1:18080/avatars/none.jpg", "http://127.0.0.1:18080/offer");
        MainActivity main = openMain(app);
        com.youth.banner.Banner banner = main.findViewById(R.id.banner);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) banner.getChildAt(0);
        AppRule.waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);

        pager.getChildAt(0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://127.0.0.1:18080/offer", open.getDataString());
    }

    @Test
    public void pullingDownReadsTheWatchOrAsksToOpenBluetooth() {
        ReadWatch watch = new ReadWatch();
        MainActivity main = openMain(app, watch);
        String[] asked = {"fc00", "fb20", "fb30", "fb0a", "fb45"};
        // the link's own requests, then the pull's
        AppRule.waitFor(() -> Arrays.stream(asked).allMatch(id -> watch.reads(id) == 1));
        watch.answer(uuid("fc00"), new byte[]{1});
        pull(main);
        AppRule.waitFor(() -> Arrays.stream(asked).allMatch(id -> watch.reads(id) == 2));
        AppRule.waitFor(() -> cards(main).size() == 6);
        assertTrue(cards(main).toString(), cards(main).get(0).endsWith(main.getString(R.string.bpm)));
        assertTrue(!main.getString(R.string.open_bluetooth).equals(ShadowToast.getTextOfLatestToast()));

        WearableManager.getInstance().disconnect();
        AppRule.waitFor(() -> !WearableManager.getInstance().isAvailable());
        pull(main);
        assertEquals(main.getString(R.string.open_bluetooth), ShadowToast.getTextOfLatestToast());
    }

    private static void pull(Activity main) {
        View frame = main.findViewById(R.id.swipe_container);
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 60; y <= 620; y += 80) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 620, 0));
        // the header's closing animation reposts itself until its time is up
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void draggedCardOrderSurvivesARestart() {
        MainActivity main = openMain(app);
        RecyclerView list = main.findViewById(R.id.main_rv);
        View sleep = card(main, "SLEEP");
        float x = sleep.getLeft() + sleep.getWidth() / 2f;
        float y = sleep.getTop() + sleep.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // a finger held on the card: the list's long press picks it up and drag mode starts
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ImageView arrow = card(main, "STEPS").findViewById(R.id.img_step_arrow);
        assertEquals("drag mode while the card is held", R.drawable.icon_option,
                shadowOf(arrow.getDrawable()).getCreatedFromResId());

        // the finger, still down, carries the card up until its top meets the list's; the order
        // is saved on release
        float to = y;
        while (to - 20 >= sleep.getHeight() / 2f) {
            to -= 20;
            list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, to, 0));
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, to, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        Activity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRule.waitFor(() -> cards(again).size() == 5);
        assertTrue(cards(again).get(0).startsWith("STEPS"));
        assertTrue(cards(again).toString(), cards(again).get(1).startsWith("SLEEP"));
    }
}
