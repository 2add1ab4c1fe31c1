/*
 * Holds an app's name, version, device model and OS version as strings, which move to and from
 * JSON through the generated mapper.
 */
package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * APP终端信息
 */
@JsonObject
public class AppInfo {
    @JsonField
    public String appName;

    @JsonField
    public String appVersion;

    @JsonField
    public String model;

    @JsonField
    public String osVersion;
}
