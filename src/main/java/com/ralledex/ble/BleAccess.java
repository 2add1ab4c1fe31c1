/*
 * Wraps a single BluetoothGatt connection. connect, reconnect and disconnect manage the gatt
 * handle. Read, write and notify requests are not sent directly: each is appended as an action to
 * a BleSyncQueue. The queue is disabled whenever the link leaves the connected state and is
 * enabled only after service discovery succeeds. Each GATT completion callback hands its result to
 * the listeners registered for that characteristic, then advances the queue with doNextAction.
 * Listener maps are keyed by the characteristic UUID in upper case, the same key charToString
 * builds inside callbacks. When no gatt exists, requests fail at once with BleError.ERROR_UNKNOWN.
 */
package com.ralledex.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.util.Log;

import com.ralledex.ble.internal.NotifyDataListener;
import com.ralledex.ble.internal.ReadDataListener;
import com.ralledex.ble.internal.WriteDataListener;
import com.ralledex.ble.sync.BleDisableNotifyAction;
import com.ralledex.ble.sync.BleEnableNotifyAction;
import com.ralledex.ble.sync.BleReadAction;
import com.ralledex.ble.sync.BleSyncQueue;
import com.ralledex.ble.sync.BleWriteAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * basic access class of Ble.
 */
public class BleAccess {
    private static final String TAG = BleAccess.class.getSimpleName();

    /**
     * Used only as the argument to connectGatt.
     */
    final Context context;
    /**
     * Null until connect or reconnect, and set back to null by disconnect; read, write and
     * enableNotify check it to decide whether to fail immediately.
     */
    private BluetoothGatt gatt;
    /**
     * Never null, because setConnectListener substitutes EMPTY for null.
     */
    private BleConnectListener connectListener = BleConnectListener.EMPTY;
    /**
     * Keys are upper-case characteristic UUID strings. Removing listeners can leave an empty list
     * under a key, but keys are never removed from the map.
     */
    private Map<String, List<NotifyDataListener>> notifyMap = new HashMap<>();
    private Map<String, List<ReadDataListener>> readMap = new HashMap<>();
    private Map<String, List<WriteDataListener>> writeMap = new HashMap<>();

    private BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d(TAG, String.format("onConnectionStateChange status=%d newState=%d", status, newState));
            // Holds the BleAccess monitor while updating the queue and notifying the connect
            // listener.
            synchronized (BleAccess.this) {
                // Every state other than connected, including connecting, disables the queue
                // before the listener is told; only onServicesDiscovered enables it again.
                if (newState != BluetoothGatt.STATE_CONNECTED) {
                    queue.disable();
                }
                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    connectListener.onBleConnected(gatt, status);

                    // The result arrives in onServicesDiscovered, which is where the queue is
                    // enabled and first advanced.
                    gatt.discoverServices();
                } else if (newState == BluetoothGatt.STATE_CONNECTING) {
                    connectListener.onBleConnecting(gatt, status);
                } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    connectListener.onBleDisconnected(gatt, status);
                } else if (newState == BluetoothGatt.STATE_DISCONNECTING) {
                    connectListener.onBleDisconnecting(gatt, status);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.d(TAG, String.format("onServicesDiscovered status=%d", status));

            // If discovery fails, onBlePrepared is not called and the queue remains disabled.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                connectListener.onBlePrepared(gatt, status);
                // The queue is advanced here because no read, write or descriptor completion is
                // yet pending on this link to advance it.
                queue.enable();
                queue.doNextAction();
            }
        }


        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.d(TAG, String.format("onCharacteristicRead char=%s status=%d", characteristic.getUuid(), status));
            // Every listener on this characteristic receives the result, not only the object that
            // asked. For example, if two BleReadData share one characteristic and one calls
            // read(), both get onBleReadData.
            List<ReadDataListener> listenerList = readMap.get(charToString(characteristic));
            if (listenerList != null) {
                for (ReadDataListener listener : listenerList) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        listener.onBleReadData(gatt, characteristic);
                    } else {
                        listener.onBleReadDataFail(status);
                    }
                }
            }
            // Runs whatever the status and whether or not any listener matched, so a failed or
            // unobserved read still lets the next queued action proceed.
            queue.doNextAction();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.d(TAG, String.format("onCharacteristicWrite char=%s status=%d", characteristic.getUuid(), status));
            // Like the read path, all write listeners for the characteristic receive the outcome
            // of any write to it.
            List<WriteDataListener> listenerList = writeMap.get(charToString(characteristic));
            if (listenerList != null) {
                for (WriteDataListener listener : listenerList) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        listener.onBleWrite(gatt, characteristic);
                    } else {
                        listener.onBleWriteFail(status);
                    }
                }
            }
            // The queue advances after every write completion, including failures.
            queue.doNextAction();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

            Log.d(TAG, String.format("onDescriptorWrite char=%s desc=%s status=%d", descriptor.getCharacteristic().getUuid(), descriptor.getUuid(), status));
            // The key comes from the descriptor's owning characteristic. Results of both enabling
            // and disabling arrive here as onBleSetNotifyDone with the raw GATT status, including
            // failures.
            List<NotifyDataListener> listenerList = notifyMap.get(charToString(descriptor.getCharacteristic()));
            if (listenerList != null) {
                for (NotifyDataListener listener : listenerList) {
                    listener.onBleSetNotifyDone(gatt, descriptor, status);
                }
            }
            // Descriptor writes are queued actions, so their completion advances the queue.
            queue.doNextAction();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.d(TAG, String.format("onCharacteristicChanged desc=%s", characteristic.getUuid()));

            // Notifications are not queued requests, so this callback does not call doNextAction.
            List<NotifyDataListener> listenerList = notifyMap.get(charToString(characteristic));
            if (listenerList != null) {
                for (NotifyDataListener listener : listenerList) {
                    listener.onBleNotifyData(gatt, characteristic);
                }
            }
        }
    };
    private BleSyncQueue queue = new BleSyncQueue();

    public BleAccess(Context context) {
        this.context = context;
    }

    /**
     * Connect to ble device.
     *
     * @param device target ble device to connect
     */
    public void connect(BluetoothDevice device) {
        // Does nothing while a gatt exists; use reconnect to replace it.
        if (gatt == null) {
            // With autoConnect set to true, Android keeps trying to connect until the device
            // becomes available, instead of failing after a direct attempt.
            gatt = device.connectGatt(context, true, bluetoothGattCallback);
        }
    }

    /**
     * reConnect to ble device.
     */

    public void reconnect(BluetoothDevice device) {
        // Unlike connect, this always calls connectGatt and replaces the stored gatt, closing any
        // previous one first.
        disconnect();
        gatt = device.connectGatt(context, true, bluetoothGattCallback);
    }

    /**
     * disconnect from ble device.
     */

    public void disconnect() {
        if (gatt != null) {
            // close() releases the connection. Because gatt is then null, later read, write and
            // enableNotify calls fail immediately through their listeners.
            gatt.close();
            gatt = null;
            // close() brings no state callback, so the queue is disabled here until the next
            // link's services are discovered.
            queue.disable();
        }
    }

    /**
     * UUID.toString() yields lower-case hex. Upper-casing it here matches the keys that
     * BleNotifyData, BleReadData and BleWriteData register.
     */
    private String charToString(BluetoothGattCharacteristic characteristic) {
        // use upper case as unique string.
        return characteristic.getUuid().toString().toUpperCase();
    }

    /**
     * set BleConnectListener
     *
     * @param listener listener object. If it is null, will take it as a empty listener
     */
    public void setConnectListener(BleConnectListener listener) {
        connectListener = listener != null ? listener : BleConnectListener.EMPTY;
    }

    /**
     * internal function, for manager to add read data listener.
     */
    void addReadDataListener(String character, ReadDataListener listener) {
        // The list is created on first use. Adding the same listener twice stores it twice, so it
        // receives each callback twice.
        List<ReadDataListener> listenerList = readMap.get(character);
        if (listenerList == null) {
            listenerList = new ArrayList<>();
            readMap.put(character, listenerList);
        }
        listenerList.add(listener);
    }

    /**
     * internal function, for manager to remove read data listener.
     */
    void removeReadDataListener(String character, ReadDataListener listener) {
        // ArrayList.remove drops only the first matching entry. An unknown key is a no-op.
        List<ReadDataListener> listenerList = readMap.get(character);
        if (listenerList != null) {
            listenerList.remove(listener);
        }
    }

    /**
     * internal function, for manager to add write listener.
     */
    void addWriteDataListener(String character, WriteDataListener listener) {
        List<WriteDataListener> listenerList = writeMap.get(character);
        if (listenerList == null) {
            listenerList = new ArrayList<>();
            writeMap.put(character, listenerList);
        }
        listenerList.add(listener);
    }

    /**
     * internal function, for manager to remove write listener.
     */
    void removeWriteDataListener(String character, WriteDataListener listener) {
        List<WriteDataListener> listenerList = writeMap.get(character);
        if (listenerList != null) {
            listenerList.remove(listener);
        }
    }

    /**
     * internal function, for manager to add notify listener.
     */
    void addNotifyDataListener(String character, NotifyDataListener listener) {
        List<NotifyDataListener> listenerList = notifyMap.get(character);
        if (listenerList == null) {
            listenerList = new ArrayList<>();
            notifyMap.put(character, listenerList);
        }
        listenerList.add(listener);
    }

    /**
     * internal function, for manager to remove notify listener.
     */
    void removeNotifyDataListener(String character, NotifyDataListener listener) {
        List<NotifyDataListener> listenerList = notifyMap.get(character);
        if (listenerList != null) {
            listenerList.remove(listener);
        }
    }

    /**
     * internal function, for manager to enable notify from device.
     */
    void enableNotify(String service, String character) {
        // Without a gatt, the failure is reported synchronously, before this method returns.
        if (gatt == null) {
            notifyEnableNotifyFail(character);
            return;
        }

        Log.d(TAG, "enable Notify: " + service + " " + character);
        // The action's failure callback supplies the characteristic string used to find the
        // listeners to notify.
        queue.appendAction(new BleEnableNotifyAction(gatt, service, character, fail -> notifyEnableNotifyFail(fail.getCharacteristic())));
    }

    /**
     * internal function, for manager to disable notify from device.
     */
    void disableNotify(String service, String character) {
        // Unlike the other requests, disabling with no gatt returns silently without notifying
        // anyone.
        if (gatt == null) {
            return;
        }

        // A failure to disable is reported through the same path as a failure to enable, as
        // onBleSetNotifyFail.
        queue.appendAction(new BleDisableNotifyAction(gatt, service, character, fail -> notifyEnableNotifyFail(fail.getCharacteristic())));
    }

    /**
     * Every notify listener on the characteristic receives ERROR_UNKNOWN, whatever the actual
     * cause.
     */
    private void notifyEnableNotifyFail(String character) {

        List<NotifyDataListener> listenerList = notifyMap.get(character);
        if (listenerList != null) {
            for (NotifyDataListener listener : listenerList) {
                listener.onBleSetNotifyFail(BleError.ERROR_UNKNOWN);
            }
        }
    }

    /**
     * internal function, for manager to write to device.
     */
    void write(String service, String character, byte[] data) {
        if (gatt == null) {
            notifyWriteFail(character);
            return;
        }

        Log.d(TAG, "write data " + service + " " + character);
        // The data array is handed to the action as given.
        queue.appendAction(new BleWriteAction(gatt, service, character, data, fail -> notifyWriteFail(fail.getCharacteristic())));
    }

    /**
     * Reaches all write listeners on the characteristic with ERROR_UNKNOWN. This is used both when
     * no gatt exists and when a queued write action fails.
     */
    private void notifyWriteFail(String character) {
        List<WriteDataListener> listenerList = writeMap.get(character);
        if (listenerList != null) {
            for (WriteDataListener listener : listenerList) {
                listener.onBleWriteFail(BleError.ERROR_UNKNOWN);
            }
        }
    }

    /**
     * internal function, for manager to read from device.
     */
    void read(String service, String character) {
        if (gatt == null) {
            notifyReadDataFail(character);
            return;
        }

        Log.d(TAG, "read data " + service + " " + character);
        queue.appendAction(new BleReadAction(gatt, service, character, fail -> notifyReadDataFail(fail.getCharacteristic())));
    }

    /**
     * Reaches all read listeners on the characteristic with ERROR_UNKNOWN, for the same two causes
     * as the write path.
     */
    private void notifyReadDataFail(String character) {
        List<ReadDataListener> listenerList = readMap.get(character);
        if (listenerList != null) {
            for (ReadDataListener listener : listenerList) {
                listener.onBleReadDataFail(BleError.ERROR_UNKNOWN);
            }
        }
    }


}
