/*
 * Gson adapter for Boolean that writes values as JSON booleans and reads leniently, turning an
 * element that cannot be read as a boolean into false instead of failing.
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

public class AdapterBooleanDefault implements JsonSerializer<Boolean>, JsonDeserializer<Boolean> {
	@Override
	public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		try {
			Boolean b = json.getAsBoolean();
			return b;
		} catch (Exception e) {
			// Any element whose getAsBoolean throws, such as an object or array, ends here and
			// yields false.
			try {
				json.getAsInt();
				return false;
			} catch (Exception e1) {
				return false;
			}
		}
	}

	@Override
	public JsonElement serialize(Boolean b, Type typeOfT, JsonSerializationContext context) {
		return new JsonPrimitive(b);
	}
}
