/* Stand-in for the room SDK's repackaged Gson (thirdpatry.gson), handed on to com.google.gson. */
package thirdpatry.gson;

import java.lang.reflect.Type;

public final class GsonBuilder {
    private final com.google.gson.GsonBuilder b = new com.google.gson.GsonBuilder().setFieldNamingStrategy(f -> {
        thirdpatry.gson.annotations.SerializedName n = f.getAnnotation(thirdpatry.gson.annotations.SerializedName.class);
        return n == null ? f.getName() : n.value();
    });

    /** adapter: a thirdpatry JsonSerializer, JsonDeserializer or both. */
    @SuppressWarnings("unchecked")
    public GsonBuilder registerTypeAdapter(Type type, Object adapter) {
        final JsonSerializer<Object> s = adapter instanceof JsonSerializer ? (JsonSerializer<Object>) adapter : null;
        final JsonDeserializer<Object> d = adapter instanceof JsonDeserializer ? (JsonDeserializer<Object>) adapter : null;
        class Both implements com.google.gson.JsonSerializer<Object>, com.google.gson.JsonDeserializer<Object> {
            @Override
            public com.google.gson.JsonElement serialize(Object src, Type t, com.google.gson.JsonSerializationContext c) {
                if (s == null) return c.serialize(src);
                JsonElement out = s.serialize(src, t, (o, ty) -> JsonElement.of(c.serialize(o, ty)));
                return out == null ? com.google.gson.JsonNull.INSTANCE : out.e;
            }

            @Override
            public Object deserialize(com.google.gson.JsonElement json, Type t, com.google.gson.JsonDeserializationContext c) {
                return d.deserialize(JsonElement.of(json), t, new JsonDeserializationContext() {
                    @Override
                    public <T> T deserialize(JsonElement j, Type ty) {
                        return c.deserialize(j.e, ty);
                    }
                });
            }
        }
        if (d == null) {
            b.registerTypeAdapter(type, (com.google.gson.JsonSerializer<Object>) new Both());
        } else {
            b.registerTypeAdapter(type, new Both());
        }
        return this;
    }

    public GsonBuilder setExclusionStrategies(ExclusionStrategy... strategies) {
        com.google.gson.ExclusionStrategy[] out = new com.google.gson.ExclusionStrategy[strategies.length];
        for (int i = 0; i < strategies.length; i++) {
            final ExclusionStrategy s = strategies[i];
            out[i] = new com.google.gson.ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(com.google.gson.FieldAttributes f) {
                    return s.shouldSkipField(new FieldAttributes(f));
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return s.shouldSkipClass(clazz);
                }
            };
        }
        b.setExclusionStrategies(out);
        return this;
    }

    public Gson create() {
        return new Gson(b.create());
    }

    com.google.gson.Gson delegate() {
        return b.create();
    }
}
