/*
 * Holds a device's identifier, model, firmware name and version, and SIM value as strings, which
 * are filled and written by the generated JSON mapper.
 */
package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * 手环信息
 */
@JsonObject
public class DeviceInfo {
    @JsonField
    public String id;

    @JsonField
    public String model;

    @JsonField
    public String firmwareVersion;

    @JsonField
    public String firmwareName;

    @JsonField
    public String sim;
}
