package com.talmeno.common;

/** The whiteboard tool in use: the mouse (defaule), the finger (drag), pen, text, shape, eraser. */
public enum ToolsType {
    defaule, finger, pen, font, form, eraser
}
