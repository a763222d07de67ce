/*
 * Sizes and positions one video tile at a 4:3 ratio inside a layout area and gives its nested
 * views the same width and height. A single static method does all the work and keeps no state,
 * reading offsets from the area's layout params and the activity's allMargin.
 */
package com.zalnotra.viewutils;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalnotra.tools.TkVideoViewCatchUtils;
import com.zalnotra.ui.activity.TKBaseActivity;
import com.zalnotra.ui.holder.VideoItemToMany;
import com.velmeren.room.TKRoomManager;

public class VideoTtemLayoutUtils {


    public static void screenLessThree(Activity context, VideoItemToMany temp, RelativeLayout screenParams, double pHeight_num, int mWindowWidth, int mWindowHeight, int AllMargin) {
        RelativeLayout.LayoutParams divideParams = (RelativeLayout.LayoutParams) screenParams.getLayoutParams();
        int divide_top_margin = divideParams.topMargin;
        int item_width = 0;
        int item_height = 0;
        int video_layout_height = 0;
        int video_layout__width = 0;
        // A window width of 0 means fitting to screenParams' own size. If three quarters of the
        // width exceeds the height the tile is height-limited; e.g. 800x400 gives 600 > 400, so
        // 400 tall and 533 wide.
        if (mWindowWidth == 0) {
            if (divideParams.width * 3 / 4 > divideParams.height) {
                item_height = divideParams.height;
                item_width = item_height * 4 / 3;
            } else {
                item_width = divideParams.width;
                item_height = item_width * 3 / 4;
            }
            video_layout__width = divideParams.width;
            video_layout_height = divideParams.height;
        } else {

            // With an explicit window the tile starts width-limited, and its height is clamped to
            // the window height if needed.
            item_width = mWindowWidth;
            item_height = mWindowWidth * 3 / 4;
            video_layout__width = mWindowWidth;
            video_layout_height = mWindowHeight;

            if (item_height > video_layout_height) {
                item_height = video_layout_height;
                item_width = item_height * 4 / 3;
            }


        }
        // Integer centring: the horizontal offset also subtracts AllMargin, and the vertical
        // offset splits leftover height evenly.
        int Margin = (video_layout__width - item_width) / 2 - AllMargin;
        int top_margin_for_item = (video_layout_height - item_height) / 2;
        RelativeLayout.LayoutParams item_params = new RelativeLayout.LayoutParams(item_width, item_height);
        // 2 * allMargin is added to the top and allMargin is subtracted from the left. The cast
        // requires a TKBaseActivity context.
        item_params.topMargin = divide_top_margin + top_margin_for_item + 2 * ((TKBaseActivity) context).allMargin;
        item_params.leftMargin = Margin + screenParams.getLeft()-((TKBaseActivity) context).allMargin;
        temp.parent.setLayoutParams(item_params);

        RelativeLayout.LayoutParams iteminnerlayout = (RelativeLayout.LayoutParams) temp.rel_video_label.getLayoutParams();
        iteminnerlayout.width = item_width;
        iteminnerlayout.height = item_height;
        temp.rel_video_label.setLayoutParams(iteminnerlayout);
        ViewGroup.LayoutParams innerlayout = temp.re_background.getLayoutParams();
        innerlayout.width = item_width;
        innerlayout.height = item_height;
        temp.re_background.setLayoutParams(innerlayout);
        ViewGroup.LayoutParams group = temp.rel_group.getLayoutParams();
        group.width = item_width;
        group.height = item_height;
        temp.rel_group.setLayoutParams(group);
        String peerId = temp.peerid;
        // The camera suffix is stripped for the user lookup, while the renderer is still fetched
        // with the full peerid.
        if (peerId.contains(":")) {
            peerId = peerId.substring(0, peerId.indexOf(":"));
        }
        // The renderer is created and sized only while the user is in the room. re_background then
        // receives the same params object as the renderer.
        if (null != TKRoomManager.getInstance().getUser(peerId)) {
            if (temp.sf_video == null) {
                temp.sf_video = TkVideoViewCatchUtils.getmInstance().getRenderer(context, temp.peerid);
            }
            RelativeLayout.LayoutParams temgparms1 = (RelativeLayout.LayoutParams) temp.sf_video.getLayoutParams();
            temgparms1.width = item_width;
            temgparms1.height = item_height;
            temp.sf_video.setLayoutParams(temgparms1);
            temp.re_background.setLayoutParams(temgparms1);
        }
        // The background image views get the same size so they cover the tile exactly.
        RelativeLayout.LayoutParams img_viewbackParams = (RelativeLayout.LayoutParams) temp.bg_video_back.getLayoutParams();
        img_viewbackParams.width = item_width;
        img_viewbackParams.height = item_height;
        temp.bg_video_back.setLayoutParams(img_viewbackParams);
        RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) temp.img_video_back.getLayoutParams();
        imgParams.width = item_width;
        imgParams.height = item_height;
        temp.img_video_back.setLayoutParams(imgParams);


    }
}
