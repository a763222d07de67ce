package com.talmeno.common;

/** The pen's stroke: free line, highlighter, straight line, arrow. */
public enum ToolsPenType {
    fountainPen, nitePen, line, arrows
}
