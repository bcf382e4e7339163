/*
 * Converts lists to and from JSON with one shared Gson instance.
 */
package com.elriren.client.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static String listToJson(List<?> list) {
        return GSON.toJson(list);
    }

    public static <T> List<T> fromJsonList(String json, Class<T> cls) {
        // The parameterised List type makes Gson build cls objects for the elements instead of
        // generic maps.
        return GSON.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }
}
