package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * Order of the dashboard cards, kept in preferences as JSON.
 */
@JsonObject
public class ItemPosition {
    @JsonField
    public List<Integer> itemIndex;

    /**
     * Returns null instead of throwing if serialization fails.
     */
    @Override
    public String toString() {
        String result;
        try {
            result = LoganSquare.serialize(this);
        } catch (Exception e) {
            result = null;
        } finally {
            System.gc();
        }
        return result;
    }

    /**
     * Returns null instead of throwing when the JSON is invalid or its top level is not an object.
     */
    public static ItemPosition parse(String json) {
        ItemPosition result;
        try {
            result = LoganSquare.parse(json, ItemPosition.class);
        } catch (Exception e) {
            result = null;
        } finally {
            System.gc();
        }
        return result;
    }
}
