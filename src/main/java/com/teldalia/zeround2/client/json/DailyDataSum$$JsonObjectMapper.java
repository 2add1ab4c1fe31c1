package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class DailyDataSum$$JsonObjectMapper extends JsonMapper<DailyDataSum> {
    @Override
    public DailyDataSum parse(JsonParser jsonParser) throws IOException {
        DailyDataSum instance = new DailyDataSum();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(DailyDataSum instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("activity".equals(fieldName)) {
            instance.activity = jsonParser.getValueAsString(null);
        } else if ("value".equals(fieldName)) {
            instance.value = jsonParser.getValueAsInt();
        }
    }

    @Override
    public void serialize(DailyDataSum object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.activity != null) {
            jsonGenerator.writeStringField("activity", object.activity);
        }
        jsonGenerator.writeNumberField("value", object.value);
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
