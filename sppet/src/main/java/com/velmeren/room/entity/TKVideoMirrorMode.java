/*
 * Three-way mirror setting; the enum holds only names, no behaviour.
 */
package com.velmeren.room.entity;

/** Whether the local preview is mirrored: by camera (front mirrored), always, or never. */
public enum TKVideoMirrorMode {
    TKVideoMirrorModeAuto, TKVideoMirrorModeEnable, TKVideoMirrorModeDisabled
}
