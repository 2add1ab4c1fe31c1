package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Answer of a login or token refresh: the access token to send with later calls.
 */
@JsonObject
public class ZeLoginResponse extends ZeBaseResponse {
    @JsonField
    public String token;

    /**
     * Returns null instead of throwing when the JSON is invalid or its top level is not an object.
     */
    public static ZeLoginResponse parse(String json) {
        ZeLoginResponse result;
        try {
            result = LoganSquare.parse(json, ZeLoginResponse.class);
        } catch (Exception e) {
            result = null;
        } finally {
            System.gc();
        }
        return result;
    }
}
