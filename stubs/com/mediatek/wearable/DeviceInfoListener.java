// Stand-in for the MediaTek wearable SDK's device-info callback (device SDK, not rebuilt).
package com.mediatek.wearable;

public interface DeviceInfoListener {
    void notifyDeviceInfo(DeviceInfo deviceInfo);
}
