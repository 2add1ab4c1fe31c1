/*
 * Maps MinuteData: a day string and a list of Minute objects under "minute", each read and written
 * through the Minute mapper. Remaining keys go to the ZeBaseResponse mapper. parse and parseField
 * share one parser cursor. The list loop works only because the Minute mapper stops on each
 * element's closing brace.
 */
package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class MinuteData$$JsonObjectMapper extends JsonMapper<MinuteData> {
    private static final JsonMapper<ZeBaseResponse> parentObjectMapper = LoganSquare.mapperFor(ZeBaseResponse.class);
    /**
     * Resolved once and shared by every call, as is parentObjectMapper.
     */
    private static final JsonMapper<Minute> minuteMapper = LoganSquare.mapperFor(Minute.class);

    @Override
    public MinuteData parse(JsonParser jsonParser) throws IOException {
        MinuteData instance = new MinuteData();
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
    public void parseField(MinuteData obj, String fieldName, JsonParser jsonParser) throws IOException {
        if ("day".equals(fieldName)) {
            obj.day = jsonParser.getValueAsString(null);
        } else if ("minute".equals(fieldName)) {
            // Each iteration leaves the cursor on an element's first token, and the Minute mapper
            // parses from there. A non-object element becomes a null entry, so
            // [{"minute":1,"value":5}, 7] gives two items, the second null. A non-array value sets
            // the list to null.
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<Minute> arrayList = new ArrayList<Minute>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    arrayList.add(minuteMapper.parse(jsonParser));
                }
                obj.minute = arrayList;
            } else {
                obj.minute = null;
            }
        } else {
            parentObjectMapper.parseField(obj, fieldName, jsonParser);
        }
    }

    @Override
    public void serialize(MinuteData obj, JsonGenerator jsonGenerator, boolean writeWrapper) throws IOException {
        if (writeWrapper) {
            jsonGenerator.writeStartObject();
        }
        if (obj.day != null) {
            jsonGenerator.writeStringField("day", obj.day);
        }
        List<Minute> list = obj.minute;
        if (list != null) {
            jsonGenerator.writeFieldName("minute");
            jsonGenerator.writeStartArray();
            // Null entries are skipped, so a list parsed as [minute, null] writes back with one
            // element. Each entry gets its own braces because writeWrapper is true.
            for (Minute minute : list) {
                if (minute != null) {
                    minuteMapper.serialize(minute, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }
        // Passing false keeps the parent's fields within this object's braces.
        parentObjectMapper.serialize(obj, jsonGenerator, false);
        if (writeWrapper) {
            jsonGenerator.writeEndObject();
        }
    }
}
