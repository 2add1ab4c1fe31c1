package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.Date;

public final class ReminderWatchInfo$$JsonObjectMapper extends JsonMapper<ReminderWatchInfo> {
    @Override
    public ReminderWatchInfo parse(JsonParser jsonParser) throws IOException {
        ReminderWatchInfo instance = new ReminderWatchInfo();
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
    public void parseField(ReminderWatchInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("id".equals(fieldName)) {
            instance.id = jsonParser.getValueAsInt();
        } else if ("watchDate".equals(fieldName)) {
            instance.watchDate = LoganSquare.typeConverterFor(Date.class).parse(jsonParser);
        } else if ("watchReminder".equals(fieldName)) {
            instance.watchReminder = jsonParser.getValueAsInt();
        } else if ("watchRepeat".equals(fieldName)) {
            instance.watchRepeat = jsonParser.getValueAsInt();
        } else if ("watchRing".equals(fieldName)) {
            instance.watchRing = jsonParser.getValueAsInt();
        } else if ("week".equals(fieldName)) {
            instance.week = jsonParser.getValueAsInt();
        }
    }

    @Override
    public void serialize(ReminderWatchInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        jsonGenerator.writeNumberField("id", object.id);
        if (object.watchDate != null) {
            LoganSquare.typeConverterFor(Date.class).serialize(object.watchDate, "watchDate", true, jsonGenerator);
        }
        jsonGenerator.writeNumberField("watchReminder", object.watchReminder);
        jsonGenerator.writeNumberField("watchRepeat", object.watchRepeat);
        jsonGenerator.writeNumberField("watchRing", object.watchRing);
        jsonGenerator.writeNumberField("week", object.week);
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
