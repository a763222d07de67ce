/* Stand-in for the room SDK's repackaged Gson (thirdpatry.gson), handed on to com.google.gson. */
package thirdpatry.gson;

import java.util.AbstractMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class JsonObject extends JsonElement {
    JsonObject(com.google.gson.JsonObject o) {
        super(o);
    }

    public JsonObject() {
        this(new com.google.gson.JsonObject());
    }

    public JsonElement get(String key) {
        com.google.gson.JsonElement v = e.getAsJsonObject().get(key);
        return v == null ? null : of(v);
    }

    public boolean has(String key) {
        return e.getAsJsonObject().has(key);
    }

    public Set<Map.Entry<String, JsonElement>> entrySet() {
        Set<Map.Entry<String, JsonElement>> set = new LinkedHashSet<>();
        for (Map.Entry<String, com.google.gson.JsonElement> en : e.getAsJsonObject().entrySet()) {
            set.add(new AbstractMap.SimpleImmutableEntry<>(en.getKey(), of(en.getValue())));
        }
        return set;
    }
}
