/* Stand-in for the room SDK's repackaged Gson (thirdpatry.gson), handed on to com.google.gson. */
package thirdpatry.gson;

import java.lang.annotation.Annotation;

public final class FieldAttributes {
    private final com.google.gson.FieldAttributes f;

    FieldAttributes(com.google.gson.FieldAttributes f) {
        this.f = f;
    }

    public <T extends Annotation> T getAnnotation(Class<T> annotation) {
        return f.getAnnotation(annotation);
    }

    public String getName() {
        return f.getName();
    }
}
