/*
 * Converts SignUpInfo to and from JSON. It reads active and password directly and passes the
 * nested account_detail object to the Account_detail mapper in both directions. serialize writes
 * only the fields that are non-null.
 */
package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class SignUpInfo$$JsonObjectMapper extends JsonMapper<SignUpInfo> {
  /**
   * Shared mapper for the nested account_detail object, used when parsing and when serializing.
   */
  private static final JsonMapper<SignUpInfo.Account_detail> COM_TELDALIA_ZEROUND2_CLIENT_JSON_SIGNUPINFO_ACCOUNT_DETAIL__JSONOBJECTMAPPER = LoganSquare.mapperFor(SignUpInfo.Account_detail.class);

  @Override
  public SignUpInfo parse(JsonParser jsonParser) throws IOException {
    SignUpInfo instance = new SignUpInfo();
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
      // Skips any nested value that parseField did not consume, such as an unknown object field.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(SignUpInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("account_detail".equals(fieldName)) {
      // The nested mapper consumes the whole object. A JSON null or a value that is not an object
      // gives null.
      instance.account_detail = COM_TELDALIA_ZEROUND2_CLIENT_JSON_SIGNUPINFO_ACCOUNT_DETAIL__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("active".equals(fieldName)) {
      // active is a Boolean, so JSON null stays null instead of becoming false. Any other token is
      // converted by getValueAsBoolean.
      instance.active = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsBoolean() : null;
    } else if ("password".equals(fieldName)) {
      instance.password = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(SignUpInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.account_detail != null) {
      jsonGenerator.writeFieldName("account_detail");
      // true makes the nested mapper write its own braces, giving "account_detail":{...}.
      COM_TELDALIA_ZEROUND2_CLIENT_JSON_SIGNUPINFO_ACCOUNT_DETAIL__JSONOBJECTMAPPER.serialize(object.account_detail, jsonGenerator, true);
    }
    // A null active is left out. It is not written as false.
    if (object.active != null) {
      jsonGenerator.writeBooleanField("active", object.active);
    }
    if (object.password != null) {
      jsonGenerator.writeStringField("password", object.password);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
