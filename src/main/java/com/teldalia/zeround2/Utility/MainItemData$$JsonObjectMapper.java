/*
 * Converts MainItemData to and from JSON with Jackson's streaming parser and generator, in the
 * shape LoganSquare expects of a mapper. parse walks one JSON object field by field and hands each
 * value to parseField, which fills the matching public field. serialize writes the fields back out
 * in a fixed alphabetical order. Unknown fields are skipped, array fields given a non-array value
 * become null, and null arrays are left out of the output.
 */
package com.teldalia.zeround2.Utility;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class MainItemData$$JsonObjectMapper extends JsonMapper<MainItemData> {
  @Override
  public MainItemData parse(JsonParser jsonParser) throws IOException {
    MainItemData instance = new MainItemData();
    // A fresh parser has no current token yet, so it is advanced once; a parser already positioned
    // on the object is left in place.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value that is not an object, such as an array or null, is skipped whole and yields null
    // instead of an instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // An unknown field such as "extra":{"a":[1]} is not consumed by parseField, so skipChildren
      // jumps to its closing token and the next loop step lands on a field name. After a consumed
      // array the parser already sits on END_ARRAY, and this call does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(MainItemData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("goalValues".equals(fieldName)) {
      // Any value other than an array, JSON null included, sets the field to null. An array is
      // read element by element until END_ARRAY.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        List<String> collection1 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String value1;
          // A JSON null element becomes a null entry, so ["a",null] gives a two-element array.
          value1 = jsonParser.getValueAsString(null);
          collection1.add(value1);
        }
        String[] array = collection1.toArray(new String[collection1.size()]);
        instance.goalValues = array;
      } else {
        instance.goalValues = null;
      }
    } else if ("imgType".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        List<Integer> collection1 = new ArrayList<Integer>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // getValueAsInt converts each element or falls back to 0, so ["5","x",null] gives {5, 0,
          // 0} instead of failing.
          collection1.add(jsonParser.getValueAsInt());
        }
        int[] array = new int[collection1.size()];
        int i = 0;
        int value1;
        for(java.lang.Integer element1: collection1) {
          value1 = element1;
          array[i++] = value1;
        }
        instance.imgType = array;
      } else {
        instance.imgType = null;
      }
    } else if ("index".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        List<Integer> collection1 = new ArrayList<Integer>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection1.add(jsonParser.getValueAsInt());
        }
        int[] array = new int[collection1.size()];
        int i = 0;
        int value1;
        for(java.lang.Integer element1: collection1) {
          value1 = element1;
          array[i++] = value1;
        }
        instance.index = array;
      } else {
        instance.index = null;
      }
    } else if ("longClick".equals(fieldName)) {
      // A value that can't be read as a boolean yields false.
      instance.longClick = jsonParser.getValueAsBoolean();
    } else if ("progressDrawable".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        List<Integer> collection1 = new ArrayList<Integer>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection1.add(jsonParser.getValueAsInt());
        }
        int[] array = new int[collection1.size()];
        int i = 0;
        int value1;
        for(java.lang.Integer element1: collection1) {
          value1 = element1;
          array[i++] = value1;
        }
        instance.progressDrawable = array;
      } else {
        instance.progressDrawable = null;
      }
    } else if ("progressValues".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        List<Integer> collection1 = new ArrayList<Integer>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection1.add(jsonParser.getValueAsInt());
        }
        int[] array = new int[collection1.size()];
        int i = 0;
        int value1;
        for(java.lang.Integer element1: collection1) {
          value1 = element1;
          array[i++] = value1;
        }
        instance.progressValues = array;
      } else {
        instance.progressValues = null;
      }
    } else if ("textValues".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        List<String> collection1 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String value1;
          value1 = jsonParser.getValueAsString(null);
          collection1.add(value1);
        }
        String[] array = collection1.toArray(new String[collection1.size()]);
        instance.textValues = array;
      } else {
        instance.textValues = null;
      }
    }
  }

  @Override
  public void serialize(MainItemData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false, only the fields are written, so a caller can place them inside
    // an object it has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    java.lang.String[] lslocalgoalValues = object.goalValues;
    // A null array writes no field at all, and that parses back to null.
    if (lslocalgoalValues != null) {
      jsonGenerator.writeFieldName("goalValues");
      jsonGenerator.writeStartArray();
      for (String element1 : lslocalgoalValues) {
        // Null elements are dropped, so {"a", null, "b"} is written as ["a","b"], and parsing it
        // back gives a shorter array.
        if (element1 != null) {
          jsonGenerator.writeString(element1);
        }
      }
      jsonGenerator.writeEndArray();
    }
    int[] lslocalimgType = object.imgType;
    if (lslocalimgType != null) {
      jsonGenerator.writeFieldName("imgType");
      jsonGenerator.writeStartArray();
      for (int element1 : lslocalimgType) {
        jsonGenerator.writeNumber(element1);
      }
      jsonGenerator.writeEndArray();
    }
    int[] lslocalindex = object.index;
    if (lslocalindex != null) {
      jsonGenerator.writeFieldName("index");
      jsonGenerator.writeStartArray();
      for (int element1 : lslocalindex) {
        jsonGenerator.writeNumber(element1);
      }
      jsonGenerator.writeEndArray();
    }
    // longClick is a primitive and is always written, false included.
    jsonGenerator.writeBooleanField("longClick", object.longClick);
    int[] lslocalprogressDrawable = object.progressDrawable;
    if (lslocalprogressDrawable != null) {
      jsonGenerator.writeFieldName("progressDrawable");
      jsonGenerator.writeStartArray();
      for (int element1 : lslocalprogressDrawable) {
        jsonGenerator.writeNumber(element1);
      }
      jsonGenerator.writeEndArray();
    }
    int[] lslocalprogressValues = object.progressValues;
    if (lslocalprogressValues != null) {
      jsonGenerator.writeFieldName("progressValues");
      jsonGenerator.writeStartArray();
      for (int element1 : lslocalprogressValues) {
        jsonGenerator.writeNumber(element1);
      }
      jsonGenerator.writeEndArray();
    }
    java.lang.String[] lslocaltextValues = object.textValues;
    if (lslocaltextValues != null) {
      jsonGenerator.writeFieldName("textValues");
      jsonGenerator.writeStartArray();
      for (String element1 : lslocaltextValues) {
        if (element1 != null) {
          jsonGenerator.writeString(element1);
        }
      }
      jsonGenerator.writeEndArray();
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
