/*
 * JSON model for one sample with an int minute and an int value, which also implements
 * Serializable. toString and parse convert through LoganSquare and return null on any exception.
 */
package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.io.Serializable;

@JsonObject
public class Minute extends ZeBaseResponse implements Serializable {
    @JsonField
    public int minute;
    @JsonField
    public int value;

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

    public static Minute parse(String json) {
        Minute result;
        try {
            result = LoganSquare.parse(json, Minute.class);
        } catch (Exception e) {
            result = null;
        } finally {
            System.gc();
        }
        return result;
    }
}
