/*
 * Shows a draggable popup with network statistics for a live room: the local user's upstream
 * bitrate, loss and delay, downstream figures summed or averaged over the other rows, and a
 * per-user list. showPopupWindow rebuilds the views, fills upAndDownNetWorkBeans with one zeroed
 * row per user to show, and asks TKRoomManager for stream status. setUpData merges upstream stats
 * from its JSON and downstream stats from RoomSession.downListData into those rows by peer id and
 * writes the summary labels. On the first call after a show or reset it also builds the list and
 * starts the timer, which then asks for the local user's status every two seconds. One shared
 * instance holds all this state and is dropped when a showing popup is closed.
 */
package com.zalnotra.toolcase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talmeno.common.RoomControler;
import com.zalnotra.R;
import com.zalnotra.adapter.NetworkStatusAdapter;
import com.zalnotra.entity.DownNetWorkBean;
import com.zalnotra.entity.UpAndDownNetWorkBean;
import com.zalnotra.entity.UpNetWorkBean;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.MovePopupwindowTouchListener;
import com.zalnotra.tools.PopupWindowTools;
import com.zalnotra.ui.holder.VideoItemToMany;
import com.zalnotra.viewutils.NetworkListView;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public class NetworkStatusPopupWindow implements View.OnClickListener,
        View.OnTouchListener, MovePopupwindowTouchListener.onMoveListener {
    private Activity mActivity;
    private PopupWindow popupWindow;

    private boolean isShow = false;

    private View contentView;


    private ImageView network_close;

    private TextView tv_my_network_status_roomid;

    private LinearLayout ll_other_network_status;

    private TextView tv_no_students_on_stage;

    private TextView tv_reset;
    private TextView tv_up_network;
    private TextView tv_down_network;


    private TextView tv_up_network_delay;
    private TextView tv_down_network_delay;

    private TextView tv_up_packet_loss_rate;
    private TextView tv_down_packet_loss_rate;


    private View mRootView;

    private MovePopupwindowTouchListener movePopupwindowTouchListener;
    private boolean isHaiping;
    /**
     * Last arguments given to movePopupWindow, kept next to the drag offsets reported through
     * onMove.
     */
    private double moveX, movieY;
    private int offsetX, offsetY;

    private JSONObject upJsonObject;

    private NetworkStatusAdapter networkStatusAdapter;

    private List<DownNetWorkBean> downListData;

    private ScrollView sv_network_status;

    private NetworkListView rv_other_network_status;

    /**
     * False after a show or reset, so the next setUpData builds the list and starts the timer;
     * each timer tick sets it true, so later results only refresh the summary labels.
     */
    private boolean changeMySelfData = false;

    private boolean inCountDownTimer = false;


    /**
     * One row per shown user holding up and down figures; initUpAndDownNetWorkBeans clears and
     * refills it in place, setUpData updates it, and initData passes this same list object to the
     * adapter.
     */
    List<UpAndDownNetWorkBean> upAndDownNetWorkBeans = new ArrayList<>();


    /**
     * 单例模式
     */
    private static volatile NetworkStatusPopupWindow instance;

    /**
     * Refuses to build a second object while one is stored in instance; getInstance only calls it
     * when the field is null.
     */
    private NetworkStatusPopupWindow() {
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    /**
     * Double-checked locking on the volatile field, so threads that race on the first call still
     * share one object.
     */
    public static NetworkStatusPopupWindow getInstance() {
        if (instance == null) {
            synchronized (NetworkStatusPopupWindow.class) {
                if (instance == null) {
                    instance = new NetworkStatusPopupWindow();
                }
            }
        }
        return instance;
    }

    @SuppressLint("InflateParams")
    public void initPopupWindow() {
        // A fresh layout is inflated on every call, so the view fields below always refer to the
        // current content; an existing PopupWindow object is reused.
        contentView = LayoutInflater.from(mActivity).inflate(R.layout.network_status_dialog_fragment, null);

        if (popupWindow == null) {
            popupWindow = new PopupWindow(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);

        contentView.setTag("TOOLS_DATIQI");


        // The drag listener is created once and kept across shows; showPopupWindow later points it
        // at the current popup and root view.
        if (movePopupwindowTouchListener == null) {
            movePopupwindowTouchListener = new MovePopupwindowTouchListener(
                    popupWindow, mActivity);
            movePopupwindowTouchListener.setOnMoveListener(this);
            movePopupwindowTouchListener.setType(1);
        }

        contentView.setOnTouchListener(movePopupwindowTouchListener);


        network_close = contentView.findViewById(R.id.network_close);

        tv_up_network = contentView.findViewById(R.id.tv_up_network);
        tv_down_network = contentView.findViewById(R.id.tv_down_network);

        tv_my_network_status_roomid = contentView.findViewById(R.id.tv_my_network_status_roomid);

        tv_up_packet_loss_rate = contentView.findViewById(R.id.tv_up_packet_loss_rate);
        tv_down_packet_loss_rate = contentView.findViewById(R.id.tv_down_packet_loss_rate);

        tv_down_network_delay = contentView.findViewById(R.id.tv_down_network_delay);
        tv_up_network_delay = contentView.findViewById(R.id.tv_up_network_delay);


        ll_other_network_status = contentView.findViewById(R.id.ll_other_network_status);

        rv_other_network_status = contentView.findViewById(R.id.rv_other_network_status);

        tv_no_students_on_stage = contentView.findViewById(R.id.tv_no_students_on_stage);

        sv_network_status = contentView.findViewById(R.id.sv_network_status);

        tv_reset = contentView.findViewById(R.id.tv_reset);


        // The label is the room_id string followed directly by the room serial.
        tv_my_network_status_roomid.setText(mActivity.getResources().getString(R.string.room_id) + RoomInfo.getInstance().getSerial());

        network_close.setOnClickListener(this);

        tv_reset.setOnClickListener(this);

    }


    /**
     * Switches between the placeholder text and the list, and binds a new adapter to the given
     * rows when there is something to list.
     */
    private void initData(final List<UpAndDownNetWorkBean> upAndDownNetWorkBeans) {

        // Zero or one row means no one besides the local user, so the placeholder replaces the
        // list.
        if (upAndDownNetWorkBeans.size() <= 1) {

            rv_other_network_status.setVisibility(View.GONE);
            tv_no_students_on_stage.setVisibility(View.VISIBLE);
        } else {


            tv_no_students_on_stage.setVisibility(View.GONE);
            rv_other_network_status.setVisibility(View.VISIBLE);

            sv_network_status.scrollTo(0, 0);

            if (networkStatusAdapter != null) {
                networkStatusAdapter = null;
            }
            networkStatusAdapter = new NetworkStatusAdapter(mActivity, upAndDownNetWorkBeans);
            rv_other_network_status.setAdapter(networkStatusAdapter);


        }

    }

    /**
     * 设置根布局和Activity
     *
     * @param rootView
     * @param mActivity
     */
    public void setViewAndActivity(View rootView, Activity mActivity) {
        mRootView = rootView;
        this.mActivity = mActivity;
    }

    /**
     * 设置上行的参数 然后把上行的字符串数据转换成上行数据对象集合
     *
     * @param src 上行参数
     */

    @SuppressLint("SetTextI18n")
    public void setUpData(JSONObject src) {
        this.upJsonObject = src;
        if (upJsonObject != null) {
            // Upstream stats are parsed only when the JSON text contains videoWidth; otherwise the
            // rows keep their earlier upstream values.
            if (upJsonObject.toString().contains("videoWidth")) {

                List<UpNetWorkBean> upNetWorkBeans = UpNetWorkBean.handleUpData(upJsonObject.toString());

                // Every parsed entry whose peer id equals a row's id overwrites that row's four
                // upstream fields, so with duplicate ids the last entry wins.
                for (int i = 0; i < upAndDownNetWorkBeans.size(); i++) {
                    for (int j = 0; j < upNetWorkBeans.size(); j++) {
                        UpNetWorkBean upNetWorkBean = upNetWorkBeans.get(j);
                        if (upAndDownNetWorkBeans.get(i).getPeerId().equals(upNetWorkBean.getPeerId())) {
                            upAndDownNetWorkBeans.get(i).setUpBitsPerSecond(upNetWorkBean.getBitsPerSecond());
                            upAndDownNetWorkBeans.get(i).setUpPacketsLost(upNetWorkBean.getPacketsLost());
                            upAndDownNetWorkBeans.get(i).setUpTotalPackets(upNetWorkBean.getTotalPackets());
                            upAndDownNetWorkBeans.get(i).setUpTurrentDelay(upNetWorkBean.getCurrentDelay());
                        }
                    }
                }
            }
        }

        //下行赋值
        downListData = RoomSession.downListData;
        // Downstream values are merged the same way, and the step is skipped when the shared list
        // is null or empty.
        if (downListData != null && downListData.size() != 0) {

            for (int i = 0; i < upAndDownNetWorkBeans.size(); i++) {
                for (int j = 0; j < downListData.size(); j++) {
                    DownNetWorkBean downNetWorkBean = downListData.get(j);
                    if (upAndDownNetWorkBeans.get(i).getPeerId().equals(downNetWorkBean.getPeerId())) {
                        upAndDownNetWorkBeans.get(i).setDownCurrentDelay(downNetWorkBean.getCurrentDelay());
                        upAndDownNetWorkBeans.get(i).setDownBitsPerSecond(downNetWorkBean.getBitsPerSecond());
                        upAndDownNetWorkBeans.get(i).setDownPacketsLost(downNetWorkBean.getPacketsLost());
                        upAndDownNetWorkBeans.get(i).setDownTotalPackets(downNetWorkBean.getTotalPackets());
                    }
                }
            }
        }


        long delay = 0;
        long bitsPerSecond = 0;
        long totalPackets = 0;
        long packetsLost = 0;

        for (int i = 0; i < upAndDownNetWorkBeans.size(); i++) {
            // The local user's row drives the upstream labels; every other row adds to the
            // downstream totals. Upstream fields are strings parsed here, and seeded rows hold "0"
            // so they parse to zero.
            if (TKRoomManager.getInstance().getMySelf().getPeerId().equals(upAndDownNetWorkBeans.get(i).getPeerId())) {

                tv_up_network.setText(bit2kbps(upAndDownNetWorkBeans.get(i).getUpBitsPerSecond()));
                tv_up_packet_loss_rate.setText(packetsLost(Long.parseLong(upAndDownNetWorkBeans.get(i).getUpTotalPackets()), Long.parseLong(upAndDownNetWorkBeans.get(i).getUpPacketsLost())));
                // A delay of "35" shows as 35ms; zero or negative shows as 0ms.
                tv_up_network_delay.setText(Integer.parseInt(upAndDownNetWorkBeans.get(i).getUpTurrentDelay()) > 0 ? upAndDownNetWorkBeans.get(i).getUpTurrentDelay() + "ms" : "0ms");

            } else {
                delay += upAndDownNetWorkBeans.get(i).getDownCurrentDelay();
                bitsPerSecond += upAndDownNetWorkBeans.get(i).getDownBitsPerSecond();
                // Written on each other row with the running sum, so after the loop it shows the
                // total: 1536 + 2048 bits/s gives 3584 / 1024 = 3.5, rounded half-up to 4, shown
                // as 4.0kbps.
                tv_down_network.setText(bit2kbps("" + bitsPerSecond));
                totalPackets += upAndDownNetWorkBeans.get(i).getDownTotalPackets();
                packetsLost += upAndDownNetWorkBeans.get(i).getDownPacketsLost();
            }
        }

        // Averages over all rows but one, with integer division: the local row plus others at 40
        // and 61 ms gives 101 / 2 = 50ms.
        if (upAndDownNetWorkBeans.size() > 1) {
            // 平均下行延迟（不含自己）
            int netWorkDelay = (int) (delay / (upAndDownNetWorkBeans.size() - 1));
            if (netWorkDelay > 0) {
                tv_down_network_delay.setText(netWorkDelay + "ms");
            } else {
                tv_down_network_delay.setText("0ms");
            }

            tv_down_packet_loss_rate.setText(packetsLost(totalPackets, packetsLost));
        }


        // If any down label is still empty, for example when only the local row exists and the
        // code above never wrote them, all three are set to zeros.
        if (tv_down_network_delay != null) {
            if (tv_down_network_delay.getText().toString().isEmpty() || tv_down_network.getText().toString().isEmpty() || (tv_down_packet_loss_rate.getText().toString().isEmpty())) {

                tv_down_network_delay.setText("0ms");
                tv_down_network.setText("0kbps");
                tv_down_packet_loss_rate.setText("0%");
            }
        }

        // Once a timer tick has set the flag, nothing more is done here; otherwise the list is
        // built and the timer started.
        if (changeMySelfData) {

        } else {

            initData(upAndDownNetWorkBeans);

            countDownTimer.start();
        }

    }


    /**
     * Needs setViewAndActivity to have been called first; without a root view and activity it
     * returns without showing anything.
     */
    public void showPopupWindow() {

        if (mRootView == null || mActivity == null) {
            return;
        }

        isShow = true;

        // Any earlier popup is dismissed and discarded, so initPopupWindow creates a new window
        // with new views.
        contentView = null;
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        this.initPopupWindow();

        getPlatformMemberList();

        // Integer division comes before multiplication: a 1000 x 800 root gives 1000 / 7 * 5 = 710
        // wide and 800 / 10 * 9 = 720 high.
        popupWindow.setHeight(mRootView.getMeasuredHeight() / 10 * 9);
        popupWindow.setWidth(mRootView.getMeasuredWidth() / 7 * 5);

        movePopupwindowTouchListener.setPopupWindow(popupWindow, mActivity);
        movePopupwindowTouchListener.setView(mRootView);

        int[] location = new int[2];
        mRootView.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];

        int mWidth = mRootView.getMeasuredWidth();
        int mHeight = mRootView.getMeasuredHeight();

        // Centers horizontally and places the popup a quarter of the spare height down; with the
        // sizes above, x + 145 and y + 20.
        int agvX = mWidth - popupWindow.getWidth();
        int agvY = mHeight - popupWindow.getHeight();

        // The later steps still run when the activity is finishing, only the window is not shown.
        if (mActivity != null && !mActivity.isFinishing())
            popupWindow.showAtLocation(mRootView, Gravity.NO_GRAVITY, x + agvX / 2, y + (agvY / 4));


        //设置默认上行的信息
        initUpAndDownNetWorkBeans();

        //获取上行信息
        TKRoomManager.getInstance().getStreamStatus(null);

        // Cleared so the first result after showing builds the list and starts the timer.
        changeMySelfData = false;


    }


    /**
     * 初始化集合的数据
     */
    private void initUpAndDownNetWorkBeans() {
        if (upAndDownNetWorkBeans != null && upAndDownNetWorkBeans.size() != 0) {
            upAndDownNetWorkBeans.clear();
        }
        boolean onlyShowTeachersAndVideos = RoomControler.isOnlyShowTeachersAndVideos();
        // With the only-show-teachers setting and a local role of 2, the list holds publishing
        // role-0 users, the local user if publishing, and other users whose video item is in the
        // Move state.
        if (onlyShowTeachersAndVideos && (TKRoomManager.getInstance().getMySelf().getRole() == 2)) {


            for (int i = 0; i < getPlatformMemberList().size(); i++) {

                RoomUser person = getPlatformMemberList().get(i);
                if (person.getRole() == 0) {
                    upAndDownNetWorkBeans.add(new UpAndDownNetWorkBean(getPlatformMemberList().get(i).getPeerId(), getPlatformMemberList().get(i).getNickName(), "0", "0", "0", "0", 0, 0, 0, 0));
                } else if (person.getRole() == 2) {
                    if (person.getPeerId().equals(TKRoomManager.getInstance().getMySelf().getPeerId())) {
                        upAndDownNetWorkBeans.add(new UpAndDownNetWorkBean(getPlatformMemberList().get(i).getPeerId(), getPlatformMemberList().get(i).getNickName(), "0", "0", "0", "0", 0, 0, 0, 0));
                    }
                }
            }


            ArrayList<VideoItemToMany> movedVideoItems = ToolCaseMgr.getInstance().getMovedVideoItems();
            if (movedVideoItems != null && movedVideoItems.size() != 0) {
                for (int i = 0; i < movedVideoItems.size(); i++) {

                    // Skips the local user and role-0 items, which the loop above already covers.
                    if (!movedVideoItems.get(i).getPeerid().equals(TKRoomManager.getInstance().getMySelf().getPeerId())) {
                        if (movedVideoItems.get(i).role != 0) {
                            if (movedVideoItems.get(i).videoState == VideoItemToMany.VideoState.Move) {
                                upAndDownNetWorkBeans.add(new UpAndDownNetWorkBean(movedVideoItems.get(i).getPeerid(), UpAndDownNetWorkBean.getNickNameToPeerId(movedVideoItems.get(i).getPeerid()), "0", "0", "0", "0", 0, 0, 0, 0));
                            }
                        }
                    }
                }
            }

        } else {
            // Otherwise every publishing user gets a row.
            for (int i = 0; i < getPlatformMemberList().size(); i++) {
                upAndDownNetWorkBeans.add(new UpAndDownNetWorkBean(getPlatformMemberList().get(i).getPeerId(), getPlatformMemberList().get(i).getNickName(), "0", "0", "0", "0", 0, 0, 0, 0));
            }
        }


        // A publishing local user was already added above; a non-publishing one (state 0 or 5) is
        // appended here so the upstream labels always have a source row.
        if (TKRoomManager.getInstance().getMySelf().getPublishState() == 0 || TKRoomManager.getInstance().getMySelf().getPublishState() == 5) {
            upAndDownNetWorkBeans.add(new UpAndDownNetWorkBean(TKRoomManager.getInstance().getMySelf().getPeerId(),
                    TKRoomManager.getInstance().getMySelf().getNickName(), "0", "0", "0", "0", 0, 0, 0, 0));
        }

    }

    /**
     * The next getInstance call builds a new object with default state.
     */
    public void resetInstance() {
        instance = null;
    }


    /**
     * The shared instance is dropped only when the popup was showing; the timer is cancelled
     * either way.
     */
    public void dismissPop() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                resetInstance();
                popupWindow.dismiss();
            }
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

    }

    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.network_close) {
            dismissPop();

        } else if (v.getId() == R.id.tv_reset) {
            // Stops the refresh, rebuilds the rows and clears the flag, so the next setUpData
            // builds a new adapter and starts the timer again.
            countDownTimer.cancel();
            initUpAndDownNetWorkBeans();
            changeMySelfData = false;
            TKRoomManager.getInstance().getStreamStatus(null);
        }
    }

    /**
     * Ticks every 2000 ms; each tick requests the local user's stream status only.
     */
    CountDownTimer countDownTimer = new CountDownTimer(1214752192L, 2000) {
        @Override
        public void onTick(long millisUntilFinished) {

            String[] peerIds = new String[]{TKRoomManager.getInstance().getMySelf().getPeerId()};
            TKRoomManager.getInstance().getStreamStatus(peerIds);

            // From now on setUpData updates labels only, leaving the list and timer alone.
            changeMySelfData = true;

        }

        @Override
        public void onFinish() {
            countDownTimer.cancel();
        }
    };

    @Override
    public void onMove(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Stores the target position and root view, then moves the current popup through
     * PopupWindowTools.
     */
    public void movePopupWindow(View v, double movieX, double movieY, boolean isHaiPing) {
        mRootView = v;
        this.moveX = movieX;
        this.movieY = movieY;
        this.isHaiping = isHaiPing;

        PopupWindowTools.movePopupWindow(popupWindow, v, movieX, movieY, isHaiPing);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }


    /**
     * 分别获取上行和下行的的丢包率
     *
     * @param totalPackets  总包数
     * @param packetsLost
     * @return
     */

    public static String packetsLost(long totalPackets, long packetsLost) {

        // Loss is rounded half-up to two decimals, then scaled to a whole percent: 10 lost of 40
        // gives 0.25, shown as 25%. Zero or negative inputs give 0%.
        if (totalPackets > 0 && packetsLost > 0) {

            BigDecimal a1 = new BigDecimal(Double.toString((double) totalPackets));
            BigDecimal b1 = new BigDecimal(Double.toString((double) packetsLost));

            double v = b1.divide(a1, 2, BigDecimal.ROUND_HALF_UP).doubleValue();

            int i = (int) (v * 100);

            return i + "%";
        } else {
            return "0%";
        }

    }

    /**
     * 分别获取上行和下行的的丢包率
     *
     * @param totalPackets
     * @param packetsLost
     * @return
     */

    public static double chuFa(long totalPackets, long packetsLost) {
        if (totalPackets > 0 && packetsLost > 0) {

            BigDecimal a1 = new BigDecimal(Double.toString((double) totalPackets));

            BigDecimal b1 = new BigDecimal(Double.toString((double) packetsLost));

            double v = b1.divide(a1, 2, BigDecimal.ROUND_HALF_UP).doubleValue();

            return v;
        } else {
            return 0;
        }

    }


    /**
     * 获取上行和下行网速
     *
     * @param bitsPerSecond
     * @return
     */
    public static double packetsLost(long bitsPerSecond) {
        if (bitsPerSecond <= 0) {
            return 0;
        }
        double dBitsPerSecond = 0;
        BigDecimal a2 = new BigDecimal(Double.toString((double) bitsPerSecond));
        BigDecimal b3 = new BigDecimal(Double.toString(1024d));
        double v1 = a2.divide(b3, 0, BigDecimal.ROUND_HALF_UP).doubleValue();
        dBitsPerSecond = v1;
        return dBitsPerSecond;
    }


    /**
     * The double is concatenated, so the text keeps a decimal part, e.g. "2.0kbps"; a non-numeric
     * string throws NumberFormatException.
     */
    public static String bit2kbps(String bitsPerSecond) {
        return packetsLost(Long.parseLong(bitsPerSecond)) + "kbps";
    }


    /**
     * 获取正在发布音视频的人员
     *
     * @return
     */
    private List<RoomUser> getPlatformMemberList() {
        // Copies the current users into a new list on every call and keeps those whose publish
        // state is neither 0 nor 5; the loops above call it repeatedly, each time reading the live
        // user map.
        List<RoomUser> list = new ArrayList<>();
        List<RoomUser> platformMemberList = new ArrayList<>();

        Collection<RoomUser> values = TKRoomManager.getInstance().getUsers().values();
        for (RoomUser roomuser : values) {
            list.add(roomuser);
        }


        for (int i = 0; i < list.size(); i++) {
            RoomUser roomuser = list.get(i);
            if (roomuser.getPublishState() != 0 && roomuser.getPublishState() != 5) {
                platformMemberList.add(roomuser);
            }
        }

        return platformMemberList;
    }

    /**
     * 获取具有音频的人
     *
     * @return
     */
    public static List<RoomUser> getHaveAudioMemberList() {
        // Keeps users whose publish state is 1 or 3, built from a fresh copy of the current user
        // map.
        List<RoomUser> list = new ArrayList<>();
        List<RoomUser> platformMemberList = new ArrayList<>();

        Collection<RoomUser> values = TKRoomManager.getInstance().getUsers().values();
        for (RoomUser roomuser : values) {
            list.add(roomuser);
        }


        for (int i = 0; i < list.size(); i++) {
            RoomUser roomuser = list.get(i);
            if (roomuser.getPublishState() == 1 || roomuser.getPublishState() == 3) {
                platformMemberList.add(roomuser);
            }
        }

        return platformMemberList;
    }

}
