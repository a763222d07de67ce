/*
 * Turns both dates into text and compares them character by character, then breaks ties on sort.
 * Two entries with the same date and sort values 1 and 2 put 1 first.
 */
package com.callerix.cloudclassroom_gaojian.bean;

import java.util.Comparator;

/** Orders the days of a teaching schedule by date (the portal's yyyy年MM月dd日 sorts as text), then by their sort order. */
public class MyCourseComparator implements Comparator<TCourse> {
    @Override
    public int compare(TCourse a, TCourse b) {
        int c = String.valueOf(a.getCourse_date()).compareTo(String.valueOf(b.getCourse_date()));
        return c != 0 ? c : Integer.compare(a.getSort(), b.getSort());
    }
}
