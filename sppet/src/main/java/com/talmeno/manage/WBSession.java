/*
 * Holds one static flag shared by the whiteboard classes. The class is never instantiated.
 */
package com.talmeno.manage;

/** The room's state as the whiteboard needs it. */
public final class WBSession {
    /** Whether the class has begun (the room's ClassBegin message stands). */
    public static boolean isClassBegin;

    private WBSession() {
    }
}
