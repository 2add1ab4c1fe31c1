package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * All reminder groups of the user, kept in preferences and passed in Bundles as JSON.
 */
@JsonObject
public class ReminderListGroup {
    @JsonField
    public List<ReminderInfoGroup> data;

    /**
     * Returns null instead of throwing if serialization fails.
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
     * Returns null instead of throwing when the JSON is invalid or its top level is not an object.
     */
    public static ReminderListGroup parse(String jsonString) {
        try {
            return LoganSquare.parse(jsonString, ReminderListGroup.class);
        } catch (Exception e) {
            return null;
        } finally {
            System.gc();
        }
    }
}
