/*
 * A stateless singleton whose one method builds a comparator from its options and reorders the
 * caller's list.
 */
package com.talmeno.utils;

import com.talmeno.bean.ShareDoc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Orders the room's files for the course list. */
public class SortFileUtil {
    private static final SortFileUtil INSTANCE = new SortFileUtil();

    public static SortFileUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Sorts in place and returns the list: type 1 by file id (upload order), 2 by name; ascending
     * or newest first; blankFirst keeps the whiteboard (file id 0) at the top.
     */
    public List<ShareDoc> toSort(int type, boolean ascending, List<ShareDoc> list, boolean blankFirst) {
        // Type 2 sorts by name, ignoring case; every other type sorts by file id.
        Comparator<ShareDoc> order = type == 2
                ? Comparator.comparing(ShareDoc::getFilename, String.CASE_INSENSITIVE_ORDER)
                : Comparator.comparingLong(ShareDoc::getFileid);
        if (!ascending) order = order.reversed();
        if (blankFirst) {
            Comparator<ShareDoc> rest = order;
            // This wraps the order after the reversal, so the whiteboard stays first even when
            // newest comes first: ids 0, 3, 5 sorted descending give 0, 5, 3.
            order = (a, b) -> a.getFileid() == 0 ? (b.getFileid() == 0 ? 0 : -1) : b.getFileid() == 0 ? 1 : rest.compare(a, b);
        }
        // Sorting a copy and refilling the list needs a modifiable list; the same list instance is
        // returned.
        List<ShareDoc> copy = new ArrayList<>(list);
        Collections.sort(copy, order);
        list.clear();
        list.addAll(copy);
        return list;
    }
}
