/* Stand-in for the room SDK's repackaged Gson (thirdpatry.gson), handed on to com.google.gson. */
package thirdpatry.gson;

public class JsonArray extends JsonElement {
    JsonArray(com.google.gson.JsonArray a) {
        super(a);
    }

    public int size() {
        return e.getAsJsonArray().size();
    }

    public JsonElement get(int i) {
        return of(e.getAsJsonArray().get(i));
    }
}
