package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class AccountInfo$$JsonObjectMapper extends JsonMapper<AccountInfo> {
    private static final JsonMapper<ZeBaseResponse> parentObjectMapper = LoganSquare.mapperFor(ZeBaseResponse.class);
    private static final JsonMapper<AccountInfo.Context> COM_TELDALIA_ZEROUND2_CLIENT_JSON_ACCOUNTINFO_CONTEXT__JSONOBJECTMAPPER = LoganSquare.mapperFor(AccountInfo.Context.class);

    @Override
    public AccountInfo parse(JsonParser jsonParser) throws IOException {
        AccountInfo instance = new AccountInfo();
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
    public void parseField(AccountInfo obj, String fieldName, JsonParser jsonParser) throws IOException {
        if ("context".equals(fieldName)) {
            obj.context = COM_TELDALIA_ZEROUND2_CLIENT_JSON_ACCOUNTINFO_CONTEXT__JSONOBJECTMAPPER.parse(jsonParser);
        } else {
            parentObjectMapper.parseField(obj, fieldName, jsonParser);
        }
    }

    @Override
    public void serialize(AccountInfo obj, JsonGenerator jsonGenerator, boolean writeWrapper) throws IOException {
        if (writeWrapper) {
            jsonGenerator.writeStartObject();
        }
        if (obj.context != null) {
            jsonGenerator.writeFieldName("context");
            COM_TELDALIA_ZEROUND2_CLIENT_JSON_ACCOUNTINFO_CONTEXT__JSONOBJECTMAPPER.serialize(obj.context, jsonGenerator, true);
        }
        parentObjectMapper.serialize(obj, jsonGenerator, false);
        if (writeWrapper) {
            jsonGenerator.writeEndObject();
        }
    }
}
