/*
 * Lists the tool kinds the minimize bar can hold, each with its own case in MinimizeToolsBean.
 */
package com.zalnotra.toolcase.minimize;

public enum ToolsMinimizeType {
    answer,
    group_random,group_manual,
    small_white_board,
    synchronous_edit,
    wei_qi;
}
