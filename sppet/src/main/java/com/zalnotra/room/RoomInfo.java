/*
 * Holds the joined room's properties as one JSON object and answers the screens' questions about
 * them. RoomClient calls setRoomProperties on join, which replaces that object and copies a few
 * values (parentSerial, onWhiteBoardMaxVideo, starttime, the trophies) into fields. The getters
 * read the JSON on every call, each with its own default when the key is missing. The starttime
 * field is also written elsewhere: RoomSession sets it to ClassBegin's timestamp.
 */
package com.zalnotra.room;

import com.zalnotra.entity.Trophy;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The joined room's settings, from its properties (checkroom's "room"). */
public class RoomInfo {
    private static final RoomInfo INSTANCE = new RoomInfo();
    /**
     * Starts as an empty object, so before any join every getter returns its default, for example
     * getRoomType -1 and getMaxVideo 7.
     */
    private JSONObject room = new JSONObject();
    private final List<Trophy> trophyList = new ArrayList<>();
    /** How many videos the whiteboard may hold (0: none). */
    public int onWhiteBoardMaxVideo;
    /** The serial of the big class this room belongs to, or "". */
    public String parentSerial = "";
    /** When the class began (seconds), 0 before. */
    public long starttime;

    public static RoomInfo getInstance() {
        return INSTANCE;
    }

    /** The room's settings as the room server gave them. */
    public void setRoomProperties(JSONObject properties) {
        // A null answer is taken as an empty object, so the getters still work and return their
        // defaults.
        room = properties == null ? new JSONObject() : properties;
        parentSerial = room.optString("parentSerial", "");
        onWhiteBoardMaxVideo = room.optInt("onWhiteBoardMaxVideo", 0);
        starttime = room.optLong("starttime", 0);
        // Cleared first so a second join does not add to the last room's trophies. A room without
        // a "trophy" array leaves the list empty.
        trophyList.clear();
        JSONArray trophies = room.optJSONArray("trophy");
        for (int i = 0; trophies != null && i < trophies.length(); i++) {
            JSONObject t = trophies.optJSONObject(i);
            Trophy trophy = new Trophy();
            trophy.setTrophyname(t.optString("trophyname"));
            trophy.setTrophyimg(t.optString("trophyimg"));
            trophy.setTrophyeffect(t.optString("trophyeffect"));
            trophy.setTrophyvoice(t.optString("trophyvoice"));
            trophyList.add(trophy);
        }
    }

    /** When the class is scheduled to begin (seconds). */
    public long getStartTime() {
        // Read from the properties each time, so it keeps the room's value even after ClassBegin
        // changes the starttime field.
        return room.optLong("starttime", 0);
    }

    /** When the room's time ends (seconds). */
    public long getEndtime() {
        return room.optLong("endtime", 0);
    }

    public String getSerial() {
        return room.optString("serial");
    }

    public String getRoomName() {
        return room.optString("roomname");
    }

    public String getCompanyid() {
        return room.optString("companyid");
    }

    /** 0 one-to-one, 3 one-to-many, 4 large class, 7 live, 8 Tencent video. */
    public int getRoomType() {
        return room.optInt("roomtype", -1);
    }

    public int getRoomlayout() {
        return room.optInt("roomlayout", 1);
    }

    public int getOldRoomLayout() {
        // Falls back to the current layout, which itself falls back to 1.
        return room.optInt("oldroomlayout", getRoomlayout());
    }

    public int getMaxVideo() {
        return room.optInt("maxvideo", 7);
    }

    /** Minutes the class may run past its end. */
    public int getDelayOverMin() {
        return room.optInt("delayOverMin", 0);
    }

    public String getLiveRtmp() {
        return room.optString("liveRtmp");
    }

    public List<Trophy> getTrophyList() {
        // The live list, refilled in place by each setRoomProperties.
        return trophyList;
    }

    public String getBackgroundcolor() {
        return room.optString("backgroundcolor");
    }

    public String getBackgroundimg() {
        return room.optString("backgroundimg");
    }

    public String getHeaderBackgroundColor() {
        return room.optString("headerbackgroundcolor");
    }

    /** Whether the room offers the help page. */
    public boolean getHelpaType() {
        return room.optInt("helpatype", 0) == 1;
    }

    public int getHid_ratio() {
        // With both defaults the ratio is 16:9 (width 16, height 9).
        return room.optInt("hid_ratio", 9);
    }

    public int getWid_ratio() {
        return room.optInt("wid_ratio", 16);
    }

    public String getImgsize() {
        return room.optString("imgsize");
    }

    public String getOpacity() {
        return room.optString("opacity");
    }

    public String getPosition() {
        return room.optString("position");
    }

    public String getShadeicon() {
        return room.optString("shadeicon");
    }

    public String getWatermark_path() {
        return room.optString("watermark_path");
    }
}
