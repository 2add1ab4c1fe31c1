package com.teldalia.zeround2.weather;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The forecast channel of a YQL weather answer: place, temperature unit and current condition.
 */
public class Channel implements JSONPopulator {
    private String title;
    private String city;
    private String country;
    private String temperatureUnit;
    private int temperature;
    private int code;
    private String description;

    @Override
    public void populate(JSONObject data) {
        if (data == null) {
            return;
        }
        title = data.optString("title");

        JSONObject location = data.optJSONObject("location");
        if (location != null) {
            city = location.optString("city");
            country = location.optString("country");
        }

        JSONObject units = data.optJSONObject("units");
        if (units != null) {
            temperatureUnit = units.optString("temperature");
        }

        JSONObject item = data.optJSONObject("item");
        JSONObject condition = item == null ? null : item.optJSONObject("condition");
        if (condition != null) {
            temperature = condition.optInt("temp");
            code = condition.optInt("code");
            description = condition.optString("text");
        }
    }

    @Override
    public JSONObject toJSON() {
        JSONObject data = new JSONObject();
        try {
            data.put("title", title);

            JSONObject location = new JSONObject();
            location.put("city", city);
            location.put("country", country);
            data.put("location", location);

            JSONObject units = new JSONObject();
            units.put("temperature", temperatureUnit);
            data.put("units", units);

            JSONObject condition = new JSONObject();
            condition.put("temp", temperature);
            condition.put("code", code);
            condition.put("text", description);
            JSONObject item = new JSONObject();
            item.put("condition", condition);
            data.put("item", item);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
