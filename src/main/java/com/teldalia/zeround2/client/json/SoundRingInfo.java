/*
 * Plain holder of three integer settings that LoganSquare maps by field name; it can also be
 * stored with Java serialization.
 */
package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.io.Serializable;

@JsonObject
public class SoundRingInfo implements Serializable {
        @JsonField
        public int ringId;
        @JsonField
        public int ringType;
        @JsonField
        public int vibrationId;

        /**
         * Returns null instead of throwing when the text is malformed or is not an object, and
         * asks for a garbage collection after every attempt, whether or not it worked.
         */
        public static SoundRingInfo parse(String json) {
                SoundRingInfo ret = null;
                try {
                        ret = LoganSquare.parse(json, SoundRingInfo.class);
                } catch (Exception e) {
                        ret = null;
                } finally {
                        System.gc();
                }
                return ret;

        }

}
