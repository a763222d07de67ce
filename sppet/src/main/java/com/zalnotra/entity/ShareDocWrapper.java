/*
 * Plain data holder that pairs an integer result code with a list of ShareDoc entries, stored
 * under roomfile, exposed only through getters and setters.
 */
package com.zalnotra.entity;

import com.talmeno.bean.ShareDoc;

import java.util.List;

public class ShareDocWrapper {
    private int result;

    private List<ShareDoc> roomfile;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public List<ShareDoc> getRoomfile() {
        return roomfile;
    }

    public void setRoomfile(List<ShareDoc> roomfile) {
        this.roomfile = roomfile;
    }
}
