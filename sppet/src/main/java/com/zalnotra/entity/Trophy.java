/*
 * Holds four strings, the trophy's name, picture, effect and sound, each null until its setter
 * runs. Nothing here checks or loads them.
 */
package com.zalnotra.entity;

/** A trophy the teacher can give: name, picture, effect, sound. */
public class Trophy {
    private String trophyname;
    private String trophyimg;
    private String trophyeffect;
    private String trophyvoice;

    public String getTrophyname() {
        return trophyname;
    }

    public void setTrophyname(String trophyname) {
        this.trophyname = trophyname;
    }

    public String getTrophyimg() {
        return trophyimg;
    }

    public void setTrophyimg(String trophyimg) {
        this.trophyimg = trophyimg;
    }

    public String getTrophyeffect() {
        return trophyeffect;
    }

    public void setTrophyeffect(String trophyeffect) {
        this.trophyeffect = trophyeffect;
    }

    public String getTrophyvoice() {
        return trophyvoice;
    }

    public void setTrophyvoice(String trophyvoice) {
        this.trophyvoice = trophyvoice;
    }
}
