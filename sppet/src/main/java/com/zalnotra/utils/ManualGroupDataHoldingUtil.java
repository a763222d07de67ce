/*
 * Keeps the teacher's manual grouping in static fields so it outlives the panel. It holds the
 * groups and the ungrouped students, the running discussion's groups and message, and the chosen
 * group's position, checked flag and type.
 */
package com.zalnotra.utils;

import com.zalnotra.entity.ManualGroupingStudentBean;
import com.zalnotra.entity.ManualGroupingStudentDetailsBean;
import com.zalnotra.entity.RandomGroupingDetailsBean;

import java.util.List;

/** The manual grouping as the teacher left it (kept while its panel is closed). */
public class ManualGroupDataHoldingUtil {
    /** The groups (left) and the students not yet in one (right). */
    public static List<ManualGroupingStudentDetailsBean> manualGroupingLeftDataList;
    public static List<ManualGroupingStudentBean> manualGroupingRightDataList;
    /** The groups discussing, the message that started it, and the group chosen (position, checked, type). */
    public static List<RandomGroupingDetailsBean> ManualGroupDiscussioningData;
    public static String ManualGroupDiscussioningSendServiceData;
    public static boolean ManualGroupDiscussioningMCheckedServiceData;
    /**
     * -1 means no group is chosen; clearManualGroup returns both of these fields to it.
     */
    public static int ManualGroupDiscussioningMPositionSendServiceData = -1;
    public static int ManualGroupDiscussioningMTypeData = -1;

    /**
     * Resets every field to its declared starting value. A field added above must also be reset
     * here, or it survives a clear.
     */
    public static void clearManualGroup() {
        manualGroupingLeftDataList = null;
        manualGroupingRightDataList = null;
        ManualGroupDiscussioningData = null;
        ManualGroupDiscussioningSendServiceData = null;
        ManualGroupDiscussioningMCheckedServiceData = false;
        ManualGroupDiscussioningMPositionSendServiceData = -1;
        ManualGroupDiscussioningMTypeData = -1;
    }
}
