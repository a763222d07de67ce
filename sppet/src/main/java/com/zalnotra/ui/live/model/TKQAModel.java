/*
 * Holds count apart from data, so count can exceed the size of one page's list; data is null if it
 * was never set.
 */
package com.zalnotra.ui.live.model;

import java.util.List;

/** A page of live questions and how many there are. */
public class TKQAModel {
    private int count;
    private List<TKQADataModel> data;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<TKQADataModel> getData() {
        return data;
    }

    public void setData(List<TKQADataModel> data) {
        this.data = data;
    }
}
