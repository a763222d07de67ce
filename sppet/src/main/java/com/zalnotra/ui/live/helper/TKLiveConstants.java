/*
 * Builds the addresses of live form pages on the room server from the current host and port.
 */
package com.zalnotra.ui.live.helper;

import com.talmeno.Config;
import com.zalnotra.room.RoomVariable;

/** The live room's web pages (forms, the co-editor) on the room's server. */
public class TKLiveConstants {
    public static String BASE_URL = Config.REQUEST_HEADERS + RoomVariable.host + ":" + RoomVariable.port;

    /** The page of a live form (questionnaire): its version, mode (write or preview), ids, type and language. */
    public static String getLiveFormUrl(String version, String mode, String formId, String formNum, String formType, String lang) {
        // BASE_URL is rebuilt here because its static initialiser used the host and port at class
        // load, which may differ from the current room's.
        BASE_URL = Config.REQUEST_HEADERS + RoomVariable.host + ":" + RoomVariable.port;
        return BASE_URL + "/static/live_form_" + version + "/index.html?mode=" + mode + "&formId=" + formId
                + "&formNum=" + formNum + "&formType=" + formType + "&lang=" + lang;
    }
}
