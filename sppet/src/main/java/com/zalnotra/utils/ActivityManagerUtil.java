/*
 * Keeps one shared record of the class name of the room activity last resumed. onResumed sets it,
 * onPaused clears it only for the same class, and getCurrentActivityName reads it.
 */
package com.zalnotra.utils;

import android.app.Activity;
import android.content.Context;

/** Which room screen is in front: the room activities report their resume and pause here. */
public class ActivityManagerUtil {
    /**
     * Created lazily with double-checked locking; volatile lets other threads see the instance
     * fully built.
     */
    private static volatile ActivityManagerUtil instance;
    private String current = "";

    public static ActivityManagerUtil getInstance() {
        if (instance == null) {
            synchronized (ActivityManagerUtil.class) {
                if (instance == null) {
                    instance = new ActivityManagerUtil();
                }
            }
        }
        return instance;
    }

    public void onResumed(Activity activity) {
        current = activity.getClass().getName();
    }

    public void onPaused(Activity activity) {
        // A pause from an activity other than the recorded one leaves the record alone, so a late
        // pause cannot wipe out a newer resume.
        if (current.equals(activity.getClass().getName())) {
            current = "";
        }
    }

    /** The class name of the activity in front, or "" when none of the room's is. */
    public String getCurrentActivityName(Context context) {
        return current;
    }
}
