/*
 * Three click-event hooks, one per menu, each writing a line under the "Statistics" tag through
 * TKLog, prefixed with the menu it came from.
 */
package com.zalnotra;

import com.talmeno.utils.TKLog;

/**
 * Click statistics of the video, member and whole-class menus. Stand-in for the statistics
 * service, which is not rebuilt: each event (its code and label) goes to the log.
 */
public class TkStatisticsManager {
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile TkStatisticsManager instance;

    public static TkStatisticsManager getInstance() {
        // The first check avoids the lock on the common path; the second check, under the lock,
        // stops two racing callers from each creating an instance.
        if (instance == null) {
            synchronized (TkStatisticsManager.class) {
                if (instance == null) {
                    instance = new TkStatisticsManager();
                }
            }
        }
        return instance;
    }

    public void onEventVideoListClick(String event, String label) {
        // A null event or label prints as the text null, for example "video null share".
        TKLog.i("Statistics", "video " + event + " " + label);
    }

    public void onEventAllControlClick(String event, String label) {
        TKLog.i("Statistics", "allcontrol " + event + " " + label);
    }

    public void onEventUserListClick(String event, String label) {
        TKLog.i("Statistics", "userlist " + event + " " + label);
    }
}
