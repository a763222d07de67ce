/* Stand-in for the room SDK's repackaged Gson (thirdpatry.gson), handed on to com.google.gson. */
package thirdpatry.gson;

public class JsonPrimitive extends JsonElement {
    JsonPrimitive(com.google.gson.JsonPrimitive p) {
        super(p);
    }

    public JsonPrimitive(Boolean b) {
        this(new com.google.gson.JsonPrimitive(b));
    }

    public JsonPrimitive(Number n) {
        this(new com.google.gson.JsonPrimitive(n));
    }

    public JsonPrimitive(String s) {
        this(new com.google.gson.JsonPrimitive(s));
    }
}
