/*
 * Stores one row per downloaded course item: its own int id, the item key, a status code, an int
 * progress, a local path, and a creation time held as text.
 */
package com.callerix.cloudclassroom_gaojian.bean;

/** The download of one course item; table download_course. Status: 0 waiting, 1 queued, 2 data, 3 downloading, 4 paused, 5 done, 6 stopped, 7 waiting for the network. */
public class Download_Course {
    private int id;
    /**
     * A String, like the field of the same name in Scorm and Scorm_Sync, so a download row can be
     * matched to its item without conversion.
     */
    private String course_sco_id;
    private int status;
    private int progress;
    private String path;
    private String create_time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCourse_sco_id() {
        return course_sco_id;
    }

    public void setCourse_sco_id(String course_sco_id) {
        this.course_sco_id = course_sco_id;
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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
