/*
 * Converts ReminderInfoGroup objects to and from JSON with Jackson streaming calls. parse walks
 * one JSON object and passes each field name to parseField, which fills the matching field and
 * hands each element of the infoData array to the ReminderWatchInfo mapper. serialize writes the
 * fields back in a fixed order. It leaves out null strings and a null list, but always writes the
 * boolean and int fields. Field names it does not know are read past and ignored.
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

public final class ReminderInfoGroup$$JsonObjectMapper extends JsonMapper<ReminderInfoGroup> {
  /**
   * Looked up once when the class loads, then shared by parseField and serialize for every
   * infoData element.
   */
  private static final JsonMapper<ReminderWatchInfo> COM_TELDALIA_ZEROUND2_CLIENT_JSON_REMINDERWATCHINFO__JSONOBJECTMAPPER = LoganSquare.mapperFor(ReminderWatchInfo.class);

  @Override
  public ReminderInfoGroup parse(JsonParser jsonParser) throws IOException {
    ReminderInfoGroup instance = new ReminderInfoGroup();
    // A fresh parser has no current token yet, so advancing once puts it on the opening brace. A
    // parser that is already on a value, as when another mapper calls in, is left where it is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value other than an object, such as JSON null or a number, is skipped and gives null
    // rather than an empty instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves from the field name onto its value, so parseField sees the value token.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // If parseField did not consume a nested object or array, as with an unknown field, this
      // skips it so the loop resumes at the next field name. After a scalar value it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ReminderInfoGroup instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("flag".equals(fieldName)) {
      instance.flag = jsonParser.getValueAsBoolean();
    } else if ("infoData".equals(fieldName)) {
      // A non-array value, including JSON null, sets infoData to null. An empty array [] gives an
      // empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<ReminderWatchInfo> collection1 = new ArrayList<ReminderWatchInfo>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          ReminderWatchInfo value1;
          // The element mapper returns null for elements that are not objects, so the list can
          // hold null entries.
          value1 = COM_TELDALIA_ZEROUND2_CLIENT_JSON_REMINDERWATCHINFO__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(value1);
        }
        instance.infoData = collection1;
      } else {
        instance.infoData = null;
      }
    } else if ("infoDate".equals(fieldName)) {
      instance.infoDate = jsonParser.getValueAsString(null);
    } else if ("infoDateOrWeek".equals(fieldName)) {
      instance.infoDateOrWeek = jsonParser.getValueAsString(null);
    } else if ("infoReminder".equals(fieldName)) {
      instance.infoReminder = jsonParser.getValueAsInt();
    } else if ("infoRepeat".equals(fieldName)) {
      instance.infoRepeat = jsonParser.getValueAsInt();
    } else if ("infoRing".equals(fieldName)) {
      instance.infoRing = jsonParser.getValueAsInt();
    } else if ("infoTime".equals(fieldName)) {
      instance.infoTime = jsonParser.getValueAsString(null);
    } else if ("weekDay".equals(fieldName)) {
      instance.weekDay = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(ReminderInfoGroup object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeBooleanField("flag", object.flag);
    List<ReminderWatchInfo> lslocalinfoData = object.infoData;
    // A null list is left out entirely. Null elements inside a non-null list are dropped, so
    // infoData [null] is written back as [].
    if (lslocalinfoData != null) {
      jsonGenerator.writeFieldName("infoData");
      jsonGenerator.writeStartArray();
      for (ReminderWatchInfo element1 : lslocalinfoData) {
        if (element1 != null) {
          COM_TELDALIA_ZEROUND2_CLIENT_JSON_REMINDERWATCHINFO__JSONOBJECTMAPPER.serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.infoDate != null) {
      jsonGenerator.writeStringField("infoDate", object.infoDate);
    }
    if (object.infoDateOrWeek != null) {
      jsonGenerator.writeStringField("infoDateOrWeek", object.infoDateOrWeek);
    }
    // Primitive ints cannot be null, so these are always written, as 0 when never set.
    jsonGenerator.writeNumberField("infoReminder", object.infoReminder);
    jsonGenerator.writeNumberField("infoRepeat", object.infoRepeat);
    jsonGenerator.writeNumberField("infoRing", object.infoRing);
    if (object.infoTime != null) {
      jsonGenerator.writeStringField("infoTime", object.infoTime);
    }
    jsonGenerator.writeNumberField("weekDay", object.weekDay);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
