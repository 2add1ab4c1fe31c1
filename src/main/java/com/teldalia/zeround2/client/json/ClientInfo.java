/*
 * Pairs the app details with the device details so both can travel as one JSON object.
 */
package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class ClientInfo {
    @JsonField
    public AppInfo mAppInfo;

    @JsonField
    public DeviceInfo mDeviceInfo;
}
