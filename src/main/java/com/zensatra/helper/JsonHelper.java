/*
 * Converts between JSON and objects with one shared Gson; json2map flattens an object's top level
 * to text values and swallows errors, while the bean methods pass Gson's exceptions through.
 */
package com.zensatra.helper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zensatra.common.log.JLog;

import java.util.HashMap;
import java.util.Map;

/**
 * JSON 转换
 */
public class JsonHelper {
    private static final String TAG = "JsonHelper";
    private static final Gson GSON = new Gson();

    /**
     * JSON 对象转 map，每个值都是它的文本（"statusCode":201 得到 "201"）；不是 JSON 对象时为 null
     */
    @SuppressWarnings("unchecked")
    public static <T> HashMap<String, T> json2map(String json) {
        try {
            JsonObject object = JsonParser.parseString(json).getAsJsonObject();
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                JsonElement value = entry.getValue();
                // Primitives lose their JSON type (true becomes "true"); nested objects and arrays
                // keep their JSON text, and a JSON null becomes "null".
                map.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
            // Every value is a String, so callers should use String or Object as T.
            return (HashMap<String, T>) map;
        } catch (Exception e) {
            JLog.e(TAG, "json2map: " + json, e);
            return null;
        }
    }

    public static <T> T json2bean(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static String bean2json(Object object) {
        return GSON.toJson(object);
    }
}
