// Stand-in for the MediaTek SDK's FotaOperator (device SDK, not rebuilt): firmware version query and firmware transfer over the watch link.
package com.mediatek.ctrl.fota.common;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mediatek.wearable.WearableManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Callbacks are delivered later on the main thread, to every registered callback.
 */
public class FotaOperator {
    private static final int CHUNK_SIZE = 1024;
    private static FotaOperator sInstance = null;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<IFotaOperatorCallback> mCallbacks = new CopyOnWriteArrayList<>();
    // What the watch reports when asked for its version
    private FotaVersion mWatchVersion;
    // The firmware the watch last received in full
    private byte[] mReceivedFirmware;

    public static synchronized FotaOperator getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FotaOperator();
        }
        return sInstance;
    }

    public void registerFotaCallback(IFotaOperatorCallback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void unregisterFotaCallback(IFotaOperatorCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * False when the watch is not connected; otherwise its version arrives in onFotaVersionReceived.
     */
    public boolean sendFotaVersionGetCommand(int type) {
        if (!WearableManager.getInstance().isAvailable()) {
            return false;
        }
        final FotaVersion version = mWatchVersion;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IFotaOperatorCallback callback : mCallbacks) {
                    callback.onFotaVersionReceived(version);
                }
            }
        });
        return true;
    }

    /**
     * Sends the file in chunks with onProgress, then status 2 (received) and 3 (updated). An
     * unreadable file gives status -3 and no link gives -1; a link lost midway ends the transfer
     * (the callbacks then get onConnectionStateChange).
     */
    public boolean sendFotaFirmwareData(int type, String path) {
        if (!WearableManager.getInstance().isAvailable()) {
            postStatus(-1);
            return false;
        }
        byte[] data;
        try {
            data = Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            postStatus(-3);
            return false;
        }
        for (int sent = 0; sent < data.length; ) {
            if (!WearableManager.getInstance().isAvailable()) {
                return false;
            }
            sent = Math.min(sent + CHUNK_SIZE, data.length);
            final int percent = (int) (sent * 100L / data.length);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (IFotaOperatorCallback callback : mCallbacks) {
                        callback.onProgress(percent);
                    }
                }
            });
        }
        mReceivedFirmware = data;
        postStatus(2);
        postStatus(3);
        return true;
    }

    /** Stand-in: sets the version the watch reports. */
    public void setWatchVersion(FotaVersion version) {
        mWatchVersion = version;
    }

    /** Stand-in: the firmware the watch last received in full. */
    public byte[] getReceivedFirmware() {
        return mReceivedFirmware;
    }

    /** Stand-in: WearableManager reports link changes here. */
    public static void linkChanged(boolean connected) {
        if (sInstance == null) {
            return;
        }
        int state = connected ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED;
        for (IFotaOperatorCallback callback : sInstance.mCallbacks) {
            callback.onConnectionStateChange(state);
        }
    }

    private void postStatus(final int status) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IFotaOperatorCallback callback : mCallbacks) {
                    callback.onStatusReceived(status);
                }
            }
        });
    }
}
