package com.teldalia.zeround2.Utility;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Gson shortcuts for the values kept as JSON text (banners, lists, weather).
 */
public class GsonUtil {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        return gson.fromJson(json, typeToken.getType());
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
