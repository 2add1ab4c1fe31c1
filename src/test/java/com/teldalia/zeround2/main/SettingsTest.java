package com.teldalia.zeround2.main;

import static com.teldalia.zeround2.main.MainFlow.shown;
import static com.teldalia.zeround2.main.MainFlow.tap;
import static com.teldalia.zeround2.testsupport.WatchGatt.uuid;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mediatek.wearable.WearableManager;
import com.teldalia.apk.wible.WiChangeData;
import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.activity.MainActivity;
import com.teldalia.zeround2.fragment.AboutFragment;
import com.teldalia.zeround2.fragment.AdvancedSettingsFragment;
import com.teldalia.zeround2.fragment.HelpFragment;
import com.teldalia.zeround2.fragment.SettingsFragment;
import com.teldalia.zeround2.fragment.SoundFragment;
import com.teldalia.zeround2.testsupport.AppRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.Watch;

/** Jobs 33, 38, 62 and 63: goals, the settings overview and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public AppRule app = new AppRule();

    @Test
    public void goalsAreSavedOnServerInPreferencesAndOnTheWatch() {
        Watch watch = MainFlow.watch();
        MainActivity main = MainFlow.openMain(app, watch, true);
        MainFlow.startServices(app, watch);
        tap(main, R.id.tab_settings);
        tap(main, R.id.goals_view);

        tap(main, R.id.step_view);
        ((NumberPicker) main.findViewById(R.id.step_picker)).setValue(11);
        tap(main, R.id.btn_ok);
        tap(main, R.id.sleep_view);
        ((NumberPicker) main.findViewById(R.id.sleep_picker)).setValue(14);
        tap(main, R.id.btn_ok);
        assertEquals("12000", ((TextView) main.findViewById(R.id.step_value_tv)).getText().toString());
        tap(main, R.id.btn_save);

        AppRule.waitFor(() -> main.getString(R.string.goal_save).equals(ShadowToast.getTextOfLatestToast()));
        AppRule.waitFor(() -> watch.lastWritten(uuid("fb45")) != null);
        String goals = app.web.stored(MainFlow.EMAIL, "goals");
        assertTrue(goals, goals.contains("\"steps\":12000") && goals.contains("\"sleepDuration\":450"));
        assertEquals(12000, MySharedPreferences.GetStep());
        assertEquals(450f, MySharedPreferences.GetSleep(), 0f);
        assertArrayEquals(WiChangeData.IntToBytes(12000), Arrays.copyOf(watch.lastWritten(uuid("fb0a")), 4));
    }

    @Test
    public void goalsScreenShowsTheGoalsTheWatchHolds() {
        Watch watch = MainFlow.watch();
        watch.answer(uuid("fb0a"), concat(WiChangeData.IntToBytes(9000), WiChangeData.IntToBytes(400),
                WiChangeData.IntToBytes(6000), WiChangeData.IntToBytes(45)));
        watch.answer(uuid("fb45"), concat(WiChangeData.IntToBytes(480), WiChangeData.IntToBytes(1)));
        MainActivity main = MainFlow.openMain(app, watch, true);
        MainFlow.startServices(app, watch);
        tap(main, R.id.tab_notifications);

        TextView steps = main.findViewById(R.id.step_value_tv);
        TextView sleep = main.findViewById(R.id.sleep_value_tv);
        AppRule.waitFor(() -> steps.getText().toString().equals("9000") && sleep.getText().toString().equals("8.0"));
        assertEquals("45", ((TextView) main.findViewById(R.id.activity_value_tv)).getText().toString());
    }

    private static byte[] concat(byte[]... parts) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    @Test
    public void distanceGoalInMilesReachesTheServerInMetres() {
        MainActivity main = MainFlow.openMain(app, MainFlow.watch(), true);
        MySharedPreferences.setMetric(false);
        tap(main, R.id.tab_notifications);
        assertEquals(main.getString(R.string.mile), ((TextView) main.findViewById(R.id.dis_unit_tv)).getText().toString());
        tap(main, R.id.distance_view);
        ((NumberPicker) main.findViewById(R.id.distance_picker)).setValue(5);
        tap(main, R.id.btn_ok);
        tap(main, R.id.btn_save);

        AppRule.waitFor(() -> main.getString(R.string.goal_save).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(app.web.stored(MainFlow.EMAIL, "goals").contains("\"distance\":8046"));
    }

    @Test
    public void overviewShowsTheWatchBatteryAndLink() {
        Watch watch = MainFlow.watch();
        watch.answer(uuid("2a19"), new byte[]{85});
        MainActivity main = MainFlow.openMain(app, watch, true);
        MainFlow.startServices(app, watch);
        tap(main, R.id.tab_settings);

        TextView battery = main.findViewById(R.id.text_battery);
        AppRule.waitFor(() -> battery.getText().toString().equals("85%"));
        assertEquals(85, MySharedPreferences.GetBattery());
        assertEquals(R.drawable.icon_energy_80, shadowOf(((ImageView) main.findViewById(R.id.img_battery))
                .getDrawable()).getCreatedFromResId());
        // the link row names the action it offers
        assertEquals("Disconnect", ((TextView) main.findViewById(R.id.connect_status_tv)).getText().toString());
        assertEquals(MySharedPreferences.GetSyncTime(),
                ((TextView) main.findViewById(R.id.text_sync_time)).getText().toString());

        tap(main, R.id.advanced_view);
        assertTrue(shown(main) instanceof AdvancedSettingsFragment);
        tap(main, R.id.sound_view);
        assertTrue(shown(main) instanceof SoundFragment);

        tap(main, R.id.tab_settings);
        WearableManager.getInstance().disconnect();
        ShadowLooper.idleMainLooper();
        assertEquals("Connect", ((TextView) main.findViewById(R.id.connect_status_tv)).getText().toString());
    }

    @Test
    public void helpAndAboutOpenTheirLinks() {
        MainActivity main = MainFlow.openMain(app, MainFlow.watch(), true);
        shadowOf(main).clearNextStartedActivities();
        tap(main, R.id.tab_settings);
        tap(main, R.id.help_view);
        assertTrue(shown(main) instanceof HelpFragment);
        assertTrue(((TextView) main.findViewById(R.id.version_tv)).getText().toString()
                .startsWith(main.getString(R.string.zeround_version) + " "));

        tap(main, R.id.guide_view);
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().endsWith("zeround2-userguide.pdf"));
        tap(main, R.id.support_view);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@vendor.example", mail.getData().getSchemeSpecificPart());

        tap(main, R.id.btn_back);
        assertTrue(shown(main) instanceof SettingsFragment);
        tap(main, R.id.about_view);
        assertTrue(shown(main) instanceof AboutFragment);
        tap(main, R.id.learn_more);
        assertEquals(main.getString(R.string.learn_more), shadowOf(main).getNextStartedActivity().getDataString());
    }
}
