package com.talmeno.bean;

import java.util.ArrayList;
import java.util.List;

/** The whiteboard's background per page, as the ChangeWbBg message carries it. */
public class WBChangeBean {
    private List<PageBean> page = new ArrayList<>();

    public List<PageBean> getPage() {
        return page;
    }

    public void setPage(List<PageBean> page) {
        this.page = page;
    }

    /** A page and its background type (white, black, green, coordinate, english, matts). */
    public static class PageBean implements Comparable<PageBean> {
        private int currpage;
        private String type;

        public int getCurrpage() {
            return currpage;
        }

        public void setCurrpage(int currpage) {
            this.currpage = currpage;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Override
        public int compareTo(PageBean o) {
            return Integer.compare(currpage, o.currpage);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof PageBean && ((PageBean) o).currpage == currpage;
        }

        @Override
        public int hashCode() {
            return currpage;
        }
    }
}
