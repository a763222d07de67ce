/*
 * Binds the class room layout's views to public fields once, so screen code reads them by field
 * instead of looking each one up again. The base constructor runs first and binds the views every
 * room screen shares. This constructor then looks up the title bar, whiteboard area, shared-screen
 * frame, video pages and chat views from the same root. A field stays null when the root has no
 * view with its id.
 */
package com.zalnotra.ui.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalnotra.R;
import com.zalnotra.ui.view.ChatInputTextView;
import com.zalnotra.ui.view.ChlistView;
import com.zalnotra.ui.view.ClassRoomTitleBarView;
import com.zalnotra.ui.view.videoViewPage.NoScrollViewPager;

/** The views of a class room screen (tk_activity_one_to_many): title bar, whiteboard, videos, chat. */
public class OneToManyRootHolder extends TKBaseRootHolder {
    /** The whole screen (it lays the rest out). */
    public RelativeLayout rel_parent;
    public RelativeLayout tk_rel_parent;
    public ClassRoomTitleBarView rel_tool_bar;
    public RelativeLayout rel_wb_container;
    public RelativeLayout rel_wb;
    public FrameLayout fl_share_screen;
    /** The video tiles. */
    public RelativeLayout rel_students;
    public RelativeLayout rel_control_layout;
    public RelativeLayout lin_bottom_chat;
    public ChlistView lv_chat_list;
    /** "Say something": opens the chat's input box. */
    public ChatInputTextView txt_chat_input;
    public RelativeLayout rlyt_chat_bg;
    public RelativeLayout rl_message;
    public NoScrollViewPager vpVideolist;
    public LinearLayout rl_banner_dian;
    /** Where the speaker's video goes while there is none. */
    public RelativeLayout speak_rl_zw;
    public ImageView tk_iv_zhanwei;

    /**
     * The root must be the inflated screen. Each lookup is findViewById on it, which gives null
     * for an id the layout lacks, and nothing here checks for that.
     */
    public OneToManyRootHolder(View root) {
        super(root);
        rel_parent = root.findViewById(R.id.rel_parent);
        // tk_rel_parent is the same object as rel_parent, not a second view, so a change made
        // through either name shows on the same layout.
        tk_rel_parent = rel_parent;
        rel_tool_bar = root.findViewById(R.id.title_bar);
        rel_wb_container = root.findViewById(R.id.rel_wb_container);
        rel_wb = root.findViewById(R.id.rel_wb);
        fl_share_screen = root.findViewById(R.id.fl_share_screen);
        rel_students = root.findViewById(R.id.rel_students);
        rel_control_layout = root.findViewById(R.id.rel_control_layout);
        lin_bottom_chat = root.findViewById(R.id.lin_bottom_chat);
        lv_chat_list = root.findViewById(R.id.lv_chat_list);
        txt_chat_input = root.findViewById(R.id.txt_chat_input);
        rlyt_chat_bg = root.findViewById(R.id.rlyt_chat_bg);
        rl_message = root.findViewById(R.id.rl_message);
        // The video pager and the row of page dots are bound side by side; any link between them
        // is made by the code that uses these fields.
        vpVideolist = root.findViewById(R.id.vpVideolist);
        rl_banner_dian = root.findViewById(R.id.rl_banner_dian);
        speak_rl_zw = root.findViewById(R.id.speak_rl_zw);
        tk_iv_zhanwei = root.findViewById(R.id.tk_iv_zhanwei);
    }
}
