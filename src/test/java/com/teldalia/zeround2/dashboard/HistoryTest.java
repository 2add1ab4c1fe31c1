package com.teldalia.zeround2.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.support.v7.widget.PopupMenu;
import android.widget.TextView;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.activity.MainActivity;
import com.teldalia.zeround2.fragment.AddSleepFragment;
import com.teldalia.zeround2.fragment.DataFragment;
import com.teldalia.zeround2.fragment.HeartHistoryFragment;
import com.teldalia.zeround2.fragment.HeartViewFragment;
import com.teldalia.zeround2.fragment.ShareFragment;
import com.teldalia.zeround2.fragment.SleepDataFragment;
import com.teldalia.zeround2.fragment.SleepWeekFragment;
import com.teldalia.zeround2.provider.DbUtility;
import com.teldalia.zeround2.testsupport.AppRule;
import com.teldalia.zeround2.testsupport.WatchGatt;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Predicate;
import java.util.stream.Stream;

/** Jobs 25-32: the activity, sleep and heart-rate histories and the share screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class HistoryTest {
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

    private static final String TODAY = LocalDate.now(java.time.ZoneOffset.UTC).toString();
    private static final String YESTERDAY = LocalDate.now(java.time.ZoneOffset.UTC).minusDays(1).toString();

    private static Fragment shown(Activity main) {
        ShadowLooper.idleMainLooper();
        return main.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String text(Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Taps btn_share and the item of the popup menu it opens. */
    private static void pickFromMenu(Activity main, int menu, int item) {
        View button = main.findViewById(R.id.btn_share);
        button.performClick();
        PopupMenu popup = new PopupMenu(main, button);
        popup.inflate(menu);
        ((PopupMenu.OnMenuItemClickListener) shown(main)).onMenuItemClick(popup.getMenu().findItem(item));
        ShadowLooper.idleMainLooper();
    }

    private static void lastNight() {
        Records.sleep(YESTERDAY + "T23:00:00", "BEGIN", YESTERDAY + "T23:00:00", "LIGHT", TODAY + "T01:00:00", "DEEP",
                TODAY + "T03:00:00", "LIGHT", TODAY + "T06:00:00", "END");
    }

    @Test
    public void stepsCardOpensTheDayAndWeekCharts() {
        MainActivity main = DashboardTest.openMain(app);
        Records.activity(TODAY + "T00:10:00", 1000, 800, 50, 600);
        Records.activity(TODAY + "T00:40:00", 200, 100, 5, 60);
        DashboardTest.card(main, "STEPS").performClick();
        assertTrue(shown(main) instanceof DataFragment);
        AppRule.waitFor(() -> text(main, R.id.text_goal).equals("1200"));
        assertEquals("40.0%", text(main, R.id.text_per));
        assertEquals("3000", text(main, R.id.text_target));

        pickFromMenu(main, R.menu.menu_data_fragment, R.id.Week_View);
        AppRule.waitFor(() -> app.web.requests().contains("GET /api/activity/daily"));
        AppRule.waitFor(() -> text(main, R.id.text_per).equals("5.7%"));
        assertEquals("1200", text(main, R.id.text_goal));
        assertEquals(main.getString(R.string.week), text(main, R.id.text_date_title));
    }

    @Test
    public void winterDayInADaylightZoneShowsThatDaysHours() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        int year = LocalDate.now().getYear() - 1;
        MainActivity main = DashboardTest.openMain(app);
        Records.activity(year + "-01-15T10:10:00", 1000, 800, 50, 600);
        DashboardTest.card(main, "STEPS").performClick();
        shown(main);
        main.findViewById(R.id.btn_calendar).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, 0, 15);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        AppRule.waitFor(() -> text(main, R.id.text_goal).equals("1000"));
    }

    @Test
    public void activityWeekIsMeasuredAgainstTheActivityGoal() {
        MainActivity main = DashboardTest.openMain(app);
        Records.activity(TODAY + "T00:10:00", 1000, 800, 50, 2400);
        Records.activity(TODAY + "T01:10:00", 1000, 800, 50, 2400);
        DashboardTest.card(main, "ACTIVITY").performClick();
        AppRule.waitFor(() -> text(main, R.id.text_goal).equals("80"));

        pickFromMenu(main, R.menu.menu_data_fragment, R.id.Week_View);
        AppRule.waitFor(() -> app.web.requests().contains("GET /api/activity/daily"));
        AppRule.waitFor(() -> !text(main, R.id.text_per).equals("100%"));
        // 80 minutes of a week against 7 x the 30-minute daily goal
        assertEquals("38.1%", text(main, R.id.text_per));
    }

    @Test
    public void sleepCardShowsLastNightAgainstTheGoal() {
        MainActivity main = DashboardTest.openMain(app);
        lastNight();
        DashboardTest.card(main, "SLEEP").performClick();
        assertTrue(shown(main) instanceof SleepDataFragment);
        AppRule.waitFor(() -> text(main, R.id.text_goal).startsWith("87.5%"));
        assertEquals("7hour0min ", text(main, R.id.text_time));
        assertEquals("23:00", text(main, R.id.text_bed));
        assertEquals("06:00", text(main, R.id.text_wake));
    }

    @Test
    public void zeroSleepGoalShowsADashRateForARecordedNight() {
        MainActivity main = DashboardTest.openMain(app);
        MySharedPreferences.SetSleep(0);
        lastNight();
        DashboardTest.card(main, "SLEEP").performClick();
        shown(main);
        AppRule.waitFor(() -> text(main, R.id.text_time).startsWith("7hour"));
        assertEquals("-% ", text(main, R.id.text_goal));
    }

    @Test
    public void weekViewTotalsTheNightsOfTheWeek() {
        MainActivity main = DashboardTest.openMain(app);
        lastNight();
        DashboardTest.card(main, "SLEEP").performClick();
        shown(main);
        pickFromMenu(main, R.menu.menu_sleep_fragment, R.id.Week_View);
        assertTrue(shown(main) instanceof SleepWeekFragment);
        AppRule.waitFor(() -> text(main, R.id.text_total).startsWith("7"));
        assertEquals("7hour0", text(main, R.id.text_total));
        assertEquals("8hour0", text(main, R.id.goal_tv));
    }

    @Test
    public void weekOpenedOnASundayShowsThatWeeksNights() {
        MainActivity main = DashboardTest.openMain(app);
        // 2025-06-15 is a Sunday: its night closes the week of 9-15 June, the night to the 18th is the next week's
        Records.sleep("2025-06-14T23:00:00", "BEGIN", "2025-06-14T23:00:00", "LIGHT", "2025-06-15T06:00:00", "END");
        Records.sleep("2025-06-17T23:00:00", "BEGIN", "2025-06-17T23:00:00", "LIGHT", "2025-06-18T04:00:00", "END");
        openWeekOf(main, 2025, 5, 15);
        AppRule.waitFor(() -> !text(main, R.id.text_total).isEmpty());
        assertEquals("7hour0", text(main, R.id.text_total));
    }

    @Test
    public void offlineWeekEndingOnASundayShowsThatSundaysNight() {
        MainActivity main = DashboardTest.openMain(app);
        String[] kept = {"2025-06-14T23:40:00", "2025-06-15T07:25:00", "2025-06-17T22:00:00", "2025-06-18T06:00:00"};
        for (int i = 0; i < kept.length; i++) {
            DbUtility.saveSleep(main, i % 2 == 0 ? 3 : 4, kept[i], 0);
        }
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        openWeekOf(main, 2025, 5, 18);
        assertEquals("8hour0", text(main, R.id.text_total));
        main.findViewById(R.id.btn_pre).performClick();
        assertEquals("7hour45", text(main, R.id.text_total));
    }

    @Test
    public void weekAcrossNewYearShowsTheNightsOfBothYears() {
        MainActivity main = DashboardTest.openMain(app);
        Records.sleep("2025-12-29T23:00:00", "BEGIN", "2025-12-29T23:00:00", "LIGHT", "2025-12-30T07:00:00", "END");
        Records.sleep("2026-01-01T23:00:00", "BEGIN", "2026-01-01T23:00:00", "LIGHT", "2026-01-02T06:00:00", "END");
        openWeekOf(main, 2026, 0, 2);
        AppRule.waitFor(() -> !text(main, R.id.text_total).isEmpty());
        assertEquals("15hour0", text(main, R.id.text_total));
    }

    /** Opens the sleep card, picks the day in its calendar and turns to the week view. */
    private static void openWeekOf(Activity main, int year, int month, int day) {
        DashboardTest.card(main, "SLEEP").performClick();
        shown(main);
        main.findViewById(R.id.btn_calendar).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        pickFromMenu(main, R.menu.menu_sleep_fragment, R.id.Week_View);
        assertTrue(shown(main) instanceof SleepWeekFragment);
    }

    @Test
    public void addedSleepIsUploadedAndShown() {
        MainActivity main = DashboardTest.openMain(app);
        DashboardTest.card(main, "SLEEP").performClick();
        shown(main);
        main.findViewById(R.id.add_img).performClick();
        main.findViewById(R.id.add_sleep).performClick();
        assertTrue(shown(main) instanceof AddSleepFragment);
        main.findViewById(R.id.text_save).performClick();
        AppRule.waitFor(() -> "add sleep success".equals(ShadowToast.getTextOfLatestToast()));
        AppRule.waitFor(() -> shown(main) instanceof SleepDataFragment);
        String stored = app.web.stored("walker@example.com", "sleeps");
        assertTrue(stored, stored.contains("\"endTime\":\"" + TODAY + "T07:00:01\""));
        assertTrue(stored, stored.contains("\"deepDuration\":540"));
        AppRule.waitFor(() -> text(main, R.id.text_time).startsWith("9hour0min"));
    }

    @Test
    public void chartIsSharedAsAnImage() {
        MainActivity main = DashboardTest.openMain(app);
        DashboardTest.card(main, "CALORIES").performClick();
        shown(main);
        pickFromMenu(main, R.menu.menu_data_fragment, R.id.Share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        // Android 7 and later refuse file:// addresses: the image goes out through FileProvider.
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        assertEquals(main.getPackageName() + ".fileprovider", image.getAuthority());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void sleepDayChartIsSharedAsAnImage() {
        MainActivity main = DashboardTest.openMain(app);
        DashboardTest.card(main, "SLEEP").performClick();
        shown(main);
        pickFromMenu(main, R.menu.menu_sleep_fragment, R.id.Share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void heartCardListsTheDaysReadingsAndOpensARange() {
        DashboardTest.ReadWatch watch = new DashboardTest.ReadWatch();
        watch.answer(WatchGatt.uuid("fc00"), new byte[]{1});
        MainActivity main = DashboardTest.openMain(app, watch);
        Records.heartRate(TODAY + "T08:15:00", 72, false);
        Records.heartRate(TODAY + "T10:00:00", 80, true);
        Records.heartRate(TODAY + "T10:01:00", 95, true);
        Records.heartRate(TODAY + "T10:02:00", 88, true);
        AppRule.waitFor(() -> DashboardTest.cards(main).size() == 6);
        RecyclerView cards = main.findViewById(R.id.main_rv);
        cards.getChildAt(0).performClick();
        assertTrue(shown(main) instanceof HeartHistoryFragment);
        RecyclerView rows = main.findViewById(R.id.recycler_view);
        AppRule.waitFor(() -> rows.getChildCount() == 2);
        View single = rows.getChildAt(0).findViewById(R.id.heart_tv) != null ? rows.getChildAt(0) : rows.getChildAt(1);
        View range = single == rows.getChildAt(0) ? rows.getChildAt(1) : rows.getChildAt(0);
        assertEquals("72", ((TextView) single.findViewById(R.id.heart_tv)).getText().toString());
        assertEquals("08:15:00", ((TextView) single.findViewById(R.id.time_tv)).getText().toString());

        range.findViewById(R.id.auto_view).performClick();
        assertTrue(shown(main) instanceof HeartViewFragment);
        assertEquals("95", text(main, R.id.heart_top_tv));
        assertEquals("80", text(main, R.id.heart_bottom_tv));
        assertEquals("10:00:00~10:02:00", text(main, R.id.time_tv));

        // limits changed on the watch while the chart is open
        byte[] limits = java.nio.ByteBuffer.allocate(9).order(java.nio.ByteOrder.LITTLE_ENDIAN)
                .put((byte) 10).putInt(150).putInt(50).array();
        AppRule.waitFor(() -> watch.push(WatchGatt.uuid("2a59"), limits));
        AppRule.waitFor(() -> MySharedPreferences.GetHeartRateMax() == 150);
        assertEquals(50, MySharedPreferences.GetHeartRateMin());
    }

    @Test
    public void eveningRangeWestOfUtcIsShownOnItsLocalDay() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
        LocalDate day = LocalDate.now(ZoneOffset.ofHours(-5));
        DashboardTest.ReadWatch watch = new DashboardTest.ReadWatch();
        watch.answer(WatchGatt.uuid("fc00"), new byte[]{1});
        MainActivity main = DashboardTest.openMain(app, watch);
        // 10:00-10:01 and 20:00-20:02 local; the evening falls on the next UTC day
        Records.heartRate(day + "T15:00:00", 80, true);
        Records.heartRate(day + "T15:01:00", 84, true);
        for (int m = 0; m < 3; m++) {
            Records.heartRate(day.plusDays(1) + "T01:0" + m + ":00", 90 + m, true);
        }
        AppRule.waitFor(() -> DashboardTest.cards(main).size() == 6);
        ((RecyclerView) main.findViewById(R.id.main_rv)).getChildAt(0).performClick();
        shown(main);
        assertEquals("[10:00:00~10:01:00, 08:00:00PM~08:02:00PM]", rangeTimes(main).toString());

        ((RecyclerView) main.findViewById(R.id.recycler_view)).getChildAt(1).findViewById(R.id.auto_view).performClick();
        assertTrue(shown(main) instanceof HeartViewFragment);
        assertEquals("08:00:00PM~08:02:00PM", text(main, R.id.time_tv));
    }

    @Test
    public void morningRangesEastOfUtcStayApartWhereTheUtcDaysJoin() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        LocalDate day = LocalDate.now(ZoneOffset.ofHours(8));
        DashboardTest.ReadWatch watch = new DashboardTest.ReadWatch();
        watch.answer(WatchGatt.uuid("fc00"), new byte[]{1});
        MainActivity main = DashboardTest.openMain(app, watch);
        // 07:50-07:52 local fall on the previous UTC day, 08:10-08:12 on the day itself
        for (int m = 0; m < 3; m++) {
            Records.heartRate(day.minusDays(1) + "T23:5" + m + ":00", 70 + m, true);
            Records.heartRate(day + "T00:1" + m + ":00", 80 + m, true);
        }
        AppRule.waitFor(() -> DashboardTest.cards(main).size() == 6);
        ((RecyclerView) main.findViewById(R.id.main_rv)).getChildAt(0).performClick();
        shown(main);
        assertEquals("[07:50:00~07:52:00, 08:10:00~08:12:00]", rangeTimes(main).toString());

        ((RecyclerView) main.findViewById(R.id.recycler_view)).getChildAt(1).findViewById(R.id.auto_view).performClick();
        shown(main);
        assertEquals("80", text(main, R.id.heart_bottom_tv));
    }

    @Test
    public void rangeInDaylightTimeIsShownAtItsLocalHour() {
        // a zone in daylight time all of today: Paris in the northern summer, Sydney in the southern
        Predicate<ZoneId> summer = z -> z.getRules().isDaylightSavings(LocalDate.now(z).atStartOfDay(z).toInstant())
                && z.getRules().isDaylightSavings(LocalDate.now(z).plusDays(1).atStartOfDay(z).toInstant());
        ZoneId place = Stream.of("Europe/Paris", "Australia/Sydney").map(ZoneId::of).filter(summer).findFirst().get();
        TimeZone.setDefault(TimeZone.getTimeZone(place));
        LocalDate day = LocalDate.now(place);
        DashboardTest.ReadWatch watch = new DashboardTest.ReadWatch();
        watch.answer(WatchGatt.uuid("fc00"), new byte[]{1});
        MainActivity main = DashboardTest.openMain(app, watch);
        // 10:00-10:02 local, sent in UTC with the daylight offset
        for (int m = 0; m < 3; m++) {
            LocalDateTime utc = day.atTime(10, m).atZone(place).withZoneSameInstant(ZoneOffset.UTC).toLocalDateTime();
            Records.heartRate(utc.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME), 80 + m, true);
        }
        AppRule.waitFor(() -> DashboardTest.cards(main).size() == 6);
        ((RecyclerView) main.findViewById(R.id.main_rv)).getChildAt(0).performClick();
        shown(main);
        assertEquals("[10:00:00~10:02:00]", rangeTimes(main).toString());

        ((RecyclerView) main.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.auto_view).performClick();
        assertTrue(shown(main) instanceof HeartViewFragment);
        assertEquals("10:00:00~10:02:00", text(main, R.id.time_tv));
    }

    /** The time_tv of each row of the shown heart-rate history, once it has rows. */
    private static List<String> rangeTimes(Activity main) {
        RecyclerView rows = main.findViewById(R.id.recycler_view);
        AppRule.waitFor(() -> rows.getChildCount() > 0);
        List<String> times = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            times.add(((TextView) rows.getChildAt(i).findViewById(R.id.time_tv)).getText().toString());
        }
        return times;
    }

    @Test
    public void todaysCardIsSharedFromTheDashboard() {
        MainActivity main = DashboardTest.openMain(app);
        main.findViewById(R.id.btn_share).performClick();
        assertTrue(shown(main) instanceof ShareFragment);
        main.findViewById(R.id.btn_next).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
    }
}
