/*
 * Contract for types that fill themselves from a JSONObject and serialize back.
 */
package com.teldalia.zeround2.weather;

import org.json.JSONObject;

public interface JSONPopulator {
    void populate(JSONObject data);

    JSONObject toJSON();
}
