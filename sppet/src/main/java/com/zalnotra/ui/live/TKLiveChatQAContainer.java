/*
 * Hosts a two-tab panel for live chat and live Q&A, with each tab enabled or hidden by
 * RoomControler flags. Tapping a tab title calls setBtnStyle, which records the current tab, shows
 * that tab's container and dims the other title. A broadcast receiver, registered while the view
 * is attached, shows or clears a red dot on the Q&A tab. onHideView collapses the whole panel to a
 * single message icon and restores it again.
 */
package com.zalnotra.ui.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.room.RoomControler;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.ui.view.ChlistView;

public class TKLiveChatQAContainer extends LinearLayout {

    /**
     * Other components send these action strings as broadcasts to toggle the Q&A red dot.
     */
    public static final String TYPE_LIVE_DOT_SHOW = "com.velmeren.plus.live.dot.show";
    public static final String TYPE_LIVE_DOT_HIDE = "com.velmeren.plus.live.dot.hide";
    private Context mContext;
    private TextView mChatBtn, mQABtn;
    private RelativeLayout mQARl, mChatRl;
    private RelativeLayout mQaTitleRl;
    private TKLiveQAView qaView;
    private static final int STYLE_CHAT = 0;
    private static final int STYLE_QA = 1;
    /**
     * The current tab decides whether dot broadcasts have any effect; it stays STYLE_CHAT if
     * neither tab is enabled.
     */
    private int mCurrentType = STYLE_CHAT;
    private boolean isHide;
    private ImageView mQaDotIv;
    private RelativeLayout ll_content;
    private LiveChatQaReceiver mReceiver;
    private ChlistView lv_chat_list;

    public TKLiveChatQAContainer(Context context) {
        this(context, null);
    }

    public TKLiveChatQAContainer(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TKLiveChatQAContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
        ScreenScale.scaleView(this);
    }

    private void initView() {
        View.inflate(mContext, R.layout.tk_layout_live_chat_qa_container, this);
        ll_content = (RelativeLayout) findViewById(R.id.ll_content);
        mChatBtn = (TextView) findViewById(R.id.btn_live_chat_title);
        mChatRl = (RelativeLayout) findViewById(R.id.rl_live_chat_container);
        mQABtn = (TextView) findViewById(R.id.btn_live_qa_title);
        mQARl = (RelativeLayout) findViewById(R.id.rl_live_qa_container);
        mQaTitleRl = (RelativeLayout) findViewById(R.id.rl_live_qa_title);
        mQaDotIv = (ImageView) findViewById(R.id.iv_live_qa_dot);

        //点击消息按钮恢复显示
        View hideMessage = findViewById(R.id.iv_message);
        // Tapping the message icon brings the collapsed panel back.
        hideMessage.setOnClickListener(v -> onHideView(false));

        // When chat is enabled it is the initial tab; Q&A becomes the initial tab only if chat is
        // disabled.
        if (RoomControler.isShowChatList()) {
            mChatBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setBtnStyle(STYLE_CHAT);
                }
            });
            setBtnStyle(STYLE_CHAT);
        } else {
            mChatBtn.setVisibility(GONE);
            mChatRl.setVisibility(GONE);
        }
        if (RoomControler.isShowQA()) {
            if (!RoomControler.isShowChatList()) {
                setBtnStyle(STYLE_QA);
            }
            mQaTitleRl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setBtnStyle(STYLE_QA);
                }
            });
            setQAView();
        } else {
            mQABtn.setVisibility(GONE);
            mQARl.setVisibility(GONE);
            mQaTitleRl.setVisibility(GONE);
            mQaDotIv.setVisibility(GONE);
        }
    }


    /***
     * 设置标题选中
     * @param select
     */
    private void setBtnStyle(int select) {
        // The type is stored before the switch so hideLiveQaDot below sees STYLE_QA and clears the
        // dot.
        mCurrentType = select;
        switch (select) {
            case STYLE_CHAT:
                mChatBtn.setBackgroundColor(Color.TRANSPARENT);
                mChatRl.setVisibility(VISIBLE);
                // The other tab's title and container are only touched when that tab is enabled,
                // since a disabled tab's views are already gone.
                if (RoomControler.isShowQA()) {
                    mQaTitleRl.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_1affffff));
                    mQARl.setVisibility(GONE);
                }
                break;
            case STYLE_QA:
                mQaTitleRl.setBackgroundColor(Color.TRANSPARENT);
                mQARl.setVisibility(VISIBLE);
                if (RoomControler.isShowChatList()) {
                    mChatBtn.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_1affffff));
                    mChatRl.setVisibility(GONE);
                }
                hideLiveQaDot();
                break;
        }
    }

    /***
     * 设置聊天
     * @param chlistView
     */
    public void setChatView(ViewGroup chlistView) {
        // The chat view is only added when the container is empty, so later calls do not replace
        // or duplicate it.
        if (mChatRl != null && mChatRl.getChildCount() == 0) {
            mChatRl.addView(chlistView);
        }
    }

    /***
     * 设置问答
     */
    private void setQAView() {
        if (qaView == null) {
            qaView = new TKLiveQAView(mContext);
        }
        // The Q&A view can collapse the whole container through this callback.
        qaView.setOnHideViewLisitener(() -> onHideView(true));
        if (mQARl != null && mQARl.getChildCount() == 0) {
            mQARl.addView(qaView);
        }
    }

    /***
     * 显示问答红点
     */
    public void showLiveQaDot() {
        // The dot only appears while the chat tab is active, and only from INVISIBLE; when Q&A is
        // disabled the dot is GONE, so broadcasts cannot reveal it.
        if (mCurrentType == STYLE_CHAT && mQaDotIv.getVisibility() == INVISIBLE) {
            mQaDotIv.setVisibility(VISIBLE);
        }
    }

    /***
     * 隐藏问答红点
     */
    public void hideLiveQaDot() {
        // The dot is cleared only while the Q&A tab is the active one.
        if (mCurrentType == STYLE_QA && mQaDotIv.getVisibility() == VISIBLE) {
            mQaDotIv.setVisibility(INVISIBLE);
        }
    }

    public void setImView(ChlistView mChlistView) {
        lv_chat_list = mChlistView;
    }

    public void onHideView(boolean hide) {
        // Repeating the current state returns early, so the same hide or show call twice does no
        // work.
        if (this.isHide == hide) {
            return;
        }
        isHide = hide;
        // hide true: 隐藏 false: 显示
        for (int i = 0; i < ll_content.getChildCount(); i++) {
            View childAt = ll_content.getChildAt(i);
            childAt.setVisibility(hide ? GONE : VISIBLE);
        }

        findViewById(R.id.iv_message).setVisibility(hide ? VISIBLE : GONE);

        // While collapsed the panel background goes fully transparent, leaving only the message
        // icon visible.
        setBackgroundResource(hide ? R.color.color_00000000 : R.color.color_66000000);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The receiver is unregistered on detach to pair with the registration made in
        // onAttachedToWindow.
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TYPE_LIVE_DOT_SHOW);
        intentFilter.addAction(TYPE_LIVE_DOT_HIDE);
        mReceiver = new LiveChatQaReceiver();
        // A new receiver is registered on each attach, so the dot only reacts to broadcasts while
        // the view is on screen.
        mContext.registerReceiver(mReceiver, intentFilter);
    }

    class LiveChatQaReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case TYPE_LIVE_DOT_SHOW:
                    showLiveQaDot();
                    break;
                case TYPE_LIVE_DOT_HIDE:
                    hideLiveQaDot();
                    break;
            }
        }
    }

}
