/*
 * The private constructor means no instance can be made here; all behaviour comes from the
 * superclass.
 */
package com.zalnotra.tools;

/**
 * The room screens' scaling; the same as the whiteboard's (com.talmeno.tools.ScreenScale), which
 * this takes whole.
 */
public class ScreenScale extends com.talmeno.tools.ScreenScale {
    private ScreenScale() {
    }
}
