/*
 * Data holder for the server-area reply; each nested ServerArea holds an area's name and two
 * descriptions.
 */
package com.velmeren.room.entity;

import java.util.List;

/** The reply of ClientAPI/getserverarea: the server areas a room can be reached through. */
public class ServerAreaRespose {
    public int result = -1;
    /**
     * Null until the reply fills it.
     */
    public List<ServerArea> serverarealist;

    public static class ServerArea {
        public String serverareaname;
        public String chinesedesc;
        public String englishdesc;
    }
}
