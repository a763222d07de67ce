/*
 * Creates an instance of a generic type argument by reflection, found through the object's
 * superclass.
 */
package com.velmeren.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class TypeUtil {
    private TypeUtil() {
    }

    /**
     * A new instance of the i-th type argument that o's class gives its generic superclass, or null
     * when the class gives none (a raw or directly created generic object) or it cannot be made.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getClassType(Object o, int i) {
        // For class Foo extends Base<Bar> this is Base<Bar>. For new Base<Bar>() it is only Base's
        // own superclass, so the argument is lost.
        Type superType = o.getClass().getGenericSuperclass();
        if (!(superType instanceof ParameterizedType)) {
            return null;
        }
        Type[] args = ((ParameterizedType) superType).getActualTypeArguments();
        // An argument that is itself generic (List<X>) or a type variable is not a Class, so it
        // also yields null, as does an index past the end.
        if (i >= args.length || !(args[i] instanceof Class)) {
            return null;
        }
        try {
            // Needs an accessible no-argument constructor. A missing or private one, or a
            // constructor that throws, raises a ReflectiveOperationException, which becomes null.
            return ((Class<T>) args[i]).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
