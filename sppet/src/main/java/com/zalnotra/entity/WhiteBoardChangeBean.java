/*
 * Holds a background choice whose image id, name and type are fixed by the constructor. Only the
 * selection flag can change afterwards, through its setter.
 */
package com.zalnotra.entity;

/** A whiteboard background to choose: its picture, its name, its type (white, black, green, coordinate, english, matts). */
public class WhiteBoardChangeBean {
    /**
     * Kept as a plain int. Nothing here resolves or checks it.
     */
    private final int imageId;
    private final String name;
    private final String whiteBoardType;
    /**
     * The only mutable field, given its starting value by the constructor.
     */
    private boolean whiteBoardSelect;

    public WhiteBoardChangeBean(int imageId, String name, String whiteBoardType, boolean whiteBoardSelect) {
        this.imageId = imageId;
        this.name = name;
        this.whiteBoardType = whiteBoardType;
        this.whiteBoardSelect = whiteBoardSelect;
    }

    public int getImageId() {
        return imageId;
    }

    public String getName() {
        return name;
    }

    public String getWhiteBoardType() {
        return whiteBoardType;
    }

    public boolean isWhiteBoardSelect() {
        return whiteBoardSelect;
    }

    public void setWhiteBoardSelect(boolean whiteBoardSelect) {
        this.whiteBoardSelect = whiteBoardSelect;
    }
}
