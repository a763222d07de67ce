/*
 * Compares two Chat messages by id with Integer.compare, which cannot overflow the way subtraction
 * can. For example, ids 3 and 7 give a negative result, so 3 sorts first.
 */
package com.callerix.cloudclassroom_gaojian.bean;

import java.util.Comparator;

/** Orders chat messages oldest first, by their ids. */
public class MyComparator implements Comparator<Chat> {
    @Override
    public int compare(Chat a, Chat b) {
        return Integer.compare(a.getId(), b.getId());
    }
}
