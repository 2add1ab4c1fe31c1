// Stand-in for the MediaTek wearable SDK's WearableManager (device SDK, not rebuilt): keeps the watch link state over android.bluetooth.
package com.mediatek.wearable;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.mediatek.ctrl.fota.common.FotaOperator;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.evenbus.MessageEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Results reach the app the way the app awaits them: scan hits as 300 (device under KEY_DATA),
 * connected 302, connect failure 303, link lost 305, all posted later on the main thread.
 */
public class WearableManager {
    private static final String PREFS = "wearable_link";
    private static final String KEY_ADDRESS = "remote_address";
    private static WearableManager sInstance = null;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Set<String> mScanned = new HashSet<>();
    private final List<Controller> mControllers = new ArrayList<>();
    // Bytes the controllers have sent over the link, in order
    private final List<byte[]> mSentData = new ArrayList<>();
    private Context mContext;
    private BluetoothDevice mRemoteDevice;
    private BluetoothDevice mLERemoteDevice;
    private volatile boolean mConnected = false;
    private volatile boolean mScanning = false;
    // What the watch reports when asked for its device info
    private DeviceInfo mDeviceInfo = new DeviceInfo();

    public static synchronized WearableManager getInstance() {
        if (sInstance == null) {
            sInstance = new WearableManager();
        }
        return sInstance;
    }

    /**
     * Remembers the context, restores the last connected watch and connects to it again when it is
     * still bonded.
     */
    public boolean init(boolean flag, Context context, String tag, int configId) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        mContext = context.getApplicationContext();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mContext.registerReceiver(mReceiver, filter);

        String address = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ADDRESS, null);
        if (address != null) {
            mRemoteDevice = adapter.getRemoteDevice(address);
            mLERemoteDevice = mRemoteDevice;
            if (adapter.isEnabled() && mRemoteDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                connect();
            }
        }
        return true;
    }

    /**
     * A link whose bond has been removed counts as lost.
     */
    public boolean isAvailable() {
        if (mConnected && (mRemoteDevice == null || mRemoteDevice.getBondState() != BluetoothDevice.BOND_BONDED)) {
            setConnected(false);
        }
        return mConnected;
    }

    public BluetoothDevice getRemoteDevice() {
        return mRemoteDevice;
    }

    public BluetoothDevice getLERemoteDevice() {
        return mLERemoteDevice;
    }

    public void setRemoteDevice(BluetoothDevice device) {
        mRemoteDevice = device;
    }

    public int getWorkingMode() {
        return 0;
    }

    /**
     * Reports bonded devices at once and devices the adapter discovers while the scan runs.
     */
    public void scanDevice(boolean start) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        mScanning = start;
        if (start) {
            mScanned.clear();
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                reportDevice(device);
            }
            adapter.startDiscovery();
        } else {
            adapter.cancelDiscovery();
        }
    }

    /**
     * Pairs with the remote device when it is not bonded yet; the result arrives as 302 or 303.
     */
    public void connect() {
        final BluetoothDevice device = mRemoteDevice;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        final boolean linked = device != null && adapter != null && adapter.isEnabled()
                && (device.getBondState() == BluetoothDevice.BOND_BONDED || device.createBond())
                && device.getBondState() == BluetoothDevice.BOND_BONDED;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (linked && device == mRemoteDevice) {
                    mLERemoteDevice = device;
                    if (mContext != null) {
                        SharedPreferences sp = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                        sp.edit().putString(KEY_ADDRESS, device.getAddress()).apply();
                    }
                    if (mConnected) {
                        EventBusManager.postMsgEvent(new MessageEvent(302));
                    } else {
                        setConnected(true);
                    }
                } else {
                    EventBusManager.postMsgEvent(new MessageEvent(303));
                }
            }
        });
    }

    public void disconnect() {
        setConnected(false);
    }

    public void getDeviceInfo(final DeviceInfoListener listener) {
        final DeviceInfo info = isAvailable() ? mDeviceInfo : null;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.notifyDeviceInfo(info);
            }
        });
    }

    /** Stand-in: sets what the watch reports as its device info. */
    public void setDeviceInfo(DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
    }

    /** Stand-in: what the controllers have sent to the watch. */
    public List<byte[]> getSentData() {
        return mSentData;
    }

    /** Stand-in: the watch sends data to the controllers registered under tag. */
    public void receive(String tag, byte[] data) {
        for (Controller controller : new ArrayList<>(mControllers)) {
            if (controller.getTag().equals(tag)) {
                controller.onReceive(data);
            }
        }
    }

    void addController(Controller controller) {
        mControllers.add(controller);
    }

    boolean sendData(byte[] data) {
        if (!isAvailable()) {
            return false;
        }
        mSentData.add(data);
        return true;
    }

    private void setConnected(final boolean connected) {
        if (mConnected == connected) {
            return;
        }
        mConnected = connected;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                EventBusManager.postMsgEvent(new MessageEvent(connected ? 302 : 305));
                FotaOperator.linkChanged(connected);
            }
        });
    }

    private void reportDevice(final BluetoothDevice device) {
        if (device == null || !mScanned.add(device.getAddress())) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mScanning) {
                    MessageEvent event = new MessageEvent(300);
                    event.putParcelable("KEY_DATA", device);
                    EventBusManager.postMsgEvent(event);
                }
            }
        });
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                if (mScanning) {
                    reportDevice(device);
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                if (device != null && mRemoteDevice != null && device.getAddress().equals(mRemoteDevice.getAddress())) {
                    setConnected(false);
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_OFF) {
                    setConnected(false);
                } else if (state == BluetoothAdapter.STATE_ON && mRemoteDevice != null && !mConnected) {
                    connect();
                }
            }
        }
    };
}
