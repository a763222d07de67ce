/* Stand-in for the room SDK's repackaged Gson (thirdpatry.gson), handed on to com.google.gson. */
package thirdpatry.gson;

import java.lang.reflect.Type;

public interface JsonDeserializer<T> {
    T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException;
}
