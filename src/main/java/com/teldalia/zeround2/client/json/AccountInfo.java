package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Account state from the server. context holds whether the e-mail address has been validated.
 */
@JsonObject
public class AccountInfo extends ZeBaseResponse {
    @JsonField
    public Context context;

    /**
     * Returns null instead of throwing when the JSON is invalid or its top level is not an object.
     */
    public static AccountInfo parse(String json) {
        AccountInfo result;
        try {
            result = LoganSquare.parse(json, AccountInfo.class);
        } catch (Exception e) {
            result = null;
        } finally {
            System.gc();
        }
        return result;
    }

    /**
     * Nested object with its own mapper.
     */
    @JsonObject
    public static class Context {
        @JsonField
        public boolean email_validated;
    }
}
