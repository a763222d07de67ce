package com.talmeno.common;

/** The shape tool's shapes, hollow or filled. */
public enum ToolsFormType {
    hollow_rectangle, solid_rectangle, hollow_circle, solid_circle
}
