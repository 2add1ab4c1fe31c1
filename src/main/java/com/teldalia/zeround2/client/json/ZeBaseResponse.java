package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Common part of the server's answers: the message text it sends with a result.
 */
@JsonObject
public class ZeBaseResponse {
    @JsonField
    public String message;

    /**
     * Returns null instead of throwing when the JSON is invalid or its top level is not an object.
     */
    public static ZeBaseResponse parse(String json) {
        ZeBaseResponse result;
        try {
            result = LoganSquare.parse(json, ZeBaseResponse.class);
        } catch (Exception e) {
            result = null;
        } finally {
            System.gc();
        }
        return result;
    }
}
