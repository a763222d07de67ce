package com.talmeno.bean;

import com.google.gson.Gson;

/**
 * The page a whiteboard shows, as the ShowPage message carries it (toString is that JSON): the
 * file, its current page and page count, and for a dynamic PPT the slide and step.
 */
public class ShowPageBean implements Cloneable {
    private String sourceInstanceId = "default";
    private boolean isGeneralFile = true;
    private boolean isMedia;
    private boolean isDynamicPPT;
    private boolean isH5Document;
    private boolean isSvg;
    private String action = "show";
    private FiledataBean filedata = new FiledataBean();

    public static ShowPageBean fromJson(String json) {
        return new Gson().fromJson(json, ShowPageBean.class);
    }

    /** A page of this file. */
    public static ShowPageBean of(ShareDoc doc) {
        ShowPageBean b = new ShowPageBean();
        b.isGeneralFile = doc.isGeneralFile();
        b.isMedia = doc.isMedia();
        b.isDynamicPPT = doc.isDynamicPPT();
        b.isH5Document = doc.isH5Docment();
        FiledataBean f = b.filedata;
        f.fileid = String.valueOf(doc.getFileid());
        f.filename = doc.getFilename();
        f.filetype = doc.getFiletype();
        f.swfpath = doc.getSwfpath();
        f.currpage = Math.max(1, doc.getCurrentPage());
        f.pagenum = Math.max(1, doc.getPagenum());
        f.pptslide = f.currpage;
        return b;
    }

    public FiledataBean getFiledata() {
        return filedata;
    }

    public void setFiledata(FiledataBean filedata) {
        this.filedata = filedata;
    }

    public boolean isGeneralFile() {
        return isGeneralFile;
    }

    public boolean isMedia() {
        return isMedia;
    }

    public boolean isDynamicPPT() {
        return isDynamicPPT;
    }

    public boolean isH5Document() {
        return isH5Document;
    }

    public boolean isSvg() {
        return isSvg;
    }

    public String getSourceInstanceId() {
        return sourceInstanceId;
    }

    @Override
    public ShowPageBean clone() {
        return fromJson(toString());
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public static class FiledataBean {
        private String fileid = "0";
        private String filename = "";
        private String filetype = "";
        private String swfpath = "";
        private int currpage = 1;
        private int pagenum = 1;
        private int pptslide = 1;
        private int pptstep;
        private int steptotal;

        public String getFileid() {
            return fileid;
        }

        public void setFileid(String fileid) {
            this.fileid = fileid;
        }

        public String getFilename() {
            return filename;
        }

        public String getFiletype() {
            return filetype;
        }

        public String getSwfpath() {
            return swfpath;
        }

        public int getCurrpage() {
            return currpage;
        }

        public void setCurrpage(int currpage) {
            this.currpage = currpage;
        }

        public int getPagenum() {
            return pagenum;
        }

        public void setPagenum(int pagenum) {
            this.pagenum = pagenum;
        }

        public int getPptslide() {
            return pptslide;
        }

        public void setPptslide(int pptslide) {
            this.pptslide = pptslide;
        }

        public int getPptstep() {
            return pptstep;
        }

        public void setPptstep(int pptstep) {
            this.pptstep = pptstep;
        }

        public int getSteptotal() {
            return steptotal;
        }

        public void setSteptotal(int steptotal) {
            this.steptotal = steptotal;
        }
    }
}
