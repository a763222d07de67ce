/*
 * Gson adapter for String that serializes as a JSON string primitive and deserializes any element
 * into text.
 */
package com.velmeren.base.json;

import java.lang.reflect.Type;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

public class AdapterStringDefault implements JsonSerializer<String>, JsonDeserializer<String> {

    @Override
    public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String str = "";

        // Primitives give their plain text (number 5 gives "5"), while objects and arrays give
        // their compact JSON, so {"a":1} becomes the string {"a":1}. Any other element kind, such
        // as JsonNull, keeps the empty string.
        if (json.isJsonPrimitive()) {
            str = json.getAsString();
        } else if (json.isJsonObject()) {
            str = json.getAsJsonObject().toString();
        } else if (json.isJsonArray()) {
            str = json.getAsJsonArray().toString();
        }

        return str;
    }

    @Override
    public JsonElement serialize(String str, Type typeOfT, JsonSerializationContext context) {
        return new JsonPrimitive(str);
    }
}
