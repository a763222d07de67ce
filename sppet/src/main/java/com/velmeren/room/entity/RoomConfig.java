/*
 * Bare holder for the getconfig reply; result stays -1 until set.
 */
package com.velmeren.room.entity;

/** The reply of ClientAPI/getconfig: the company's room settings as JSON text. */
public class RoomConfig {
    public int result = -1;
    public String config;
}
