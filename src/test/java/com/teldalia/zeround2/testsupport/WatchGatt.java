package com.teldalia.zeround2.testsupport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import standin.Watch;

/**
 * Hooks a {@link Watch} to the BluetoothGatt that the app opens with connectGatt on the watch's
 * address. Robolectric's adapter hands out one BluetoothDevice per address, so the app reaches the
 * watch through BluetoothAdapter.getRemoteDevice(address), as the wearable manager does. Like a
 * radio link, every answer reaches the app later on the main looper.
 */
public final class WatchGatt {
    /** The GATT table DeviceService's workers use: service, then its characteristics. */
    private static final String[][] TABLE = {
            {"bba0", "fb00", "fb01", "fb02", "fb03", "fb04", "fb08", "fb09", "fb10"},
            {"bba1", "fb21", "fb22", "fb40", "fb41", "fb43", "fb44", "fb45"},
            {"bba2", "fb50", "fb51"},
            {"bba3", "fb0a", "fb0c", "fb0d", "fb24", "fb26"},
            {"bba4", "fc00", "fc15", "fc16"},
            {"bba5", "fd02", "fd05"},
            {"bba6", "fb30", "fb31", "fb32", "fb35", "fb36"},
            {"180f", "2a19", "2a59", "fb20"}};

    public static String uuid(String shortId) {
        return "0000" + shortId + "-0000-1000-8000-00805f9b34fb";
    }

    /** A watch stand-in with the whole table, at the address the tests use. */
    public static Watch watch(String name) {
        Watch watch = new Watch("00:11:22:33:44:55", name);
        for (String[] row : TABLE) {
            for (int i = 1; i < row.length; i++) {
                watch.addCharacteristic(uuid(row[0]), uuid(row[i]));
            }
        }
        return watch;
    }

    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private WatchGatt() {
    }

    /** Makes the watch reachable under its address and returns the device the app will see. */
    public static BluetoothDevice attach(final Watch watch) {
        Watch.put(watch);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(watch.getAddress());
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(watch.getName());
        shadowDevice.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt gatt) {
                hook(watch, gatt);
            }
        });
        return device;
    }

    private static void hook(final Watch watch, final BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
        final Handler handler = new Handler(Looper.getMainLooper());
        final Relay relay = new Relay(watch, shadowGatt.getGattCallback(), handler);

        for (Map.Entry<String, List<String>> entry : watch.getServices().entrySet()) {
            BluetoothGattService service = new BluetoothGattService(UUID.fromString(entry.getKey()),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (String uuid : entry.getValue()) {
                BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                        BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                                | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                        BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
                // The shadow only answers a read of a characteristic that holds a value.
                characteristic.setValue(new byte[0]);
                characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CHARACTERISTIC_CONFIG,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
                service.addCharacteristic(characteristic);
                shadowGatt.allowCharacteristicNotification(characteristic);
            }
            shadowGatt.addDiscoverableService(service);
        }
        shadowGatt.setGattCallback(relay);

        watch.setLink(new Watch.Link() {
            @Override
            public boolean notify(final String uuid, final byte[] bytes) {
                if (shadowGatt.isClosed() || !relay.isSubscribed(uuid)) {
                    return false;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BluetoothGattCharacteristic characteristic = find(gatt, uuid);
                        if (characteristic != null && !shadowGatt.isClosed()) {
                            characteristic.setValue(bytes);
                            relay.app.onCharacteristicChanged(gatt, characteristic);
                        }
                    }
                });
                return true;
            }
        });

        // The watch is in range: the link comes up once connectGatt has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!shadowGatt.isClosed()) {
                    shadowGatt.notifyConnection(watch.getAddress());
                }
            }
        });
    }

    private static BluetoothGattCharacteristic find(BluetoothGatt gatt, String uuid) {
        for (BluetoothGattService service : gatt.getServices()) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(uuid));
            if (characteristic != null) {
                return characteristic;
            }
        }
        return null;
    }

    private static String key(BluetoothGattCharacteristic characteristic) {
        return characteristic.getUuid().toString().toUpperCase();
    }

    /**
     * Sits between the shadow gatt and the app's callback: reads are answered and writes recorded
     * by the watch, and each result is handed on later on the main looper.
     */
    private static final class Relay extends BluetoothGattCallback {
        final Watch watch;
        final BluetoothGattCallback app;
        final Handler handler;
        private final Set<String> subscribed = new HashSet<>();

        Relay(Watch watch, BluetoothGattCallback app, Handler handler) {
            this.watch = watch;
            this.app = app;
            this.handler = handler;
        }

        synchronized boolean isSubscribed(String uuid) {
            return subscribed.contains(uuid);
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    app.onConnectionStateChange(gatt, status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    app.onServicesDiscovered(gatt, status);
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            answerRead(gatt, characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            answerRead(gatt, characteristic);
        }

        private void answerRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            final byte[] reply = watch.read(key(characteristic));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (reply == null) {
                        app.onCharacteristicRead(gatt, characteristic, BluetoothGatt.GATT_FAILURE);
                    } else {
                        characteristic.setValue(reply);
                        app.onCharacteristicRead(gatt, characteristic, BluetoothGatt.GATT_SUCCESS);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            watch.write(key(characteristic), characteristic.getValue());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    app.onCharacteristicWrite(gatt, characteristic, status);
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            if (CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid())) {
                String uuid = key(descriptor.getCharacteristic());
                synchronized (this) {
                    if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                        subscribed.remove(uuid);
                    } else {
                        subscribed.add(uuid);
                    }
                }
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    app.onDescriptorWrite(gatt, descriptor, status);
                }
            });
        }
    }
}
