package com.talmeno.bean;

/**
 * A file of the room as the room server lists it (getroomfile, getCatalog): a document shown on
 * the whiteboard page by page, or a media file. fileid 0 is the blank whiteboard. fileprop: 0 a
 * plain document, 2 a dynamic PPT, 3 an H5 courseware; filecategory 1: the company's library, 0
 * the room's own. converStatus: 0 ready, 1 converting, other: failed.
 */
public class ShareDoc {
    private long fileid;
    private String filename = "";
    private String filetype = "";
    private int pagenum = 1;
    private int currentPage = 1;
    private String swfpath = "";
    private String downloadpath = "";
    private int filecategory;
    private int fileprop;
    private int converStatus;
    private int dynamicppt_thumb;
    private String tailor;
    private String uploadthirduserid;
    private boolean isMedia;
    private boolean isDynamicPPT;
    private boolean isH5Docment;
    private boolean isGeneralFile = true;

    public long getFileid() {
        return fileid;
    }

    public void setFileid(long fileid) {
        this.fileid = fileid;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFiletype() {
        return filetype;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public int getPagenum() {
        return pagenum;
    }

    public void setPagenum(int pagenum) {
        this.pagenum = pagenum;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public String getSwfpath() {
        return swfpath;
    }

    public void setSwfpath(String swfpath) {
        this.swfpath = swfpath;
    }

    public String getDownloadpath() {
        return downloadpath;
    }

    public void setDownloadpath(String downloadpath) {
        this.downloadpath = downloadpath;
    }

    public int getFilecategory() {
        return filecategory;
    }

    public int getFileprop() {
        return fileprop;
    }

    public void setFileprop(int fileprop) {
        this.fileprop = fileprop;
    }

    public int getConverStatus() {
        return converStatus;
    }

    public int getDynamicppt_thumb() {
        return dynamicppt_thumb;
    }

    public String getTailor() {
        return tailor;
    }

    public String getUploadthirduserid() {
        return uploadthirduserid;
    }

    public boolean isMedia() {
        return isMedia;
    }

    public void setMedia(boolean media) {
        isMedia = media;
    }

    public boolean isDynamicPPT() {
        return isDynamicPPT;
    }

    public void setDynamicPPT(boolean dynamicPPT) {
        isDynamicPPT = dynamicPPT;
    }

    public boolean isH5Docment() {
        return isH5Docment;
    }

    public void setH5Docment(boolean h5Docment) {
        isH5Docment = h5Docment;
    }

    public boolean isGeneralFile() {
        return isGeneralFile;
    }

    public void setGeneralFile(boolean generalFile) {
        isGeneralFile = generalFile;
    }

    /** The address (below the document server) of a page's picture: swfpath with "-page" before its extension. */
    public String getDocThumb(int page) {
        String path = swfpath == null ? "" : swfpath;
        int dot = path.lastIndexOf('.');
        String base = dot < 0 ? path : path.substring(0, dot);
        String ext = dot < 0 ? ".jpg" : path.substring(dot);
        return com.talmeno.manage.SharePadMgr.getInstance().getDocServerAddr() + base + "-" + page + ext;
    }
}
