/*
 * Converts SleepData to and from JSON. It handles the duration and id ints, the endTime string and
 * a details array of SleepDetailsData, and passes all other field names to the ZeBaseResponse
 * mapper. parse runs each of an object's fields through parseField. serialize writes this class's
 * fields first, then the parent's fields inside the same object.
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

public final class SleepData$$JsonObjectMapper extends JsonMapper<SleepData> {
  /**
   * Parent mapper for inherited fields, used both for unmatched names when parsing and for
   * serializing.
   */
  private static final JsonMapper<ZeBaseResponse> parentObjectMapper = LoganSquare.mapperFor(ZeBaseResponse.class);
  /**
   * Element mapper for the details array, shared by parseField and serialize.
   */
  private static final JsonMapper<SleepDetailsData> COM_TELDALIA_ZEROUND2_CLIENT_JSON_SLEEPDETAILSDATA__JSONOBJECTMAPPER = LoganSquare.mapperFor(SleepDetailsData.class);

  @Override
  public SleepData parse(JsonParser jsonParser) throws IOException {
    SleepData instance = new SleepData();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A top-level value that is not an object is skipped and gives null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips nested values left unconsumed, so the loop resumes at the next field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(SleepData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("awakeDuration".equals(fieldName)) {
      // getValueAsInt turns JSON null into 0 and truncates a decimal, so 7.9 becomes 7.
      instance.awakeDuration = jsonParser.getValueAsInt();
    } else if ("deepDuration".equals(fieldName)) {
      instance.deepDuration = jsonParser.getValueAsInt();
    } else if ("details".equals(fieldName)) {
      // A non-array value, including null, leaves details null. [] gives an empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<SleepDetailsData> collection1 = new ArrayList<SleepDetailsData>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          SleepDetailsData value1;
          // Each element's parse stops on that element's END_OBJECT, so the loop's nextToken
          // reaches the next element or the closing bracket. An element that is not an object adds
          // null to the list.
          value1 = COM_TELDALIA_ZEROUND2_CLIENT_JSON_SLEEPDETAILSDATA__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(value1);
        }
        instance.details = collection1;
      } else {
        instance.details = null;
      }
    } else if ("endTime".equals(fieldName)) {
      instance.endTime = jsonParser.getValueAsString(null);
    } else if ("lightDuration".equals(fieldName)) {
      instance.lightDuration = jsonParser.getValueAsInt();
    } else if ("sleepDuration".equals(fieldName)) {
      instance.sleepDuration = jsonParser.getValueAsInt();
    } else if ("sleepId".equals(fieldName)) {
      instance.sleepId = jsonParser.getValueAsInt();
    } else {
      // Names this class does not match are handed to the parent mapper.
      parentObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }

  @Override
  public void serialize(SleepData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeNumberField("awakeDuration", object.awakeDuration);
    jsonGenerator.writeNumberField("deepDuration", object.deepDuration);
    List<SleepDetailsData> lslocaldetails = object.details;
    if (lslocaldetails != null) {
      jsonGenerator.writeFieldName("details");
      jsonGenerator.writeStartArray();
      // Null entries are skipped, so a list [a, null] is written as a one-element array.
      for (SleepDetailsData element1 : lslocaldetails) {
        if (element1 != null) {
          COM_TELDALIA_ZEROUND2_CLIENT_JSON_SLEEPDETAILSDATA__JSONOBJECTMAPPER.serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.endTime != null) {
      jsonGenerator.writeStringField("endTime", object.endTime);
    }
    jsonGenerator.writeNumberField("lightDuration", object.lightDuration);
    jsonGenerator.writeNumberField("sleepDuration", object.sleepDuration);
    jsonGenerator.writeNumberField("sleepId", object.sleepId);
    // false keeps the parent from writing braces, so inherited fields follow this class's fields
    // inside the same object.
    parentObjectMapper.serialize(object, jsonGenerator, false);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
