package com.talmeno.common;

import android.graphics.Color;

/** The tool chosen on the whiteboard and each tool's colour, size and kind, kept for the whole room. */
public final class GlobalToolsType {
    public static ToolsType global_type = ToolsType.defaule;
    public static int global_pencolor = Color.RED;
    public static ToolsPenType global_pentype = ToolsPenType.fountainPen;
    public static int global_pensize = 10;
    public static int global_fontcolor = Color.RED;
    public static int global_fontsize = 20;
    public static ToolsFormType global_formtype = ToolsFormType.hollow_rectangle;
    public static int global_formcolor = Color.RED;
    public static int global_formsize = 10;
    public static int global_erasersize = 30;

    private GlobalToolsType() {
    }
}
