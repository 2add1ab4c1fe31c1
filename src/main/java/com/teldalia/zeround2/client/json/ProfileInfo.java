/*
 * JSON model for a user profile, which extends ZeBaseResponse and implements Serializable.
 * toString gives its JSON text and parse builds one from JSON, each returning null instead of
 * throwing when LoganSquare fails. Dates, gender and units are plain strings, with no format
 * enforced here.
 */
package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.io.Serializable;

@JsonObject
public class ProfileInfo extends ZeBaseResponse implements Serializable {
    @JsonField
    public String aboutMe;
    @JsonField
    public String city;
    @JsonField
    public String country;
    @JsonField
    public String dateOfBirth;
    @JsonField
    public String email;
    @JsonField
    public String firstName;
    @JsonField
    public String gender;
    /**
     * Read from JSON as a double and narrowed to float, with 0 when the key is missing or the
     * value is not numeric.
     */
    @JsonField
    public float height;
    @JsonField
    public String heightUnit;
    /**
     * False unless the JSON gives true, a non-zero integer or the string "true".
     */
    @JsonField
    public boolean isWithEmail;
    @JsonField
    public String lastName;
    @JsonField
    public String nickname;
    @JsonField
    public String password;
    @JsonField
    public String state;
    @JsonField
    public float weight;
    @JsonField
    public String weightUnit;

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

    public static ProfileInfo parse(String json) {
        ProfileInfo result;
        try {
            result = LoganSquare.parse(json, ProfileInfo.class);
        } catch (Exception e) {
            result = null;
        } finally {
            System.gc();
        }
        return result;
    }
}
