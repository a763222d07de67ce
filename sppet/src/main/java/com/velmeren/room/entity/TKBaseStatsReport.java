/*
 * Holds one statistics entry: id, type and timestamp are fixed at construction, while the values
 * map stays mutable and is filled afterwards.
 */
package com.velmeren.room.entity;

import java.util.HashMap;

/** One entry of a connection's statistics: its id, type, time and values. */
public class TKBaseStatsReport {
    public final String id;
    public final String type;
    public final double timestamp;
    public final HashMap<String, String> values = new HashMap<>();

    public TKBaseStatsReport(String id, String type, double timestamp) {
        this.id = id;
        this.type = type;
        this.timestamp = timestamp;
    }
}
