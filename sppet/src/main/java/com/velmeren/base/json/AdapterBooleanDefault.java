package com.velmeren.base.json;

import java.lang.reflect.Type;

import thirdpatry.gson.JsonDeserializationContext;
import thirdpatry.gson.JsonDeserializer;
import thirdpatry.gson.JsonElement;
import thirdpatry.gson.JsonParseException;
import thirdpatry.gson.JsonPrimitive;
import thirdpatry.gson.JsonSerializationContext;
import thirdpatry.gson.JsonSerializer;

/**
 * Boolean adapter that never fails on odd input.
 */
public class AdapterBooleanDefault implements JsonSerializer<Boolean>, JsonDeserializer<Boolean> {
	@Override
	public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		// Values that cannot be read as a boolean, numbers included, all come out false instead of
		// raising a parse error.
		try {
			Boolean b = json.getAsBoolean();
			return b;
		} catch (Exception e) {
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
