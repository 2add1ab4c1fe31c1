package com.teldalia.zeround2.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mediatek.wearable.WearableManager;
import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.testsupport.AppRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.Watch;

/** Jobs 34-37: reminders listed, added, edited and deleted from the Reminders tab, and written to the watch. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private static final String BBA0 = "0000bba0-0000-1000-8000-00805f9b34fb";
    private static final String FB00 = "0000fb00-0000-1000-8000-00805f9b34fb";
    private static final String FB01 = "0000fb01-0000-1000-8000-00805f9b34fb";

    @Rule
    public AppRule app = new AppRule();

    private Watch watch;
    private Activity main;

    /** Signs in with the watch linked and lets the app's services open the GATT link to it. */
    private void mainWithWatch() {
        watch = new Watch("00:11:22:33:44:55", "ZeRound2").addCharacteristic(BBA0, FB00).addCharacteristic(BBA0, FB01);
        AppRule.linkWatch(watch);
        main = app.logIn("a@b.c", "secret1");
        app.startServices();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        AppRule.waitFor(() -> watch.lastWritten(FB00) != null);
    }

    /** A one-off medicine reminder in watch slot 3 on 06/05/2030 08:30, single ring. */
    private static final String ONE_OFF = "{\"flag\":true,\"infoData\":[{\"id\":3,\"watchDate\":\"2030-06-05T08:30:00.000+0000\","
            + "\"watchReminder\":3,\"watchRepeat\":1,\"watchRing\":0,\"week\":0}],\"infoDate\":\"06/05/2030\","
            + "\"infoDateOrWeek\":\"06/05/2030\",\"infoReminder\":3,\"infoRepeat\":1,\"infoRing\":0,\"infoTime\":\"08:30\",\"weekDay\":0}";
    /** A weekly meeting reminder on Monday (slot 5) and Wednesday (slot 6) at 07:15. */
    private static final String WEEKLY = "{\"flag\":true,\"infoData\":["
            + "{\"id\":5,\"watchDate\":\"2030-06-05T07:15:00.000+0000\",\"watchReminder\":5,\"watchRepeat\":3,\"watchRing\":0,\"week\":0},"
            + "{\"id\":6,\"watchDate\":\"2030-06-05T07:15:00.000+0000\",\"watchReminder\":5,\"watchRepeat\":3,\"watchRing\":0,\"week\":2}],"
            + "\"infoDate\":\"06/05/2030\",\"infoDateOrWeek\":\"Mon Wed \",\"infoReminder\":5,\"infoRepeat\":3,\"infoRing\":0,"
            + "\"infoTime\":\"07:15\",\"weekDay\":5}";

    private static void store(String... groups) {
        MySharedPreferences.SetReminderListGroup("{\"data\":[" + String.join(",", groups) + "]}");
    }

    /** Stores the reminder group, signs in with the watch and opens its one-row list in edit mode. */
    private void editListOf(String group) {
        store(group);
        mainWithWatch();
        tap(R.id.tab_reminders);
        AppRule.waitFor(() -> list() != null && list().getChildCount() == 1);
        tap(R.id.text_edit);
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void pickType(int position) {
        GridView grid = main.findViewById(R.id.reminder_type);
        grid.performItemClick(grid.getChildAt(position), position, 0);
        ShadowLooper.idleMainLooper();
    }

    private ListView list() {
        return main.findViewById(R.id.list_reminder);
    }

    private String rowText(int row, int id) {
        return ((TextView) list().getChildAt(row).findViewById(id)).getText().toString();
    }

    private List<byte[]> waitForWrites(int count) {
        AppRule.waitFor(() -> watch.written(FB01).size() >= count);
        return watch.written(FB01);
    }

    private static int u(byte b) {
        return b & 0xff;
    }

    @Test
    public void addOneOffReminderListsItAndWritesItToTheWatch() {
        mainWithWatch();
        tap(R.id.tab_reminders);
        pickType(0);
        String day = ((TextView) main.findViewById(R.id.btn_day)).getText().toString();
        String time = ((TextView) main.findViewById(R.id.btn_time)).getText().toString();
        tap(R.id.text_save);
        AppRule.waitFor(() -> list() != null && list().getChildCount() == 1);

        assertEquals(time, rowText(0, R.id.text_time));
        assertEquals(day, rowText(0, R.id.text_day));
        byte[] sent = waitForWrites(1).get(0);
        assertEquals(15, sent.length);
        assertEquals(0, sent[0]);   // first free slot
        assertEquals(4, sent[1]);   // sport
        assertEquals(day, String.format("%02d/%02d/%d", u(sent[4]), u(sent[5]), u(sent[2]) * 100 + u(sent[3])));
        assertEquals(time, String.format("%02d:%02d", u(sent[6]), u(sent[7])));
        assertEquals(1, sent[10]);  // once
        assertEquals(0, sent[11]);  // single ring
    }

    @Test
    public void remindersTabListsTheStoredReminders() {
        store(ONE_OFF, WEEKLY);
        AppRule.linkWatch(new Watch("00:11:22:33:44:55", "ZeRound2"));
        main = app.logIn("a@b.c", "secret1");
        tap(R.id.tab_reminders);
        AppRule.waitFor(() -> list() != null && list().getChildCount() == 2);

        assertEquals("08:30", rowText(0, R.id.text_time));
        assertEquals("06/05/2030", rowText(0, R.id.text_day));
        ImageView icon = list().getChildAt(0).findViewById(R.id.img_icon);
        assertEquals(R.drawable.icon_medicine_sheet, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("07:15", rowText(1, R.id.text_time));
        assertEquals("Mon Wed ", rowText(1, R.id.text_day));
        assertEquals(View.GONE, list().getChildAt(1).findViewById(R.id.img_delete).getVisibility());
        assertEquals(main.getString(R.string.edit), ((TextView) main.findViewById(R.id.text_edit)).getText().toString());
    }

    @Test
    public void addWeeklyReminderWritesOneWatchEntryPerDay() {
        mainWithWatch();
        tap(R.id.tab_reminders);
        pickType(1);
        tap(R.id.btn_mon);
        tap(R.id.btn_wed);
        assertEquals(View.GONE, main.findViewById(R.id.btn_day).getVisibility());
        String time = ((TextView) main.findViewById(R.id.btn_time)).getText().toString();
        tap(R.id.text_save);
        AppRule.waitFor(() -> list() != null && list().getChildCount() == 1);

        assertEquals("Mon Wed ", rowText(0, R.id.text_day));
        List<byte[]> sent = waitForWrites(2);
        assertEquals(2, sent.size());
        int[] days = {Calendar.MONDAY, Calendar.WEDNESDAY};
        for (int i = 0; i < 2; i++) {
            byte[] entry = sent.get(i);
            assertEquals(i, entry[0]);
            assertEquals(7, entry[1]);  // sleep
            assertEquals(3, entry[10]); // weekly
            Calendar at = Calendar.getInstance();
            at.set(u(entry[2]) * 100 + u(entry[3]), u(entry[4]) - 1, u(entry[5]), u(entry[6]), u(entry[7]), 0);
            assertEquals(days[i], at.get(Calendar.DAY_OF_WEEK));
            assertEquals(time, String.format("%02d:%02d", u(entry[6]), u(entry[7])));
            long ahead = at.getTimeInMillis() - System.currentTimeMillis();
            assertTrue(ahead > 0 && ahead <= TimeUnit.DAYS.toMillis(7));
        }
    }

    @Test
    public void editedRingIsRewrittenToTheSameWatchSlotOnSave() {
        editListOf(ONE_OFF);
        list().performItemClick(list().getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("06/05/2030", ((TextView) main.findViewById(R.id.btn_day)).getText().toString());
        tap(R.id.snooze);
        tap(R.id.text_save);
        AppRule.waitFor(() -> list() != null && list().getChildCount() == 1);
        assertTrue(watch.written(FB01).isEmpty());
        tap(R.id.text_edit);

        byte[] sent = waitForWrites(1).get(0);
        assertEquals(3, sent[0]);
        assertEquals(3, sent[1]);   // medicine
        assertEquals("2030-06-05 08:30", String.format("%d-%02d-%02d %02d:%02d",
                u(sent[2]) * 100 + u(sent[3]), u(sent[4]), u(sent[5]), u(sent[6]), u(sent[7])));
        assertEquals(1, sent[10]);
        assertEquals(1, sent[11]);  // snooze
        assertEquals(main.getString(R.string.edit), ((TextView) main.findViewById(R.id.text_edit)).getText().toString());
        assertTrue(MySharedPreferences.GetReminderListGroup().contains("\"infoRing\":1"));
    }

    @Test
    public void oneOffReminderOnALaterDayTakesAnEarlierTimeOfDay() {
        editListOf(ONE_OFF);
        list().performItemClick(list().getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        tap(R.id.btn_time);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(0, 0);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        assertEquals("00:00", ((TextView) main.findViewById(R.id.btn_time)).getText().toString());
        tap(R.id.text_save);
        AppRule.waitFor(() -> list() != null && list().getChildCount() == 1);
        tap(R.id.text_edit);

        byte[] sent = waitForWrites(1).get(0);
        assertEquals("2030-06-05 00:00", String.format("%d-%02d-%02d %02d:%02d",
                u(sent[2]) * 100 + u(sent[3]), u(sent[4]), u(sent[5]), u(sent[6]), u(sent[7])));
    }

    @Test
    public void weeklyReminderEditedToOneDateClearsTheDaysItFreed() {
        editListOf(WEEKLY);
        list().performItemClick(list().getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        tap(R.id.btn_mon);
        tap(R.id.btn_wed);
        String day = ((TextView) main.findViewById(R.id.btn_day)).getText().toString();
        tap(R.id.text_save);
        AppRule.waitFor(() -> list() != null && list().getChildCount() == 1);
        assertEquals(day, rowText(0, R.id.text_day));
        tap(R.id.text_edit);

        List<byte[]> sent = waitForWrites(2);
        assertEquals(5, sent.get(0)[0]);
        assertEquals(1, sent.get(0)[10]);  // once
        assertEquals(6, sent.get(1)[0]);    // Wednesday's slot, freed
        assertEquals(0, sent.get(1)[1]);    // no reminder
        assertEquals(0, sent.get(1)[10]);   // no repeat
    }

    @Test
    public void deletingTheLastReminderClearsItsWatchEntriesAndOpensAddType() {
        editListOf(WEEKLY);
        list().getChildAt(0).findViewById(R.id.img_delete).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, list().getChildCount());
        tap(R.id.text_edit);

        List<byte[]> sent = waitForWrites(2);
        assertEquals(5, sent.get(0)[0]);
        assertEquals(6, sent.get(1)[0]);
        for (byte[] entry : sent) {
            assertEquals(0, entry[1]);  // no reminder
            assertEquals(0, entry[10]); // no repeat
        }
        assertEquals("{\"data\":[]}", MySharedPreferences.GetReminderListGroup());
        assertTrue(main.findViewById(R.id.reminder_type) instanceof GridView);
    }

    @Test
    public void addingWithNoWatchConnectedShowsConnectToast() {
        AppRule.linkWatch(new Watch("00:11:22:33:44:55", "ZeRound2"));
        main = app.logIn("a@b.c", "secret1");
        WearableManager.getInstance().disconnect();
        tap(R.id.tab_reminders);
        pickType(0);

        assertEquals(main.getString(R.string.dev_not_connect), ShadowToast.getTextOfLatestToast());
        assertTrue(main.findViewById(R.id.reminder_type) instanceof GridView);
        assertTrue(main.findViewById(R.id.text_save) == null);
    }

    @Test
    public void backFromAddTimeKeepsTheAddTypeScreenInAddMode() {
        store(ONE_OFF);
        AppRule.linkWatch(new Watch("00:11:22:33:44:55", "ZeRound2"));
        main = app.logIn("a@b.c", "secret1");
        tap(R.id.tab_reminders);
        AppRule.waitFor(() -> list() != null && list().getChildCount() == 1);
        tap(R.id.rl_add_reminder);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_back).getVisibility());
        pickType(2);
        tap(R.id.btn_back);

        assertTrue(main.findViewById(R.id.reminder_type) instanceof GridView);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_back).getVisibility());
        tap(R.id.btn_back);
        AppRule.waitFor(() -> list() != null && list().getChildCount() == 1);
    }

    @Test
    public void fullWatchSlotsRefuseAddingButStillLetAReminderBeEdited() {
        StringBuilder others = new StringBuilder();
        for (int id = 0; id < 20; id++) {
            if (id != 3) {
                others.append(others.length() == 0 ? "" : ",").append("{\"id\":").append(id)
                        .append(",\"watchDate\":\"2030-06-05T07:15:00.000+0000\",\"watchReminder\":0,\"watchRepeat\":3,\"watchRing\":0,\"week\":0}");
            }
        }
        store(ONE_OFF, WEEKLY.replaceFirst("\\[.*\\]", "[" + others + "]"));
        AppRule.linkWatch(new Watch("00:11:22:33:44:55", "ZeRound2"));
        main = app.logIn("a@b.c", "secret1");
        tap(R.id.tab_reminders);
        AppRule.waitFor(() -> list() != null && list().getChildCount() == 2);
        tap(R.id.rl_add_reminder);
        assertEquals(main.getString(R.string.reminder_under), ShadowToast.getTextOfLatestToast());

        tap(R.id.text_edit);
        list().performItemClick(list().getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        tap(R.id.snooze);
        int toasts = ShadowToast.shownToastCount();
        tap(R.id.text_save);
        assertEquals(toasts, ShadowToast.shownToastCount());
        AppRule.waitFor(() -> list() != null && list().getChildCount() == 2);
    }
}
