/*
 * Holds what the minimize bar shows for one tool: its icon and title resource ids, its kind,
 * optional text and a close flag. It is built from a ToolsMinimizeType by createBeanWithType.
 */
package com.zalnotra.toolcase.minimize;

import com.zalnotra.R;

public class MinimizeToolsBean {
    /**
     * Drawable resource id. toolsTitle below is a string resource id, not text.
     */
    public int imageSrc;
    public int toolsTitle;
    public ToolsMinimizeType type;
    public boolean isEnableClose;
    public String toolsContent;

    /**
     * 1、分组   {@link ToolsMinimizeType#group_manual}   {@link ToolsMinimizeType#group_random}
     * 2、答题器 {@link ToolsMinimizeType#answer}
     * 3、围棋 {@link ToolsMinimizeType#wei_qi}
     * 4、同步协作   {@link ToolsMinimizeType#synchronous_edit}
     * 5、小白板  {@link ToolsMinimizeType#small_white_board}
     */
    public static MinimizeToolsBean createBeanWithType(ToolsMinimizeType type,String toolsContent, boolean isEnableClose) {
        MinimizeToolsBean bean = new MinimizeToolsBean();
        // Each of the six enum values has a case, so both resource ids are always set, and the two
        // grouping kinds share one title and one icon. A null type throws NullPointerException at
        // the switch.
        switch (type) {
            case group_manual:
            case group_random:
                bean.toolsTitle = R.string.grouping;
                bean.imageSrc = R.drawable.tk_selector_tools_grouping;
                break;
            case answer:
                bean.toolsTitle = R.string.answer_panel;
                bean.imageSrc = R.drawable.tk_button_datiqi_default;
                break;
            case wei_qi:
                bean.toolsTitle = R.string.weiqi;
                bean.imageSrc = R.drawable.tk_selector_tools_weiqi;
                break;
            case synchronous_edit:
                bean.toolsTitle = R.string.tk_synchronous_collaborative;
                bean.imageSrc = R.drawable.tk_selector_tools_zhuanpan;
                break;
            case small_white_board:
                bean.toolsTitle = R.string.small_whiteboard;
                bean.imageSrc = R.drawable.tk_selector_tools_xiaobaiban;
                break;
        }
        bean.type = type;
        bean.isEnableClose = isEnableClose;
        bean.toolsContent = toolsContent;
        return bean;
    }

}
