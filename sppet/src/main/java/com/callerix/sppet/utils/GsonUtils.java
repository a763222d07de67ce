package com.callerix.sppet.utils;

import com.google.gson.Gson;

/** The app's one Gson. */
public class GsonUtils {
    private static final Gson GSON = new Gson();

    public static Gson gson() {
        return GSON;
    }
}
