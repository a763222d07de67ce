package com.zalnotra.utils;

/** Room-wide switches that signals set. */
public class SignalingStatusUtil {
    /** Whether the teacher let every student turn pages (the allTurnPage message stands). */
    public static boolean ALLTURNPAGE = false;
}
