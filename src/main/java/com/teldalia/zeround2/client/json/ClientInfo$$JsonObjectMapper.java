/*
 * Maps ClientInfo to and from JSON by nesting the AppInfo and DeviceInfo mappers. parse loops over
 * the object's fields, and parseField hands the mAppInfo and mDeviceInfo values to those mappers.
 * serialize writes each nested object under its field name only when it is non-null, so a missing
 * part is omitted rather than written as a JSON null.
 */
package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ClientInfo$$JsonObjectMapper extends JsonMapper<ClientInfo> {
  /**
   * Both nested mappers are looked up once when this class loads and are reused for every call.
   */
  private static final JsonMapper<AppInfo> COM_TELDALIA_ZEROUND2_CLIENT_JSON_APPINFO__JSONOBJECTMAPPER = LoganSquare.mapperFor(AppInfo.class);
  private static final JsonMapper<DeviceInfo> COM_TELDALIA_ZEROUND2_CLIENT_JSON_DEVICEINFO__JSONOBJECTMAPPER = LoganSquare.mapperFor(DeviceInfo.class);

  @Override
  public ClientInfo parse(JsonParser jsonParser) throws IOException {
    ClientInfo instance = new ClientInfo();
    // Only a parser with no current token is advanced, which lets this mapper run on its own or
    // nested inside another.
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
  public void parseField(ClientInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("mAppInfo".equals(fieldName)) {
      // The nested parse starts on the value's opening brace and reads through its closing brace,
      // so the outer skipChildren has nothing left to skip. A JSON null value makes the nested
      // parse return null.
      instance.mAppInfo = COM_TELDALIA_ZEROUND2_CLIENT_JSON_APPINFO__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("mDeviceInfo".equals(fieldName)) {
      instance.mDeviceInfo = COM_TELDALIA_ZEROUND2_CLIENT_JSON_DEVICEINFO__JSONOBJECTMAPPER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(ClientInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.mAppInfo != null) {
      jsonGenerator.writeFieldName("mAppInfo");
      // Passes true because this mapper writes only the field name, so the nested mapper must open
      // and close its own object.
      COM_TELDALIA_ZEROUND2_CLIENT_JSON_APPINFO__JSONOBJECTMAPPER.serialize(object.mAppInfo, jsonGenerator, true);
    }
    if (object.mDeviceInfo != null) {
      jsonGenerator.writeFieldName("mDeviceInfo");
      COM_TELDALIA_ZEROUND2_CLIENT_JSON_DEVICEINFO__JSONOBJECTMAPPER.serialize(object.mDeviceInfo, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
