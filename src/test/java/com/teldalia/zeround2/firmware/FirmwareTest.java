package com.teldalia.zeround2.firmware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mediatek.ctrl.fota.common.FotaOperator;
import com.mediatek.ctrl.fota.common.FotaVersion;
import com.mediatek.wearable.WearableManager;
import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.FotaUtils;
import com.teldalia.zeround2.activity.MainActivity;
import com.teldalia.zeround2.activity.UpdateFirmwareActivity;
import com.teldalia.zeround2.fragment.DownLoadingFragment;
import com.teldalia.zeround2.fragment.FirmwareFragment;
import com.teldalia.zeround2.fragment.SettingsFragment;
import com.teldalia.zeround2.service.DoPollingService;
import com.teldalia.zeround2.service.ZeService;
import com.teldalia.zeround2.testsupport.AppRule;
import com.valvivia.gota.internal.DataCollect;
import com.valvivia.gota.internal.RockSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.FirmwareServer;
import standin.Watch;

/** Jobs 24 and 58-60: firmware check, download with its MD5 check, install to the watch, polling. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {
    private static final String BRAND = "ZR";
    private static final String MODEL = "ZEROUND2";

    @Rule
    public AppRule app = new AppRule();
    private Intent pollingStart;
    private boolean lowPower;

    @Test
    public void checkWithNothingNewerSaysUpToDate() {
        MainActivity main = openMain();
        FirmwareFragment firmware = openFirmware(main);
        assertEquals("W1.2", ((TextView) main.findViewById(R.id.text_version)).getText().toString());
        assertEquals("2023-05-01", ((TextView) main.findViewById(R.id.text_date)).getText().toString());

        tap(main, R.id.btn_check);
        AppRule.waitFor(() -> main.getString(R.string.last_update).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(firmware.isVisible());
    }

    @Test
    public void leavingBeforeTheCheckAnswersKeepsSettingsShown() {
        MainActivity main = openMain();
        openFirmware(main);
        tap(main, R.id.btn_check);
        tap(main, R.id.btn_back);
        AppRule.waitFor(() -> ShadowLog.getLogsForTag("FirmwareFragment").stream()
                .anyMatch(l -> l.msg.contains("[no update]")));
        assertTrue(shown(main) instanceof SettingsFragment);
    }

    @Test
    public void newerFirmwareIsDownloadedCheckedAndSentToTheWatch() {
        byte[] pkg = new byte[5000];
        for (int i = 0; i < pkg.length; i++) {
            pkg[i] = (byte) (i * 7);
        }
        app.firmware.addFirmware(BRAND, MODEL, "W1.10", "Faster sync", pkg);
        MainActivity main = openMain();
        openFirmware(main);

        tap(main, R.id.btn_check);
        AlertDialog offer = latestDialog();
        assertEquals("W1.10", ((TextView) offer.findViewById(R.id.which_version_text_view)).getText().toString());
        assertEquals("Faster sync", ((TextView) offer.findViewById(R.id.which_release_date_text_view)).getText().toString());
        press(offer, DialogInterface.BUTTON_POSITIVE);
        assertTrue(shown(main) instanceof DownLoadingFragment);

        AlertDialog done = nextDialog(offer);
        assertEquals("W1.10", ((TextView) done.findViewById(R.id.new_version_content_text)).getText().toString());
        assertEquals(100, ((ProgressBar) main.findViewById(R.id.progress_view)).getProgress());
        assertArrayEquals(pkg, readDpFile(main));
        press(done, DialogInterface.BUTTON_POSITIVE);

        Intent next = shadowOf(main).peekNextStartedActivity();
        assertEquals(4, next.getIntExtra("firmware_way", -1));
        UpdateFirmwareActivity update = AppRule.follow(main, UpdateFirmwareActivity.class);
        TextView text = update.findViewById(R.id.text);
        AppRule.waitFor(() -> update.getString(R.string.updated_firmware).equals(text.getText().toString()));
        assertArrayEquals(pkg, FotaOperator.getInstance(main).getReceivedFirmware());
        AppRule.waitFor(() -> hasReport(6));
        assertTrue(hasReport(4) && hasReport(5));
    }

    @Test
    public void checkLeavesAStoredRecordFileItCannotReadAsItWas() throws IOException {
        File records = new File(new File(RuntimeEnvironment.getApplication().getFilesDir(), RockSession.DATABASE),
                DataCollect.COL_DATA + ".json");
        records.getParentFile().mkdirs();
        byte[] cutShort = "{\"a1\":{\"did\":\"d1\",\"dt\":{\"cid\":\"c1\",\"sta".getBytes(StandardCharsets.UTF_8);
        Files.write(records.toPath(), cutShort);
        app.firmware.addFirmware(BRAND, MODEL, "W1.3", "", new byte[100]);
        MainActivity main = openMain();
        openFirmware(main);
        tap(main, R.id.btn_check);
        latestDialog();
        assertArrayEquals(cutShort, Files.readAllBytes(records.toPath()));
    }

    @Test
    public void packageWhoseMd5DoesNotMatchIsNotOffered() {
        byte[] pkg = new byte[3000];
        FirmwareServer.Firmware fw = app.firmware.addFirmware(BRAND, MODEL, "W1.3", "", pkg);
        fw.pkg[10] = 1; // the bytes served no longer match the MD5 announced
        MainActivity main = openMain();
        openFirmware(main);
        tap(main, R.id.btn_check);
        AlertDialog offer = latestDialog();
        press(offer, DialogInterface.BUTTON_POSITIVE);

        // the download's error reaches the screen only as a log line
        AppRule.waitFor(() -> ShadowLog.getLogsForTag("DownLoadingFragment").stream()
                .anyMatch(l -> l.msg.contains("[onNetworkError]")));
        AppRule.waitFor(() -> hasReport(4));
        assertFalse(hasReport(5));
        assertEquals(offer, ShadowDialog.getLatestDialog());
        assertTrue(shown(main) instanceof DownLoadingFragment);
        assertNull(FotaOperator.getInstance(main).getReceivedFirmware());
    }

    @Test
    public void watchOnLowPowerIsNotChecked() {
        lowPower = true;
        MainActivity main = openMain();
        openFirmware(main);
        tap(main, R.id.btn_check);
        assertEquals(main.getString(R.string.feature_phone_low_battery), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void watchGoneWhenTheUpdateIsChosenPointsToBluetoothSettings() {
        app.firmware.addFirmware(BRAND, MODEL, "W1.3", "", new byte[2000]);
        MainActivity main = openMain();
        openFirmware(main);
        tap(main, R.id.btn_check);
        AlertDialog offer = latestDialog();
        press(offer, DialogInterface.BUTTON_POSITIVE);
        AlertDialog done = nextDialog(offer);

        WearableManager.getInstance().disconnect();
        press(done, DialogInterface.BUTTON_POSITIVE);
        AlertDialog inform = nextDialog(done);
        assertEquals(main.getString(R.string.connect_to_bt),
                ((TextView) inform.findViewById(android.R.id.message)).getText().toString());
        press(inform, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void pollingFindsAnUpdateShowsTheBannersAndReArmsItsAlarm() {
        app.firmware.addFirmware(BRAND, MODEL, "W1.3", "", new byte[100]);
        MainActivity main = openMain();
        View banner = main.findViewById(R.id.update_view);
        assertEquals(View.GONE, banner.getVisibility());
        assertNotNull("Main did not start the polling", pollingStart);
        Robolectric.buildService(DoPollingService.class, pollingStart).create().startCommand(0, 1);
        AppRule.waitFor(() -> banner.getVisibility() == View.VISIBLE);

        // the 12 h alarm goes to AlarmReceiver, which starts the polling again
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR * 12, alarm.interval);
        pollingStart = null;
        try {
            alarm.operation.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
        drainStartedServices();
        assertNotNull("the alarm did not start the polling", pollingStart);

        banner.performClick();
        assertTrue(shown(main) instanceof FirmwareFragment);
        tap(main, R.id.tab_settings);
        View row = main.findViewById(R.id.update_rlview);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        assertTrue(shown(main) instanceof FirmwareFragment);
    }

    /** Signs in with the watch stand-in linked; the watch reports version W1.2 of ZR/ZEROUND2. */
    private MainActivity openMain() {
        FotaVersion version = new FotaVersion();
        version.mVersionString = "W1.2";
        version.mReleaseDateString = "2023-05-01";
        version.mModuleString = "[" + BRAND + "////" + MODEL + "]";
        version.mDeviceIdString = "SN0042";
        version.mIsFeaturePhoneLowPower = lowPower;
        FotaOperator.getInstance(RuntimeEnvironment.getApplication()).setWatchVersion(version);
        ShadowStatFs.registerStats(FotaUtils.getDpFile(RuntimeEnvironment.getApplication()).getParentFile(),
                10000, 10000, 10000);
        AppRule.linkWatch(new Watch("00:11:22:33:44:55", "ZeRound2"));
        MainActivity main = (MainActivity) app.logIn("fw@example.com", "secret1");
        ShadowLooper.idleMainLooper();
        drainStartedServices();
        return main;
    }

    /** Creates the ZeService the app started and keeps the last start of the polling service. */
    private void drainStartedServices() {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = started.getComponent() == null ? "" : started.getComponent().getClassName();
            if (name.equals(ZeService.class.getName()) && !ZeService.isZeServiceActive()) {
                Robolectric.buildService(ZeService.class, started).create();
            } else if (name.equals(DoPollingService.class.getName())) {
                pollingStart = started;
            }
        }
    }

    /** Settings > firmware; the version the watch reports is shown. */
    private static FirmwareFragment openFirmware(MainActivity main) {
        tap(main, R.id.tab_settings);
        tap(main, R.id.update_view);
        TextView version = main.findViewById(R.id.text_version);
        AppRule.waitFor(() -> version.getText().length() > 0);
        return (FirmwareFragment) shown(main);
    }

    private boolean hasReport(int state) {
        for (FirmwareServer.Report r : app.firmware.getReports()) {
            if (r.state == state) {
                return true;
            }
        }
        return false;
    }

    private static byte[] readDpFile(MainActivity main) {
        try {
            return java.nio.file.Files.readAllBytes(FotaUtils.getDpFile(main).toPath());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static Fragment shown(MainActivity main) {
        ShadowLooper.idleMainLooper();
        return main.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void tap(MainActivity main, int id) {
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog latestDialog() {
        return nextDialog(null);
    }

    private static AlertDialog nextDialog(Dialog previous) {
        AppRule.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }
}
