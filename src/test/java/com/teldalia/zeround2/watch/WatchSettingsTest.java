package com.teldalia.zeround2.watch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mediatek.leprofiles.PxpFmStatusRegister;
import com.teldalia.zeround2.R;
import com.teldalia.zeround2.testsupport.AppRule;
import com.teldalia.zeround2.testsupport.WatchGatt;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import standin.Watch;

/** Jobs 38, 39, 46, 51, 52, 53 and 61: what the screens send to a linked watch and read back. */
@RunWith(RobolectricTestRunner.class)
public class WatchSettingsTest {
    @Rule
    public AppRule app = new AppRule();

    private Watch watch;
    private Activity main;

    /** Signs in with the watch linked, waits for the app's GATT link, and opens Settings. */
    private void settingsWithWatch() {
        watch = WatchGatt.watch("ZeRound2");
        main = WatchWorld.linkedMain(app, watch).get();
        tap(R.id.tab_settings);
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void findMeStartsAndStopsTheWatchAlert() {
        settingsWithWatch();
        tap(R.id.find_me_view);
        assertEquals(2, PxpFmStatusRegister.getInstance().getFindMeStatus());
        tap(R.id.find_me_view);
        assertEquals(0, PxpFmStatusRegister.getInstance().getFindMeStatus());
    }

    @Test
    public void antiLostSwitchTurnsTheLinkLossAlertOff() {
        settingsWithWatch();
        tap(R.id.notifications_view);
        ListView list = main.findViewById(R.id.list_notifications);
        list.getChildAt(0).findViewById(R.id.img_switch).performClick();
        assertFalse(PxpFmStatusRegister.getInstance().isAlertEnabled());
        assertFalse(PxpFmStatusRegister.getInstance().isDisconnectWarningEnabled());
        list.getChildAt(0).findViewById(R.id.img_switch).performClick();
        assertTrue(PxpFmStatusRegister.getInstance().isAlertEnabled());
    }

    @Test
    public void chosenWatchFaceIsWrittenAndTheDialogCloses() {
        settingsWithWatch();
        watch.answer(WatchGatt.uuid("fd02"), new byte[]{3});
        tap(R.id.watch_view);
        GridView grid = main.findViewById(R.id.gridView);
        AppRule.waitFor(() -> checked(grid.getAdapter().getView(2, null, grid)));
        grid.performItemClick(grid.getChildAt(4), 4, 0);
        tap(R.id.text_set);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertArrayEquals(new byte[]{5}, WatchWorld.written(watch, "fd02", 1));
        AppRule.waitFor(() -> !progress.isShowing());
    }

    private static boolean checked(View face) {
        ImageView box = face.findViewById(R.id.img_watch_bg);
        return shadowOf(box.getDrawable()).getCreatedFromResId() == R.drawable.icon_checked;
    }

    @Test
    public void ringAndVibrationSwitchesSendTheRingMode() {
        settingsWithWatch();
        watch.answer(WatchGatt.uuid("fb08"), new byte[]{3, 0, 0, 0});
        tap(R.id.advanced_view);
        tap(R.id.sound_view);
        ImageView vibration = main.findViewById(R.id.vibration_img);
        AppRule.waitFor(() -> shadowOf(vibration.getDrawable()).getCreatedFromResId() == R.drawable.switch_open);
        tap(R.id.vibration_img);
        assertArrayEquals(new byte[]{1, 0, 0, 0}, WatchWorld.written(watch, "fb08", 1));
        tap(R.id.ringtone_img);
        assertArrayEquals(new byte[]{5, 0, 0, 0}, WatchWorld.written(watch, "fb08", 2));
    }

    @Test
    public void soundScreenShowsTheWatchsVibrationPattern() {
        settingsWithWatch();
        watch.answer(WatchGatt.uuid("fc16"), new byte[]{0, 3, 1, 1, 0, 0});
        tap(R.id.advanced_view);
        tap(R.id.sound_view);
        TextView ringtone = main.findViewById(R.id.ringtone_id);
        AppRule.waitFor(() -> ringtone.getText().toString().equals("Ringtone4"));
        assertEquals("Snooze", ((TextView) main.findViewById(R.id.vibration_id)).getText().toString());
    }

    @Test
    public void tonesChosenInThePopupsAreWritten() {
        settingsWithWatch();
        tap(R.id.advanced_view);
        tap(R.id.sound_view);
        WatchWorld.pass(100);
        tap(R.id.notification_tone_id);
        choose(2);
        tap(R.id.vibration_id);
        choose(1);
        assertEquals("Snooze", ((TextView) main.findViewById(R.id.vibration_id)).getText().toString());
        AppRule.waitFor(() -> watch.written(WatchGatt.uuid("fc16")).size() >= 4);
        assertArrayEquals(new byte[]{1, 2, 1}, watch.lastWritten(WatchGatt.uuid("fc16")));
    }

    /** Taps the entry at the given position of the popup menu the screen has just opened. */
    private void choose(int position) {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = listIn(window.getContentView());
        items.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void settingsShowsTheDateReadFromTheWatch() {
        watch = WatchGatt.watch("ZeRound2");
        // 2017-06-15 12:00 on the watch's clock, zone byte 8, summer byte 0.
        watch.answer(WatchGatt.uuid("fb00"), ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(1497528000).put((byte) 8).put((byte) 0).array());
        main = WatchWorld.linkedMain(app, watch).get();
        tap(R.id.tab_settings);
        TextView syncTime = main.findViewById(R.id.text_sync_time);
        AppRule.waitFor(() -> syncTime.getText().toString().startsWith("06/15/2017"));
    }

    @Test
    public void resetSendsOneToTheWatch() {
        settingsWithWatch();
        tap(R.id.reset_view);
        tap(R.id.btn_reset);
        assertArrayEquals(new byte[]{1}, WatchWorld.written(watch, "fd05", 1));
        AppRule.waitFor(() -> main.findViewById(R.id.find_me_view) != null);
    }

    @Test
    public void commandsWithNoWatchConnectedAreRefused() {
        Activity connect = WatchWorld.signIn(app).get();
        connect.findViewById(R.id.btn_back).performClick();
        main = WatchWorld.open(app, shadowOf(connect).getNextStartedActivity()).get();
        tap(R.id.tab_settings);
        tap(R.id.find_me_view);
        assertEquals(main.getString(R.string.dev_not_connect), ShadowToast.getTextOfLatestToast());
        assertEquals(0, PxpFmStatusRegister.getInstance().getFindMeStatus());
        ShadowToast.reset();
        tap(R.id.reset_view);
        assertEquals(main.getString(R.string.dev_not_connect), ShadowToast.getTextOfLatestToast());
        assertTrue(main.findViewById(R.id.find_me_view).isShown());
    }
}
