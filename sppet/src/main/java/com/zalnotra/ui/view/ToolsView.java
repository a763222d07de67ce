/*
 * Implements a draggable whiteboard toolbox strip that picks the active drawing tool: mouse, hand,
 * pen, text, shape or eraser. Each tool switch goes through changeToolsType, which swaps the
 * button icons and writes the type to WhiteBoradConfig and GlobalToolsType; the four popups write
 * colour, size and shape choices to the same two places. Touches are handled in onTouchEvent: a
 * short tap is routed to onClick by hit-testing the buttons, and any movement repositions the
 * strip inside its parent. The strip can collapse to the selected tool and expand again through
 * self-reposting animations. SharePadMgr also drives selection back into the strip through a
 * registered listener.
 */
package com.zalnotra.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talmeno.common.GlobalToolsType;
import com.talmeno.common.ToolsFormType;
import com.talmeno.common.ToolsPenType;
import com.talmeno.common.ToolsType;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.manage.SharePadMgr;
import com.talmeno.manage.WhiteBoradConfig;
import com.zalnotra.R;
import com.zalnotra.customcolor.CustomPickerPopupWindow;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.toolcase.ToolsEraserPopupWindow;
import com.zalnotra.toolcase.ToolsFontPopupWindow;
import com.zalnotra.toolcase.ToolsFormPopupWindow;
import com.zalnotra.toolcase.ToolsPenPopupWindow;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.Tools;
import com.zalnotra.utils.AliYunBuryingPoint;
import com.velmeren.room.TKRoomManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The strip must sit in a RelativeLayout, because its own layout params are cast to
 * RelativeLayout.LayoutParams. Its buttons must sit in a LinearLayout, because their params are
 * cast to LinearLayout.LayoutParams.
 */
public class ToolsView extends LinearLayout {

    private Context mContext;

    /**
     * True while expanded with all buttons shown; false after the arrow collapses the strip down
     * to the current tool.
     */
    private boolean isShow = true;//控件是否是显示的

    private ToolsType mToolsType = ToolsType.defaule;

    private RelativeLayout.LayoutParams layoutParams;

    private ViewGroup parentView;

    /**
     * 按钮集合
     **/
    private ArrayList<ImageView> iv_arr;

    /**
     * Filled in onFinishInflate from R.layout.tk_item_tools; they are null before inflation
     * finishes.
     */
    public ImageView iv_default, iv_finger, iv_pen, iv_font, iv_form, iv_eraser, iv_top_arrow;
    public View view_line;

    private ToolsPenPopupWindow mtoolsPenPopupWindow;

    private ToolsFontPopupWindow mtoolsFontPopupWindow;

    private ToolsFormPopupWindow mtoolsFormPopupWindow;

    private ToolsEraserPopupWindow mtoolsEraserPopupWindow;

    /**
     * viewHeight is the expanded height captured at collapse time and later used as the target in
     * onParentViewTopMargin. toolsViewWidth and toolsViewHeight are the measured size recorded
     * when the strip is shown.
     */
    private int viewHeight, parentViewWidth, parentViewHeight, toolsViewWidth, toolsViewHeight;
    /**
     * Margins saved when the strip is dismissed; while both are zero, the next show applies
     * setDefaultLayout instead.
     */
    private int lastShowLeft, lastShowTop;

    /**
     * Guards onParentViewTopMargin so it starts at most once per expansion; onStartAnim(true)
     * resets it.
     */
    private boolean isParentViewTopMargin;
    /**
     * Whether the hand button takes part in the collapse and expand animations; set in initData by
     * role.
     */
    private boolean isIvFinger;
    public LinearLayout tools_form_all;
    /**
     * Zero means "no custom icon", in which case changeToolsType uses the stock selected pen icon.
     */
    private int penResource = 0;//保存选中工具的图标资源id
    /**
     * Zero means the stock selected shape icon is used.
     */
    private int shapeResource = 0;//保存选中图形的图标图标资源id
    /**
     * Gap in pixels kept between the strip and every edge of its parent while dragging; also used
     * as the default right margin.
     */
    int margin = 0;

    OnSelectToolListener listener;

    /**
     * 白板选择鼠标或画笔时同步工具箱状态
     */
    SharePadMgr.SelectMouseListener mSelectMouseListener = new SharePadMgr.SelectMouseListener() {
        // When the strip is collapsed, the button matching the new selection is made the only
        // visible button, at full opacity with a 9-unit top margin. The collapsed strip therefore
        // always shows the active tool; the arrow's visibility is left as it is.
        @Override
        public void selectMouse(boolean isSelect) {
            if (isSelect) {
                selectToolDefault();
                // Only rebuilds the collapsed strip when the mouse button is not already showing,
                // so repeated mouse selections do nothing extra here.
                if ((!isShow) && (iv_default.getVisibility()!= View.VISIBLE)){
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_default.getLayoutParams();
                    layoutParams.topMargin = ScreenScale.getScaleValueByWidth(9);
                    iv_default.setLayoutParams(layoutParams);
                    iv_default.setAlpha(1f);
                    iv_default.setVisibility(View.VISIBLE);
                    iv_finger.setVisibility(GONE);
                    iv_pen.setVisibility(GONE);
                    iv_font.setVisibility(GONE);
                    iv_form.setVisibility(GONE);
                    iv_eraser.setVisibility(GONE);
                }
            } else {
                // The pen branch switches the visible button before selecting the pen, then
                // reapplies the pen colour from the user's properties.
                if ((!isShow) && (iv_pen.getVisibility() != View.VISIBLE)){
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_pen.getLayoutParams();
                    layoutParams.topMargin = ScreenScale.getScaleValueByWidth(9);
                    iv_pen.setLayoutParams(layoutParams);
                    iv_pen.setAlpha(1f);
                    iv_pen.setVisibility(View.VISIBLE);
                    iv_finger.setVisibility(GONE);
                    iv_default.setVisibility(GONE);
                    iv_font.setVisibility(GONE);
                    iv_form.setVisibility(GONE);
                    iv_eraser.setVisibility(GONE);
                }
                selectToolPen();
                setToolPenColor();
            }
        }
    };

    /**
     * 触摸的最后一次位置
     */
    private int tempRawX = 0;
    /**
     * Raw screen coordinates of the previous touch event; each MOVE measures its delta against
     * them and then overwrites them.
     */
    private int tempRawY = 0;
    /**
     * Time of ACTION_DOWN, used to tell a tap under 200 ms from a press.
     */
    private long startClickTime = 0;

    public ToolsView(Context context) {
        this(context, null);
    }

    public ToolsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToolsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
    }

    /**
     * Inflates the button layout into this view. It collects the buttons in the order onTouchEvent
     * hit-tests them, starts invisible, then initialises tools and sizes.
     */
    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        LayoutInflater.from(mContext).inflate(R.layout.tk_item_tools, this, true);

        tools_form_all = (LinearLayout) findViewById(R.id.ll_tools_all);

        iv_default = (ImageView) findViewById(R.id.tool_default);
        iv_finger = (ImageView) findViewById(R.id.tool_finger);
        iv_pen = (ImageView) findViewById(R.id.tools_pen);
        iv_font = (ImageView) findViewById(R.id.tools_font);
        iv_form = (ImageView) findViewById(R.id.tools_form);
        iv_eraser = (ImageView) findViewById(R.id.tools_eraser);
        iv_top_arrow = (ImageView) findViewById(R.id.iv_top_arrows);
        view_line = (View) findViewById(R.id.view_line);

        // The arrow is included so a tap on it is routed to onClick like the tool buttons. It is
        // also scaled together with them in initData.
        ImageView[] views = {iv_default, iv_finger, iv_pen, iv_font, iv_form, iv_eraser, iv_top_arrow};
        iv_arr = new ArrayList<ImageView>(Arrays.asList(views));

        //一开始设置工具箱为隐藏
        setVisibility(View.INVISIBLE);

        // 初始化工具和尺寸
        initData();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Parent bounds seen at the previous layout pass, used to detect that the parent moved or
     * resized.
     */
    int left, top, right, bottom;

    /**
     * When the parent's bounds change, the strip is repositioned so it keeps its relative place.
     * The ratios saved by the last drag are reapplied to the new free space. For example, with a
     * drag to left 450 in a 1000-wide parent and a 100-wide strip, ratioW is 0.5; after the parent
     * grows to 1200, leftMargin becomes (1200 − 100) × 0.5 = 550.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        final ViewGroup viewGroup = (ViewGroup) this.getParent();
        if (left != viewGroup.getLeft() || top != viewGroup.getTop() || right != viewGroup.getRight() || bottom != viewGroup.getBottom()) {
            this.post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ToolsView.this.getLayoutParams();
                    // Posted rather than applied directly, because setLayoutParams during onLayout
                    // would request another layout inside the current pass.
                    layoutParams.leftMargin = (int) ((viewGroup.getRight() - viewGroup.getLeft() - width) * ratioW);
                    layoutParams.topMargin = (int) ((viewGroup.getBottom() - viewGroup.getTop() - height) * ratioH);
                    ToolsView.this.setLayoutParams(layoutParams);

                }
            });
        }

        // Updated on every pass, so the posted reposition only runs once per change of parent
        // bounds.
        left = viewGroup.getLeft();
        top = viewGroup.getTop();
        right = viewGroup.getRight();
        bottom = viewGroup.getBottom();

    }

    /**
     * 初始化函数
     */
    private void initData() {

        // Edge gap is 5 scaled units on a tablet and 4 otherwise.
        margin = com.talmeno.tools.ScreenScale.getScaleValueByWidth(Tools.isPad(mContext) ?5 :4);

        initPop();

        //缩放
        for (ImageView v : iv_arr) {
            ScreenScale.scaleView(v);
        }
        // Only roles 2 and 98 get an initial tool choice here. The mouse is chosen when the room
        // selects it and does not hide it; otherwise the pen is chosen.
        if (TKRoomManager.getInstance().getMySelf().getRole() == 2 || TKRoomManager.getInstance().getMySelf().getRole() == 98) {
            //选择鼠标
            if (RoomControler.isSelectMouse()&&!RoomControler.isHiddenMouse()) {
                selectToolDefault();
            } else {
                selectToolPen();
            }
            //隐藏鼠标
            if (RoomControler.isHiddenMouse()) {
                iv_default.setVisibility(GONE);
            }
            /*
            隐藏图形工具
             */
            if (RoomControler.isHiddenShapeTool()) {
                iv_form.setVisibility(GONE);
            }
        }
        //是否显示手型工具
        if (TKRoomManager.getInstance().getMySelf().getRole() == 2 || TKRoomManager.getInstance().getMySelf().getRole() == 98) {
            // The hand tool is offered only to roles 2 and 98; for other roles it stays gone and
            // is skipped by the animations.
            isIvFinger = true;
            iv_finger.setVisibility(View.VISIBLE);
        } else {
            iv_finger.setVisibility(GONE);
            isIvFinger = false;
        }

        // Registers the listener so whiteboard-side mouse/pen switches update this strip.
        SharePadMgr.getInstance().setSelectMouseListener(mSelectMouseListener);

    }

    public int getToolsViewHeight() {
        return toolsViewHeight;
    }

    public int getToolsViewWidth() {
        return toolsViewWidth;
    }

    /**
     * 显示工具箱
     */
    private void showToolsView() {


        // Roles below 0, 6 and 98 never see the strip; it is set GONE and nothing else happens.
        if (TKRoomManager.getInstance().getMySelf().getRole() < 0 || TKRoomManager.getInstance().getMySelf().getRole() == 6 || TKRoomManager.getInstance().getMySelf().getRole() == 98) {
            setVisibility(GONE);
            return;
        }
        // Before class begins the strip stays in whatever state it is in.
        if (!RoomSession.isClassBegin) {
            return;
        }
        // A second call while already visible does nothing, so the recorded size and position are
        // not reset.
        if (getVisibility() == View.VISIBLE) {
            return;
        }
        // Stored for other code; this method does not read it.
        parentViewWidth = ((ViewGroup) this.getParent()).getWidth();
        // 第一次显示时设置默认的LayoutParams
        if (lastShowTop == 0 && lastShowLeft == 0) {
            // Only the first show, or a show after a dismissal that saved zero margins, docks the
            // strip to the parent's right edge, vertically centred.
            setDefaultLayout();
        }

        // Measured size is available even before the first show, because the strip starts
        // INVISIBLE rather than GONE and so still takes part in layout.
        toolsViewWidth = getMeasuredWidth();
        toolsViewHeight = getMeasuredHeight();
        WhiteBoradConfig.getsInstance().setToolsType(mToolsType);
        setVisibility(View.VISIBLE);

    }

    /**
     * 显示工具
     */
    public void showTools(boolean isAuto) {

        // When the strip is hidden, a tool is preselected first: the pen when the room does not
        // default to the mouse and class has begun, otherwise the mouse.
        if (getVisibility() != View.VISIBLE) {
            if (!RoomControler.isSelectMouse() && RoomSession.isClassBegin) {
                selectToolPen();
            } else {
                selectToolDefault();
            }

        }

        // isAuto true shows the strip; false hides it, saves its margins and closes every popup.
        if (isAuto) {
            showToolsView();
        } else {
            dismissToolsView();
        }

        if (mToolsType == ToolsType.defaule) {
            WhiteBoradConfig.getsInstance().setHideDraw(false);
        } else {
            WhiteBoradConfig.getsInstance().setHideDraw(false);
        }

    }

    /**
     * Uses layout rules rather than margins for the first placement. These rules are removed later
     * by a drag or by collapsing, which switch to absolute margins.
     */
    private void setDefaultLayout() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this
                .getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.rightMargin = margin;
        setLayoutParams(params);

    }

    /**
     * 隐藏工具
     */
    private void dismissToolsView() {
        // Saves the current margins before hiding, so the next show keeps this position unless
        // both are zero.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ToolsView.this.getLayoutParams();
        lastShowLeft = params.leftMargin;
        lastShowTop = params.topMargin;
        setVisibility(GONE);
        // Resets the selection with the same rule showTools uses, so a hidden strip never leaves
        // eraser, text or shape active.
        if (!RoomControler.isSelectMouse() && RoomSession.isClassBegin) {
            selectToolPen();
        } else {
            selectToolDefault();
        }

        dismissPop();
    }

    /**
     * Closes all four tool popups and the shared custom colour picker. For the pen, text and shape
     * popups it first clears their default colour marking.
     */
    public void dismissPop() {
        if (mtoolsPenPopupWindow != null) {
            mtoolsPenPopupWindow.cleanDefaultColor();
            mtoolsPenPopupWindow.dismisspop();
        }
        if (mtoolsFontPopupWindow != null) {
            mtoolsFontPopupWindow.colorSelectorView.cleanDefaultColor();
            mtoolsFontPopupWindow.dismisspop();
        }
        if (mtoolsFormPopupWindow != null) {
            mtoolsFormPopupWindow.colorSelectorView.cleanDefaultColor();
            mtoolsFormPopupWindow.dismisspop();
        }
        if (mtoolsEraserPopupWindow != null)
            mtoolsEraserPopupWindow.dismisspop();
        // The custom picker is a singleton shared with other screens, so it is only dismissed when
        // it is actually showing.
        if (CustomPickerPopupWindow.getInstance().isShowing()) {
            CustomPickerPopupWindow.getInstance().dismiss();
        }
    }

    /**
     * The button for the active tool is never animated: on collapse it stays as the single visible
     * button, and on expand it is already in place.
     */
    private void onStartAnim(boolean state) {
        //state 为 false 则是缩回动画，否则是展开动画


        if (!state) {


            view_line.setVisibility(GONE);

            // Collapse works top to bottom: mouse, hand (only if offered), pen, text, shape,
            // eraser, then the arrow, each with its own self-reposting animation.
            if (mToolsType != ToolsType.defaule) {
                onRetractViewAnim(iv_default);
            }

            if (isIvFinger) {
                if (mToolsType != ToolsType.finger) {
                    onRetractViewAnim(iv_finger);
                }
            }

            if (mToolsType != ToolsType.pen) {
                onRetractViewAnim(iv_pen);
            }

            if (mToolsType != ToolsType.font) {
                onRetractViewAnim(iv_font);
            }


            if (mToolsType != ToolsType.form) {
                onRetractViewAnim(iv_form);
            }


            if (mToolsType != ToolsType.eraser) {
                onRetractViewAnim(iv_eraser);
            }

            //箭头
            onRetractViewAnim(iv_top_arrow);

        } else {
            // Cleared so this expansion may start onParentViewTopMargin again if the strip reaches
            // the parent's bottom.
            isParentViewTopMargin = false;


            view_line.setVisibility(VISIBLE);

            // Expansion starts from the bottom button (eraser) and works upward to the mouse, then
            // the arrow.
            if (mToolsType != ToolsType.eraser) {
                onOpenViewAnim(iv_eraser);
            }


            if (mToolsType != ToolsType.font) {
                onOpenViewAnim(iv_font);
            }

            // The shape and mouse buttons are left collapsed when the room hides those tools.
            if (mToolsType != ToolsType.form && !RoomControler.isHiddenShapeTool()) {
                onOpenViewAnim(iv_form);
            }

            if (mToolsType != ToolsType.pen) {
                onOpenViewAnim(iv_pen);
            }

            if (isIvFinger) {
                if (mToolsType != ToolsType.finger) {
                    onOpenViewAnim(iv_finger);
                }
            }
            // The mouse button is skipped when the room hides it.
            if (mToolsType != ToolsType.defaule&&!RoomControler.isHiddenMouse()) {
                onOpenViewAnim(iv_default);
            }


            //箭头
            onOpenViewAnim(iv_top_arrow);
        }
    }

    /**
     * 缩回动画
     */
    private void onRetractViewAnim(final View view) {
        // Slides one button upward by lowering its top margin in equal steps every 6 ms and lowers
        // its alpha by 0.15 per step. When it has passed its end point it is set GONE. The step
        // size is kept in the view's tag so it is computed once per animation.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();

        //缩回终点的偏移量
        int statusAndActionBars = (view == iv_default) ? -layoutParams.height : ScreenScale.getScaleValueByWidth(9);
        // The end offset differs for the mouse button: its full height is added to its top, so it
        // travels until it is out of the strip. Other buttons stop 9 scaled units below the top.
        int visibilityViewTop = view.getTop() - statusAndActionBars;
        // Step is one sixth of the first measured distance; for example, a distance of 111 gives a
        // step of 18.
        if (view.getTag() == null)
            view.setTag(visibilityViewTop / 6);

        // Becomes false once the button's top has reached the end offset, which ends the loop.
        if (visibilityViewTop > 0) {
            int topMargin = (int) view.getTag();
            // The button is hidden just before its last steps, when less than one step plus its
            // height remains, so it does not show overlapping the button above.
            if ((visibilityViewTop - topMargin) - layoutParams.height < topMargin) {
                view.setVisibility(View.INVISIBLE);
            }

            // Takes the smaller of "one step further up" and the remaining distance. For example,
            // a margin of 9 with step 18 and remaining 111 becomes −9.
            layoutParams.topMargin = layoutParams.topMargin - topMargin < visibilityViewTop ? layoutParams.topMargin - topMargin : visibilityViewTop;
            view.setLayoutParams(layoutParams);

            // Opacity falls 0.15 per step and is clamped at 0, so after about seven steps the
            // button is fully transparent.
            float alpha = (float) (view.getAlpha() - 0.15);
            view.setAlpha(alpha < 0 ? 0 : alpha);

            // Runs again after 6 ms with the same view; the tag still holds the step, so it is not
            // recomputed.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onRetractViewAnim(view);
                }
            }, 6);
        } else {
            // Clearing the tag lets the next collapse or expand compute a fresh step.
            view.setVisibility(GONE);
            view.setTag(null);
        }
    }

    /**
     * 展开动画
     */
    private void onOpenViewAnim(final View view) {
        // Moves one button back down until its top margin reaches 9 scaled units, raising alpha by
        // 0.15 per step. The step is one eighth of the starting margin's magnitude, kept in the
        // tag.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        int viewTop = layoutParams.topMargin;
        // For example, starting at a margin of −96 the step is 12; each frame adds min(remaining
        // distance, 12) until the margin reaches the 9-unit target.
        if (view.getTag() == null)
            view.setTag(Math.abs(viewTop / 8));

        // Stops once the margin has reached the 9-unit target; the last step is clamped so it
        // never overshoots.
        if (viewTop < ScreenScale.getScaleValueByWidth(9)) {

            int visibilityViewTop = ScreenScale.getScaleValueByWidth(9) - viewTop;
            int topMargin = (int) view.getTag();

            if (view.getVisibility() == GONE) {
                view.setVisibility(View.INVISIBLE);
            }

            float alpha = (float) (view.getAlpha() + 0.15);
            view.setAlpha(alpha > 1 ? 1 : alpha);

            // Adds whichever is smaller, the remaining distance or the step, so the final frame
            // lands exactly on the target.
            layoutParams.topMargin += visibilityViewTop < topMargin ? visibilityViewTop : topMargin;
            view.setLayoutParams(layoutParams);

            // parentView is only set by a touch on the strip, so this check is skipped until the
            // strip has been touched at least once.
            if (parentView != null) {
                //当前控件的底是否处于父控件的底
                if (this.getBottom() == parentView.getMeasuredHeight()) {
                    //当前控件的底已经处于父控件的底
                    if (!isParentViewTopMargin) {
                        isParentViewTopMargin = true;
                        onParentViewTopMargin();
                    }
                }
            }

            if (view.getVisibility() == View.INVISIBLE) {
                view.setVisibility(View.VISIBLE);
            }

            // Posted to the next message-loop turn instead of after a fixed delay, so expansion is
            // paced by frame handling rather than a timer.
            post(new Runnable() {
                @Override
                public void run() {
                    onOpenViewAnim(view);
                }
            });
        } else {
            // Makes sure a button that was already at its target is visible and clears its tag for
            // the next animation.
            if (view.getVisibility() == GONE) {
                view.setVisibility(View.VISIBLE);
            }
            view.setTag(null);
        }
    }

    /**
     * 逐步上移自身，直到底部贴合父控件底部
     */
    private void onParentViewTopMargin() {
        // Moves the strip up 10% of the target margin every 10 ms, snapping to the target on the
        // last step. The target is parent height minus the expanded height captured when the strip
        // collapsed.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
        int topMargin = layoutParams.topMargin;
        // For example, a parent 800 high and viewHeight 500 give a target of 300; from 700 the
        // margin goes 670, 640 and so on down to 300.
        int y = parentView.getMeasuredHeight() - viewHeight;
        // Snaps to the target when the next step would pass it, so the loop ends exactly on it.
        if (topMargin - y / 10 < y) {
            topMargin = y;
        } else {
            topMargin -= y / 10;
        }
        layoutParams.topMargin = topMargin;
        this.setLayoutParams(layoutParams);

        // Re-checks against the target on each run, so a parent height change during the loop
        // still leads to a final position.
        if (topMargin != parentView.getMeasuredHeight() - viewHeight) {
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onParentViewTopMargin();
                }
            }, 10);
        }
    }

    /**
     * 选中工具类型
     *
     * @param type
     */
    private void changeToolsType(ToolsType type) {
        // Central tool switch: it records the type, tells the listener whether the mouse is
        // active, and publishes the type to the whiteboard config and the global tool state. It
        // then redraws all six icons.
        mToolsType = type;
        //通知当前选中的是否为默认鼠标
        if (onSelectedToolsListener != null) {
            // The listener gets true only for the mouse tool.
            onSelectedToolsListener.onSeledted(mToolsType == ToolsType.defaule);
        }


        WhiteBoradConfig.getsInstance().setToolsType(mToolsType);

        GlobalToolsType.global_type = mToolsType;

        // All icons are reset first so exactly one button shows a selected state afterwards.
        iv_default.setImageResource(R.drawable.tk_tools_mouse_default);
        iv_finger.setImageResource(R.drawable.purple_finger_default);
        iv_pen.setImageResource(R.drawable.tk_tools_pen_default);
        iv_font.setImageResource(R.drawable.tk_tools_text_default);
        iv_form.setImageResource(R.drawable.tk_tools_juxing_default);
        iv_eraser.setImageResource(R.drawable.tk_tools_xiangpi_default);

        switch (type) {
            case defaule:// 鼠标
                iv_default.setImageResource(R.drawable.tk_tools_mouse_selected);
                break;
            case finger:// 手型
                iv_finger.setImageResource(R.drawable.purple_finger_press);
                break;
            case pen:// 铅笔
                // Shows the icon last picked in the pen popup, if one was set through
                // setSelectedResource.
                if (penResource == 0) {
                    iv_pen.setImageResource(R.drawable.tk_tools_pen_selected);
                } else {
                    iv_pen.setImageResource(penResource);
                }
                break;
            case eraser:// 橡皮擦
                iv_eraser.setImageResource(R.drawable.tk_tools_xiangpi_selected);
                break;
            case form:// 图形
                // Shows the icon of the shape last picked in the shape popup, if any.
                if (shapeResource == 0) {
                    iv_form.setImageResource(R.drawable.tk_tools_juxing_selected);
                } else {
                    iv_form.setImageResource(shapeResource);
                }
                break;
            case font:// 文字
                iv_font.setImageResource(R.drawable.tk_tools_text_selected);
                break;
            default:
                break;
        }

    }

    /**
     * 选中默认工具类型
     */
    public void selectToolDefault() {
        // Also used as the fallback tool when hiding the strip, and by the whiteboard listener.
        changeToolsType(ToolsType.defaule);
        WhiteBoradConfig.getsInstance().setVisibilityTop(true);

        // The select-tool listener is told only for role 2.
        if (TKRoomManager.getInstance().getMySelf().getRole() == 2) {
            if (listener != null) {
                listener.onSelectToolDefault();
            }
        }
    }

    /**
     * 手型选中
     */
    private void selectToolFinger() {
        // Reached only from a tap while expanded; from a collapsed strip the first tap just
        // expands it.
        changeToolsType(ToolsType.finger);
        WhiteBoradConfig.getsInstance().setHideDraw(false);

        WhiteBoradConfig.getsInstance().setVisibilityTop(true);
    }

    /**
     * 选中画笔类型
     */
    public void selectToolPen() {
        // Selecting the pen makes top-layer drawing visible and drawing shown, the same settings
        // used for text and shape.
        changeToolsType(ToolsType.pen);
        WhiteBoradConfig.getsInstance().setVisibilityTop(true);

        WhiteBoradConfig.getsInstance().setHideDraw(false);
    }

    /**
     * 设置画笔颜色
     */
    public void setToolPenColor() {
        // Works from the user's "primaryColor" property; nothing happens when that property is
        // absent. Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        ConcurrentHashMap<String, Object> properties = TKRoomManager.getInstance().getMySelf().getProperties();
        if (properties.containsKey("primaryColor")) {
            //默认没有选择过颜色
            if (!mtoolsPenPopupWindow.isChangeColor) {
                // While the pen popup has no colour change recorded, the room-assigned colour
                // becomes the local pen colour.
                GlobalToolsType.global_pencolor = Color.parseColor((String) properties.get("primaryColor"));
                WhiteBoradConfig.getsInstance().setmToolsPenColor(Color.parseColor((String) properties.get("primaryColor")));
            } else {
                // After a local colour choice, it only acts while the pen is the active tool.
                if (ToolsType.pen == mToolsType) {
                    // Publishes only when the locally chosen colour differs from the stored
                    // property, avoiding a redundant property change for the same value.
                    if (!mtoolsPenPopupWindow.selectedColorString.equals(properties.get("primaryColor"))) {
                        // 设置画笔主颜色
                        GlobalToolsType.global_pencolor = Color.parseColor(mtoolsPenPopupWindow.selectedColorString);

                        // Broadcasts the chosen colour to everyone as this user's "primaryColor"
                        // property.
                        TKRoomManager.getInstance().changeUserProperty(TKRoomManager.getInstance().getMySelf().getPeerId(),
                                RoomPubMsgToIdUtil.getInstance().getToAll(), "primaryColor", mtoolsPenPopupWindow.selectedColorString);


                    }
                }
            }


        }

    }

    /**
     * 通知是否选中鼠标，并按角色发布 whiteboardMarkTool 消息
     *
     * @param isTeacher
     */
    public void sendToolType(boolean isTeacher) {

        // The listener is told the flag even for roles that do not publish.
        if (onSelectedToolsListener != null) {
            onSelectedToolsListener.onSeledted(isTeacher);
        }

        // Only role 0 broadcasts the mark-tool message; for other roles this method only notifies
        // the listener.
        if (TKRoomManager.getInstance().getMySelf().getRole() != 0) {
            return;
        }
        // The message carries the source instance "default" and the selectMouse flag, published
        // under the name "whiteboardMarkTool" to everyone.
        JSONObject obj = new JSONObject();
        try {
            obj.put("sourceInstanceId", "default");
            obj.put("selectMouse", isTeacher);
            TKRoomManager.getInstance().pubMsg("whiteboardMarkTool", "whiteboardMarkTool", RoomPubMsgToIdUtil.getInstance().getToAll(), obj.toString(), true, null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * 画笔设置成默认图标
     */
    private void setDefaultPen() {
        // Resets the pen popup and forgets its custom icon, so the next pen selection shows the
        // stock selected icon.
        if (mtoolsPenPopupWindow != null) {
            mtoolsPenPopupWindow.setDefault();
            penResource = 0;
        }
    }

    /**
     * 图形设置成默认图标
     */
    private void setDefaultShape() {
        // Same reset for the shape popup and its remembered icon.
        if (mtoolsFormPopupWindow != null) {
            mtoolsFormPopupWindow.setDefault();
            shapeResource = 0;
        }
    }

    /**
     * Despite the parameter name, changeToolsType passes whether the mouse is the active tool;
     * sendToolType passes its own flag.
     */
    public interface OnSelectedToolsListener {
        void onSeledted(boolean isTeacher);
    }

    /**
     * Public and may be null; every call site checks for null before use.
     */
    public OnSelectedToolsListener onSelectedToolsListener;

    public void setOnSelectedToolsListener(OnSelectedToolsListener onSelectedToolsListener) {
        this.onSelectedToolsListener = onSelectedToolsListener;
    }

    /**
     * 初始化工具条
     */
    private void initPop() {
        // Creates the four popups once, during inflation; the null checks in onClick and
        // dismissPop guard calls made before that.
        mtoolsPenPopupWindow = new ToolsPenPopupWindow(mContext, true, true, 1);
        // Each pen popup callback writes the same value to WhiteBoradConfig and to
        // GlobalToolsType, so both stay in step.
        mtoolsPenPopupWindow.SetOnToolsListener(new ToolsPenPopupWindow.onToolsPenListener() {

            @Override
            public void SelectedColor(String color) {
                WhiteBoradConfig.getsInstance().setmToolsPenColor(Color.parseColor(color));
                GlobalToolsType.global_pencolor = Color.parseColor(color);
                changeUserColor(color);
            }

            @Override
            public void SelectedPen(ToolsPenType mType) {
                WhiteBoradConfig.getsInstance().setmToolsPenType(mType);
                GlobalToolsType.global_pentype = mType;
            }

            @Override
            public void SeekBarProgress(int size) {
                WhiteBoradConfig.getsInstance().setmToolsPenProgress(size);
                GlobalToolsType.global_pensize = size;
            }

            // Remembered so changeToolsType can restore this icon when the pen is reselected.
            @Override
            public void setSelectedResource(int icon) {
                iv_pen.setImageResource(icon);
                penResource = icon;
            }
        });


        // Text colour and size are stored locally only; unlike the pen colour, they are not
        // published as a user property.
        mtoolsFontPopupWindow = new ToolsFontPopupWindow(mContext, true);

        mtoolsFontPopupWindow.SetOnToolsListener(new ToolsFontPopupWindow.onToolsPenListener() {

            @Override
            public void SelectedColor(int color) {
                WhiteBoradConfig.getsInstance().setmToolsFontColor(color);
                GlobalToolsType.global_fontcolor = color;
            }

            @Override
            public void SeekBarProgress(int size) {
                WhiteBoradConfig.getsInstance().setmToolsFontSize(size);
                GlobalToolsType.global_fontsize = size;
            }
        });

        // Shape type, colour and stroke width go to the config and the global state in the same
        // pair of writes.
        mtoolsFormPopupWindow = new ToolsFormPopupWindow(mContext);
        // 选中形状图标时发生的事件
        mtoolsFormPopupWindow.SetOnToolsListener(new ToolsFormPopupWindow.onToolsFormListener() {

            @Override
            public void SelectedForm(ToolsFormType type) {
                WhiteBoradConfig.getsInstance().setmToolsFormType(type);
                GlobalToolsType.global_formtype = type;
            }

            @Override
            public void SelectedColor(int color) {
                WhiteBoradConfig.getsInstance().setmToolsFormColor(color);

                GlobalToolsType.global_formcolor = color;
            }

            @Override
            public void SeekBarProgress(int size) {
                WhiteBoradConfig.getsInstance().setmToolsFormWidth(size);

                GlobalToolsType.global_formsize = size;

            }

            @Override
            public void setSelectedResource(int icon) {
                //选中形状的不同图标
                iv_form.setImageResource(icon);
                // Kept until setDefaultShape clears it, which happens when pen, text or eraser is
                // chosen.
                shapeResource = icon;
            }
        });

        // The eraser popup only reports a size.
        mtoolsEraserPopupWindow = new ToolsEraserPopupWindow(mContext, true);

        mtoolsEraserPopupWindow.SetonToolsListener(new ToolsEraserPopupWindow.onToolsListener() {

            @Override
            public void SeekBarSize(int size) {
                WhiteBoradConfig.getsInstance().setmToolsEraserWidth(size);
                GlobalToolsType.global_erasersize = size;
            }
        });


    }

    /**
     * Publishes the colour to all peers as this user's "primaryColor" property; setToolPenColor
     * later compares against it.
     */
    private void changeUserColor(String rcolor) {
        TKRoomManager.getInstance().changeUserProperty(TKRoomManager.getInstance().getMySelf().getPeerId(),
                RoomPubMsgToIdUtil.getInstance().getToAll(), "primaryColor", rcolor);
    }

    /**
     * 选择按钮被点击
     */
    private void onClick(View v) {
        // In the collapsed state most taps only expand the strip. The mouse tap also selects the
        // mouse, and the text, shape and eraser taps still send the mark-tool message.
        int id = v.getId();
        // Mouse always selects and announces the mouse, then expands if collapsed.
        if (id == R.id.tool_default) {// 鼠标
            AliYunBuryingPoint.BuryingPointEvent("android_tool_039");
            selectToolDefault();
            sendToolType(true);
            if (!isShow) {
                isShow = true;
                onStartAnim(isShow);
            }
        } else if (id == R.id.tool_finger) {// 手型
            // The hand tool is selected only when the strip is already expanded.
            if (isShow) {
                selectToolFinger();
                sendToolType(false);
            } else {
                isShow = true;
                onStartAnim(isShow);

            }
        } else if (id == R.id.tools_pen) {// 画笔
            // Choosing the pen clears a custom shape icon but keeps its own.
            if (mtoolsPenPopupWindow != null) {
                if (isShow) {
                    AliYunBuryingPoint.BuryingPointEvent("android_tool_041");
                    selectToolPen();
                    if (RoomInfo.getInstance().getRoomType() == 0) {
                        mtoolsPenPopupWindow.showPopPen(iv_pen, getWidth(), null, getLeft());
                    } else {
                        mtoolsPenPopupWindow.showPopPen(iv_pen, getWidth(), null, getLeft());
                    }
                    sendToolType(false);
                    // The shape icon goes back to stock so only the pen keeps a custom selection.
                    setDefaultShape();

                } else {
                    isShow = true;

                    onStartAnim(isShow);

                }
            }
        } else if (id == R.id.tools_font) {// 文字
            if (mtoolsFontPopupWindow != null) {
                if (isShow) {
                    AliYunBuryingPoint.BuryingPointEvent("android_tool_042");
                    changeToolsType(ToolsType.font);
                    WhiteBoradConfig.getsInstance().setVisibilityTop(true);
                    WhiteBoradConfig.getsInstance().setHideDraw(false);
                    if (RoomInfo.getInstance().getRoomType() == 0) {
                        mtoolsFontPopupWindow.showPopPen(iv_font, getWidth(), getLeft());
                    } else {
                        mtoolsFontPopupWindow.showPopPen(iv_font, getWidth(), getLeft());
                    }
                    // Text clears both the custom pen and the custom shape icons.
                    setDefaultPen();
                    setDefaultShape();
                } else {
                    isShow = true;
                    onStartAnim(isShow);

                }
            }
            // Sent whether or not the tool was actually selected, so a tap that only expands still
            // announces "not mouse".
            sendToolType(false);

        } else if (id == R.id.tools_form) {// 图形
            if (mtoolsFormPopupWindow != null) {
                if (isShow) {
                    AliYunBuryingPoint.BuryingPointEvent("android_tool_043");
                    changeToolsType(ToolsType.form);
                    WhiteBoradConfig.getsInstance().setVisibilityTop(true);
                    WhiteBoradConfig.getsInstance().setHideDraw(false);
                    if (RoomInfo.getInstance().getRoomType() == 0) {
                        mtoolsFormPopupWindow.showPopPen(iv_form, getWidth(), getLeft());
                    } else {
                        mtoolsFormPopupWindow.showPopPen(iv_form, getWidth(), getLeft());
                    }
                    // Shape keeps its own custom icon and clears the pen's.
                    setDefaultPen();
                } else {

                    isShow = true;

                    onStartAnim(isShow);
                }
            }
            sendToolType(false);

        } else if (id == R.id.tools_eraser) {// 橡皮擦
            if (mtoolsEraserPopupWindow != null) {
                if (isShow) {
                    AliYunBuryingPoint.BuryingPointEvent("android_tool_044");
                    changeToolsType(ToolsType.eraser);
                    // The eraser is the only tool that turns top-layer visibility off.
                    WhiteBoradConfig.getsInstance().setVisibilityTop(false);
                    WhiteBoradConfig.getsInstance().setHideDraw(false);
                    if (RoomInfo.getInstance().getRoomType() == 0) {
                        mtoolsEraserPopupWindow.showPopPen(iv_eraser, getWidth(), getLeft());
                    } else {
                        mtoolsEraserPopupWindow.showPopPen(iv_eraser, getWidth(), getLeft());
                    }
                    setDefaultPen();
                    setDefaultShape();
                } else {

                    isShow = true;

                    onStartAnim(isShow);
                }
            }
            sendToolType(false);

        } else if (id == R.id.iv_top_arrows || id == R.id.tools_top) {// 往上
            if (isShow) {
                isShow = false;
                // The expanded height is recorded here for onParentViewTopMargin's later target.
                viewHeight = getMeasuredHeight();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                // Swaps the docking rules for absolute margins at the current position, so the
                // strip stays put while its buttons collapse.
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
                // Removing the rules alone would let RelativeLayout move the strip to the top-left
                // corner; the margins pin it where it is.
                layoutParams.setMargins(getLeft(), getTop(), 0, 0);
                setLayoutParams(layoutParams);
                onStartAnim(isShow);
            }
        }
    }

    /**
     * Tests the event's raw screen point against the view's on-screen rectangle. The edges count
     * as inside, so a touch on the right or bottom edge still hits.
     */
    private boolean inRangeOfView(View view, MotionEvent ev) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        // Raw coordinates are used because the button's location is in screen coordinates too.
        if (ev.getRawX() < x) {
            return false;
        }
        if (ev.getRawX() > (x + view.getWidth())) {
            return false;
        }
        if (ev.getRawY() < y) {
            return false;
        }
        if (ev.getRawY() > (y + view.getHeight())) {
            return false;
        }
        return true;
    }

    /**
     * Handles every gesture itself and returns true, so it keeps receiving the rest of each
     * gesture. Taps are dispatched to onClick here, and drags move the strip.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Parent is looked up lazily on the first touch and reused afterwards.
        if (parentView == null) {
            parentView = (ViewGroup) this.getParent();
        }
        int parentWidth = parentView.getWidth();
        int parentHeight = parentView.getHeight();

        final int rawX = (int) event.getRawX();
        final int rawY = (int) event.getRawY();
        // Masking drops the pointer index bits, so multi-touch variants of down and up match the
        // cases below.
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {

            // Records the start of a possible tap and the reference point for the first move
            // delta.
            case MotionEvent.ACTION_DOWN:
                //记录起始时间
                startClickTime = System.currentTimeMillis();
                tempRawX = (int) event.getRawX();
                tempRawY = (int) event.getRawY();
                break;

            // Up is a tap only if the finger moved under 5 px on both axes and was down for under
            // 200 ms.
            case MotionEvent.ACTION_UP:

                float rawXMoveDis = Math.abs(event.getRawX() - tempRawX);
                float rawYMoveDis = Math.abs(event.getRawY() - tempRawY);
                // Measured from the last MOVE position, not from the DOWN point, since MOVE
                // overwrites tempRawX and tempRawY.
                if (rawXMoveDis < 5 && rawYMoveDis < 5) {
                    long clickDuration = System.currentTimeMillis() - startClickTime;
                    Log.d("Yi", "ACTION_UP clickDuration" + clickDuration);
                    if (clickDuration < 200) {

                        //点击事件
                        Iterator<ImageView> iterator = this.iv_arr.iterator();
                        // The first button in iv_arr whose rectangle contains the point wins; only
                        // one onClick runs per tap.
                        while (iterator.hasNext()) {
                            ImageView iv = iterator.next();
                            if (inRangeOfView(iv, event)) {
                                onClick(iv);
                                break;
                            }
                        }

                    }
                }
                // 抬起时同样按当前位置更新布局

            case MotionEvent.ACTION_MOVE:
                // Reached by fall-through from ACTION_UP too, so a release also applies the final
                // drag delta and re-clamps the position.
                Log.d("Yi", "ACTION_MOVE ");
                // The delta is relative to the previous event, so each move shifts the strip by
                // the finger's movement since then.
                int dx = rawX - tempRawX;
                int dy = rawY - tempRawY;
                int l = getLeft();// 左上右下 距离父布局
                int t = getTop();

                l = dx + l;
                t = dy + t;

                // Saved before clamping, so a drag held against an edge does not build up an
                // offset.
                tempRawX = rawX;
                tempRawY = rawY;

                // Keeps the strip at least margin pixels from the parent's left and top.
                if (l <= margin) {
                    l = margin;
                }
                if (t <= margin) {
                    t = margin;
                }
                // Keeps the far edges inside the parent with the same gap. For example, with
                // parent width 1000, strip width 100 and margin 5, a left of 950 becomes 895.
                if (l + getWidth() >= parentWidth - margin) {
                    l = parentWidth - getWidth() - margin;
                }
                if (t + getHeight() >= parentHeight - margin) {
                    t = parentHeight - getHeight() - margin;
                }

                // Calls the private two-int overload, which also records the position ratios for
                // onLayout.
                setLayoutParams(l, t);//设置本身的位置
                break;
        }

        // Always consumes the event, including action types not handled above.
        return true;
    }


    /**
     * Strip size measured at the last drag, subtracted from the parent's size in onLayout.
     */
    int width, height;
    /**
     * Position as a fraction of the free space at the last drag; both stay 0 until the first drag.
     */
    float ratioW, ratioH;

    /**
     * 设置自身的位置
     *
     * @param left
     * @param top
     */
    private void setLayoutParams(int left, int top) {


        // Overload used by dragging: it pins the strip at absolute margins and records where it
        // sits as a fraction of the free space.
        if (parentView == null) {
            parentView = (ViewGroup) this.getParent();
        }

        // Measured size, taken before the ratio so the ratio refers to the free space at this
        // moment.
        width = this.getMeasuredWidth();
        height = this.getMeasuredHeight();

        // For example, left 450 in a parent 1000 wide with a 100-wide strip gives 450 / 900 = 0.5.
        ratioW = left / (float) (parentView.getRight() - parentView.getLeft() - width);
        ratioH = top / (float) (parentView.getBottom() - parentView.getTop() - height);
        layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        // The docking rules from setDefaultLayout would override the margins, so they are removed
        // first.
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.setMargins(left, top, 0, 0);
        setLayoutParams(layoutParams);
    }

    public View getView_line() {
        return view_line;
    }

    /**
     * Only onSelectToolDefault exists, and selectToolDefault calls it only for role 2.
     */
    public void setOnSelectToolListener(OnSelectToolListener listener) {
        this.listener = listener;
    }

    /**
     * Callback fired when a role-2 user selects the mouse tool.
     */
    public interface OnSelectToolListener{
        void onSelectToolDefault();
    }

}
