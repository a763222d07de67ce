/*
 * Holds the teacher's class actions and the class clock. getSystemTime fetches the server's time
 * and starts a one-second timer that counts serviceTime on from it. It then calls startClass,
 * which publishes ClassBegin to everyone. sendGift and delGift change each chosen user's
 * giftnumber property through TKRoomManager, and sendGift also publishes SendTrophy when a trophy
 * is given.
 */
package com.zalnotra.room;

import android.app.Activity;
import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.talmeno.Config;
import com.talmeno.http.HttpHelp;
import com.talmeno.http.ResponseCallBack;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/** What the teacher does to the class: begin it, give and take trophies; the room server's clock. */
public class RoomOperation {
    private static final RoomOperation INSTANCE = new RoomOperation();
    /** The room server's time now, in seconds (ticks while the class clock runs). */
    public static long serviceTime;
    /** How long the class has run, in seconds (the title bar's clock). */
    public static long localTime;
    /** Ticks serviceTime each second once the server's time is known. */
    public static Timer timerAddTime;

    public static RoomOperation getInstance() {
        return INSTANCE;
    }

    /** Begins the class: ClassBegin to all, kept; the chat of the lesson is recorded. */
    public void startClass() {
        try {
            // put with a non-null key and a boolean does not fail here, so the checked exception
            // is only rethrown unchecked.
            TKRoomManager.getInstance().pubMsg("ClassBegin", "ClassBegin", "__all",
                    new JSONObject().put("recordchat", true).toString(), true, null, null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads the room server's time (ClientAPI/systemtime), keeps it ticking, then begins the class. */
    public void getSystemTime(final Activity activity) {
        String url = Config.REQUEST_HEADERS + RoomVariable.host + ":" + RoomVariable.port + "/ClientAPI/systemtime";
        HttpHelp.getInstance().post(url, new RequestParams(), new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject response) {
                // Without a "time" field, the device clock in seconds is used instead.
                serviceTime = response.optLong("time", System.currentTimeMillis() / 1000);
                // The previous timer is cancelled so that repeated calls leave only one timer
                // adding to serviceTime. Example: time 1000 reads about 1003 three seconds later.
                if (timerAddTime != null) timerAddTime.cancel();
                timerAddTime = new Timer();
                timerAddTime.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        serviceTime++;
                    }
                }, 1000, 1000);
                startClass();
            }

            @Override
            public void failure(int statusCode, Throwable error, JSONObject response) {
                // The class begins even when the time request fails; serviceTime and the timer
                // then stay as they were.
                startClass();
            }
        });
    }

    private static long gifts(RoomUser u) {
        // Only a numeric giftnumber counts; a missing or non-numeric one reads as 0.
        Object n = u.getProperties().get("giftnumber");
        return n instanceof Number ? ((Number) n).longValue() : 0;
    }

    /** One trophy more for each of these users (trophy: which one, for its effect; null: the default). */
    public void sendGift(Map<String, RoomUser> users, Map<String, Object> trophy, Context context) {
        for (RoomUser u : users.values()) {
            // The new count comes from this client's copy of the property. Example: giftnumber 3
            // becomes 4, and a missing one becomes 1.
            TKRoomManager.getInstance().changeUserProperty(u.getPeerId(), "__all", "giftnumber", gifts(u) + 1);
        }
        if (trophy != null && !trophy.isEmpty()) {
            try {
                // The message holds the trophy's entries plus "peers", the ids (map keys) of the
                // users given it. Unlike ClassBegin, it is published without being kept.
                JSONObject data = new JSONObject(trophy).put("peers", new org.json.JSONArray(users.keySet()));
                TKRoomManager.getInstance().pubMsg("SendTrophy", "SendTrophy", "__all", data.toString(), false, null, null);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** One trophy less for each of these users, not below none. */
    public void delGift(Map<String, RoomUser> users, Map<String, Object> trophy, Context context) {
        for (RoomUser u : users.values()) {
            // Clamped at 0: a user with 0 stays at 0 rather than going to -1.
            TKRoomManager.getInstance().changeUserProperty(u.getPeerId(), "__all", "giftnumber", Math.max(0, gifts(u) - 1));
        }
    }
}
