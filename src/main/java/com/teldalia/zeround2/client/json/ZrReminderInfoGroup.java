/*
 * Reminder group record used in requests: kind, repeat rule, date, weekday, flag, count, ring mode
 * and an id list, all read and written as JSON by LoganSquare.
 */
package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.Date;

/**
 * 这个是zeround请求接口时使用的结构reminder分组信息
 */
@JsonObject
public class ZrReminderInfoGroup {
        @JsonField
        public int reminderType;
        @JsonField
        public int repeatType;
        @JsonField
        public Date date;
        @JsonField
        public int weekday;
        @JsonField
        public boolean flag;
        @JsonField
        public int reminderCount;
        @JsonField
        public int ringMode;

        @JsonField
        public int[] ids;

        /**
         * Returns the JSON text rather than a debugging form, or null if serialization throws, and
         * requests a garbage collection on every call.
         */
        @Override
        public String toString() {
                try {
                        return LoganSquare.serialize(this);
                } catch (Exception e) {
                        return null;
                } finally {
                        System.gc();
                }
        }

        /**
         * Returns null for malformed or non-object JSON instead of throwing, and requests a
         * garbage collection after each attempt.
         */
        public static ZrReminderInfoGroup parse(String json) {
                ZrReminderInfoGroup ret = null;
                try {
                        ret = LoganSquare.parse(json, ZrReminderInfoGroup.class);
                } catch (Exception e) {
                        ret = null;
                } finally {
                        System.gc();
                }
                return ret;
        }

}
