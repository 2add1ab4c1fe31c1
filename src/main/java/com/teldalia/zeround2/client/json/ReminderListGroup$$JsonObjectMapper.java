package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ReminderListGroup$$JsonObjectMapper extends JsonMapper<ReminderListGroup> {
  private static final JsonMapper<ReminderInfoGroup> COM_TELDALIA_ZEROUND2_CLIENT_JSON_REMINDERINFOGROUP__JSONOBJECTMAPPER = LoganSquare.mapperFor(ReminderInfoGroup.class);

  @Override
  public ReminderListGroup parse(JsonParser jsonParser) throws IOException {
    ReminderListGroup instance = new ReminderListGroup();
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
  public void parseField(ReminderListGroup instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("data".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<ReminderInfoGroup> collection1 = new ArrayList<ReminderInfoGroup>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          ReminderInfoGroup value1;
          value1 = COM_TELDALIA_ZEROUND2_CLIENT_JSON_REMINDERINFOGROUP__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(value1);
        }
        instance.data = collection1;
      } else {
        instance.data = null;
      }
    }
  }

  @Override
  public void serialize(ReminderListGroup object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<ReminderInfoGroup> lslocaldata = object.data;
    if (lslocaldata != null) {
      jsonGenerator.writeFieldName("data");
      jsonGenerator.writeStartArray();
      for (ReminderInfoGroup element1 : lslocaldata) {
        if (element1 != null) {
          COM_TELDALIA_ZEROUND2_CLIENT_JSON_REMINDERINFOGROUP__JSONOBJECTMAPPER.serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
