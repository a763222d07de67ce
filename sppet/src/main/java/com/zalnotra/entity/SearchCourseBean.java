/*
 * Holds one library entry whose thirteen values are all fixed by the constructor. Only the select
 * flag can change afterwards: it starts false and is read and written through isSelect and
 * setSelect. Of the fixed values, only id, title and type have getters. Nothing is checked or
 * converted on the way in.
 */
package com.zalnotra.entity;

/** A file or folder ("fileinfo" / a catalog) found in the company's library (getCatalog). */
public class SearchCourseBean {
    private final String id;
    private final String title;
    private final String pid;
    private final String type;
    private final String filetype;
    private final String name;
    private final String uploadtime;
    /**
     * The size is the only numeric value besides fileprop. fileCount, by contrast, is kept as
     * text.
     */
    private final long size;
    private final String swfpath;
    private final String fileCount;
    private final int fileprop;
    private final String downloadpath;
    private final String tailor;
    /**
     * The only field that is not final, so it is the only state a caller can change after
     * construction.
     */
    private boolean select;

    /**
     * Values are assigned in field order. Ten of the thirteen parameters are strings, so swapping
     * two neighbouring strings still compiles, and callers must keep the order exactly.
     */
    public SearchCourseBean(String id, String title, String pid, String type, String filetype, String name, String uploadtime,
                            long size, String swfpath, String fileCount, int fileprop, String downloadpath, String tailor) {
        this.id = id;
        this.title = title;
        this.pid = pid;
        this.type = type;
        this.filetype = filetype;
        this.name = name;
        this.uploadtime = uploadtime;
        this.size = size;
        this.swfpath = swfpath;
        this.fileCount = fileCount;
        this.fileprop = fileprop;
        this.downloadpath = downloadpath;
        this.tailor = tailor;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
