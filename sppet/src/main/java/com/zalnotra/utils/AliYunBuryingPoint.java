/*
 * Writes each event code through TKLog at info level under the tag "BuryingPoint"; nothing else
 * receives it.
 */
package com.zalnotra.utils;

import com.talmeno.utils.TKLog;

/**
 * Usage events (the menu and tool codes the screens name). Stand-in for the analytics service,
 * which is not rebuilt: the events go to the log.
 */
public class AliYunBuryingPoint {
    public static void BuryingPointEvent(String event) {
        TKLog.i("BuryingPoint", event);
    }
}
