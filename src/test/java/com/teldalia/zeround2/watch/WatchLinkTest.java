package com.teldalia.zeround2.watch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.mediatek.ctrl.fota.common.FotaOperator;
import com.mediatek.ctrl.fota.common.FotaVersion;
import com.mediatek.wearable.WearableManager;
import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.activity.ConnectActivity;
import com.teldalia.zeround2.activity.MainActivity;
import com.teldalia.zeround2.client.json.ProfileInfo;
import com.teldalia.zeround2.testsupport.AppRule;
import com.teldalia.zeround2.testsupport.WatchGatt;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.TimeZone;

import standin.Watch;

/** Jobs 56, 57, 64 and 65: pairing, unpairing, keeping the link and setting the watch up on connect. */
@RunWith(RobolectricTestRunner.class)
public class WatchLinkTest {
    @Rule
    public AppRule app = new AppRule();

    private Activity screen;

    private void tap(int id) {
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void found(BluetoothDevice device) {
        Intent intent = new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pairingListsOnlyTheWatchBondsItAndOpensMain() {
        Watch watch = WatchGatt.watch("ZeRound2 A1");
        BluetoothDevice device = WatchGatt.attach(watch);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        FotaVersion version = new FotaVersion();
        version.mVersionString = "W1.2";
        version.mReleaseDateString = "2018-01-02";
        version.mModuleString = "!ACME////ZR2!";
        FotaOperator.getInstance(RuntimeEnvironment.getApplication()).setWatchVersion(version);
        screen = WatchWorld.signIn(app).get();
        assertTrue(screen instanceof ConnectActivity);

        tap(R.id.btn_set_up);
        BluetoothDevice band = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF");
        shadowOf(band).setName("FitBand");
        found(band);
        found(device);
        ListView list = screen.findViewById(R.id.list_dev);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        shadowOf(device).setCreatedBond(true);
        tap(R.id.btn_next);
        AppRule.waitFor(() -> screen.findViewById(R.id.text_status) != null);
        assertEquals(screen.getString(R.string.successful), ((TextView) screen.findViewById(R.id.text_status)).getText().toString());
        assertEquals(BluetoothDevice.BOND_BONDED, device.getBondState());

        tap(R.id.btn_start);
        AppRule.waitFor(() -> app.web.requests().stream().anyMatch(r -> r.contains("clientinfo")));
        assertEquals("ZR2", screen.getSharedPreferences("FotaInfo", Context.MODE_PRIVATE).getString("model", null));
        tap(R.id.btn_start);
        AppRule.follow(screen, MainActivity.class);
    }

    @Test
    public void anotherWatchPairedAfterUnpairingGetsItsSetUp() {
        Watch first = WatchGatt.watch("ZeRound2");
        screen = WatchWorld.linkedMain(app, first).get();
        shadowOf(WearableManager.getInstance().getRemoteDevice()).setCreatedBond(true);
        tap(R.id.tab_settings);
        tap(R.id.connect_view);
        tap(R.id.btn_unpair);
        AppRule.waitFor(() -> screen.findViewById(R.id.find_me_view) != null);
        tap(R.id.connect_view);
        screen = AppRule.follow(screen, ConnectActivity.class);
        Watch second = new Watch("66:77:88:99:AA:BB", "ZeRound2 B");
        first.getServices().forEach((service, list) -> list.forEach(c -> second.addCharacteristic(service, c)));
        BluetoothDevice device = WatchGatt.attach(second);
        tap(R.id.btn_set_up);
        found(device);
        ((ListView) screen.findViewById(R.id.list_dev)).performItemClick(null, 0, 0);
        shadowOf(device).setCreatedBond(true);
        tap(R.id.btn_next);
        AppRule.waitFor(() -> screen.findViewById(R.id.text_status) != null);
        tap(R.id.btn_start);
        tap(R.id.btn_start);
        WatchWorld.open(app, shadowOf(screen).getNextStartedActivity());
        WatchWorld.pass(100);
        WatchWorld.written(second, "fb00", 1);
        WatchWorld.written(second, "fb24", 1);
        WatchWorld.written(second, "fb0d", 1);
    }

    @Test
    public void unpairRemovesTheBondAndReturnsToSettingsOnceTheLinkIsGone() {
        Watch watch = WatchGatt.watch("ZeRound2");
        screen = WatchWorld.linkedMain(app, watch).get();
        shadowOf(WearableManager.getInstance().getRemoteDevice()).setCreatedBond(true);
        tap(R.id.tab_settings);
        tap(R.id.connect_view);
        tap(R.id.btn_unpair);
        Dialog wait = ShadowDialog.getLatestDialog();
        assertEquals(BluetoothDevice.BOND_NONE, WearableManager.getInstance().getRemoteDevice().getBondState());
        AppRule.waitFor(() -> screen.findViewById(R.id.find_me_view) != null);
        assertTrue(!wait.isShowing());
        assertEquals(screen.getString(R.string.con_zeround),
                ((TextView) screen.findViewById(R.id.connect_status_tv)).getText().toString());
    }

    @Test
    public void turningThePhoneWhileUnpairingStillLetsTheRemindersLoad() {
        MySharedPreferences.SetReminderListGroup("{\"data\":[{\"flag\":true,\"infoData\":[{\"id\":3,"
                + "\"watchDate\":\"2030-06-05T08:30:00.000+0000\",\"watchReminder\":3,\"watchRepeat\":1,\"watchRing\":0,"
                + "\"week\":0}],\"infoDate\":\"06/05/2030\",\"infoDateOrWeek\":\"06/05/2030\",\"infoReminder\":3,"
                + "\"infoRepeat\":1,\"infoRing\":0,\"infoTime\":\"08:30\",\"weekDay\":0}]}");
        ActivityController<? extends Activity> main = WatchWorld.linkedMain(app, WatchGatt.watch("ZeRound2"));
        screen = main.get();
        tap(R.id.tab_settings);
        tap(R.id.connect_view);
        // the bond is not removed at once, so the link stays up while the screen is rebuilt
        tap(R.id.btn_unpair);
        screen = main.recreate().get();
        assertTrue(WearableManager.getInstance().isAvailable());
        tap(R.id.tab_reminders);
        ListView list = screen.findViewById(R.id.list_reminder);
        AppRule.waitFor(() -> list.getAdapter().getCount() == 1);
    }

    /** Turns the phone's Bluetooth off or on; turning it off drops the watch's GATT link. */
    private static void bluetooth(int state) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(state == BluetoothAdapter.STATE_ON);
        if (state == BluetoothAdapter.STATE_OFF) {
            shadowOf(WearableManager.getInstance().getRemoteDevice())
                    .simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, state));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void watchReconnectsWhenBluetoothComesBack() {
        Watch watch = WatchGatt.watch("ZeRound2");
        screen = WatchWorld.linkedMain(app, watch).get();
        tap(R.id.tab_settings);
        TextView label = screen.findViewById(R.id.connect_status_tv);
        bluetooth(BluetoothAdapter.STATE_OFF);
        AppRule.waitFor(() -> label.getText().toString().equals(screen.getString(R.string.con_zeround)));
        bluetooth(BluetoothAdapter.STATE_ON);
        AppRule.waitFor(() -> label.getText().toString().equals(screen.getString(R.string.disconnect)));
        WatchWorld.written(watch, "fb00", 2);
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void onConnectTheWatchGetsZoneLanguageProfileAndGivesItsImei() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            Watch watch = WatchGatt.watch("ZeRound2");
            // English, Spanish and German.
            watch.answer(WatchGatt.uuid("fb04"), new byte[]{0x25, 0, 0, 0}, new byte[]{0x25, 0, 0, 0});
            watch.answer(WatchGatt.uuid("fb02"), "861234567890123".getBytes());
            ActivityController<? extends Activity> main = WatchWorld.linkedMain(app, watch);
            byte[] time = watch.lastWritten(WatchGatt.uuid("fb00"));
            assertEquals(5, time[4]);
            assertEquals(0, time[5]);
            ProfileInfo profile = ProfileInfo.parse(MySharedPreferences.GetProfile());
            byte[] body = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt((int) (profile.height * 10)).putInt((int) (profile.weight * 1000)).array();
            assertArrayEquals(body, WatchWorld.written(watch, "fb24", 1));
            WatchWorld.written(watch, "fb0c", 1);

            main.pause().resume();
            assertArrayEquals(new byte[]{5, 0, 0, 0}, WatchWorld.written(watch, "fb04", 1));
            AppRule.waitFor(() -> "861234567890123".equals(MySharedPreferences.GetIMEI()));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
