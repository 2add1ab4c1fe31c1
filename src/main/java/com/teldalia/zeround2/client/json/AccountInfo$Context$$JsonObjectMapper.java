package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class AccountInfo$Context$$JsonObjectMapper extends JsonMapper<AccountInfo.Context> {
    @Override
    public AccountInfo.Context parse(JsonParser jsonParser) throws IOException {
        AccountInfo.Context instance = new AccountInfo.Context();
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
    public void parseField(AccountInfo.Context instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("email_validated".equals(fieldName)) {
            instance.email_validated = jsonParser.getValueAsBoolean();
        }
    }

    @Override
    public void serialize(AccountInfo.Context object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        jsonGenerator.writeBooleanField("email_validated", object.email_validated);
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
