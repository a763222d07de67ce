/*
 * Holds the room server's host and port, read once from system properties when the class loads.
 * Both stay assignable, and RoomClient reads them on each join.
 */
package com.zalnotra.room;

/**
 * The room server: its host and ClientAPI port. The setting: the system properties room.host and
 * room.port (the start command and the tests point them at the stand-in server).
 */
public final class RoomVariable {
    public static String host = System.getProperty("room.host", "global.talk-cloud.example");
    public static int port = Integer.getInteger("room.port", 80);

    private RoomVariable() {
    }
}
