/*
 * Holds a room's co-editing version string and a nested ShareBean with four sharing strings, all
 * read and written through plain getters and setters. Nothing is parsed, checked or derived here,
 * and every field stays null until its setter is called. ShareBean is Serializable while the outer
 * class is not, so only the nested record can go through Java serialization by itself.
 */
package com.zalnotra.entity;

import java.io.Serializable;

/** The room's settings the screens read after the check: sharing, co-editor version. */
public class CheckRoomBean {
    /**
     * Kept as plain text, with no parsing or format check.
     */
    private String synceditingversion;
    /**
     * Null until setShare is called, so readers must check it before reading the link, title,
     * picture or description.
     */
    private ShareBean share;

    public String getSynceditingversion() {
        return synceditingversion;
    }

    public void setSynceditingversion(String synceditingversion) {
        this.synceditingversion = synceditingversion;
    }

    public ShareBean getShare() {
        return share;
    }

    public void setShare(ShareBean share) {
        this.share = share;
    }

    /** What sharing the class shows: link, title, picture, description. */
    public static class ShareBean implements java.io.Serializable {
        /**
         * Each of the four strings has no default, so one that was never set reads as null.
         */
        private String share_link;
        private String share_title;
        private String share_pic;
        private String share_description;

        public String getShare_link() {
            return share_link;
        }

        public void setShare_link(String share_link) {
            this.share_link = share_link;
        }

        public String getShare_title() {
            return share_title;
        }

        public void setShare_title(String share_title) {
            this.share_title = share_title;
        }

        public String getShare_pic() {
            return share_pic;
        }

        public void setShare_pic(String share_pic) {
            this.share_pic = share_pic;
        }

        public String getShare_description() {
            return share_description;
        }

        public void setShare_description(String share_description) {
            this.share_description = share_description;
        }
    }
}
