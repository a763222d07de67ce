/*
 * A draggable page bar for the shared whiteboard document: it shows "current / total" page text,
 * sets the previous, next and zoom buttons enabled or disabled, and turns taps into page turns,
 * zoom steps, remark toggles, screenshots, thumbnail dialogs or full-screen requests. Page state
 * arrives through the showPageInterface instance registered with SharePadMgr and WhiteBoradConfig,
 * and through the JSON given to setAction. It is cached as a cloned mShowPageBean, then either
 * published to the room as a ShowPage message or applied locally, depending on class state and
 * role. onTouchEvent both drags the bar and hit-tests short taps against the buttons, passing hits
 * to onClickListener. The collapse and expand animation shrinks or grows the bar one posted frame
 * at a time, sharing retractViewList, viewWidth, viewAnimleft and oldLeft with the remark and
 * page-update code.
 */
package com.zalnotra.ui.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeno.bean.ShareDoc;
import com.talmeno.bean.ShowPageBean;
import com.talmeno.bean.WBChangeBean;
import com.talmeno.common.RoomControler;
import com.talmeno.interfaces.OnPaintPadLinkEdusdkListener;
import com.talmeno.interfaces.ShowPageInterface;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.manage.SharePadMgr;
import com.talmeno.manage.WBSession;
import com.talmeno.manage.WhiteBoradConfig;
import com.talmeno.manage.WhiteBoradManager;
import com.talmeno.utils.PPTRemarkUtil;
import com.talmeno.utils.WhiteBoardChangeBgUtil;
import com.zalnotra.R;
import com.zalnotra.course.CourseThumbnailDialog;
import com.zalnotra.room.RoomSession;
import com.zalnotra.toolcase.PageNumsPopupWindow;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.Tools;
import com.zalnotra.utils.AliYunBuryingPoint;
import com.zalnotra.utils.SignalingStatusUtil;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must sit inside a RelativeLayout, because its own layout params are cast to
 * RelativeLayout.LayoutParams throughout. Each control inside the content row must use
 * LinearLayout.LayoutParams, since the animation moves them by changing their margins.
 */
public class PagesViewTemp extends LinearLayout implements OnPaintPadLinkEdusdkListener{
    // 父控件
    private ViewGroup parentView;
    /**
     * Row holding the controls; its width after a collapse becomes the bar's width, and its
     * visible children are summed to recompute the full width.
     */
    public LinearLayout tk_page_ll_content;
    public ImageView iv_left;
    public TextView tv_nums;
    public ImageView iv_right;
    public ImageView page_iv_arrow;
    public ImageView iv_large;
    public ImageView iv_small;
    public ImageView iv_full;
    public ImageView iv_remark;
    public ImageView iv_right_arrows;
    public ImageView page_iv_course_screenshots; // 课程截图
    public ImageView iv_thumbnail; // 课件缩略图


    private Context mContext;
    private int mCurrPage = 0;
    /**
     * File id of the page last shown by SetShowPage; when a page from a different file arrives,
     * zoom is reset to 1 before the id is replaced.
     */
    public String mFileId="";
    private boolean isShow; // 是否显示缩回动画后页面控件（true：表示已经显示控件，false：表示常态）
    /**
     * Full expanded width of the bar in pixels. It is captured from the measured width at the
     * first collapse and caps the width while expanding. It is adjusted by 46 scaled units
     * whenever a remark, zoom or screenshot button joins or leaves the bar.
     */
    private int viewWidth ; // 页码控件的宽度
    /**
     * Half of the width removed at collapse. ACTION_UP subtracts it from the left margin to get
     * oldLeft, page and remark updates shift it, and it returns to 0 when an expand finishes.
     */
    private int viewAnimleft; //缩放动画后动画的left
    /**
     * Controls hidden by the last collapse and re-shown by the next expand; page and remark
     * updates also add or remove buttons here while the bar is collapsed.
     */
    private List<View> retractViewList; //缩放动画存放容器
    private boolean isFullScreen = false;
    private boolean isShowRemark = false;
    /**
     * Number of controls that have finished opening in the current expand; it is reset at each
     * collapse, and when it reaches the list size the bar's width snaps to viewWidth.
     */
    private int openViewCount;
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * left, top, right and bottom hold the parent's bounds from the previous onLayout, so a move
     * or resize of the parent can be detected.
     */
    int left;
    int top;
    int right;
    int bottom;
    private int mPageNum;
    private ShowPageBean mShowPageBean;
    /**
     * Zoom step driven by the large and small buttons: 1.0, 1.5, 2.0, 2.5 or 3.0; 1 and 3 are the
     * limits that disable one of the buttons.
     */
    private float scaleType = 1f;
    private PageNumsPopupWindow mPageNumsPopupWindow;
    /**
     * Flag from setShowPageBean; when it is false, SetShowPage re-measures the bar after adding
     * the zoom buttons.
     */
    private boolean isPage = false;

    private onPageViewClickLisitener onPageViewClickLisitener;
    private boolean remarkIsShow = false; // 判断是否显示remark按钮

    private CourseThumbnailDialog courseThumbnailDialog;

    /**
     * Gap kept between the bar and the parent's edges, both when dragging and when clamping the
     * bar's width during expand.
     */
    int margin = 0; // pages距离最左侧父控件和底部的边距

    /**
     * 记录隐藏文档列表操作栏其他控件需要的宽度
     **/
    private int hideWidth1;
    private int hideWidth2;

    /**
     * Left margin the expanded bar had, taken before a collapse or at the end of a touch; while
     * expanding, the bar's left margin is not moved left past the larger of oldLeft and margin.
     */
    private int oldLeft; // 旧的left
    /**
     * Fraction of the parent's free space that lies left of and above the bar, recorded at each
     * drag. Example: l=100, parent 1000 wide, bar 200 wide gives ratioW = 100/800 = 0.125; if the
     * parent grows to 1200, onLayout restores leftMargin to (1200-200)*0.125 = 125.
     */
    float ratioW, ratioH;
    /**
     * Measured size of the bar at the last drag, used both to compute the ratios and to restore
     * the position from them.
     */
    int width, height;

    public PagesViewTemp(Context context) {
        this(context, null);
    }

    public PagesViewTemp(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Stores only the context; the controls are looked up in onFinishInflate, because they come
     * from the layout inflated there.
     */
    public PagesViewTemp(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Inflates tk_item_pages into this view and binds every control before initPop and setonClick
     * run. initPop may hide page_iv_arrow, so it needs the bound views, and initData registers
     * this view for scale and screenshot callbacks.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //加载布局
        LayoutInflater.from(mContext).inflate(R.layout.tk_item_pages, this, true);
        tk_page_ll_content=findViewById(R.id.tk_page_ll_content);

        iv_left = (ImageView) findViewById(R.id.page_iv_left);
        tv_nums = (TextView) findViewById(R.id.page_tv_nums);
        iv_right = (ImageView) findViewById(R.id.page_iv_right);
        page_iv_arrow = (ImageView) findViewById(R.id.page_iv_arrow);
        iv_large = (ImageView) findViewById(R.id.page_iv_large);
        iv_remark = (ImageView) findViewById(R.id.page_iv_remark);
        iv_small = (ImageView) findViewById(R.id.page_iv_small);
        iv_full = (ImageView) findViewById(R.id.page_iv_full_screen);
        iv_right_arrows = (ImageView) findViewById(R.id.iv_right_arrows);
        page_iv_course_screenshots = (ImageView) findViewById(R.id.page_iv_course_screenshots);
        iv_thumbnail = (ImageView) findViewById(R.id.page_iv_thumbnail);

        // The list must exist before any page callback or tap, since SetShowPage,
        // setVisiblityremark and the animation all read or fill it.
        retractViewList = new ArrayList<View>();

        initPop();
        setonClick();

        initData();
    }

    /**
     * Margin is 5 scaled units on a pad and 4 otherwise. Passing this view to setPaintScaleUpdate
     * lets WhiteBoradConfig call onPaintPadScaleUpdate and onPaintScreenShot.
     */
    private void initData(){
        // 设置边距
        margin = com.talmeno.tools.ScreenScale.getScaleValueByWidth(Tools.isPad(mContext) ? 5 : 4);
        // 触发缩修改画布大小的回调
        WhiteBoradConfig.getsInstance().setPaintScaleUpdate(this);
    }

    /**
     * 设置全屏，非全屏情况的图标
     * @param _isFullScreen 全屏参数
     */
    public void setfull(boolean _isFullScreen, boolean isFinishPage){
        // Only the icon and the flag change here; the full-screen tap requests the opposite of
        // this flag, so the flag must follow the real state for the toggle to work.
        isFullScreen = _isFullScreen;
        if(isFullScreen){
            iv_full.setImageResource(R.drawable.tk_icon_exit_screen_default);
        } else {
            iv_full.setImageResource(R.drawable.tk_wb_page_icon_full_screen_default);
        }
    }

    /**
     * 缩放动画
     * @param isOpen 是否已经展开
     * @param isAnim true播放动画
     */
    private void onStartAnim(final boolean isOpen, final boolean isAnim){
        // isOpen is the caller's isShow: false means the bar is expanded and is now collapsed;
        // true means it is collapsed and is now expanded.
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
        // Collapse: keep the current left margin in oldLeft and start a fresh list and count.
        // viewWidth is measured only when still 0, because on a later collapse the bar may already
        // be narrower than its full width.
        if(!isOpen){
            oldLeft = params.leftMargin;
            iv_right_arrows.setImageResource(R.drawable.tk_pageview_open);
            retractViewList.clear();
            openViewCount = 0;
            if(viewWidth ==0){
                viewWidth = this.getMeasuredWidth();
            }
            // Only controls visible right now are collected, so a control already hidden, such as
            // page_iv_arrow for role 4, stays hidden after the next expand.
            if(tv_nums.getVisibility() == View.VISIBLE){
                retractViewList.add(tv_nums);
            }
            if(page_iv_arrow.getVisibility() == View.VISIBLE){
                retractViewList.add(page_iv_arrow);
            }
            if(iv_large.getVisibility() == View.VISIBLE){
                retractViewList.add(iv_large);
            }
            if(iv_small.getVisibility() == View.VISIBLE){
                retractViewList.add(iv_small);
            }
            if(iv_full.getVisibility() == View.VISIBLE){
                retractViewList.add(iv_full);
            }
            if(page_iv_course_screenshots.getVisibility() == View.VISIBLE){
                retractViewList.add(page_iv_course_screenshots);
            }
            if(iv_remark.getVisibility() == View.VISIBLE){
                retractViewList.add(iv_remark);
            }
            // Each control starts its own chain of posted frames, so all of them shrink at the
            // same time rather than one after another.
            for (View view : retractViewList) {
                onRetractViewAnim(view);
            }
            // After 300 ms the bar is narrowed to the content row's width and its left margin
            // moves right by the row's left offset, so the remaining controls stay where they
            // were. Example: bar 500 wide, row 120 wide gives viewAnimleft = (500-120)/2 = 190 and
            // width 120.
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewAnimleft = (params.width - tk_page_ll_content.getWidth())/2;
                    params.width = tk_page_ll_content.getWidth();
                    params.leftMargin += tk_page_ll_content.getLeft();
                    PagesViewTemp.this.setLayoutParams(params);
                }
            }, 300);

        } else {
            // Expand: every collected control gets an opening chain; the list is rebuilt at the
            // next collapse.
            iv_right_arrows.setImageResource(R.drawable.tk_pageview_retract);
            for (View view : retractViewList) {
                onOpenViewAnim(view, isAnim);
            }
        }
    }

    /**
     * 打开视图变化动画
     * @param targetView 动画的目标view
     * @param isAnim true播放动画
     */
    private void onOpenViewAnim(final View targetView, final boolean isAnim){
        // One frame of opening a control: make it visible, raise its alpha, move one margin back
        // by the cached step, and widen the bar by the same step. The method reposts itself until
        // the margin reaches its resting value.
        if(targetView.getVisibility()!=View.VISIBLE){
            targetView.setVisibility(View.VISIBLE);
        }
        // rightMargin = 0 : 从左边缩放开到右边 !=0 : 从右边缩放开到左边
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) targetView.getLayoutParams();
        // A control collapsed through a negative leftMargin still has rightMargin 0 and gets a
        // positive width, which includes its resting spacing: 11 scaled units for tv_nums, 5 for
        // page_iv_arrow and 20 for the others. A control collapsed through a negative rightMargin
        // gets the negative of its width.
        int width = layoutParams.rightMargin == 0
                ? targetView.getMeasuredWidth() +ScreenScale.getScaleValueByWidth(targetView == tv_nums ? 11 : targetView==page_iv_arrow?5:20)
                : -targetView.getMeasuredWidth();
        // The step is cached in the view's tag on the first frame as a sixth of the width, so
        // about six frames when animating; without animation it is the full width, which finishes
        // in one step. Example: 60 px wide with 20 px spacing gives width 80 and step 13.
        if(targetView.getTag() == null || !isAnim){
            targetView.setTag(Math.abs(isAnim ? width/6 : width));
        }
        int tag = (int) targetView.getTag();
        // Alpha rises by 0.15 per frame, or straight to 1 without animation, and is clamped at 1.
        float alpha = (float) (targetView.getAlpha()+(isAnim ? 0.15 : 1.0));
        targetView.setAlpha(alpha> 1 ? 1 : alpha);
        // Positive case: the left margin grows by the step until the next step would pass the
        // threshold, then it is set to the resting spacing.
        if(width > 0 && layoutParams.leftMargin
                !=ScreenScale.getScaleValueByWidth(targetView == tv_nums ? 11 : targetView==page_iv_arrow?5:20)){
            layoutParams.leftMargin = layoutParams.leftMargin +tag> ScreenScale.getScaleValueByWidth(targetView == tv_nums ? 0 : targetView==page_iv_arrow?5:20)
                    ? ScreenScale.getScaleValueByWidth(targetView == tv_nums ? 11 : targetView==page_iv_arrow?5:20)
                    :layoutParams.leftMargin+tag;
            layoutParams.rightMargin = 0;
            targetView.setLayoutParams(layoutParams);
            // The bar widens by the step but never past viewWidth. Its left margin moves left by
            // the step only while it stays beyond the larger of oldLeft and margin; after that the
            // bar grows to the right only.
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) this.getLayoutParams();
            layoutParams1.width += tag;
            layoutParams1.leftMargin = layoutParams1.leftMargin-tag>(oldLeft>margin?oldLeft:margin) ? layoutParams1.leftMargin-tag : layoutParams1.leftMargin;
            layoutParams1.width = layoutParams1.width>viewWidth ? viewWidth :layoutParams1.width;
            this.setLayoutParams(layoutParams1);
        } else if(width < 0 && layoutParams.rightMargin != 0 && layoutParams.rightMargin < 0){
            layoutParams.leftMargin = ScreenScale.getScaleValueByWidth(targetView == tv_nums ? 11 : targetView==page_iv_arrow?5:20);
            layoutParams.rightMargin = layoutParams.rightMargin + tag> 0 ? 0 : layoutParams.rightMargin + tag;
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) this.getLayoutParams();
            layoutParams1.width += tag;
            layoutParams1.leftMargin = layoutParams1.leftMargin-tag>(oldLeft>margin?oldLeft:margin) ? layoutParams1.leftMargin-tag : layoutParams1.leftMargin;
            layoutParams1.width = layoutParams1.width>viewWidth ? viewWidth :layoutParams1.width;
            this.setLayoutParams(layoutParams1);
            targetView.setLayoutParams(layoutParams);
        } else {
            openViewCount++;
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) this.getLayoutParams();
            layoutParams1.width += tag;
            layoutParams1.width = layoutParams1.width>viewWidth ? viewWidth :layoutParams1.width;
            // When the last control finishes but rounded steps left the width short of viewWidth,
            // the width is set exactly to viewWidth and the content row is asked to lay out again.
            if(openViewCount == retractViewList.size() && layoutParams1.width!=viewWidth){
                layoutParams1.width = viewWidth;
                tk_page_ll_content.post(new Runnable() {
                    @Override
                    public void run() {
                        tk_page_ll_content.requestLayout();
                        for (int i = 0; i < tk_page_ll_content.getChildCount(); i++) {
                            if(tk_page_ll_content.getChildAt(i).getVisibility() == View.VISIBLE){
                                int width2 = tk_page_ll_content.getChildAt(i).getMeasuredWidth();
                                int leftMargin = ((LinearLayout.LayoutParams) tk_page_ll_content.getChildAt(i).getLayoutParams()).leftMargin;
                                int rightMargin = ((LinearLayout.LayoutParams) tk_page_ll_content.getChildAt(i).getLayoutParams()).rightMargin;
                            }
                        }
                    }
                });
            }
            // The bar is back at full width, so no collapse offset remains for ACTION_UP to
            // subtract.
            viewAnimleft = 0;
            this.setLayoutParams(layoutParams1);
            targetView.setTag(null);
            targetView.setLayoutParams(layoutParams);
            return;
        }

        // Keeps the widening bar inside the parent. Example: parent 1000, margin 8, width 300,
        // leftMargin 700 gives 700+8+300 = 1008 > 992, so leftMargin becomes 1000-300-8 = 692.
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) this.getLayoutParams();
        if (parentView != null && layoutParams1.leftMargin + margin + layoutParams1.width > parentView.getMeasuredWidth() - margin) {
            layoutParams1.leftMargin = parentView.getMeasuredWidth() - layoutParams1.width - margin;
            this.setLayoutParams(layoutParams1);
        }
        // The next frame is posted to this view's queue, so each step runs after the layout
        // requested by the previous one.
        this.post(new Runnable() {
            @Override
            public void run() {
                onOpenViewAnim(targetView, isAnim);
            }
        });
        // Setting the last child's own params again requests another layout pass for the bar.
        View view = getChildAt(getChildCount() - 1);
        view.setLayoutParams(view.getLayoutParams());
    }

    /**
     * 播放缩回页码(targetView)动画
     * @param targetView 播放动画的对象
     */
    private void onRetractViewAnim(final View targetView){
        // One frame of collapsing a control. Controls in the left half of the full width shrink
        // through a falling rightMargin; the others through a changing leftMargin, which also
        // pushes the bar's own left margin to the right. Reposts until the margin reaches the
        // control's width.
        if(!retractViewList.contains(targetView)){
            retractViewList.add(targetView);
        }
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) targetView.getLayoutParams();
        // The side is chosen by position: a control whose left edge is before half of viewWidth
        // counts as left-side and gets a positive width.
        int width = targetView.getLeft()<viewWidth/2
                ? targetView.getWidth()
                : -targetView.getWidth();
        // Step cached in the tag on the first frame as a sixth of the width. Opening uses the same
        // tag, which is cleared only when an opening finishes.
        if(targetView.getTag() == null){
            targetView.setTag(Math.abs(width/6));
        }
        int tag = (int) targetView.getTag();
        // Alpha falls by 0.15 per frame and is clamped at 0.
        float alpha = (float) (targetView.getAlpha()-0.15);
        targetView.setAlpha(alpha<0?0:alpha);
        // Left-side control: rightMargin falls by the step until its size would exceed the width,
        // then it is set to -width. Example: width 60, step 10 gives 0, -10, and so on down to
        // -60.
        if(width > 0 && Math.abs(params.rightMargin - tag)!=0){
            params.rightMargin = Math.abs(params.rightMargin - tag) > targetView.getWidth()
                    ? -targetView.getWidth() : params.rightMargin - tag;
        } else if(width < 0 && Math.abs(params.rightMargin-tag)!=0){
            // Right-side control: leftMargin changes by the step and is set to -width once its
            // size would exceed the width. The bar's left margin is increased in the same frame,
            // moving the bar right while the control shrinks.
            params.leftMargin = Math.abs(params.leftMargin + tag) > targetView.getWidth()
                    ? -targetView.getWidth() :params.leftMargin + tag;
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) this.getLayoutParams();
            layoutParams1.leftMargin += Math.abs(params.leftMargin + tag) > targetView.getWidth()
                    ? Math.abs(params.leftMargin + tag) - targetView.getWidth() :tag;
            this.setLayoutParams(layoutParams1);
        }
        targetView.setLayoutParams(params);
        // Stop once the left margin's size equals the width, or a left-side control's right margin
        // has reached -width; otherwise post another frame.
        if(Math.abs(params.leftMargin) != targetView.getWidth()
                && !(width > 0 && Math.abs(params.rightMargin) == targetView.getWidth())){
            this.post(new Runnable() {
                @Override
                public void run() {
                    onRetractViewAnim(targetView);
                }
            });
        } else {
            // page_iv_arrow becomes INVISIBLE so it keeps its space in the row; the other controls
            // become GONE and free theirs.
            if(targetView == page_iv_arrow){
                targetView.setVisibility(INVISIBLE);
            } else {
                targetView.setVisibility(GONE);
            }
        }
    }

    /**
     * 设置默认x轴坐标
     */
    public void setDefaultLayout() {
        // Docks the bar at the bottom centre of the parent. The first drag or collapse removes
        // these rules and switches to absolute margins.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.rightMargin = margin;
        this.setLayoutParams(params);
    }

    /**
     * 点击缩放放大和缩小回调接口
     */
    public interface onPageViewClickLisitener{
        void onScaleWhiteBoard(float scaleType); // 点击缩放放大和缩小回调父控件Activity, 修改白板放大倍数
        void showRemark(); // 显示Remark回调
        /**
         * Called when the remark button is tapped while remarks are shown; the button's icon is
         * switched back before the call.
         */
        void hideRemark();
        void onCourseScreenshots(View view); // 课程截屏
        void onCourseScreenshotsFinish(File file); // 课程截屏完成
    }

    /**
     * 设置点击缩放回调接口
     * @param onPageViewClickLisitener
     */
    public void setOnPageViewClickLisitener(PagesViewTemp.onPageViewClickLisitener onPageViewClickLisitener) {
        // The zoom buttons and onPaintScreenShot call this listener directly, so it has to be set
        // before those can fire.
        this.onPageViewClickLisitener = onPageViewClickLisitener;
    }

    /**
     * Button states change only when a limit is touched on either side. Example: 1.5 to 2.0 leaves
     * both buttons enabled, so nothing is redrawn; 2.5 to 3.0 disables the large button.
     */
    @Override
    public void onPaintPadScaleUpdate(float oldScale, float newScale) {
        if(oldScale == 1 || oldScale == 3 || newScale == 1 || newScale == 3){
            setLargeAndSmall(newScale);
        }
    }
    /**
     * Passes the finished screenshot file on to the host.
     */
    @Override
    public void onPaintScreenShot(File file) {
        onPageViewClickLisitener.onCourseScreenshotsFinish(file);
    }
    /**
     * Back to zoom 1, which disables the small button; the host is told so it can rescale the
     * whiteboard.
     */
    public void resetLargeOrSmallView(){
        scaleType = 1.0f;
        setLargeAndSmall(scaleType);
        if(onPageViewClickLisitener!=null){
            onPageViewClickLisitener.onScaleWhiteBoard(scaleType);
        }
    }
    /**
     * Rounds a free scale up to the next 0.5 step inside (1, 3]. Example: 1.7 becomes 2.0 and 2.5
     * stays 2.5. Values of 1 or less, or above 3, leave the stored step unchanged, and the buttons
     * are refreshed either way.
     */
    public void setScaleType(float scaleType){
        if(scaleType > 1 && scaleType <=1.5){
            this.scaleType = 1.5f;
        } else if(scaleType > 1.5 && scaleType <=2.0f){
            this.scaleType = 2.0f;
        } else if(scaleType > 2.0f && scaleType <=2.5){
            this.scaleType = 2.5f;
        }else if(scaleType > 2.5 && scaleType <=3.0f){
            this.scaleType = 3.0f;
        }
        setLargeAndSmall(this.scaleType);
    }
    /**
     * Comparisons are exact: at 1 only large is enabled, at 3 only small is enabled, and at any
     * other value both are enabled.
     */
    public void setLargeAndSmall(float scaleType){
        this.scaleType = scaleType;
        if(this.scaleType == 1){
            iv_large.setEnabled(true);
            iv_small.setEnabled(false);
            iv_large.setImageResource(R.drawable.tk_wb_page_icon_large_default);
            iv_small.setImageResource(R.drawable.tk_wb_page_icon_small_disable);
        } else if(this.scaleType == 3){
            iv_large.setEnabled(false);
            iv_small.setEnabled(true);
            iv_large.setImageResource(R.drawable.tk_wb_page_icon_large_disable);
            iv_small.setImageResource(R.drawable.tk_wb_page_icon_small_default);
        } else {
            iv_large.setEnabled(true);
            iv_small.setEnabled(true);
            iv_large.setImageResource(R.drawable.tk_wb_page_icon_large_default);
            iv_small.setImageResource(R.drawable.tk_wb_page_icon_small_default);
        }
    }

    /**
     * 更改页码
     * @param msg
     */

    public void setAction(String msg) {
        // Updates the bar from a whiteboard page message. Messages without a fileTypeMark, or
        // whose fileTypeMark is the text "null", are ignored, and a JSON parse error is only
        // printed.
        JSONObject dataJson;
        try {
            dataJson = new JSONObject(msg);
            // optJSONObject returns null when "page" is missing, and then nothing is updated.
            JSONObject page = dataJson.optJSONObject("page");
            String fileTypeMark = dataJson.optString("fileTypeMark");
            if (TextUtils.isEmpty(fileTypeMark) || fileTypeMark.equals("null")) {
                return;
            }
            if (page != null) {
                boolean nextPage = page.optBoolean("nextPage");
                boolean prevPage = page.optBoolean("prevPage");
                boolean skipPage = page.optBoolean("skipPage");
                boolean addPage = page.optBoolean("addPage");
                boolean nextStep = page.optBoolean("nextStep");
                boolean prevStep = page.optBoolean("prevStep");
                int currentPage = page.optInt("currentPage");
                int totalPage = page.optInt("totalPage");

                // Records the step of the current page in the document's step map; optInt gives 0
                // when "pptstep" is absent.
                WhiteBoradManager.getInstance().getDocStepMap().put(currentPage, page.optInt("pptstep"));

                // Full page-turn permission comes from role 0; or from role 2, 98 or 6 when the
                // user cannot draw and ALLTURNPAGE is set; or from a true "totalauthority"
                // property.
                boolean totalAuth = false;
                if (TKRoomManager.getInstance().getMySelf().getRole() == 0) { // 老师具备所有权限
                    totalAuth = true;
                }  else if (!TKRoomManager.getInstance().getMySelf().isCanDraw() && SignalingStatusUtil.ALLTURNPAGE &&
                        (TKRoomManager.getInstance().getMySelf().getRole() == 2 || TKRoomManager.getInstance().getMySelf().getRole() == 98 ||
                        TKRoomManager.getInstance().getMySelf().getRole() == 6)) { // 学生具备权限
                    totalAuth = true;
                } else if (TKRoomManager.getInstance().getMySelf().getProperties().containsKey("totalauthority") &&
                        Tools.isTure(TKRoomManager.getInstance().getMySelf().getProperties().get("totalauthority"))) {
                    totalAuth = true;
                }
                // With permission, previous is enabled when either a previous page or a previous
                // step exists, and next likewise, so steps inside one page also enable the arrows.
                // Without permission only the page text is disabled, and the arrows keep their
                // state.
                if (totalAuth) {
                    if (prevPage || prevStep) {
                        iv_left.setImageResource(R.drawable.tk_wb_page_icon_left_default);
                        iv_left.setEnabled(true);
                    } else {
                        iv_left.setImageResource(R.drawable.tk_wb_page_icon_left_disable);
                        iv_left.setEnabled(false);
                    }
                    if (nextPage || nextStep) {
                        iv_right.setImageResource(R.drawable.tk_wb_page_icon_right_default);
                        iv_right.setEnabled(true);
                    } else {
                        iv_right.setImageResource(R.drawable.tk_wb_page_icon_right_disable);
                        iv_right.setEnabled(false);
                    }
					tv_nums.setEnabled(true);
                } else {
                    tv_nums.setEnabled(false);
                }

                // 同步更新页码信息
                String strPageNums = currentPage + " / " + totalPage;
                // Same "current / total" format that initStudentCanPage splits on "/".
                tv_nums.setText(strPageNums);

                // 更新当前文件页码信息
                ShareDoc currentFileDoc =  WhiteBoradConfig.getsInstance().getCurrentFileDoc();
                // Only dynamic PPT, H5 documents and SVG pages have their page number and page
                // count written back to the current file doc.
                if (currentFileDoc != null && (currentFileDoc.isDynamicPPT() || currentFileDoc.isH5Docment() || (mShowPageBean != null && mShowPageBean.isSvg()))) { // 只更新动态ppt、h5课件和svg
                    currentFileDoc.setCurrentPage(currentPage);
                    currentFileDoc.setPagenum(totalPage);

                    // 更新当前shareDoc页码信息
                    if (mShowPageBean != null) {
                        // The cached bean is assigned to SharePadMgr before its filedata gets the
                        // new page numbers.
                        SharePadMgr.getInstance().mCurrentShareDoc = mShowPageBean.clone();
                        ShowPageBean.FiledataBean filedata  = mShowPageBean.getFiledata();
                        if (filedata != null) {
                            filedata.setCurrpage(currentPage);
                            filedata.setPagenum(totalPage);
                        }
                        // For roles 2, 98 and 6: when students may turn pages and the user lacks a
                        // true totalauthority, the page is displayed; otherwise only the doodling
                        // is refreshed. Role 0 takes neither branch.
                        if(RoomControler.isStudentCanTurnPage() && (TKRoomManager.getInstance().getMySelf().getRole() == 2
                                || TKRoomManager.getInstance().getMySelf().getRole() == 98
                                || TKRoomManager.getInstance().getMySelf().getRole() == 6)
                                && !(TKRoomManager.getInstance().getMySelf().getProperties().containsKey("totalauthority")
                                && (Boolean) TKRoomManager.getInstance().getMySelf().getProperties().get("totalauthority"))){
                            SharePadMgr.getInstance().displayPage(mShowPageBean, true);
                        } else if (TKRoomManager.getInstance().getMySelf().getRole() == 2
                                || TKRoomManager.getInstance().getMySelf().getRole() == 98
                                || TKRoomManager.getInstance().getMySelf().getRole() == 6) {
                            SharePadMgr.getInstance().refreshDoodling(mShowPageBean);
                        }

                        // Slide remarks are fetched here only while class has not begun.
                        if (!RoomSession.isClassBegin) {
                            PPTRemarkUtil.getInstance().getPPTRemark(SharePadMgr.getInstance().getHost(), mShowPageBean.getFiledata().getFileid(), mShowPageBean.getFiledata().getCurrpage());
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns early when the remark button's requested state equals the current one, so repeated
     * calls do not change the width twice.
     */
    public void setVisiblityremark(boolean _isShow){
        if (remarkIsShow == _isShow)
            return;
        remarkIsShow = _isShow;
        // While retracted, only the flag, the reopen list and the full width are updated, and the bar's layout is left untouched.
        if (iv_remark == null) {
            return;
        }
        // isShow true means the bar is collapsed: the list and the full width change by 46 scaled
        // units now, and the remark button appears or disappears at the next expand.
        if (isShow) {
            if (_isShow && !retractViewList.contains(iv_remark)) {
                retractViewList.add(iv_remark);
                viewWidth += ScreenScale.getScaleValueByWidth(46);
            } else if (!_isShow && retractViewList.remove(iv_remark)) {
                viewWidth -= ScreenScale.getScaleValueByWidth(46);
            }
            return;
        }
        // Expanded: after layout, the full width is recomputed as the sum of every visible child's
        // measured width plus its left and right margins.
        tk_page_ll_content.post(new Runnable() {
            @Override
            public void run() {
                int viewWidth = 0;
                for (int i = 0; i < tk_page_ll_content.getChildCount(); i++) {
                    if(tk_page_ll_content.getChildAt(i).getVisibility() == View.VISIBLE){
                        int width2 = tk_page_ll_content.getChildAt(i).getMeasuredWidth();
                        int leftMargin = ((LinearLayout.LayoutParams) tk_page_ll_content.getChildAt(i).getLayoutParams()).leftMargin;
                        int rightMargin = ((LinearLayout.LayoutParams) tk_page_ll_content.getChildAt(i).getLayoutParams()).rightMargin;
                        viewWidth += (width2 + leftMargin + rightMargin);
                    }
                }
                // Keeps the collapse offset matched to the width change: half of the difference
                // between the old full width and the measured one.
                viewAnimleft -= (PagesViewTemp.this.viewWidth-viewWidth)/2;
                if (_isShow) {
                    if (!retractViewList.contains(iv_remark)) {
                        retractViewList.add(iv_remark);
                    }
                    // isShow is checked again because it can change between posting this runnable
                    // and running it.
                    if (!isShow) {
                        iv_remark.setVisibility(View.VISIBLE);
                        PagesViewTemp.this.viewWidth = viewWidth;
                    }
                    // The sum was measured before the remark's visibility change took effect, so
                    // 46 scaled units are added or removed. Example: measured 300 with remark
                    // hidden gives 346.
                    PagesViewTemp.this.viewWidth += ScreenScale.getScaleValueByWidth(46);
                } else {
                    retractViewList.remove(iv_remark);
                    if (!isShow) {
                        iv_remark.setVisibility(View.GONE);
                        PagesViewTemp.this.viewWidth = viewWidth;
                    }
                    PagesViewTemp.this.viewWidth -= ScreenScale.getScaleValueByWidth(46);
                }
                // The bar's width follows the new full width so the remark button is shown or cut
                // off immediately.
                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) PagesViewTemp.this.getLayoutParams();
                params.width = PagesViewTemp.this.viewWidth;
                PagesViewTemp.this.setLayoutParams(params);
            }
        });
    }

    /**
     * 调整在课件列表显示时候，隐藏课件翻页选择的pop
     */
    public void onHidePageNumberPop() {
        // Dismisses the page-number popup if it was created.
        if (mPageNumsPopupWindow != null) {
            mPageNumsPopupWindow.dismisspop();
        }
    }

    /**
     * Role 4 loses the page-list arrow. The popup's listener turns a chosen page number into a
     * page change, following the same rules as the arrow buttons.
     */
    private void initPop() {
        if (TKRoomManager.getInstance().getMySelf().getRole() == 4) {
            page_iv_arrow.setVisibility(View.GONE);
        }
        mPageNumsPopupWindow = new PageNumsPopupWindow(mContext);
        mPageNumsPopupWindow.SetonNumListener(new PageNumsPopupWindow.onNumListener() {

            @Override
            public void setNum(int num, ShowPageBean currentShareDoc) {
                if (currentShareDoc != null) {

                    // Dynamic PPT, H5 and SVG pages are jumped to by WhiteBoradConfig; any other
                    // file has its page set on the cached bean, which is then published or applied
                    // locally.
                    if (currentShareDoc.isDynamicPPT() || currentShareDoc.isH5Document() || currentShareDoc.isSvg()) {
                        WhiteBoradConfig.getsInstance().skipToPageNum(num);
                    } else {// 普通ppt 直接更新
                        PagesViewTemp.this.mShowPageBean.getFiledata().setCurrpage(num);

                        RoomUser roomUser = TKRoomManager.getInstance().getMySelf();
                        boolean sendMsg = false;
                        // Publishing requires that class has begun and that the user is role 0, or
                        // role 2 or 98 with a true totalauthority; role 6 is not included here.
                        if (WBSession.isClassBegin) {
                            if (roomUser.getRole() == 0) { // 老师
                                sendMsg = true;
                            } else if ((roomUser.getRole() == 2 || roomUser.getRole() == 98) && roomUser.getProperties().containsKey("totalauthority")
                                    && (Boolean) roomUser.getProperties().get("totalauthority")) { // 有全体授权的用户
                                sendMsg = true;
                            }
                        }

                        // The page change goes to all users as a ShowPage message carrying the
                        // bean's string form.
                        if (sendMsg) { // 上课后允许老师和具备全体授权的用户翻页
                            TKRoomManager.getInstance().pubMsg("ShowPage", "DocumentFilePage_ShowPage", RoomPubMsgToIdUtil.getInstance().getToAll(),
                                    PagesViewTemp.this.mShowPageBean.toString(), true, null, null);
                        } else { // 暂时将页码信息保存本地
                            // Local path: the page is shown with false as the second argument,
                            // whereas the arrow buttons pass true, and the current file doc
                            // records the new page.
                            SharePadMgr.getInstance().showCourseSelectPage(PagesViewTemp.this.mShowPageBean, false);
                            ShareDoc currentFileDoc = WhiteBoradManager.getInstance().getCurrentFileDoc();
                            currentFileDoc.setCurrentPage(PagesViewTemp.this.mShowPageBean.getFiledata().getCurrpage());
                            WhiteBoradManager.getInstance().setCurrentFileDoc(currentFileDoc);
                        }
                    }
                }
            }
        });
    }

    /**
     * downX and downY hold the raw position at ACTION_DOWN for tap detection; tempRawX and
     * tempRawY hold the previous event's position, so each move applies only its own delta.
     */
    private int downX = 0;
    private int downY = 0;
    private int tempRawX;
    private int tempRawY;

    /**
     * When the parent's bounds have changed since the last layout, the position is restored from
     * ratioW and ratioH on the next frame, because changing layout params inside a layout pass is
     * deferred by posting.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        final ViewGroup viewGroup = (ViewGroup) getParent();
        // 父控件位置变化后按比例恢复位置
        if (left != viewGroup.getLeft() || top != viewGroup.getTop() || right != viewGroup.getRight() || bottom != viewGroup.getBottom()) {
            post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
                    params.leftMargin = (int) ((viewGroup.getRight() - viewGroup.getLeft() - width) * ratioW);
                    params.topMargin = (int) ((viewGroup.getBottom() - viewGroup.getTop() - height) * ratioH);
                    setLayoutParams(params);
                }
            });
        }
        // The bounds are stored after the comparison, so the next layout compares against this
        // one.
        left = viewGroup.getLeft();
        top = viewGroup.getTop();
        right = viewGroup.getRight();
        bottom = viewGroup.getBottom();
    }

    /**
     * Returns true for every event so the bar receives the whole gesture. parentView is cached on
     * the first touch and gives the bounds for clamping.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (parentView == null) {
            parentView = (ViewGroup) getParent();
        }
        int parW = parentView.getWidth();
        int parH = parentView.getHeight();

        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        // ACTION_MASK removes the pointer index, so extra pointers fall to the default branch.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                tempRawX = (int) event.getRawX();
                tempRawY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta since the previous event is added to the bar's current left and top,
                // and the result is clamped to stay margin away from every parent edge. Example:
                // parent 1000 wide, bar 300, margin 8 gives a left of at most 692.
                int dX = rawX - tempRawX;
                int dY = rawY - tempRawY;

                int l = getLeft();
                int t = getTop();

                l = l + dX;
                t = t + dY;
                tempRawX = rawX;
                tempRawY = rawY;

                if (l <= margin) {
                    l = margin;
                }
                if (t <= margin) {
                    t = margin;
                }
                if (l + getWidth() >= parW - margin) {
                    l = parW - getWidth() - margin;
                }
                if (t + getHeight() >= parH - margin) {
                    t = parH - getHeight() - margin;
                }

                // Calls the two-int overload, which also records the ratios and drops the centring
                // rules.
                setLayoutParams(l, t);
                break;
            case MotionEvent.ACTION_UP:
                // Counts as a tap when the finger moved less than 10 px on both axes since
                // ACTION_DOWN. Buttons are tested in a fixed order, and the first visible, enabled
                // button under the finger gets the click.
                if ( Math.abs(event.getRawX() - downX) < 10
                        && Math.abs(event.getRawY() - downY) < 10) { // 满足匹配条件

                    if (iv_left.getVisibility() == View.VISIBLE && iv_left.isEnabled() && Tools.isInView(event, iv_left)) {
                        onClickListener.onClick(iv_left);
                    } else if (iv_right.getVisibility() == View.VISIBLE && iv_right.isEnabled() && Tools.isInView(event, iv_right)) {
                        onClickListener.onClick(iv_right);
                    } else if (tv_nums.getVisibility() == View.VISIBLE && tv_nums.isEnabled() && Tools.isInView(event, tv_nums)) {
                        onClickListener.onClick(tv_nums);
                    } else if (iv_large.getVisibility() == View.VISIBLE && iv_large.isEnabled() && Tools.isInView(event, iv_large)) {
                        onClickListener.onClick(iv_large);
                    } else if (iv_small.getVisibility() == View.VISIBLE && iv_small.isEnabled() && Tools.isInView(event, iv_small)) {
                        onClickListener.onClick(iv_small);
                    } else if (iv_thumbnail.getVisibility() == View.VISIBLE && iv_thumbnail.isEnabled() && Tools.isInView(event, iv_thumbnail)) {
                        onClickListener.onClick(iv_thumbnail);
                    } else if (iv_full.getVisibility() == View.VISIBLE && iv_full.isEnabled() && Tools.isInView(event, iv_full)) {
                        onClickListener.onClick(iv_full);
                    } else if (iv_remark.getVisibility() == View.VISIBLE && iv_remark.isEnabled() && Tools.isInView(event, iv_remark)) {
                        onClickListener.onClick(iv_remark);
                    } else if (iv_right_arrows.getVisibility() == View.VISIBLE && iv_right_arrows.isEnabled() && Tools.isInView(event, iv_right_arrows)) {
                        onClickListener.onClick(iv_right_arrows);
                    } else if (page_iv_course_screenshots.getVisibility() == View.VISIBLE && page_iv_course_screenshots.isEnabled() && Tools.isInView(event, page_iv_course_screenshots)) {
                        onClickListener.onClick(page_iv_course_screenshots);
                    }

                }
                // After every release, whether tap or drag, oldLeft becomes the left margin minus
                // the collapse offset, i.e. where an expanded bar would start.
                oldLeft = ((RelativeLayout.LayoutParams)this.getLayoutParams()).leftMargin - viewAnimleft;
            default:
                break;
        }
        return true;
    }

    /**
     * 改变控件位置
     *
     * @param l
     * @param t
     */
    private void setLayoutParams(int l, int t) {
        if (parentView == null) {
            parentView = (ViewGroup) getParent();
        }
        // Size and ratios are saved so onLayout can restore the same relative position after the
        // parent changes size.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        // Each ratio is the position divided by the free space in that direction, as in the ratioW
        // example above.
        ratioW = (float) l / ((float) parentView.getRight() - (float) parentView.getLeft() - width);
        ratioH = (float) t / ((float) parentView.getBottom() - (float) parentView.getTop() - height);
        layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
        // Without the bottom and centre rules, the margins place the bar absolutely from the
        // parent's top-left corner.
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.setMargins(l, t, 0, 0);
        setLayoutParams(layoutParams);
    }

    public ShowPageBean getmShowPageBean() {
        return mShowPageBean;
    }

    /**
     * 设置页码监听器ShowPageInterface (设置页码数UI回调)
     */
    public void setonClick() {
        // The same instance goes to both managers, so page updates from either source reach this
        // view; taps themselves are routed through onTouchEvent.
        SharePadMgr.getInstance().setShowPageOnclichListener(showPageInterface);
        WhiteBoradConfig.getsInstance().setShowPageInterface(showPageInterface);
    }

    /**
     * 页码监听器ShowPageInterface
     */
    ShowPageInterface showPageInterface = new ShowPageInterface() {
        // A null bean is ignored; otherwise the isPage flag is stored and the cached bean is
        // replaced by a clone of the one given.
        @Override
        public synchronized void setShowPageBean(ShowPageBean mShowPageBean, boolean isPage) {
            if (mShowPageBean != null) {
                if (PagesViewTemp.this.mShowPageBean == null) {
                    PagesViewTemp.this.mShowPageBean = new ShowPageBean();
                }
                PagesViewTemp.this.isPage = isPage;
                PagesViewTemp.this.mShowPageBean = (ShowPageBean)mShowPageBean.clone();
            }
        }

        // May be called off the UI thread, so the work runs through runOnUiThread; this needs the
        // context to be an Activity.
        @Override
        public synchronized void SetShowPage(final ShowPageBean showPageBean) {
            if (showPageBean != null) {
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Switching files resets zoom to 1 and tells the host, then remembers the
                        // new file id.
                        if (mFileId== null) {
                            resetLargeOrSmallView();
                            mFileId = showPageBean.getFiledata().getFileid();
                        }else {
                            if (!mFileId.equals(showPageBean.getFiledata().getFileid())) {
                                resetLargeOrSmallView();
                                mFileId= showPageBean.getFiledata().getFileid();
                            }
                        }

                        if (mShowPageBean==null) {
                            mShowPageBean= new ShowPageBean();
                        }
                        // 课件缩略图
                        ShareDoc coursedoc = WhiteBoradManager.getInstance().getCurrentFileDoc();
                        // The thumbnail button shows only for role 0 on a ppt or pptx document
                        // that is either not dynamic or has dynamicppt_thumb equal to 1. The
                        // current file doc must be set at this point, because its file type is
                        // read.
                        if (TKRoomManager.getInstance().getMySelf().getRole() == 0
                                && ("ppt".equals(coursedoc.getFiletype()) || "pptx".equals(coursedoc.getFiletype()))
                                && (!coursedoc.isDynamicPPT() || coursedoc.getDynamicppt_thumb() == 1)){ // 如果是动态ppt (1: 显示缩略图  0:不显示)
                            iv_thumbnail.setVisibility(View.VISIBLE);
                        }else {
                            iv_thumbnail.setVisibility(View.GONE);
                        }
                        // The cached bean becomes a clone, so later page edits through the buttons
                        // act on this copy.
                        PagesViewTemp.this.mShowPageBean = showPageBean.clone();
                        ShowPageBean.FiledataBean filedata = PagesViewTemp.this.mShowPageBean.getFiledata();
                        int currPage = filedata.getCurrpage();
                        int pageNum = filedata.getPagenum();
                        int pptStep = filedata.getPptstep();
                        int stepTotal = filedata.getSteptotal();
                        // The text changes only for a nonzero page count, so an empty document
                        // keeps the previous "current / total" text.
                        if (pageNum != 0) {
                            String strPageNums = currPage + " / " + pageNum;
                            tv_nums.setText(strPageNums);
                        }
                        mCurrPage =currPage;
                        mPageNum =pageNum;
                        RoomUser mySelf = TKRoomManager.getInstance().getMySelf();

                        // Roles 2, 98 and 6 get mode 2 when the flip buttons are hidden, else 0
                        // with a true totalauthority, else 1 with a true candraw, else 0 or 1 from
                        // ALLTURNPAGE. Role 0 gets mode 0, and role 4 gets mode 1.
                        if (mySelf.getRole() == 2 || mySelf.getRole() == 98 || mySelf.getRole() == 6) {
                            // 学生是否禁用翻页功能
                            if (RoomControler.isHiddenPageFlipButton()) {
                                initStudentCanPage(2);
                            } else {
                                if (mySelf.getProperties().containsKey("totalauthority") && Tools.isTure(mySelf.getProperties().get("totalauthority"))) {
                                    // 有全体授权权限
                                    initStudentCanPage(0);
                                } else if (mySelf.getProperties().containsKey("candraw") && Tools.isTure(mySelf.getProperties().get("candraw"))) {
                                    // 有画笔授权的学生
                                    initStudentCanPage(1);
                                } else {
                                    initStudentCanPage(SignalingStatusUtil.ALLTURNPAGE ? 0 : 1);
                                }
                            }
                        }else if(mySelf.getRole()==0){
                            // 老师
                            initStudentCanPage(0);
                            // On file "0" after class begins, next stays enabled for role 0 even
                            // on the last page, since a tap there adds a new page.
                            if (showPageBean.getFiledata().getFileid().equals("0") && RoomSession.isClassBegin) {
                                iv_right.setImageResource(R.drawable.tk_wb_page_icon_right_default);
                                iv_right.setEnabled(true);
                            }
                        } else if (mySelf.getRole() == 4) {// 隐身用户翻页按钮不纳入总开关，单做处理
                            // 隐身用户
                            initStudentCanPage(1);
                        }

                        // The zoom buttons, and for role 0 the screenshot button, are shown only
                        // while expanded; when collapsed they are only listed so the next expand
                        // shows them.
                        if (!isShow) {
                            iv_large.setVisibility(VISIBLE);

                            // 老师观察视角不显示课程截图按钮, 只有老师自己才可以截图操作
                            if (mySelf.getRole() == 0) {
                                page_iv_course_screenshots.setVisibility(View.VISIBLE);
                            }
                            iv_small.setVisibility(VISIBLE);
                        }
                        // Adds 46 scaled units for each button newly put in the list; this sum
                        // becomes hideWidth1 when isPage is false.
                        int viewWidth = 0;
                        if (!retractViewList.contains(iv_large)) {
                            retractViewList.add(iv_large);
                            viewWidth += ScreenScale.getScaleValueByWidth(46);
                        }
                        if(mySelf.getRole()==0 && !retractViewList.contains(page_iv_course_screenshots)){
                            retractViewList.add(page_iv_course_screenshots);
                            viewWidth += ScreenScale.getScaleValueByWidth(46);
                        }
                        if (!retractViewList.contains(iv_small)) {
                            retractViewList.add(iv_small);
                            viewWidth += ScreenScale.getScaleValueByWidth(46);
                        }
                        // After layout: when expanded, the visible children are summed and the bar
                        // set to that width. When collapsed, the width stays, viewAnimleft drops
                        // by half of hideWidth1 and the full width grows by hideWidth1, so the
                        // next expand makes room for the new buttons.
                        if (!PagesViewTemp.this.isPage) {
                            PagesViewTemp.this.hideWidth1 = viewWidth;
                            tk_page_ll_content.post(new Runnable() {
                                @Override
                                public void run() {
                                    int viewWidth = 0;
                                    if (!isShow) {
                                        for (int i = 0; i < tk_page_ll_content.getChildCount(); i++) {
                                            if(tk_page_ll_content.getChildAt(i).getVisibility() == View.VISIBLE){
                                                int width2 = tk_page_ll_content.getChildAt(i).getMeasuredWidth();
                                                int leftMargin = ((LinearLayout.LayoutParams) tk_page_ll_content.getChildAt(i).getLayoutParams()).leftMargin;
                                                int rightMargin = ((LinearLayout.LayoutParams) tk_page_ll_content.getChildAt(i).getLayoutParams()).rightMargin;
                                                viewWidth += (width2 + leftMargin + rightMargin);
                                            }
                                        }
                                        PagesViewTemp.this.viewAnimleft -= (PagesViewTemp.this.viewWidth-viewWidth)/2;
                                        PagesViewTemp.this.viewWidth = viewWidth;
                                    }
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) PagesViewTemp.this.getLayoutParams();
                                    params.width = !isShow ? viewWidth :params.width;
                                    // When expanded this clears viewAnimleft. Example: collapsed
                                    // with hideWidth1 = 92 (two buttons) lowers viewAnimleft by 46
                                    // and adds 92 to viewWidth.
                                    PagesViewTemp.this.viewAnimleft -= !isShow ? PagesViewTemp.this.viewAnimleft : hideWidth1 / 2;
                                    PagesViewTemp.this.viewWidth = !isShow ? PagesViewTemp.this.viewWidth : PagesViewTemp.this.viewWidth + hideWidth1;
                                    PagesViewTemp.this.setLayoutParams(params);
                                }
                            });
                        }
                        // 获取ppt备注

                        PPTRemarkUtil.getInstance().getPPTRemark(SharePadMgr.getInstance().getHost(), filedata.getFileid(), filedata.getCurrpage());
                    }
                });
            }
        }

        // Only for the whiteboard file with id 0 and role 0: after class begins next is always
        // enabled, and before that it is disabled on the last page.
        @Override
        public void setViewState() {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShareDoc coursedoc =  WhiteBoradManager.getInstance().getCurrentFileDoc();
                    if (coursedoc != null && coursedoc.getFileid() == 0L) {
                        if (TKRoomManager.getInstance().getMySelf().getRole() == 0) {
                            if (WBSession.isClassBegin) {
                                iv_right.setEnabled(true);
                                iv_right.setImageResource(R.drawable.tk_wb_page_icon_right_default);
                            } else if (coursedoc.getCurrentPage() == coursedoc.getPagenum()){
                                iv_right.setEnabled(false);
                                iv_right.setImageResource(R.drawable.tk_wb_page_icon_right_disable);
                            }
                        }
                    }
                }
            });
        }
    };

    /**
     * 单击监听函数
     */
    OnClickListener onClickListener = new OnClickListener() {
        // Dispatches by view id; calls arrive from the tap test in onTouchEvent.
        @Override
        public void onClick(final View v) {
            int i = v.getId();
            // Previous: nothing happens until a page bean has been received.
            if (i == R.id.page_iv_left) {
                //上一页
                if (PagesViewTemp.this.mShowPageBean == null) {
                    return;
                }

                AliYunBuryingPoint.BuryingPointEvent("android_tool_033");

                // Dynamic PPT, H5 and SVG pages step back through WhiteBoradConfig. Any other file
                // has its cached page lowered by one with no lower bound here, which relies on
                // taps reaching only an enabled iv_left.
                if (WhiteBoradConfig.getsInstance().getCurrentFileDoc().isDynamicPPT() || WhiteBoradConfig.getsInstance().getCurrentFileDoc().isH5Docment() || mShowPageBean.isSvg()) {
                    WhiteBoradConfig.getsInstance().prePage();
                } else { //普通ppt和文件(图片 音频)

                    PagesViewTemp.this.mShowPageBean.getFiledata().setCurrpage(PagesViewTemp.this.mShowPageBean.getFiledata().getCurrpage()-1);
                    RoomUser roomUser = TKRoomManager.getInstance().getMySelf();
                    boolean sendMsg = false;
                    // Publishing rule is the same as in the page popup: class begun, and role 0 or
                    // role 2 or 98 with a true totalauthority.
                    if (WBSession.isClassBegin) {
                        if (roomUser.getRole() == 0) { // 老师
                            sendMsg = true;
                        } else if ((roomUser.getRole() == 2 || roomUser.getRole() == 98) && roomUser.getProperties().containsKey("totalauthority") &&
                                (Boolean) roomUser.getProperties().get("totalauthority")) { // 有全体授权的用户
                            sendMsg = true;
                        }
                    }

                    if (sendMsg) { // 上课后允许老师和具备全体授权的用户翻页
                        TKRoomManager.getInstance().pubMsg("ShowPage", "DocumentFilePage_ShowPage", RoomPubMsgToIdUtil.getInstance().getToAll(),
                                PagesViewTemp.this.mShowPageBean.toString(), true, null, null);
                    } else { // 暂时将页码信息保存本地
                        // Local path: show the page, store it in the current file doc, and change
                        // the whiteboard background for that page locally.
                        SharePadMgr.getInstance().showCourseSelectPage(PagesViewTemp.this.mShowPageBean, true);
                        ShareDoc currentFileDoc = WhiteBoradManager.getInstance().getCurrentFileDoc();
                        currentFileDoc.setCurrentPage(PagesViewTemp.this.mShowPageBean.getFiledata().getCurrpage());
                        WhiteBoradManager.getInstance().setCurrentFileDoc(currentFileDoc);

                        WhiteBoardChangeBgUtil.studentLocalChangeWB(PagesViewTemp.this.mShowPageBean.getFiledata().getCurrpage());
                    }
                }
            } else if (i == R.id.page_tv_nums) {
                //选择要翻到的页码
                if (PagesViewTemp.this.mShowPageBean == null) {
                    return;
                }

                AliYunBuryingPoint.BuryingPointEvent("android_tool_034");

                // Opens the page list under the page text and arrow, sized with the bar's height,
                // for the cached document.
                mPageNumsPopupWindow.showPopPen(tv_nums, page_iv_arrow, PagesViewTemp.this.getHeight(), PagesViewTemp.this.mShowPageBean);

                WhiteBoardChangeBgUtil.studentLocalChangeWB(PagesViewTemp.this.mShowPageBean.getFiledata().getCurrpage());

            } else if (i == R.id.page_iv_right) {
                //下一页
                if (PagesViewTemp.this.mShowPageBean == null) {
                    return;
                }

                AliYunBuryingPoint.BuryingPointEvent("android_tool_032");

                // 下一步骤
                if (WhiteBoradConfig.getsInstance().getCurrentFileDoc().isDynamicPPT() || WhiteBoradConfig.getsInstance().getCurrentFileDoc().isH5Docment() || (mShowPageBean != null && mShowPageBean.isSvg())) {
                    // Dynamic PPT, H5 and SVG pages step forward through WhiteBoradConfig, which
                    // handles steps inside a page as well.
                    WhiteBoradConfig.getsInstance().nextPage();
                    return;
                }

                // PPT或课件, 下一页
                // 上课之前,禁止添加到新页面
                if (!WBSession.isClassBegin && PagesViewTemp.this.mShowPageBean.getFiledata().getFileid().equals("0")
                        && PagesViewTemp.this.mShowPageBean.getFiledata().getCurrpage() == PagesViewTemp.this.mShowPageBean.getFiledata().getPagenum()) {
                    // Before class begins, next on the last page of file "0" does nothing, so no
                    // new whiteboard page is added.
                    return;
                }

                // The cached page may now exceed the page count; for file "0" that means a new
                // page is being added.
                PagesViewTemp.this.mShowPageBean.getFiledata().setCurrpage(PagesViewTemp.this.mShowPageBean.getFiledata().getCurrpage()+1);
                RoomUser roomUser = TKRoomManager.getInstance().getMySelf();
                boolean sendMsg = false;
                if (WBSession.isClassBegin) {
                    if (roomUser.getRole() == 0) { // 老师
                        sendMsg = true;
                    } else if ((roomUser.getRole() == 2 || roomUser.getRole() == 98) && roomUser.getProperties().containsKey("totalauthority") &&
                            (Boolean) roomUser.getProperties().get("totalauthority")) { // 有全体授权的用户
                        sendMsg = true;
                    }
                }

                if (sendMsg) {
                    // 1. 老师在最后页,新增页面，1: 发送页码数 ，2: 调用自定义白板pubMsg
                    if (PagesViewTemp.this.mShowPageBean.getFiledata().getFileid().equals("0") && roomUser.getRole() == 0) {
                        // Role 0 on file "0" announces the page count. Example: page count 3 and
                        // new page 4 sends totalPage 4; if the new page is still within the count,
                        // the count is sent unchanged.
                        Map<String, Object> map = new HashMap<String, Object>();
                        if (PagesViewTemp.this.mShowPageBean.getFiledata().getCurrpage() > PagesViewTemp.this.mShowPageBean.getFiledata().getPagenum()) {
                            map.put("totalPage", PagesViewTemp.this.mShowPageBean.getFiledata().getPagenum() + 1);
                        } else {
                            map.put("totalPage", PagesViewTemp.this.mShowPageBean.getFiledata().getPagenum());
                        }
                        map.put("fileid", 0);
                        map.put("sourceInstanceId","default");
                        TKRoomManager.getInstance().pubMsg("WBPageCount", "WBPageCount",
                                RoomPubMsgToIdUtil.getInstance().getToExauditor(),
                                new JSONObject(map).toString(), true, null, null);

                        // 更换白板业务
                        if (!RoomControler.enterpriseCustomWhiteboard()) {
                            // When a page was added and the custom whiteboard is off, a background
                            // entry is appended that copies the last page's type and is sent to
                            // everyone. The background list must not be empty, since its last
                            // entry is read.
                            if (PagesViewTemp.this.mShowPageBean.getFiledata().getCurrpage() > PagesViewTemp.this.mShowPageBean.getFiledata().getPagenum()) { // 增加页码

                                if (WhiteBoardChangeBgUtil.wbChangeBean != null) {
                                    List<WBChangeBean.PageBean> page = WhiteBoardChangeBgUtil.wbChangeBean.getPage();

                                    WBChangeBean.PageBean pageBean = new WBChangeBean.PageBean();
                                    pageBean.setCurrpage(page.size() + 1);
                                    pageBean.setType(page.get(page.size() - 1).getType()); // 赋值为上一页背景颜色
                                    page.add(pageBean);

                                    // 通知所有学生，老师最后页面增加
                                    WhiteBoardChangeBgUtil.sendChangeWbBg(WhiteBoardChangeBgUtil.wbChangeBean);
                                }
                            }
                        }
                    }


                    // Raises the bean's page count to the new page when it was reached or passed,
                    // so the ShowPage message shows "4 / 4" rather than "4 / 3".
                    if (PagesViewTemp.this.mShowPageBean.getFiledata().getCurrpage() >= PagesViewTemp.this.mShowPageBean.getFiledata().getPagenum()) {
                        PagesViewTemp.this.mShowPageBean.getFiledata().setPagenum(PagesViewTemp.this.mShowPageBean.getFiledata().getCurrpage());
                    } else {
                        PagesViewTemp.this.mShowPageBean.getFiledata().setPagenum(PagesViewTemp.this.mShowPageBean.getFiledata().getPagenum());
                    }

                    // 2.发送iv_right按钮翻页通知
                    TKRoomManager.getInstance().pubMsg("ShowPage", "DocumentFilePage_ShowPage", RoomPubMsgToIdUtil.getInstance().getToAll(),
                            PagesViewTemp.this.mShowPageBean.toString(), true, null, null);
                } else {
                    // 暂时将页码信息保存本地
                    SharePadMgr.getInstance().showCourseSelectPage(PagesViewTemp.this.mShowPageBean, true);
                    ShareDoc currentFileDoc = WhiteBoradManager.getInstance().getCurrentFileDoc();
                    currentFileDoc.setCurrentPage(PagesViewTemp.this.mShowPageBean.getFiledata().getCurrpage());
                    WhiteBoradManager.getInstance().setCurrentFileDoc(currentFileDoc);

                    WhiteBoardChangeBgUtil.studentLocalChangeWB(PagesViewTemp.this.mShowPageBean.getFiledata().getCurrpage());
                }
            } else if (i == R.id.page_iv_large) {
                //放大
                AliYunBuryingPoint.BuryingPointEvent("android_tool_035");

                // Zoom in along 1, 1.5, 2, 2.5, 3; a value off this ladder goes to 3. The buttons
                // are refreshed and the host rescales the whiteboard.
                scaleType = scaleType == 1.0f ? 1.5f : scaleType == 1.5f ? 2.0f : scaleType == 2.0f ? 2.5f : 3.0f;
                setLargeAndSmall(scaleType);
                onPageViewClickLisitener.onScaleWhiteBoard(scaleType);
            } else if (i == R.id.page_iv_small) {
                //缩小
                AliYunBuryingPoint.BuryingPointEvent("android_tool_036");

                // Zoom out along the same ladder in reverse; a value off the ladder goes to 1.
                scaleType = scaleType == 3.0f ? 2.5f : scaleType == 2.5f ? 2.0f : scaleType == 2.0f ? 1.5f : 1.0f;
                setLargeAndSmall(scaleType);
                onPageViewClickLisitener.onScaleWhiteBoard(scaleType);
            } else if (i == R.id.page_iv_thumbnail) {
                // 选择PPT缩略图
                if (courseThumbnailDialog == null) {
                    // The dialog is created once and reused, and it is shown again only when not
                    // already added, so the same fragment is never added twice. The context must
                    // be a FragmentActivity.
                    courseThumbnailDialog = new CourseThumbnailDialog();
                    courseThumbnailDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), CourseThumbnailDialog.class.getName());
                } else if (!courseThumbnailDialog.isAdded()) {
                    courseThumbnailDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), CourseThumbnailDialog.class.getName());
                }

            } else if (i == R.id.page_iv_full_screen) {
                AliYunBuryingPoint.BuryingPointEvent("android_tool_037");

                // Role 0 can always toggle full screen; other roles only while
                // RoomSession.fullScreen is false. The request asks for the opposite of
                // isFullScreen, and setfull later updates the icon.
                if (TKRoomManager.getInstance().getMySelf().getRole() == 0) {
                    AliYunBuryingPoint.BuryingPointEvent("android_menu_009");
                    WhiteBoradManager.getInstance().fullScreenToLc(!isFullScreen,false);
                } else if (!RoomSession.fullScreen){
                    WhiteBoradManager.getInstance().fullScreenToLc(!isFullScreen,false);
                }
            } else if (i == R.id.page_iv_remark) {
                if (onPageViewClickLisitener == null) {
                    return;
                }
                // Toggles the remark icon and calls the host; isShowRemark tracks which state was
                // last requested.
                if(isShowRemark){
                    isShowRemark = false;
                    iv_remark.setImageResource(R.drawable.tk_wb_page_icon_remark_default);
                    onPageViewClickLisitener.hideRemark();
                } else {
                    iv_remark.setImageResource(R.drawable.tk_wb_page_icon_remark_press);
                    onPageViewClickLisitener.showRemark();
                    isShowRemark = true;
                }
            } else if (i == R.id.page_iv_course_screenshots) { // 课程截屏
                if (onPageViewClickLisitener == null) {
                    return;
                }
                onPageViewClickLisitener.onCourseScreenshots(v);
            } else if (i == R.id.iv_right_arrows) {
                // While the bar is still centred by rules, its current position is first converted
                // to absolute margins, because the animation moves it through leftMargin.
                if (((RelativeLayout.LayoutParams) PagesViewTemp.this.getLayoutParams()).getRule(RelativeLayout.CENTER_HORIZONTAL) == RelativeLayout.TRUE) {
                    setLayoutParams(getLeft(), getTop());
                }
                // The animation receives the state before the toggle, then isShow flips to mark
                // the bar as collapsed or expanded.
                onStartAnim(isShow, true);
                if(!isShow)
                    isShow = true;
                else
                    isShow = false;
            }
        }
    };

    /**
     * 根据翻页权限设置页码栏上一页、下一页的界面显示
     *
     * @param type 0 可以翻页
     *             1 不可以翻页(按钮禁用)
     *             2 隐藏翻页按钮
     */
    public void initStudentCanPage(int type) {
        // The arrows are made visible only while expanded; when collapsed they keep their hidden
        // state until the next expand.
        if(!isShow)
            iv_left.setVisibility(VISIBLE);
        if(!isShow)
            iv_right.setVisibility(VISIBLE);
        // Mode 0 reads the page text, which must already be in "current / total" form. "1 / 1"
        // disables everything, "1 / 5" enables next only, "5 / 5" enables previous only, and any
        // other page enables both. The page text is enabled except in the single-page case.
        if (0 == type) {
            //拥有翻页权限
            String[] strings = tv_nums.getText().toString().split("/");

            if (strings[0].trim().equals("1")) {
                if (strings[1].trim().equals("1")) {
                    iv_left.setImageResource(R.drawable.tk_wb_page_icon_left_disable);
                    iv_right.setImageResource(R.drawable.tk_wb_page_icon_right_disable);
                    iv_left.setEnabled(false);
                    iv_right.setEnabled(false);
                    tv_nums.setEnabled(false);
                } else {
                    //第一页
                    iv_left.setImageResource(R.drawable.tk_wb_page_icon_left_disable);
                    iv_right.setImageResource(R.drawable.tk_wb_page_icon_right_default);

                    iv_right.setEnabled(true);
                    iv_left.setEnabled(false);

                    tv_nums.setEnabled(true);
                }

            } else if (strings[0].trim().equals(strings[1].trim())) {
                //最后一页
                iv_left.setImageResource(R.drawable.tk_wb_page_icon_left_default);
                iv_right.setImageResource(R.drawable.tk_wb_page_icon_right_disable);

                iv_left.setEnabled(true);
                iv_right.setEnabled(false);

                tv_nums.setEnabled(true);
            } else {
                //中间
                iv_left.setImageResource(R.drawable.tk_wb_page_icon_left_default);
                iv_right.setImageResource(R.drawable.tk_wb_page_icon_right_default);

                iv_left.setEnabled(true);
                iv_right.setEnabled(true);

                tv_nums.setEnabled(true);
            }


        } else if (1 == type) {
            //没有翻页权限，禁用翻页控件
            iv_left.setImageResource(R.drawable.tk_wb_page_icon_left_disable);
            // Mode 1 keeps the arrows visible but disabled, with disabled icons, and the page text
            // also stops opening the popup.
            iv_right.setImageResource(R.drawable.tk_wb_page_icon_right_disable);

            iv_left.setEnabled(false);
            iv_right.setEnabled(false);

            tv_nums.setEnabled(false);
        } else if (2 == type) {
            //隐藏翻页按钮
            iv_left.setVisibility(GONE);
            // Mode 2 removes the arrows and the page-list arrow from the row and disables them, so
            // the bar shows only the page text.
            page_iv_arrow.setVisibility(GONE);
            iv_right.setVisibility(GONE);

            iv_left.setEnabled(false);
            iv_right.setEnabled(false);

            tv_nums.setEnabled(false);

        }
    }

}
