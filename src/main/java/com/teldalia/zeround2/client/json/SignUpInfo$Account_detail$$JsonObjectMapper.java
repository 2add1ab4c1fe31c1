/*
 * Converts the nested SignUpInfo.Account_detail object to and from JSON, matching six string
 * fields by name. parse reads one object, returns null for any other value and ignores unknown
 * names. serialize writes only the non-null strings, wrapped in braces when asked.
 */
package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class SignUpInfo$Account_detail$$JsonObjectMapper extends JsonMapper<SignUpInfo.Account_detail> {
  @Override
  public SignUpInfo.Account_detail parse(JsonParser jsonParser) throws IOException {
    SignUpInfo.Account_detail instance = new SignUpInfo.Account_detail();
    // When SignUpInfo's mapper calls in, the parser already sits on the value, so no advance
    // happens here.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      // skipChildren passes over the contents of a non-object value. The null result gives the
      // caller a null account_detail.
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // parseField ignores unknown fields, so any objects or arrays they hold are skipped here.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(SignUpInfo.Account_detail instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("email".equals(fieldName)) {
      // getValueAsString(null) gives null for JSON null and for objects or arrays. Numbers and
      // booleans come back as their text.
      instance.email = jsonParser.getValueAsString(null);
    } else if ("first_name".equals(fieldName)) {
      instance.first_name = jsonParser.getValueAsString(null);
    } else if ("last_name".equals(fieldName)) {
      instance.last_name = jsonParser.getValueAsString(null);
    } else if ("locale".equals(fieldName)) {
      instance.locale = jsonParser.getValueAsString(null);
    } else if ("role".equals(fieldName)) {
      instance.role = jsonParser.getValueAsString(null);
    } else if ("tz".equals(fieldName)) {
      instance.tz = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(SignUpInfo.Account_detail object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // When writeStartAndEnd is false, the caller has already opened the object and these fields go
    // into it.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.email != null) {
      jsonGenerator.writeStringField("email", object.email);
    }
    if (object.first_name != null) {
      jsonGenerator.writeStringField("first_name", object.first_name);
    }
    if (object.last_name != null) {
      jsonGenerator.writeStringField("last_name", object.last_name);
    }
    if (object.locale != null) {
      jsonGenerator.writeStringField("locale", object.locale);
    }
    if (object.role != null) {
      jsonGenerator.writeStringField("role", object.role);
    }
    if (object.tz != null) {
      jsonGenerator.writeStringField("tz", object.tz);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
