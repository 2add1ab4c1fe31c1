package com.teldalia.zeround2.mtktmp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import com.mediatek.ctrl.fota.common.*;
import com.mediatek.leprofiles.PxpFmStatusRegister;
import com.mediatek.wearable.WearableManager;
import com.teldalia.zeround2.bluetooth.LocalPxpFmpController;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.evenbus.MessageEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MtkSmokeTmpTest {
    public final List<Integer> ids = new ArrayList<>();
    public final List<Object> devs = new ArrayList<>();
    public void onEventMainThread(MessageEvent e) { ids.add(e.getMessageId()); if (e.getMessageId()==300) devs.add(e.getParcelable("KEY_DATA")); }

    @Test
    public void flow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice d = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(d).setName("ZeRound W");
        shadowOf(d).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(d).setCreatedBond(true);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(d)));
        EventBusManager.register(this);
        WearableManager wm = WearableManager.getInstance();
        assertTrue(wm.init(true, app, "x", 0));
        wm.scanDevice(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, devs.size());
        wm.setRemoteDevice(d); wm.connect();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ids.contains(302)); assertTrue(wm.isAvailable());
        FotaVersion v = new FotaVersion(); v.mVersionString = "1.0"; v.mModuleString = "#BR////MD#";
        FotaOperator fo = FotaOperator.getInstance(app); fo.setWatchVersion(v);
        final List<String> got = new ArrayList<>();
        fo.registerFotaCallback(new IFotaOperatorCallback() {
            public void onConnectionStateChange(int s) { got.add("c" + s); }
            public void onFotaTypeReceived(int t) {}
            public void onFotaVersionReceived(FotaVersion fv) { got.add("v" + fv.mVersionString); }
            public void onStatusReceived(int s) { got.add("s" + s); }
            public void onProgress(int p) { got.add("p" + p); }
            public void onCustomerInfoReceived(String s) {}
        });
        assertTrue(fo.sendFotaVersionGetCommand(4));
        File f = File.createTempFile("fwfile", ".bin"); Files.write(f.toPath(), new byte[3000]);
        fo.sendFotaFirmwareData(4, f.getAbsolutePath());
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("GOT " + got);
        assertEquals(3000, fo.getReceivedFirmware().length);
        LocalPxpFmpController.initPxpFmpFunctions(app);
        LocalPxpFmpController.findTargetDevice(2);
        assertEquals(2, PxpFmStatusRegister.getInstance().getFindMeStatus());
        d.removeBond();
        assertFalse(wm.isAvailable());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ids.contains(305));
        assertEquals(0, PxpFmStatusRegister.getInstance().getFindMeStatus());
        System.out.println("GOT " + got + " IDS " + ids);
    }
}
