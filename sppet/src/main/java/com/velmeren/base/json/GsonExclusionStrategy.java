/*
 * Gson exclusion strategy that drops each field annotated with GsonExclude and never skips whole
 * classes.
 */
package com.velmeren.base.json;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

public class GsonExclusionStrategy implements ExclusionStrategy
{

    @Override
    public boolean shouldSkipClass(Class<?> clazz)
    {
        return false;
    }

    @Override
    public boolean shouldSkipField(FieldAttributes f)
    {
        return f.getAnnotation(GsonExclude.class) != null;
    }
}
