/*
 * Maps a user profile to and from JSON: thirteen strings, two floats and a boolean. Keys it does
 * not know are handed to the ZeBaseResponse mapper. parse walks the keys of one object and calls
 * parseField for each. serialize writes its own keys in alphabetical order, then lets the parent
 * mapper add its fields inside the same object. Strings are copied as text only: nothing here
 * checks their format or converts between the unit fields and height or weight.
 */
package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ProfileInfo$$JsonObjectMapper extends JsonMapper<ProfileInfo> {
    private static final JsonMapper<ZeBaseResponse> parentObjectMapper = LoganSquare.mapperFor(ZeBaseResponse.class);

    /**
     * Returns null when the input is not an object. After each key, nested values that parseField
     * left unread are skipped, so the next nextToken lands on a key or the closing brace.
     */
    @Override
    public ProfileInfo parse(JsonParser jsonParser) throws IOException {
        ProfileInfo instance = new ProfileInfo();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            instance = null;
        } else {
            while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
                String fieldName = jsonParser.getCurrentName();
                jsonParser.nextToken();
                parseField(instance, fieldName, jsonParser);
                jsonParser.skipChildren();
            }
        }
        return instance;
    }

    @Override
    public void parseField(ProfileInfo obj, String fieldName, JsonParser jsonParser) throws IOException {
        // Each string uses getValueAsString(null), which gives null for a JSON null and for
        // objects or arrays. Numbers and booleans are turned into their text, so "city": 5 gives
        // "5". A repeated key overwrites the earlier value.
        if ("aboutMe".equals(fieldName)) {
            obj.aboutMe = jsonParser.getValueAsString(null);
        } else if ("city".equals(fieldName)) {
            obj.city = jsonParser.getValueAsString(null);
        } else if ("country".equals(fieldName)) {
            obj.country = jsonParser.getValueAsString(null);
        } else if ("dateOfBirth".equals(fieldName)) {
            obj.dateOfBirth = jsonParser.getValueAsString(null);
        } else if ("email".equals(fieldName)) {
            obj.email = jsonParser.getValueAsString(null);
        } else if ("firstName".equals(fieldName)) {
            obj.firstName = jsonParser.getValueAsString(null);
        } else if ("gender".equals(fieldName)) {
            obj.gender = jsonParser.getValueAsString(null);
        } else if ("height".equals(fieldName)) {
            // getValueAsDouble returns 0.0 for null or non-numeric text, and the double is
            // narrowed to float. So 170.5 stays 170.5, while a value like 0.1 keeps only float
            // precision.
            obj.height = (float) jsonParser.getValueAsDouble();
        } else if ("heightUnit".equals(fieldName)) {
            obj.heightUnit = jsonParser.getValueAsString(null);
        } else if ("isWithEmail".equals(fieldName)) {
            // getValueAsBoolean gives true for JSON true, for a non-zero integer and for the
            // string "true". Anything else, null included, gives false.
            obj.isWithEmail = jsonParser.getValueAsBoolean();
        } else if ("lastName".equals(fieldName)) {
            obj.lastName = jsonParser.getValueAsString(null);
        } else if ("nickname".equals(fieldName)) {
            obj.nickname = jsonParser.getValueAsString(null);
        } else if ("password".equals(fieldName)) {
            obj.password = jsonParser.getValueAsString(null);
        } else if ("state".equals(fieldName)) {
            obj.state = jsonParser.getValueAsString(null);
        } else if ("weight".equals(fieldName)) {
            obj.weight = (float) jsonParser.getValueAsDouble();
        } else if ("weightUnit".equals(fieldName)) {
            obj.weightUnit = jsonParser.getValueAsString(null);
        } else {
            parentObjectMapper.parseField(obj, fieldName, jsonParser);
        }
    }

    @Override
    public void serialize(ProfileInfo obj, JsonGenerator jsonGenerator, boolean writeWrapper) throws IOException {
        if (writeWrapper) {
            jsonGenerator.writeStartObject();
        }
        // Null strings are left out, so they read back as null. height, weight and isWithEmail are
        // always written, as 0.0 and false when unset.
        if (obj.aboutMe != null) {
            jsonGenerator.writeStringField("aboutMe", obj.aboutMe);
        }
        if (obj.city != null) {
            jsonGenerator.writeStringField("city", obj.city);
        }
        if (obj.country != null) {
            jsonGenerator.writeStringField("country", obj.country);
        }
        if (obj.dateOfBirth != null) {
            jsonGenerator.writeStringField("dateOfBirth", obj.dateOfBirth);
        }
        if (obj.email != null) {
            jsonGenerator.writeStringField("email", obj.email);
        }
        if (obj.firstName != null) {
            jsonGenerator.writeStringField("firstName", obj.firstName);
        }
        if (obj.gender != null) {
            jsonGenerator.writeStringField("gender", obj.gender);
        }
        jsonGenerator.writeNumberField("height", obj.height);
        if (obj.heightUnit != null) {
            jsonGenerator.writeStringField("heightUnit", obj.heightUnit);
        }
        jsonGenerator.writeBooleanField("isWithEmail", obj.isWithEmail);
        if (obj.lastName != null) {
            jsonGenerator.writeStringField("lastName", obj.lastName);
        }
        if (obj.nickname != null) {
            jsonGenerator.writeStringField("nickname", obj.nickname);
        }
        if (obj.password != null) {
            jsonGenerator.writeStringField("password", obj.password);
        }
        if (obj.state != null) {
            jsonGenerator.writeStringField("state", obj.state);
        }
        jsonGenerator.writeNumberField("weight", obj.weight);
        if (obj.weightUnit != null) {
            jsonGenerator.writeStringField("weightUnit", obj.weightUnit);
        }
        // Passing false keeps the parent's fields inside this object's braces, after weightUnit.
        parentObjectMapper.serialize(obj, jsonGenerator, false);
        if (writeWrapper) {
            jsonGenerator.writeEndObject();
        }
    }
}
