/*
 * Two paths for JSON. Gson turns text into entities and back, using one shared instance with
 * custom String and boolean adapters and an exclusion strategy. org.json turns text into plain
 * maps and lists. The Gson path reports bad input as null, while the org.json path throws.
 */
package com.velmeren.utils;

import com.velmeren.base.json.AdapterBooleanDefault;
import com.velmeren.base.json.AdapterStringDefault;
import com.velmeren.base.json.GsonExclusionStrategy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/** JSON to and from the SDK's entities: lenient about strings and booleans, leaving out @GsonExclude fields. */
public final class JsonUtils {
    /**
     * Built once and shared; a configured Gson instance can serve concurrent callers. The boolean
     * adapter is registered for both Boolean and the primitive boolean, so fields of either kind
     * go through it.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(String.class, new AdapterStringDefault())
            .registerTypeAdapter(Boolean.class, new AdapterBooleanDefault())
            .registerTypeAdapter(boolean.class, new AdapterBooleanDefault())
            .setExclusionStrategies(new GsonExclusionStrategy())
            .create();

    private JsonUtils() {
    }

    public static Gson gson() {
        return GSON;
    }

    /** The entity the JSON text describes, or null when the text is empty or not JSON. */
    public static <T> T jsonToInstance(String json, Class<T> type) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        // Any RuntimeException, including Gson's JsonSyntaxException on malformed text, becomes
        // null, so callers must treat null as "no entity" and cannot tell bad input from empty
        // input.
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }

    /** A JSON object as a map, nested objects and arrays as maps and lists. */
    public static Map<String, Object> toMap(String json) throws JSONException {
        // Unlike jsonToInstance, malformed text here throws JSONException to the caller.
        return toMap(new JSONObject(json));
    }

    /**
     * Builds a fresh HashMap and runs each value through plain, so nested structures become Java
     * maps and lists: {"a":[1,{"b":null}]} gives {a=[1, {b=null}]}. Unlike AppRtcUtils.jsonToMap1,
     * null values are kept.
     */
    public static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, plain(json.opt(key)));
        }
        return map;
    }

    /**
     * Works recursively: objects become maps, arrays become lists element by element, and
     * JSONObject.NULL becomes Java null. Strings, numbers and booleans are returned as they are.
     */
    private static Object plain(Object v) {
        if (v instanceof JSONObject) {
            return toMap((JSONObject) v);
        }
        if (v instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) v).length(); i++) {
                list.add(plain(((JSONArray) v).opt(i)));
            }
            return list;
        }
        return v == JSONObject.NULL ? null : v;
    }
}
