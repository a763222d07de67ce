package com.talmeno.bean;

import java.util.List;

/** The reply of ClientAPI/getAreaList: the server areas a user can choose. */
public class LocationMessageBean {
    private int result;
    private List<DataBean> data;

    public int getResult() {
        return result;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /** An area: its name, its abbreviation (what switchServiceToCountry takes), whether it is chosen. */
    public static class DataBean {
        private String name;
        private String abbreviation;
        private boolean checked;

        public String getName() {
            return name;
        }

        public String getAbbreviation() {
            return abbreviation;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
