/*
 * Holds a list of RecordlistBean entries, each with a title, a duration as text, an int play
 * state, a play path and a record id. Every value is set and read through plain accessors with no
 * checks. Only the nested record is Serializable, so one entry can be serialized on its own while
 * the outer list holder cannot.
 */
package com.zalnotra.entity;

import java.io.Serializable;
import java.util.List;

/** The room's recordings. */
public class PlayBackListBean {
    /**
     * Null until setRecordlist is called. The getter returns the same list object the setter got.
     */
    private List<RecordlistBean> recordlist;

    public List<RecordlistBean> getRecordlist() {
        return recordlist;
    }

    public void setRecordlist(List<RecordlistBean> recordlist) {
        this.recordlist = recordlist;
    }

    /**
     * Implements Serializable while PlayBackListBean does not.
     */
    public static class RecordlistBean implements java.io.Serializable {
        private String record_title;
        /**
         * The duration is kept only as text, so no numeric length is available from this record.
         */
        private String duration_text;
        /**
         * Starts at 0. No other values are defined or checked here.
         */
        private int playState;
        private String playpath;
        private String recordid;

        public String getRecord_title() {
            return record_title;
        }

        public void setRecord_title(String record_title) {
            this.record_title = record_title;
        }

        public String getDuration_text() {
            return duration_text;
        }

        public void setDuration_text(String duration_text) {
            this.duration_text = duration_text;
        }

        public int getPlayState() {
            return playState;
        }

        public void setPlayState(int playState) {
            this.playState = playState;
        }

        public String getPlaypath() {
            return playpath;
        }

        public void setPlaypath(String playpath) {
            this.playpath = playpath;
        }

        public String getRecordid() {
            return recordid;
        }

        public void setRecordid(String recordid) {
            this.recordid = recordid;
        }
    }
}
