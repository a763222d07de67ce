/*
 * Applies the room's skin settings from RoomInfo to classroom views. The background is either an
 * image loaded with Glide or a solid color, and the title-bar icons and text get either a grey or
 * a dark resource set. isDeepColorMode drives that choice, and it reads shadeicon only when a
 * background image or color is configured, so a room without a skin always gets the grey set.
 * setBackgroundUI(ImageView, ClassRoomTitleBarView) runs the background, clock, speed-mode,
 * top-right and header-color steps in turn. Each step rereads RoomInfo on its own, so calling it
 * again after the room data changes repaints everything.
 */
package com.zalnotra.skin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.talmeno.utils.TKLog;
import com.zalnotra.R;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.ui.view.ClassRoomTitleBarView;
import com.velmeren.room.TKRoomManager;

public class SkinUtil {

    /**
     * Tag for the TKLog lines written by setClassBackground.
     */
    String TAG=SkinUtil.class.getSimpleName();

    private static SkinUtil mInstance;

    /**
     * Lazily creates the one shared instance; the null check and creation both run under the class
     * lock on every call, so concurrent first calls cannot build two objects.
     */
    public static SkinUtil getInstance() {
        synchronized (SkinUtil.class) {
            if (mInstance == null) {
                mInstance = new SkinUtil();
            }
            return mInstance;
        }
    }


    /**
     * 深色模式：未设置皮肤时为0，否则取shadeicon的值（解析失败时为0）。
     */
    public int isDeepColorMode(){
        // Both fields empty means no skin is configured, and shadeicon is ignored then even if it
        // holds a number.
        if (TextUtils.isEmpty(RoomInfo.getInstance().getBackgroundimg()) && TextUtils.isEmpty(RoomInfo.getInstance().getBackgroundcolor())) {
            return 0;
        }
        try {
            // A null or non-numeric shadeicon throws NumberFormatException and lands in the catch,
            // giving 0 (the grey set); otherwise any integer comes back as is, e.g. "1" gives 1
            // and "2" gives 2, and callers compare it with 0 or 1.
            return Integer.parseInt(RoomInfo.getInstance().getShadeicon());
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public String getBackgroundColor(){
        // Falls back to opaque black when no color is set; a non-empty value is passed through
        // unchecked, so it must be a format Color.parseColor accepts or the callers that parse it
        // throw IllegalArgumentException.
        return TextUtils.isEmpty(RoomInfo.getInstance().getBackgroundcolor())?"#000000":RoomInfo.getInstance().getBackgroundcolor();
    }

    private DownloadCallBack downloadCallBack;
    public interface DownloadCallBack{
        void onSuccess();
    }

    public void setDownloadCallBack(DownloadCallBack downloadCallBack1){
        downloadCallBack=downloadCallBack1;
    }



    /**
     * 设置背景颜色（背景图片或者背景颜色）
     **/
    public void setBackgroundUI(ImageView backgroundImg, ClassRoomTitleBarView titleBarView) {
        // Each step checks RoomInfo by itself; setTitleBarColor is private, so this is the only
        // public path that applies the header background color.
        setClassBackground(backgroundImg);
        setTopBarTimeUi(titleBarView);
        setSpeedModeUI(titleBarView);
        setTopRightUI(titleBarView);
        setTitleBarColor(titleBarView);
    }

    /**
     * With no image, the color goes on the given container view and backgroundImg is left
     * untouched; with an image, only backgroundImg is loaded and the container keeps its current
     * background.
     */
    public void setBackgroundUI(View  views,ImageView backgroundImg) {
        if(TextUtils.isEmpty(RoomInfo.getInstance().getBackgroundimg())) {
            views.setBackgroundColor(Color.parseColor(SkinUtil.getInstance().getBackgroundColor()));
        } else {
            // fitCenter scales the whole image to fit inside the ImageView while keeping its
            // aspect ratio, so strips of the view can stay uncovered.
            Glide.with(backgroundImg).setDefaultRequestOptions(new RequestOptions().fitCenter()).load(RoomInfo.getInstance().getBackgroundimg()).into(backgroundImg);
        }
    }

    /**
     * 设置课堂主背景
     */
    public void setClassBackground(ImageView backgroundImg) {
        String backgroundUri = RoomInfo.getInstance().getBackgroundimg();

        if(TextUtils.isEmpty(backgroundUri)) { //如果没有设置背景图片，使用背景颜色
            TKLog.d(TAG,"setBackgroundColor:");
            // The color is set as the ImageView's background, not its image, so a drawable left by
            // an earlier Glide load would still be drawn on top of it.
            backgroundImg.setBackgroundColor(Color.parseColor(getBackgroundColor()));
        } else { //使用背景图片
            TKLog.d(TAG,"setBackgroundImage:"+backgroundUri);
            // Glide.with(view) ties the request to the lifecycle of the Fragment or Activity
            // hosting the view, so the load is dropped when that host is destroyed.
            Glide.with(backgroundImg).setDefaultRequestOptions(new RequestOptions().fitCenter()).load(backgroundUri).listener(new RequestListener<Drawable>() {

                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false lets Glide go on with its normal failure handling on the
                    // target; the listener only observes.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Returning false lets Glide set the drawable into backgroundImg as usual.
                    return false;
                }
            }).into(backgroundImg);
        }
    }

    /**
     * 设置问题反馈、成员列表、工具箱、共享、控制、我的文档、发起授权图标颜色
     */
    public void setTopRightUI(ClassRoomTitleBarView titleBarView) {
        // 角色值 4、6、2 下的问题反馈按钮显示规则
        if (RoomControler.isShowReportProblem() && (TKRoomManager.getInstance().getMySelf().getRole() != 4)) {
            // Net result: role 4 never sees the button, roles 6 and 2 see it only while
            // isHideShowHelp is false, and any other role sees it whenever isShowReportProblem is
            // true.
            if(RoomControler.isHideShowHelp()&&(TKRoomManager.getInstance().getMySelf().getRole()==6||TKRoomManager.getInstance().getMySelf().getRole()==2)){
                titleBarView.ivReportProblem.setVisibility(View.GONE);
            }else {
                titleBarView.ivReportProblem.setVisibility(View.VISIBLE);
            }
        } else {
            titleBarView.ivReportProblem.setVisibility(View.GONE);
        }

        // Any nonzero mode selects the black set here, not just 1; e.g. shadeicon "2" gives black
        // icons while setTopBarTimeUi, which tests for exactly 1, keeps its light colors.
        if(isDeepColorMode() == 0) {
            titleBarView.ivReportProblem.setBackgroundResource(R.drawable.tk_report_problem_grey);
            titleBarView.cb_member_list.setBackgroundResource(R.drawable.tk_selector_member_list_grey);
            titleBarView.cb_file_person_media_list.setBackgroundResource(R.drawable.tk_selector_file_person_media_list_grey);
            titleBarView.share.setBackgroundResource(R.drawable.tk_selector_share_grey);
            titleBarView.cb_tool_case.setBackgroundResource(R.drawable.tk_selector_tool_case_grey);
            titleBarView.cb_control.setBackgroundResource(R.drawable.tk_selector_control_grey);
            titleBarView.cb_choose_photo.setBackgroundResource(R.drawable.tk_selector_choose_photo_grey);
            titleBarView.eye_protection.setBackgroundResource(R.drawable.tk_selector_eye_protection_grey);
            titleBarView.cb_setting.setBackgroundResource(R.drawable.tk_selector_setting_protection_grey);
            titleBarView.img_back.setImageResource(R.drawable.icon_back_grey);
            titleBarView.flipCamera.setImageResource(R.drawable.tk_flip_camera_grey);
            titleBarView.playBackList.setBackgroundResource(R.drawable.tk_selector_playback_list_grey);
            titleBarView.iv_actionbar_notice.setBackgroundResource(R.drawable.tk_ic_notice_grey);
            titleBarView.tv_actionbar_notice.setTextColor(Color.parseColor("#F2F2F2"));
            titleBarView.view_actionbar_item_notice_line.setBackgroundColor(Color.parseColor("#F2F2F2"));
        } else {
            titleBarView.ivReportProblem.setBackgroundResource(R.drawable.tk_report_problem_black);
            titleBarView.cb_member_list.setBackgroundResource(R.drawable.tk_selector_member_list_black);
            titleBarView.cb_file_person_media_list.setBackgroundResource(R.drawable.tk_selector_file_person_media_list_black);
            titleBarView.share.setBackgroundResource(R.drawable.tk_selector_share_black);
            titleBarView.cb_tool_case.setBackgroundResource(R.drawable.tk_selector_tool_case_black);
            titleBarView.cb_control.setBackgroundResource(R.drawable.tk_selector_control_black);
            titleBarView.cb_choose_photo.setBackgroundResource(R.drawable.tk_selector_choose_photo_black);
            titleBarView.eye_protection.setBackgroundResource(R.drawable.tk_selector_eye_protection_black);
            titleBarView.cb_setting.setBackgroundResource(R.drawable.tk_selector_setting_protection_black);
            titleBarView.img_back.setImageResource(R.drawable.icon_back_black);
            titleBarView.flipCamera.setImageResource(R.drawable.tk_flip_camera_black);
            titleBarView.playBackList.setBackgroundResource(R.drawable.tk_selector_playback_list_black);
            titleBarView.iv_actionbar_notice.setBackgroundResource(R.drawable.tk_ic_notice_deepcolor);
            // The 0x80 alpha byte makes the divider the same dark tone as the notice text at about
            // half opacity.
            titleBarView.tv_actionbar_notice.setTextColor(Color.parseColor("#FF232325"));
            titleBarView.view_actionbar_item_notice_line.setBackgroundColor(Color.parseColor("#80232325"));
        }
    }

    /**
     * 设置加速模式图标
     * @param titleBarView
     */
    public void setSpeedModeUI(ClassRoomTitleBarView titleBarView) {
        // Uses the same test as setTopRightUI, so the speed-mode icon always matches the other
        // title-bar icons.
        if(isDeepColorMode() == 0) {
            titleBarView.cb_speed_mode.setBackgroundResource(R.drawable.tk_select_speed_grey);
        } else {
            titleBarView.cb_speed_mode.setBackgroundResource(R.drawable.tk_select_speed_black);
        }
    }

    /**
     * Applies one visibility to all five clock text views, so the clock shows or hides as a unit.
     */
    public void setTimeVisibility(ClassRoomTitleBarView titleBarView, int timeVisibility) {
        titleBarView.txt_hour.setVisibility(timeVisibility);
        titleBarView.txt_mao_01.setVisibility(timeVisibility);
        titleBarView.txt_min.setVisibility(timeVisibility);
        titleBarView.txt_mao_02.setVisibility(timeVisibility);
        titleBarView.txt_ss.setVisibility(timeVisibility);
    }


    private void setTimeTextColor() {

    }


    private void setTitleBarColor(ClassRoomTitleBarView titleBarView){
        // The length test skips short values: "#FFFFFF" (7 chars) is applied, while "FFFFFF" (6)
        // is ignored instead of reaching Color.parseColor, and the parent then keeps its existing
        // background.
        if (!TextUtils.isEmpty(RoomInfo.getInstance().getHeaderBackgroundColor())&&RoomInfo.getInstance().getHeaderBackgroundColor().length()>6){
            titleBarView.title_bar_parent.setBackgroundColor(Color.parseColor(RoomInfo.getInstance().getHeaderBackgroundColor()));
        }

    }

    /**
     * 设置top bar上面的课堂信息的ui
     */
    public void setTopBarTimeUi(ClassRoomTitleBarView titleBarView) {

        // The Context resolves the color resources used below; Context.getColor(int) exists only
        // from API level 23.
        Context context=titleBarView.tv_statue.getContext();
        // Combined with RoomSession.isClassBegin this gives four layouts: dark or light text, each
        // with either the running clock (class begun) or the status text (not begun).
        if(SkinUtil.getInstance().isDeepColorMode() == 1) {
            if(RoomSession.isClassBegin){

                setTimeVisibility(titleBarView, View.VISIBLE);

                // Once the class has begun, the clock replaces the status text.
                titleBarView.tv_statue.setVisibility(View.GONE);
                titleBarView.view_statue.setBackgroundResource(R.drawable.tk_classing_clock_green);


                titleBarView.txt_hour.setTextColor(context.getColor(R.color.color_ff232325));
                titleBarView.txt_mao_01.setTextColor(context.getColor(R.color.color_ff232325));
                titleBarView.txt_min.setTextColor(context.getColor(R.color.color_ff232325));
                titleBarView.txt_mao_02.setTextColor(context.getColor(R.color.color_ff232325));
                titleBarView.txt_ss.setTextColor(context.getColor(R.color.color_ff232325));
            }else {
                setTimeVisibility(titleBarView, View.GONE);

                // This branch recolors tv_statue but leaves its visibility unchanged, so it
                // appears only if it is already visible.
                titleBarView.tv_statue.setTextColor(context.getColor(R.color.color_ff232325));
                titleBarView.view_statue.setBackgroundResource(R.drawable.tk_classing_clock_red);
            }

            titleBarView.iv_online_number.setImageResource(R.drawable.tk_icon_people_deepcolor);
            titleBarView.tv_online_number.setTextColor(Color.parseColor("#CC303030"));
        }else {
            if(RoomSession.isClassBegin){

                setTimeVisibility(titleBarView, View.VISIBLE);

                titleBarView.tv_statue.setVisibility(View.GONE);
                titleBarView.view_statue.setBackgroundResource(R.drawable.tk_classing_clock_grey);


                titleBarView.txt_hour.setTextColor(context.getColor(R.color.color_F2F2F2));
                titleBarView.txt_mao_01.setTextColor(context.getColor(R.color.color_F2F2F2));
                titleBarView.txt_min.setTextColor(context.getColor(R.color.color_F2F2F2));
                titleBarView.txt_mao_02.setTextColor(context.getColor(R.color.color_F2F2F2));
                titleBarView.txt_ss.setTextColor(context.getColor(R.color.color_F2F2F2));
            } else {
                setTimeVisibility(titleBarView, View.GONE);

                titleBarView.tv_statue.setTextColor(context.getColor(R.color.color_F2F2F2));
                titleBarView.view_statue.setBackgroundResource(R.drawable.tk_unclassing_clock_grey);
            }

            titleBarView.iv_online_number.setImageResource(R.drawable.tk_icon_people_grey);
            titleBarView.tv_online_number.setTextColor(Color.parseColor("#F2F2F2"));
        }
    }

}
