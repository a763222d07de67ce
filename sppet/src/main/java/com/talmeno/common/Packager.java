package com.talmeno.common;

import com.talmeno.bean.ShareDoc;
import com.talmeno.bean.ShowPageBean;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds the data of the messages the whiteboard sends. */
public final class Packager {
    private Packager() {
    }

    /** The ShowPage data that shows this file at its current page. */
    public static JSONObject pageSendData(ShareDoc doc) {
        try {
            return new JSONObject(ShowPageBean.of(doc).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
