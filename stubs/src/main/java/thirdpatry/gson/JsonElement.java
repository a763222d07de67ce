/* Stand-in for the room SDK's repackaged Gson (thirdpatry.gson), handed on to com.google.gson. */
package thirdpatry.gson;

/** A JSON value: a view of a com.google.gson.JsonElement. */
public class JsonElement {
    final com.google.gson.JsonElement e;

    JsonElement(com.google.gson.JsonElement e) {
        this.e = e == null ? com.google.gson.JsonNull.INSTANCE : e;
    }

    static JsonElement of(com.google.gson.JsonElement e) {
        if (e != null && e.isJsonObject()) return new JsonObject(e.getAsJsonObject());
        if (e != null && e.isJsonArray()) return new JsonArray(e.getAsJsonArray());
        if (e != null && e.isJsonPrimitive()) return new JsonPrimitive(e.getAsJsonPrimitive());
        return new JsonElement(e);
    }

    public boolean isJsonPrimitive() {
        return e.isJsonPrimitive();
    }

    public boolean isJsonObject() {
        return e.isJsonObject();
    }

    public boolean isJsonArray() {
        return e.isJsonArray();
    }

    public boolean isJsonNull() {
        return e.isJsonNull();
    }

    public boolean getAsBoolean() {
        return e.getAsBoolean();
    }

    public int getAsInt() {
        return e.getAsInt();
    }

    public long getAsLong() {
        return e.getAsLong();
    }

    public double getAsDouble() {
        return e.getAsDouble();
    }

    public String getAsString() {
        return e.getAsString();
    }

    public JsonObject getAsJsonObject() {
        return new JsonObject(e.getAsJsonObject());
    }

    public JsonArray getAsJsonArray() {
        return new JsonArray(e.getAsJsonArray());
    }

    @Override
    public String toString() {
        return e.toString();
    }
}
