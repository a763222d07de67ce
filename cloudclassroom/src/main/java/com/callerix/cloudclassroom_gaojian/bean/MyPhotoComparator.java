/*
 * Passes b before a to Integer.compare, which reverses the order. Ids 3 and 7 give a positive
 * result, so 7 sorts first.
 */
package com.callerix.cloudclassroom_gaojian.bean;

import java.util.Comparator;

/** Orders album photos newest first, by their ids. */
public class MyPhotoComparator implements Comparator<Photo> {
    @Override
    public int compare(Photo a, Photo b) {
        return Integer.compare(b.getId(), a.getId());
    }
}
