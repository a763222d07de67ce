/*
 * Stores one row per downloaded teaching resource: its own int id, the resource key, a status, an
 * int progress, and a creation time held as text.
 */
package com.callerix.cloudclassroom_gaojian.bean;

/** The download of one teaching resource; table download_resource (status 3: done). */
public class Download_resource {
    private int id;
    /**
     * A String, matching the String id that Resource uses as its key, so the two can be joined
     * directly.
     */
    private String resource_id;
    private int status;
    private int progress;
    private String create_time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getResource_id() {
        return resource_id;
    }

    public void setResource_id(String resource_id) {
        this.resource_id = resource_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
