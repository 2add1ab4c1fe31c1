/*
 * Converts DeviceInfo to and from JSON using Jackson streaming as a LoganSquare mapper. parse
 * reads the five string fields by name and ignores any other names. serialize writes back only the
 * fields that are non-null, so a parse and serialize round trip drops fields that were absent or
 * null.
 */
package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class DeviceInfo$$JsonObjectMapper extends JsonMapper<DeviceInfo> {
  @Override
  public DeviceInfo parse(JsonParser jsonParser) throws IOException {
    DeviceInfo instance = new DeviceInfo();
    // Advances only when no token has been read, so a parent mapper that has already positioned
    // the parser on the opening brace is not disturbed.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A value that is not an object is skipped and gives null rather than an empty DeviceInfo.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips over any object or array value that parseField left unread, so the next step reads a
      // field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(DeviceInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("firmwareName".equals(fieldName)) {
      instance.firmwareName = jsonParser.getValueAsString(null);
    } else if ("firmwareVersion".equals(fieldName)) {
      instance.firmwareVersion = jsonParser.getValueAsString(null);
    } else if ("id".equals(fieldName)) {
      // The id is read as text even if the JSON holds it as a number. A JSON null gives null.
      instance.id = jsonParser.getValueAsString(null);
    } else if ("model".equals(fieldName)) {
      instance.model = jsonParser.getValueAsString(null);
    } else if ("sim".equals(fieldName)) {
      instance.sim = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(DeviceInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Each string is written only when set, so the output has no null entries.
    if (object.firmwareName != null) {
      jsonGenerator.writeStringField("firmwareName", object.firmwareName);
    }
    if (object.firmwareVersion != null) {
      jsonGenerator.writeStringField("firmwareVersion", object.firmwareVersion);
    }
    if (object.id != null) {
      jsonGenerator.writeStringField("id", object.id);
    }
    if (object.model != null) {
      jsonGenerator.writeStringField("model", object.model);
    }
    if (object.sim != null) {
      jsonGenerator.writeStringField("sim", object.sim);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
