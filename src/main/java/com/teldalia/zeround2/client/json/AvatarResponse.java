package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Answer of the avatar query: the address the user's avatar image is served from.
 */
@JsonObject
public class AvatarResponse extends ZeBaseResponse {
    @JsonField
    public String path;

    /**
     * Returns null instead of throwing when the JSON is invalid or its top level is not an object.
     */
    public static AvatarResponse parse(String json) {
        AvatarResponse result;
        try {
            result = LoganSquare.parse(json, AvatarResponse.class);
        } catch (Exception e) {
            result = null;
        } finally {
            System.gc();
        }
        return result;
    }
}
