/*
 * Holds one subtitle entry as start and end times in int milliseconds plus its text. An int holds
 * up to about 596 hours of milliseconds, and nothing here checks that the start comes before the
 * end.
 */
package com.callerix.cloudclassroom_gaojian.bean;

/** A subtitle: its times in milliseconds and its text. */
public class SRT {
    private int beginTime;
    private int endTime;
    private String srtBody;

    public int getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public String getSrtBody() {
        return srtBody;
    }

    public void setSrtBody(String srtBody) {
        this.srtBody = srtBody;
    }
}
