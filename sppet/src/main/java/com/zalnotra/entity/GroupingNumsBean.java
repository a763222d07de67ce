/*
 * Public fields set by the constructor and open to change afterwards; the group count is kept as
 * text, not as a number.
 */
package com.zalnotra.entity;

/** A number of groups the teacher can choose. */
public class GroupingNumsBean {
    public String groupNums;
    public boolean isChecked;

    public GroupingNumsBean(String groupNums, boolean isChecked) {
        this.groupNums = groupNums;
        this.isChecked = isChecked;
    }
}
