package com.talmeno;

/** Sizes the room screen measures once and the whiteboard's views share. */
public final class Constant {
    /** The height of the room screen's title bar, in pixels. */
    public static int toolBarHeight;

    private Constant() {
    }
}
