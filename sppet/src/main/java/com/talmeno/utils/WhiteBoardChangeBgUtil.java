/*
 * Keeps a whiteboard's background choice for each page in static shared state, and turns it into a
 * published room message or a background on a view. A local choice goes through pubMsgChangeBg,
 * which edits or builds the page list and sends it as JSON under "ChangeWbBg". An incoming message
 * string goes through changeBg, which parses it, drops repeated page numbers, picks the current
 * page's type and paints the view. ShowPageNum must set mCurrpage first for the page lookup to
 * work. changeBg also stores the view, so later page turns and colour toggles can repaint it.
 */
package com.talmeno.utils;

import android.text.TextUtils;
import android.view.View;

import com.talmeno.R;
import com.talmeno.bean.WBChangeBean;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.manage.WBSession;
import com.talmeno.manage.WhiteBoradConfig;
import com.velmeren.room.TKRoomManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.Gson;

public class WhiteBoardChangeBgUtil {
    /**
     * Last parsed or edited page list, shared by pubMsgChangeBg, changeBg and
     * studentLocalChangeWB; clearData resets it to null.
     */
    public static WBChangeBean wbChangeBean; // 背景数据
    public static int whiteBoardPosition = -1; //0白色，1黑色，2绿色, 3坐标,4英语,5数学
    /**
     * Set only by changeBg; studentLocalChangeWB and onChangeColor do nothing until it is set.
     */
    private static View viewBgs;
    /**
     * -1 means no page has been recorded yet; only ShowPageNum changes it.
     */
    public static int mCurrpage = -1;//当前页

    /**
     * 发布改变背景的消息
     */
    public static void pubMsgChangeBg(int hbPosition) {
        // Any index outside 0 to 5 falls back to "white".
        String type;
        if (hbPosition == 0) {//白色
            type = "white";
        } else if (1 == hbPosition) {//黑色
            type = "black";
        } else if (2 == hbPosition) {//绿色
            type = "green";
        } else if (3 == hbPosition) {//15坐标
            type = "coordinate";
        } else if (4 == hbPosition) {//英语
            type = "english";
        } else if (5 == hbPosition) {
            type = "matts";
        } else {
            type = "white";
        }
        // With an existing list, only entries whose page number equals mCurrpage are retyped, and
        // the whole list is resent; if no entry matches, the list goes out unchanged.
        if (wbChangeBean != null && wbChangeBean.getPage() != null && wbChangeBean.getPage().size() != 0) {
            for (int i = 0; i < wbChangeBean.getPage().size(); i++) {
                if (wbChangeBean.getPage().get(i).getCurrpage() == mCurrpage) {
                    wbChangeBean.getPage().get(i).setType(type);
                }
            }
            sendChangeWbBg(wbChangeBean);
        } else {
            // With no list, page 1 or an unrecorded page (-1) publishes a single entry numbered 1.
            if (mCurrpage == 1 || mCurrpage == -1) {
                WBChangeBean wbChangeBean1 = new WBChangeBean();
                ArrayList<WBChangeBean.PageBean> pageBeans = new ArrayList<>();
                WBChangeBean.PageBean pageBean = new WBChangeBean.PageBean();
                pageBean.setType(type);
                pageBean.setCurrpage(1);
                pageBeans.add(pageBean);
                wbChangeBean1.setPage(pageBeans);
                sendChangeWbBg(wbChangeBean1);
            } else {
                WBChangeBean wbChangeBean1 = new WBChangeBean();
                ArrayList<WBChangeBean.PageBean> pageBeans = new ArrayList<>();
                // 当前页之前的页默认白色
                for (int i = 0; i < mCurrpage - 1; i++) {
                    WBChangeBean.PageBean pageBean1 = new WBChangeBean.PageBean();
                    pageBean1.setType("white");
                    pageBean1.setCurrpage(i + 1);
                    pageBeans.add(pageBean1);
                }
                WBChangeBean.PageBean pageBean2 = new WBChangeBean.PageBean();
                pageBean2.setType(type);

                pageBean2.setCurrpage(mCurrpage);
                pageBeans.add(pageBean2);
                wbChangeBean1.setPage(pageBeans);

                sendChangeWbBg(wbChangeBean1);
            }
        }

    }

    /**
     * Paints the view straight from an index without publishing anything; indices outside 0 to 5
     * leave the background as it is.
     */
    public static void beforeClassChangeBg(int hbPosition, View viewBg) {
        if (hbPosition == 0) {//白色
            viewBg.setBackgroundResource(R.color.white);
        } else if (1 == hbPosition) {//黑色
            viewBg.setBackgroundResource(R.color.black);
        } else if (2 == hbPosition) {//绿色
            viewBg.setBackgroundResource(R.color.color_185443);
        } else if (3 == hbPosition) {//15坐标
            viewBg.setBackgroundResource(R.drawable.whiteboard_type_tian);
        } else if (4 == hbPosition) {//英语
            viewBg.setBackgroundResource(R.drawable.whiteboard_type_en);
        } else if (5 == hbPosition) {//数学
            viewBg.setBackgroundResource(R.drawable.whiteboard_type_coordinate);
        }
        // After class begins the index is reset to -1, so onChangeColor(true) repaints nothing
        // until changeBg sets a new index.
        if (WBSession.isClassBegin)
            whiteBoardPosition = -1;
    }

    /**
     * 去重
     */
    public static List<WBChangeBean.PageBean> removeDuplicate(List<WBChangeBean.PageBean> lists) {
        // Compares every pair of entries and removes the entry at j when it has the same page
        // number as the entry at i.
        for (int i = 0; i < lists.size(); i++) {
            for (int j = 0; j < lists.size(); j++) {
                if (i != j) {
                    if (lists.get(i).getCurrpage() == lists.get(j).getCurrpage()) {
                        lists.remove(lists.get(j));
                    }
                }
            }
        }
        // Sorting uses PageBean's natural ordering; the caller's list is changed in place and also
        // returned.
        Collections.sort(lists);
        return lists;
    }


    /**
     * 根据消息改变背景
     */
    public static void changeBg(View viewBg, String msg) {
        viewBgs = viewBg;
        // An empty or null msg keeps the previous wbChangeBean, so the view is repainted from the
        // last known state.
        if (!TextUtils.isEmpty(msg)) {
            wbChangeBean = getMsgData(msg);
            if (wbChangeBean.getPage() != null) {
                removeDuplicate(wbChangeBean.getPage());
            }
        }
        String type = "white";
        if (wbChangeBean != null && wbChangeBean.getPage() != null && wbChangeBean.getPage().size() > 0) {
            // mCurrpage 0 reads the first entry, and 1 to size reads entry mCurrpage-1; -1 or a
            // page past the end reads the last entry, e.g. size 3 with mCurrpage 5 takes index 2.
            if (-1 != mCurrpage && mCurrpage <= wbChangeBean.getPage().size()) {
                if (mCurrpage == 0) {
                    type = wbChangeBean.getPage().get(0).getType();
                } else {
                    type = wbChangeBean.getPage().get(mCurrpage - 1).getType();
                }
            } else {
                type = wbChangeBean.getPage().get(wbChangeBean.getPage().size() - 1).getType();
            }
        }

        // An unknown type string leaves the view and whiteBoardPosition unchanged, but the
        // existing index is still passed to the config below.
        if ("white".equals(type)) {//白色
            viewBg.setBackgroundResource(R.color.white);
            whiteBoardPosition = 0;
        } else if ("black".equals(type)) {//黑色
            viewBg.setBackgroundResource(R.color.black);
            whiteBoardPosition = 1;

        } else if ("green".equals(type)) {//绿色
            viewBg.setBackgroundResource(R.color.color_185443);
            whiteBoardPosition = 2;
        } else if ("coordinate".equals(type)) {//15坐标
            viewBg.setBackgroundResource(R.drawable.whiteboard_type_tian);
            whiteBoardPosition = 3;
        } else if ("english".equals(type)) {//英语
            viewBg.setBackgroundResource(R.drawable.whiteboard_type_en);
            whiteBoardPosition = 4;
        } else if ("matts".equals(type)) {//数学
            viewBg.setBackgroundResource(R.drawable.whiteboard_type_coordinate);
            whiteBoardPosition = 5;
        }
        // Makes the chosen index visible through WhiteBoradConfig to code outside this class.
        WhiteBoradConfig.getsInstance().setWhiteBoardPosition(whiteBoardPosition);
    }

    /**
     * Gson maps the JSON fields onto WBChangeBean; malformed JSON makes fromJson throw.
     */
    private static WBChangeBean getMsgData(String msg) {
        Gson gson = new Gson();
        return gson.fromJson(msg, WBChangeBean.class);
    }

    /**
     * 记录当前页
     */
    public static void ShowPageNum(int currpage) {
        // Only stores the page number; nothing is repainted until another method reads it.
        mCurrpage = currpage;
    }

    /**
     * 清除数据
     */
    public static void clearData() {
        // The stored view and mCurrpage are kept.
        wbChangeBean = null;
        whiteBoardPosition = -1;
    }

    /**
     * 更改白板背景
     *
     * @param wbBgBean 更改后的背景
     */
    public static void sendChangeWbBg(WBChangeBean wbBgBean) {
        Gson gson = new Gson();
        String data = gson.toJson(wbBgBean);
        try {
            // Publishes the JSON to the recipient given by getToAll; any exception is only
            // printed, so pubMsgChangeBg's edits to wbChangeBean stay even if sending fails.
            TKRoomManager.getInstance().pubMsg("ChangeWbBg", "ChangeWbBg", RoomPubMsgToIdUtil.getInstance().getToAll(), data, true, "ClassBegin", "ClassBegin");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 翻页，切换背景
     */
    public static void studentLocalChangeWB(int currpage) {
        // A page turn repaints from the stored list and view; without either, nothing happens.
        if (viewBgs == null) return;
        if (wbChangeBean == null) return;
        if (wbChangeBean.getPage() == null) return;
        String type = "white";
        if (wbChangeBean != null && wbChangeBean.getPage() != null && wbChangeBean.getPage().size() > 0) {
            // currpage is a 1-based page number here; a page past the end of the list falls back
            // to "white", whereas changeBg would take the last entry.
            if (currpage <= wbChangeBean.getPage().size()) {
                type = wbChangeBean.getPage().get(currpage - 1).getType();
            }
        }
        // Same type-to-background mapping as changeBg, except that WhiteBoradConfig is not
        // updated.
        if ("white".equals(type)) {//白色
            viewBgs.setBackgroundResource(R.color.white);
            whiteBoardPosition = 0;
        } else if ("black".equals(type)) {//黑色
            viewBgs.setBackgroundResource(R.color.black);
            whiteBoardPosition = 1;
        } else if ("green".equals(type)) {//绿色
            viewBgs.setBackgroundResource(R.color.color_185443);
            whiteBoardPosition = 2;
        } else if ("coordinate".equals(type)) {//15坐标
            viewBgs.setBackgroundResource(R.drawable.whiteboard_type_tian);
            whiteBoardPosition = 3;
        } else if ("english".equals(type)) {//英语
            viewBgs.setBackgroundResource(R.drawable.whiteboard_type_en);
            whiteBoardPosition = 4;
        } else if ("matts".equals(type)) {//数学
            viewBgs.setBackgroundResource(R.drawable.whiteboard_type_coordinate);
            whiteBoardPosition = 5;
        }
    }

    public static void onChangeColor(boolean isChangeColored) {
        if (viewBgs != null) {
            // true repaints from whiteBoardPosition and does nothing for -1 or any other value
            // outside 0 to 5; false removes the background entirely.
            if (isChangeColored) {
                if (whiteBoardPosition == 0) {//白色
                    viewBgs.setBackgroundResource(R.color.white);
                } else if (whiteBoardPosition == 1) {//黑色
                    viewBgs.setBackgroundResource(R.color.black);

                } else if (whiteBoardPosition == 2) {//绿色
                    viewBgs.setBackgroundResource(R.color.color_185443);
                } else if (whiteBoardPosition == 3) {//15坐标
                    viewBgs.setBackgroundResource(R.drawable.whiteboard_type_tian);
                } else if (whiteBoardPosition == 4) {//英语
                    viewBgs.setBackgroundResource(R.drawable.whiteboard_type_en);
                } else if (whiteBoardPosition == 5) {//数学
                    viewBgs.setBackgroundResource(R.drawable.whiteboard_type_coordinate);
                }
            } else {
                viewBgs.setBackground(null);
            }
        }
    }
}
