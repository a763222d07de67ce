/*
 * Keeps one floating bar, held in a static singleton, that lists minimized classroom tools and
 * lets the user drag it, reopen a tool or end one. Tools are stored by type in a map and then
 * copied into the list the adapter draws. addMinimizeTool builds and shows the bar when nothing is
 * showing, and the bar hides once the map is empty. The bar has three layouts tracked by
 * clickType: single (one tool with title and close button), open (every icon) and retracted (first
 * icon only), and the corner button moves between them. Drag positions are kept in fields, so a
 * re-created bar reappears where it was left.
 */
package com.zalnotra.toolcase.minimize;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.zalnotra.R;
import com.zalnotra.toolcase.ToolCaseMgr;
import com.zalnotra.toolcase.answer.AnswerPopupWindow;
import com.zalnotra.toolcase.groups.ManualGroupingDetailsPopupWindow;
import com.zalnotra.toolcase.groups.RandomGroupingDetailsPopupWindow;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.tools.MovePopupwindowTouchListener;
import com.zalnotra.tools.PopupWindowTools;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.view.ClassRoomTitleBarView;
import com.zalnotra.utils.ManualGroupDataHoldingUtil;
import com.zalnotra.utils.StartGroupingDataUtil;
import com.zalnotra.viewutils.WeiQiWebViewUtil;
import com.velmeren.room.TKRoomManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MinimizeToolsPopupWindow implements View.OnClickListener, MovePopupwindowTouchListener.onMoveListener
        , MovePopupwindowTouchListener.onClickListener, MinimizeToolsAdapter.AdapterListener {

    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile MinimizeToolsPopupWindow instance;

    private Activity mActivity;
    private PopupWindow popupWindow;
    private View contentView;
    private MovePopupwindowTouchListener movePopupwindowTouchListener;
    private TextView tvSingleTitle;
    private TextView tvSingleContent;
    private RecyclerView recyclerView;
    private TextView tv_min_group_discussion;
    private ImageView ivClose;
    private MinimizeToolsAdapter adapter;
    private boolean isHaiPing;
    /**
     * Saved placement for movePopupWindow, which initPop reapplies when the bar is shown again.
     */
    private double moveX, movieY;
    private View mRootView;
    /**
     * Last drag position in screen pixels, from the adapter or the move listener. initPop
     * reapplies it after showing.
     */
    private int offsetX,offsetY;

    /**
     * One bean per type, so adding a type already present replaces its bean. minimizeToolsBeans is
     * rebuilt from the map's values after each change and is the list handed to the adapter, in
     * HashMap iteration order rather than insertion order.
     */
    private Map<ToolsMinimizeType, MinimizeToolsBean> minimizeToolsMap = new HashMap<>();
    private ArrayList<MinimizeToolsBean> minimizeToolsBeans = new ArrayList<MinimizeToolsBean>();
    /**
     * Current layout, which onClick reads to pick the corner button's action. CLOSE means single,
     * OPEN shows all icons and RETRACT shows one.
     */
    private int clickType = CLICK_TYPE_CLOSE;

    private static final int CLICK_TYPE_CLOSE = 1;
    private static final int CLICK_TYPE_OPEN = 2;
    private static final int CLICK_TYPE_RETRACT = 3;

    public static MinimizeToolsPopupWindow getInstance() {
        if (instance == null) {
            synchronized (MinimizeToolsPopupWindow.class) {
                if (instance == null) {
                    instance = new MinimizeToolsPopupWindow();
                }
            }
        }
        return instance;
    }

    private boolean isSingle(){
        return minimizeToolsMap.size() == 1;
    }

    /**
     * Throws if an instance already exists, so only the first call in getInstance can build one.
     */
    private MinimizeToolsPopupWindow() {
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    /**
     * Each call records the activity, which later dialogs and dp conversions use.
     */
    public void addMinimizeTool(Activity activity, ToolsMinimizeType type, String toolsContent,boolean isEnableClose) {
        MinimizeToolsBean bean = MinimizeToolsBean.createBeanWithType(type,toolsContent,isEnableClose);


        minimizeToolsMap.put(type, bean);
        mActivity = activity;
        // the bar shows over the activity's screen (a new one once the last has closed) until it is moved elsewhere
        if (mRootView == null || !mRootView.isAttachedToWindow()) {
            mRootView = activity.findViewById(android.R.id.content);
        }
        // When not showing (first tool, or after a dismiss), a fresh content view is inflated and
        // shown, then laid out as single for one tool or open for more.
        if (popupWindow == null || !popupWindow.isShowing()) {
            minimizeToolsBeans.clear();
            minimizeToolsBeans.addAll(minimizeToolsMap.values());
            initPop();
            if (isSingle()){
                doSingle();
            } else {
                doOpen();
            }
        } else {
            minimizeToolsBeans.clear();
            minimizeToolsBeans.addAll(minimizeToolsMap.values());
            adapter.notifyDataSetChanged();
            // Switches layout only while in single mode; in open or retracted mode the user's
            // chosen state is kept, and an open list is resized to fit.
            if (clickType == CLICK_TYPE_CLOSE) {
                if (isSingle()){
                    doSingle();
                } else {
                    doOpen();
                }
            } else if (clickType == CLICK_TYPE_OPEN) {
                doOpen();
            }
        }
    }


    /**
     * If the map empties, no layout runs and the dismiss call hides the bar. With tools left, the
     * layout switches to single or open whatever the previous mode was.
     */
    public void removeMinimizeTool(ToolsMinimizeType type) {

        minimizeToolsMap.remove(type);
        minimizeToolsBeans.clear();
        minimizeToolsBeans.addAll(minimizeToolsMap.values());
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (minimizeToolsMap.size() == 1){
            doSingle();
        } else if (minimizeToolsMap.size() > 1) {
            doOpen();
        }
        dismiss();
    }


    /**
     * The window must be showing before the saved placement and then the drag offset are applied.
     * The drag offset is applied last, so it wins.
     */
    private void initPop() {
        initPopupWindow();
        showPopupWindow(mRootView);

        if (moveX != 0 || movieY != 0) {
            movePopupWindow(mRootView, moveX, movieY, isHaiPing);
        }

        if (offsetX !=0 || offsetY !=0) {
            PopupWindowTools.movePopupWindow(popupWindow,offsetX,offsetY);
        }



        popupWindow.setTouchable(true);
        popupWindow.update();

    }


    /**
     * A new content view is inflated on every call, but the PopupWindow and its drag listener are
     * created only once, so the listener stays bound to the same window.
     */
    private void initPopupWindow() {
        contentView = LayoutInflater.from(mActivity).inflate(R.layout.tk_minimize_tools_pop, null);

        tvSingleContent = (TextView) contentView.findViewById(R.id.tk_tv_content);
        tvSingleTitle = (TextView) contentView.findViewById(R.id.tk_tv_title);


        recyclerView = (RecyclerView) contentView.findViewById(R.id.tk_recyclerView);
        // Horizontal scrolling is switched off, so all icons must fit at once, and doOpen widens
        // the window per tool for that.
        LinearLayoutManager gridLayoutManager = new LinearLayoutManager(mActivity,
                LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        recyclerView.setLayoutManager(gridLayoutManager);

        ivClose = (ImageView) contentView.findViewById(R.id.tk_iv_close);
        ivClose.setOnClickListener(this);

        tv_min_group_discussion = (TextView) contentView.findViewById(R.id.tv_min_group_discussion);

        adapter = new MinimizeToolsAdapter(mActivity, minimizeToolsBeans);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        contentView.measure(0, 0);

        if (popupWindow == null) {
            popupWindow = new PopupWindow(KeyBoardUtil.dp2px(mActivity, 189), KeyBoardUtil.dp2px(mActivity, 66));
        }
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);

        popupWindow.setAnimationStyle(R.style.tk_group_in);

        if (movePopupwindowTouchListener == null) {
            movePopupwindowTouchListener = new MovePopupwindowTouchListener(popupWindow, mActivity);
            movePopupwindowTouchListener.setOnMoveListener(this);
            movePopupwindowTouchListener.setOnClickListener(this);
        }

        contentView.setOnTouchListener(movePopupwindowTouchListener);
    }



    /**
     * Does nothing if the bar is already showing. Otherwise it centres the bar horizontally over
     * the view and sets y to the view's height minus the bar's height. For example, a view at x 0
     * that is 1080 wide with a bar 567 wide gives x 256, after integer division of 513 by 2.
     */
    private void showPopupWindow(View view) {

        if (popupWindow.isShowing()) {
            return;
        }
        movePopupwindowTouchListener.setView(view);
        // 获取需要在其上方显示的控件的位置信息
        int[] location = new int[2];
        // 获取控件在屏幕的位置
        view.getLocationOnScreen(location);
        // 显示弹窗的x坐标(in_x显示在点中控件的中心,且只能是整数)
        int in_x = location[0];
        // 显示弹窗的Y坐标(高度)
        int in_y = location[1];
        // 获取需要在其上方显示的控件的宽高
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        int in_x_portrait = width - popupWindow.getWidth();

        int in_y_portrait = height - popupWindow.getHeight();



        // Showing is skipped over a finishing activity, which leaves the window unshown.
        if (mActivity != null && !mActivity.isFinishing()) {
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, in_x + in_x_portrait/2, in_y_portrait);
        }

    }

    /**
     * Taps reported by the drag listener are ignored. Item taps come through onAdapterClick and
     * the button through onClick(View).
     */
    @Override
    public void onClick() {

    }

    /**
     * The corner button's action follows the layout: in single it ends the tool, in open it
     * retracts, and in retracted it opens again.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tk_iv_close) {
            if (clickType == CLICK_TYPE_CLOSE) {
                doClose();
            } else if (clickType == CLICK_TYPE_OPEN) {
                doRetract();
            } else if (clickType == CLICK_TYPE_RETRACT) {
                doOpen();
            }
        }
    }

    /**
     * 关闭按钮
     */
    private void doClose() {
        // Acts on the first listed tool, which in single mode is the only one. Each case asks the
        // tool's owner to end it, and synchronous_edit does nothing. The bar and the map are not
        // changed here.
        MinimizeToolsBean bean = minimizeToolsBeans.get(0);
        if (bean == null) {
            return;
        }
        switch (bean.type) {
            case group_manual:
            case group_random:
                quitGroup(mActivity);
                break;
            case answer:
                AnswerPopupWindow.getInstance().closeAnswerPopup();
                break;
            case wei_qi:
                WeiQiWebViewUtil.openWeiQi(false);
                break;
            case synchronous_edit:
                break;
            case small_white_board:
                ToolCaseMgr.getInstance().mSmallWhiteBoardPopupWindow.closePopWindow();
                break;
            default:
                break;
        }
    }



    /**
     * "<"按钮 点击收缩
     * 多个工具收缩为1个
     * 展开就显示所有
     */
    private void doRetract(){
        // A fixed width of 114 dp holds one icon. The full list stays in minimizeToolsBeans for
        // doOpen.
        tvSingleTitle.setVisibility(View.GONE);
        tvSingleContent.setVisibility(View.GONE);

        ivClose.setImageResource(R.drawable.tk_img_open);
        ivClose.setVisibility(View.VISIBLE);
        clickType = CLICK_TYPE_RETRACT;

        ArrayList<MinimizeToolsBean> newBeans = new ArrayList<>();
        newBeans.add(minimizeToolsBeans.get(0));
        adapter.updateData(newBeans);

        popupWindow.update(KeyBoardUtil.dp2px(mActivity, 114),KeyBoardUtil.dp2px(mActivity, 66));
    }


    /**
     * ">"按钮 点击展开
     */
    private void doOpen(){
        ivClose.setImageResource(R.drawable.tk_img_retract);
        ivClose.setVisibility(View.VISIBLE);
        clickType = CLICK_TYPE_OPEN;

        adapter.updateData(minimizeToolsBeans);

        tvSingleTitle.setVisibility(View.GONE);
        tvSingleContent.setVisibility(View.GONE);

        // Width is 64 dp per tool plus a fixed 50 dp, so three tools give 242 dp.
        popupWindow.update(KeyBoardUtil.dp2px(mActivity, 64*minimizeToolsBeans.size() + 6 + 34 + 10),KeyBoardUtil.dp2px(mActivity, 66));
    }


    /**
     * 单个工具展开
     */
    private void doSingle(){
        MinimizeToolsBean bean = minimizeToolsBeans.get(0);
        if (bean == null) {
            return;
        }

        // The close button is hidden for synchronous_edit whenever the local user's role is not 0,
        // so such a user cannot end that tool from here.
        if (TKRoomManager.getInstance().getMySelf().getRole() != 0 && bean.type == ToolsMinimizeType.synchronous_edit){
            ivClose.setVisibility(View.GONE);
        } else {
            ivClose.setImageResource(R.drawable.tk_min_close);

        }
        tvSingleTitle.setVisibility(View.VISIBLE);
        clickType = CLICK_TYPE_CLOSE;
        tvSingleTitle.setText(minimizeToolsBeans.get(0).toolsTitle);
        // Content text appears only when the bean carries some; otherwise that line is hidden.
        if (TextUtils.isEmpty(minimizeToolsBeans.get(0).toolsContent)){
            tvSingleContent.setVisibility(View.GONE);
        } else {
            tvSingleContent.setText(minimizeToolsBeans.get(0).toolsContent);
        }

        ArrayList<MinimizeToolsBean> newBeans = new ArrayList<>();
        newBeans.add(minimizeToolsBeans.get(0));
        adapter.updateData(newBeans);

        popupWindow.update(KeyBoardUtil.dp2px(mActivity, 190),KeyBoardUtil.dp2px(mActivity, 66));
    }

    /**
     * 移动,保存左边和顶部距离
     *
     * @param rootView
     * @param moveX    移动的X坐标
     * @param movieY   移动的y坐标
     */
    private void movePopupWindow(View rootView, double moveX, double movieY, boolean isHaiPing) {
        // Values are stored so that a later initPop can restore this placement.
        this.mRootView = rootView;
        this.moveX = moveX;
        this.movieY = movieY;
        this.isHaiPing = isHaiPing;
        PopupWindowTools.movePopupWindow(popupWindow, rootView, moveX, movieY, isHaiPing);

    }

    /** The bar closes once it holds no tool. */
    public void dismiss() {
        // Does nothing while any tool remains, so callers can invoke it after each removal.
        if (popupWindow != null && minimizeToolsMap.isEmpty()) {
            popupWindow.dismiss();
        }
    }

    /** The teacher ends the grouping (asked first), from the bar or from a grouping's panel. */
    public void quitGroup(Activity activity) {
        // Updates mActivity because the confirmation dialog is shown through it.
        mActivity = activity;
        showExceptionRemind(R.string.group, activity.getString(R.string.quit_group_tip),
                activity.getString(R.string.no), activity.getString(R.string.exit), 1, null);
    }

    @Override
    public void onMove(int x, int y) {

        // Only recorded here for the next initPop; the window is not moved by this method.
        offsetX = x;
        offsetY = y;
    }

    @Override
    public void onAdapterClick(MinimizeToolsBean minimizeToolsBean) {

        // Removed first, so the bar updates (or hides when empty) before the tool's owner is
        // called with doMinimizeEvent(false).
        removeMinimizeTool(minimizeToolsBean.type);
        switch (minimizeToolsBean.type) {
            case group_manual:
                ManualGroupingDetailsPopupWindow.getInstance().doMinimizeEvent(false);
                break;
            case group_random:
                RandomGroupingDetailsPopupWindow.getInstance().doMinimizeEvent(false);
                break;
            case answer:
                AnswerPopupWindow.getInstance().doMinimizeEvent(false);
                break;
            case wei_qi:
                ToolCaseMgr.getInstance().doMinimizeWeiQi(false);
                break;
            case synchronous_edit:
                ToolCaseMgr.getInstance().syncEditView.doMinimizeEvent(false);
                break;
            case small_white_board:
                ToolCaseMgr.getInstance().mSmallWhiteBoardPopupWindow.doMinimizeEvent(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAdapterMove(int offsetX, int offsetY) {

        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // Moves the window to these screen coordinates; -1 keeps the current width and height.
        popupWindow.update(this.offsetX,this.offsetY,-1,-1, true);
    }


    /**
     * 提示框
     *
     * @param titleId
     * @param msg
     * @param cancel
     * @param sure
     * @param type    1，退出分组
     */
    private void showExceptionRemind(int titleId, String msg, String cancel, String sure, final int type, Drawable doodlesymbol) {
        // Only type 1 has an OK action, so for any other type OK leaves the dialog open. Cancel
        // only closes it.
        Tools.showDialog(mActivity, titleId, msg, cancel, sure, doodlesymbol, new Tools.OnDialogClickListener() {
            @Override
            public void dialog_ok(Dialog dialog) {
                // Type 1 ends grouping: hides the title-bar indicator, clears local group data, takes
                // every member through the closed state and deletes both group messages in the room.
                if (1 == type) {
                    dialog.dismiss();
                    ClassRoomTitleBarView.ll_group_discussing.setVisibility(View.GONE);
                    // Hides the bar only if no tool is left in the map.
                    MinimizeToolsPopupWindow.this.dismiss();
                    ManualGroupDataHoldingUtil.clearManualGroup();
                    // The group data is published to everyone before the messages are deleted, and
                    // only when such data exists.
                    if (StartGroupingDataUtil.mSendGroupMsgDataBean != null) {
                        TKRoomManager.getInstance().pubMsg("DivideIntoGroup", "DivideIntoGroup", RoomPubMsgToIdUtil.getInstance().getToAll(),
                                StartGroupingDataUtil.changeSendData(new Gson().toJson(StartGroupingDataUtil.mSendGroupMsgDataBean)), true, "ClassBegin", null);
                    }
                    TKRoomManager.getInstance().delMsg("DivideIntoGroup",
                            "DivideIntoGroup", RoomPubMsgToIdUtil.getInstance().getToAll(), null);
                    TKRoomManager.getInstance().delMsg("AddIntoGroup",
                            "AddIntoGroup", "__allSuperUsers", null);
                }
            }

            @Override
            public void dialog_cancle(Dialog dialog) {
                dialog.dismiss();
            }
        });
    }
}
