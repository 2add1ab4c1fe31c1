package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class AvatarResponse$$JsonObjectMapper extends JsonMapper<AvatarResponse> {
    private static final JsonMapper<ZeBaseResponse> parentObjectMapper = LoganSquare.mapperFor(ZeBaseResponse.class);

    @Override
    public AvatarResponse parse(JsonParser jsonParser) throws IOException {
        AvatarResponse instance = new AvatarResponse();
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
    public void parseField(AvatarResponse obj, String fieldName, JsonParser jsonParser) throws IOException {
        if ("path".equals(fieldName)) {
            obj.path = jsonParser.getValueAsString(null);
        } else {
            parentObjectMapper.parseField(obj, fieldName, jsonParser);
        }
    }

    @Override
    public void serialize(AvatarResponse obj, JsonGenerator jsonGenerator, boolean writeWrapper) throws IOException {
        if (writeWrapper) {
            jsonGenerator.writeStartObject();
        }
        if (obj.path != null) {
            jsonGenerator.writeStringField("path", obj.path);
        }
        parentObjectMapper.serialize(obj, jsonGenerator, false);
        if (writeWrapper) {
            jsonGenerator.writeEndObject();
        }
    }
}
