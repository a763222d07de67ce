/*
 * Turns a JSON object's top level into a ConcurrentHashMap; nested objects and arrays stay as
 * org.json values.
 */
package com.velmeren.utils;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public final class AppRtcUtils {
    private AppRtcUtils() {
    }

    /** The object's top-level keys and values (a JSON null is left out: the map holds no nulls). */
    public static ConcurrentHashMap<String, Object> jsonToMap1(JSONObject json) {
        ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<>();
        // A null input yields an empty map rather than null, so callers can iterate without a
        // check.
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            // ConcurrentHashMap rejects null values, so both Java null and JSONObject.NULL are
            // skipped: {"a":null,"b":1} becomes {b=1}.
            if (value != null && value != JSONObject.NULL) {
                map.put(key, value);
            }
        }
        return map;
    }
}
