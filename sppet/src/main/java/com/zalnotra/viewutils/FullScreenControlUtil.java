/*
 * Controls the full-screen video overlay of a room. It decides whether the overlay is visible for
 * a given user, plays that user's stream into its renderer, adds a watermark image over a role 0
 * user's video, and shows an in-background notice. changeFullSreenSate is the entry point: it
 * decides visibility from the grouping state, starts playback through TKRoomManager, and calls
 * showWaterMark when the room's watermark settings are complete. showWaterMark loads the image
 * with Glide and sizes and places it once the video view has been measured, keeping the loaded
 * image's size in static fields.
 */
package com.zalnotra.viewutils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.talmeno.common.RoomControler;
import com.zalnotra.R;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.toolcase.NetworkStatusPopupWindow;
import com.zalnotra.ui.holder.TKBaseRootHolder;
import com.zalnotra.utils.StartGroupingDataUtil;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import org.apache.commons.lang3.StringUtils;
import org.tkwebrtc.RendererCommon;
import org.tkwebrtc.SurfaceViewRenderer;

public class FullScreenControlUtil {

    public static void changeFullSreenSate(Activity activity, RelativeLayout suf_parent, RoomUser user, boolean isPlay) {
        if (suf_parent == null) {
            return;
        }
        // All three views are looked up by id inside suf_parent, so it must be the full-screen
        // layout that contains them.
        SurfaceViewRenderer suf_display = (SurfaceViewRenderer) suf_parent.findViewById(R.id.fullscreen_sf_video);
        ImageView mImgBackground = (ImageView) suf_parent.findViewById(R.id.fullscreen_bg_video_back);
        ImageView mImgBackNull = (ImageView) suf_parent.findViewById(R.id.fullscreen_img_video_back);

        // Playback needs isPlay, the room's full-screen-video option, and a user with a non-empty
        // peer id; failing any of these falls through to the hide-all block at the end.
        if (isPlay && RoomControler.isFullScreenVideo()
                && user != null && !user.getPeerId().isEmpty()) {
            // The overlay is hidden first and then shown again by the grouping rules. If the local
            // user has role 2 and a group id, it shows only when teacherSynchronize is set, or
            // when the user is role 0 with a group id equal to the local group. Otherwise it is
            // shown.
            suf_parent.setVisibility(View.GONE);
            if (TKRoomManager.getInstance().getMySelf().getRole() == 2 && !StringUtils.isEmpty(StartGroupingDataUtil.getMyGroupId())){
                if ((user != null && user.getRole() == 0 && !StringUtils.isEmpty(StartGroupingDataUtil.getThisUserGroupId(user))) || StartGroupingDataUtil.teacherSynchronize){
                    if (StartGroupingDataUtil.getMyGroupId().equals(StartGroupingDataUtil.getThisUserGroupId(user)) || StartGroupingDataUtil.teacherSynchronize){
                        suf_parent.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                suf_parent.setVisibility(View.VISIBLE);
            }

            // Video plays only for publish states 2 or 3 with video present. In any other state
            // the visibility chosen above is overridden by the hide-all block, so the overlay
            // stays visible only while video actually plays.
            if (user.getPublishState() > 1 && user.getPublishState() < 4 && user.isHasVideo()) {
                suf_display.setVisibility(View.VISIBLE);
                mImgBackground.setVisibility(View.INVISIBLE);
                mImgBackNull.setVisibility(View.INVISIBLE);
                //不是自己的视频时，按远端镜像配置设置镜像
                if (!TKRoomManager.getInstance().getMySelf().getPeerId().equals(user.getPeerId())) {
                    if(com.zalnotra.room.RoomControler.isRemoteVideoMirror()) {
                        suf_display.setMirror(true);
                    }else {
                        suf_display.setMirror(false);
                    }
                }

                // Uses the camera-specific playVideo overload when the user has a main camera, and
                // the default one otherwise.
                if (user.getTkMainCamera() != null) {
                    TKRoomManager.getInstance().playVideo(user.getPeerId(), suf_display, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED, user.getTkMainCamera());
                } else {
                    TKRoomManager.getInstance().playVideo(user.getPeerId(), suf_display, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
                }
                // The watermark applies only to role 0 users, and only when position, image path,
                // opacity and size are all non-empty in RoomInfo.
                if (!TextUtils.isEmpty(RoomInfo.getInstance().getPosition()) && !TextUtils.isEmpty(RoomInfo.getInstance().getWatermark_path())
                        && !TextUtils.isEmpty(RoomInfo.getInstance().getOpacity()) && !TextUtils.isEmpty(RoomInfo.getInstance().getImgsize())
                        && (user.getRole() == 0)) {
                    // showWaterMark appends its image as the last child. When more than four
                    // children exist, that last child is removed before another is added, which
                    // keeps repeated calls from piling up watermarks.
                    if (suf_parent.getChildCount() > 4) {
                        suf_parent.removeView(suf_parent.getChildAt(suf_parent.getChildCount() - 1));
                    }
                    showWaterMark(suf_parent, suf_parent.findViewById(R.id.fullscreen_sf_video), activity);
                }
                // Returning here skips the hide-all block below.
                return;
            }
        }
        suf_display.setVisibility(View.INVISIBLE);
        mImgBackNull.setVisibility(View.INVISIBLE);
        mImgBackground.setVisibility(View.INVISIBLE);
        suf_parent.setVisibility(View.GONE);
    }

    /**
     * Intrinsic size of the most recently loaded watermark, shared across calls and overwritten by
     * each load.
     */
    private static int bitmapWidth;
    private static int bitmapHeight;

    private static boolean isadd = false;

    /**
     * 给视频加水印
     */
    public static boolean showWaterMark(RelativeLayout rl_bottom, View fullscreen_sf_video, Activity activity) {
        // A new ImageView is created and appended on every call; changeFullSreenSate removes the
        // previous one first.
        ImageView fullscreen_water_mark = new ImageView(activity);
        fullscreen_water_mark.setAdjustViewBounds(true);
        fullscreen_water_mark.setScaleType(ImageView.ScaleType.FIT_XY);
        rl_bottom.addView(fullscreen_water_mark);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        Glide.with(activity).load(RoomInfo.getInstance().getWatermark_path())
                .listener(new RequestListener<Drawable>() {
                    // Glide calls this once the drawable is ready. The sizing is posted to the
                    // image view's queue so it runs after layout, when the video view's measured
                    // size is available.
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                                   Target<Drawable> target, DataSource dataSource,
                                                   boolean isFirstResource) {
                        //resource : drawable
                        bitmapWidth = resource.getIntrinsicWidth();  //图片实际宽
                        bitmapHeight = resource.getIntrinsicHeight();  //图片实际高

                        fullscreen_water_mark.post(() -> {
                            ViewGroup.LayoutParams linearParams = rl_bottom.getLayoutParams(); //取父布局当前的布局参数
                            int viewHeight = fullscreen_sf_video.getMeasuredHeight();
                            int viewWidth = fullscreen_sf_video.getMeasuredWidth();
                            // The container is resized to the video view's measured size, so the
                            // alignment rules below are relative to the video.
                            linearParams.height = viewHeight;// 父布局尺寸与视频控件一致
                            linearParams.width = viewWidth;
                            rl_bottom.setLayoutParams(linearParams);

                            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) fullscreen_water_mark.getLayoutParams();
                            // Height is imgsize percent of the video height, and width keeps the
                            // image's aspect ratio. For example, imgsize "10" with a 720 px video
                            // gives 72 px height, and a 200x100 image then gets 144 px width.
                            // Float.parseFloat throws if imgsize is not numeric.
                            float imgsize = Float.parseFloat(RoomInfo.getInstance().getImgsize());
                            params1.height = (int) (imgsize / 100 * viewHeight);

                            // With a zero intrinsic width, the WRAP_CONTENT width set at the end
                            // of showWaterMark is kept.
                            if (bitmapWidth != 0) {
                                params1.width = (int) ((float) bitmapWidth * params1.height / bitmapHeight);
                            }

                            // Position "1" is top-left, "2" bottom-left, "3" top-right, and any
                            // other value bottom-right.
                            if ("1".endsWith(RoomInfo.getInstance().getPosition())) {
                                params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            } else if ("2".endsWith(RoomInfo.getInstance().getPosition())) {
                                params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            } else if ("3".endsWith(RoomInfo.getInstance().getPosition())) {
                                params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            } else {
                                params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            }
                            fullscreen_water_mark.setLayoutParams(params1);
                        });
                        // Returning false lets Glide still deliver the drawable into the ImageView
                        // itself.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // On failure no sizing or placement runs, so the added ImageView keeps the
                        // WRAP_CONTENT parameters set below.
                        return false;
                    }
                }).into(fullscreen_water_mark);
        // Opacity is applied right away, before the load finishes, from
        // NetworkStatusPopupWindow.chuFa with 100 and the opacity setting; Integer.parseInt throws
        // if opacity is not an integer.
        fullscreen_water_mark.setAlpha((float) NetworkStatusPopupWindow.chuFa(100, Integer.parseInt(RoomInfo.getInstance().getOpacity())));
        params.setMargins(0, 0, 0, 0);
        // These WRAP_CONTENT parameters are the object that the posted sizing code later reads
        // back through getLayoutParams and edits.
        fullscreen_water_mark.setLayoutParams(params);

        // Always returns true; the outcome of the image load is not reflected.
        return true;
    }

    /**
     * Shows the holder's in-background notice when isPlay is true, with tea_background text for
     * role 0 and stu_background for any other role, and hides it otherwise; context is not read.
     */
    public static void changeInBackground(Context context, TKBaseRootHolder root_holder, boolean isPlay, int role) {
        if (isPlay) {
            root_holder.fullscreen_inback.setVisibility(View.VISIBLE);
            if (role == 0) {
                root_holder.fullscreen_inback_txt.setText(R.string.tea_background);
            } else {
                root_holder.fullscreen_inback_txt.setText(R.string.stu_background);
            }
        } else {
            root_holder.fullscreen_inback.setVisibility(View.GONE);
        }
    }

    /**
     * Works like the holder version but finds the notice views inside suf_parent by id; a null
     * parent does nothing.
     */
    public static void changeInBackground(RelativeLayout suf_parent, boolean isPlay, int role) {
        if (suf_parent == null) {
            return;
        }
        RelativeLayout mButtomLayout = (RelativeLayout) suf_parent.findViewById(R.id.re_suf_background);
        TextView tv_inback = (TextView) suf_parent.findViewById(R.id.tv_inback);
        if (isPlay) {
            mButtomLayout.setVisibility(View.VISIBLE);
            if (role == 0) {
                tv_inback.setText(R.string.tea_background);
            } else {
                tv_inback.setText(R.string.stu_background);
            }
        } else {
            mButtomLayout.setVisibility(View.GONE);
        }
    }
}
