package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ZeBaseResponse$$JsonObjectMapper extends JsonMapper<ZeBaseResponse> {
    @Override
    public ZeBaseResponse parse(JsonParser jsonParser) throws IOException {
        ZeBaseResponse instance = new ZeBaseResponse();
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
    public void parseField(ZeBaseResponse obj, String fieldName, JsonParser jsonParser) throws IOException {
        if ("message".equals(fieldName)) {
            obj.message = jsonParser.getValueAsString(null);
        }
    }

    @Override
    public void serialize(ZeBaseResponse obj, JsonGenerator jsonGenerator, boolean writeWrapper) throws IOException {
        if (writeWrapper) {
            jsonGenerator.writeStartObject();
        }
        if (obj.message != null) {
            jsonGenerator.writeStringField("message", obj.message);
        }
        if (writeWrapper) {
            jsonGenerator.writeEndObject();
        }
    }
}
