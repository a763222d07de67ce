/* Stand-in for the room SDK's repackaged Gson (thirdpatry.gson), handed on to com.google.gson. */
package thirdpatry.gson;

import java.lang.reflect.Type;

/** com.google.gson.Gson that reads thirdpatry's @SerializedName. */
public final class Gson {
    final com.google.gson.Gson g;

    public Gson() {
        this(new GsonBuilder().delegate());
    }

    Gson(com.google.gson.Gson g) {
        this.g = g;
    }

    public String toJson(Object src) {
        return g.toJson(src);
    }

    public String toJson(Object src, Type typeOfSrc) {
        return g.toJson(src, typeOfSrc);
    }

    public <T> T fromJson(String json, Class<T> classOfT) throws JsonParseException {
        try {
            return g.fromJson(json, classOfT);
        } catch (com.google.gson.JsonParseException e) {
            throw new JsonParseException(e);
        }
    }

    public <T> T fromJson(String json, Type typeOfT) throws JsonParseException {
        try {
            return g.fromJson(json, typeOfT);
        } catch (com.google.gson.JsonParseException e) {
            throw new JsonParseException(e);
        }
    }
}
