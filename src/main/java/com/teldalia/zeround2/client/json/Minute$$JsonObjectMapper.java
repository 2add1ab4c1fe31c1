/*
 * Maps a Minute's two int fields, "minute" and "value", to and from JSON. Other keys go to the
 * ZeBaseResponse mapper, and that mapper's fields are written after this one's in the same object.
 * parse returns null when the current token is not an object start, which is what MinuteData's
 * list parsing gets for a non-object entry.
 */
package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Minute$$JsonObjectMapper extends JsonMapper<Minute> {
    private static final JsonMapper<ZeBaseResponse> parentObjectMapper = LoganSquare.mapperFor(ZeBaseResponse.class);

    /**
     * If the parser already has a current token, as when MinuteData calls this on an array
     * element, parsing starts right there. The loop stops on this object's closing brace, which
     * leaves the caller's cursor ready for its next element.
     */
    @Override
    public Minute parse(JsonParser jsonParser) throws IOException {
        Minute instance = new Minute();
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
    public void parseField(Minute obj, String fieldName, JsonParser jsonParser) throws IOException {
        // Both values go through getValueAsInt, so null or non-numeric input gives 0, and 12.7 is
        // truncated to 12.
        if ("minute".equals(fieldName)) {
            obj.minute = jsonParser.getValueAsInt();
        } else if ("value".equals(fieldName)) {
            obj.value = jsonParser.getValueAsInt();
        } else {
            parentObjectMapper.parseField(obj, fieldName, jsonParser);
        }
    }

    @Override
    public void serialize(Minute obj, JsonGenerator jsonGenerator, boolean writeWrapper) throws IOException {
        if (writeWrapper) {
            jsonGenerator.writeStartObject();
        }
        // Both ints are always written, even when 0.
        jsonGenerator.writeNumberField("minute", obj.minute);
        jsonGenerator.writeNumberField("value", obj.value);
        parentObjectMapper.serialize(obj, jsonGenerator, false);
        if (writeWrapper) {
            jsonGenerator.writeEndObject();
        }
    }
}
