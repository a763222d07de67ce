/*
 * Parses a JSON object keyed by peer id into one bean per peer, keeping the four figures as text.
 * The static handleUpData is the only way to fill a bean, since the fields have no setters and are
 * read through getters only. Keys whose value is not an object are skipped. Other keys inside each
 * object are ignored.
 */
package com.zalnotra.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The upstream of one published stream, as the stream status reports it. */
public class UpNetWorkBean {
    private String peerId;
    /**
     * Each figure defaults to "0", so a bean reads "0" rather than null for anything not filled.
     */
    private String bitsPerSecond = "0";
    private String packetsLost = "0";
    private String totalPackets = "0";
    private String currentDelay = "0";

    /** {"peerId": {"bitsPerSecond", "packetsLost", "totalPackets", "currentDelay", "videoWidth"...}} as beans. */
    public static List<UpNetWorkBean> handleUpData(String json) {
        List<UpNetWorkBean> list = new ArrayList<>();
        try {
            // Malformed input throws JSONException here, before anything is added, so the catch
            // returns an empty list rather than failing.
            JSONObject all = new JSONObject(json);
            Iterator<String> keys = all.keys();
            while (keys.hasNext()) {
                String peer = keys.next();
                // optJSONObject gives null for a value that is not an object, such as a bare
                // number. Such a peer is skipped, and the rest are still parsed.
                JSONObject s = all.optJSONObject(peer);
                if (s == null) continue;
                UpNetWorkBean b = new UpNetWorkBean();
                b.peerId = peer;
                // optString turns numbers into text, so 1200 becomes "1200". A missing key falls
                // back to "0", the same as the field default.
                b.bitsPerSecond = s.optString("bitsPerSecond", "0");
                b.packetsLost = s.optString("packetsLost", "0");
                b.totalPackets = s.optString("totalPackets", "0");
                b.currentDelay = s.optString("currentDelay", "0");
                list.add(b);
            }
        } catch (JSONException e) {
            return list;
        }
        return list;
    }

    public String getPeerId() {
        return peerId;
    }

    public String getBitsPerSecond() {
        return bitsPerSecond;
    }

    public String getPacketsLost() {
        return packetsLost;
    }

    public String getTotalPackets() {
        return totalPackets;
    }

    public String getCurrentDelay() {
        return currentDelay;
    }
}
