/*
 * Reply to a third-party login: a token and a new-account flag, on top of the fields inherited
 * from ZeBaseResponse.
 */
package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * 第三方登陆返回数据
 */
@JsonObject
public class ThirdLoginResponse extends ZeBaseResponse {
        @JsonField
        public String token;
        @JsonField
        public boolean isNew;

        /**
         * Returns null instead of an exception for unreadable JSON, and requests a garbage
         * collection on every call.
         */
        public static ThirdLoginResponse parse(String json) {
                ThirdLoginResponse ret = null;
                try {
                        ret = LoganSquare.parse(json, ThirdLoginResponse.class);
                } catch (Exception e) {
                        ret = null;
                } finally {
                        System.gc();
                }
                return ret;

        }

}
