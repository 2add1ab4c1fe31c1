/*
 * Maps HourlyData to and from JSON: a day string and a list of integers under "hours". Keys it
 * does not know are passed to the ZeBaseResponse mapper, so inherited fields are filled there.
 * parse walks the object's keys and calls parseField for each one. serialize writes day and hours,
 * then lets the parent mapper append its fields inside the same object.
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

public final class HourlyData$$JsonObjectMapper extends JsonMapper<HourlyData> {
    /**
     * Looked up once when the class loads and shared by every call.
     */
    private static final JsonMapper<ZeBaseResponse> parentObjectMapper = LoganSquare.mapperFor(ZeBaseResponse.class);

    /**
     * Returns null when the input is not an object. After each key it skips whatever nested value
     * parseField left unread, so the loop stays aligned on keys.
     */
    @Override
    public HourlyData parse(JsonParser jsonParser) throws IOException {
        HourlyData instance = new HourlyData();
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
    public void parseField(HourlyData obj, String fieldName, JsonParser jsonParser) throws IOException {
        if ("day".equals(fieldName)) {
            obj.day = jsonParser.getValueAsString(null);
        } else if ("hours".equals(fieldName)) {
            // A non-array value, JSON null included, sets hours to null rather than to an empty
            // list. Inside the array a JSON null stays a null element, and other values go through
            // getValueAsInt, so [3, null, "x"] becomes [3, null, 0].
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<Integer> arrayList = new ArrayList<Integer>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    arrayList.add(jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ? null : Integer.valueOf(jsonParser.getValueAsInt()));
                }
                obj.hours = arrayList;
            } else {
                obj.hours = null;
            }
        } else {
            parentObjectMapper.parseField(obj, fieldName, jsonParser);
        }
    }

    @Override
    public void serialize(HourlyData obj, JsonGenerator jsonGenerator, boolean writeWrapper) throws IOException {
        if (writeWrapper) {
            jsonGenerator.writeStartObject();
        }
        if (obj.day != null) {
            jsonGenerator.writeStringField("day", obj.day);
        }
        List<Integer> list = obj.hours;
        if (list != null) {
            jsonGenerator.writeFieldName("hours");
            jsonGenerator.writeStartArray();
            // Null elements are dropped on output, so a list parsed from [3, null, 5] is written
            // back as [3, 5].
            for (Integer num : list) {
                if (num != null) {
                    jsonGenerator.writeNumber(num.intValue());
                }
            }
            jsonGenerator.writeEndArray();
        }
        // Passing false keeps the parent's fields inside this object instead of opening a second
        // one.
        parentObjectMapper.serialize(obj, jsonGenerator, false);
        if (writeWrapper) {
            jsonGenerator.writeEndObject();
        }
    }
}
