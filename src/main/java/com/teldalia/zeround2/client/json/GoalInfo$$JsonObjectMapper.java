/*
 * Converts GoalInfo objects to and from JSON through Jackson streaming tokens, in the form
 * LoganSquare mappers use. parse checks that the input starts an object, then walks its keys and
 * hands each value to parseField, which sets the matching field and ignores any other key.
 * serialize writes the same six keys back. All three methods share the parser or generator cursor,
 * and each step expects it where the previous step left it.
 */
package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class GoalInfo$$JsonObjectMapper extends JsonMapper<GoalInfo> {
    /**
     * Returns null, not an empty GoalInfo, when the first token does not start an object. The
     * non-object value is skipped so the parser moves past it.
     */
    @Override
    public GoalInfo parse(JsonParser jsonParser) throws IOException {
        GoalInfo instance = new GoalInfo();
        // A fresh parser has no current token yet, so it is advanced once. A parser already
        // positioned, as inside a larger document, is used where it stands.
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
                // Skips any nested object or array that parseField left unread, such as an unknown
                // key holding an object, so the next nextToken lands on a key or the closing
                // brace. For scalar values it does nothing.
                jsonParser.skipChildren();
            }
        }
        return instance;
    }

    @Override
    public void parseField(GoalInfo obj, String fieldName, JsonParser jsonParser) throws IOException {
        // getValueAsInt gives 0 for null or non-numeric values, so "steps": null and a missing key
        // both leave 0. A later duplicate key overwrites an earlier one.
        if ("activityDuration".equals(fieldName)) {
            obj.activityDuration = jsonParser.getValueAsInt();
        } else if ("calories".equals(fieldName)) {
            obj.calories = jsonParser.getValueAsInt();
        } else if ("day".equals(fieldName)) {
            obj.day = jsonParser.getValueAsString(null);
        } else if ("distance".equals(fieldName)) {
            obj.distance = jsonParser.getValueAsInt();
        } else if ("sleepDuration".equals(fieldName)) {
            obj.sleepDuration = jsonParser.getValueAsInt();
        } else if ("steps".equals(fieldName)) {
            obj.steps = jsonParser.getValueAsInt();
        }
    }

    @Override
    public void serialize(GoalInfo obj, JsonGenerator jsonGenerator, boolean writeWrapper) throws IOException {
        if (writeWrapper) {
            jsonGenerator.writeStartObject();
        }

        jsonGenerator.writeNumberField("activityDuration", obj.activityDuration);
        jsonGenerator.writeNumberField("calories", obj.calories);
        // day is the only key left out when null, so absent and null both read back as null. The
        // int fields are always written, 0 included.
        if (obj.day != null) {
            jsonGenerator.writeStringField("day", obj.day);
        }

        jsonGenerator.writeNumberField("distance", obj.distance);
        jsonGenerator.writeNumberField("sleepDuration", obj.sleepDuration);
        jsonGenerator.writeNumberField("steps", obj.steps);
        if (writeWrapper) {
            jsonGenerator.writeEndObject();
        }
    }
}
