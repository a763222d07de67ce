/*
 * Popup window that shows the live-room notice text in a scrollable text view with a button that
 * closes it. setNoticeContent fills the text, and show places the popup just below a parent view,
 * shifted so it is centred horizontally on that view.
 */
package com.zalnotra.ui.live;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.tools.ScreenScale;

import org.jetbrains.annotations.NotNull;

/*
  直播间公告
 */
public class TKLiveNoticePopupView extends PopupWindow {


    private View mView;
    private Context mContext;
    TextView mNoticeBtn, mContentTv;
    private String mContent;

    public TKLiveNoticePopupView(Context context) {
        super(context);
        this.mContext = context;
        initView();
        initWindowView();
    }

    private void initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.tk_layout_live_notice, null);
        ScreenScale.scaleView(mView);
        mContentTv = (TextView) mView.findViewById(R.id.tv_live_notice_content);
        mContentTv.setMovementMethod(ScrollingMovementMethod.getInstance());

        mNoticeBtn = (TextView) mView.findViewById(R.id.tv_live_notice_btn);
        mNoticeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initWindowView() {
        setContentView(mView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(false);
        // With clipping disabled the popup may extend past the screen edges instead of being
        // pushed back inside them.
        setClippingEnabled(false);
    }

    public void setNoticeContent(@NotNull String noticeContent) {
        this.mContent = noticeContent;
        mContentTv.setText(noticeContent);
        // Short notices under eight lines are scrolled back to the top so an earlier scroll offset
        // does not hide their start.
        if (mContentTv.getLineCount() < 8) {
            mContentTv.scrollTo(0, 0);
        }
    }

    public void show(View parent) {
        // Positioning is posted so it runs after the parent has been laid out and its width is
        // known.
        parent.post(new Runnable() {
            @Override
            public void run() {
                // For example, with the scaled width equal to 380 and a parent 100 wide, the
                // offset is 190 - 50 = 140, so shifting 140 pixels left puts a 380-wide popup
                // centred on the parent.
                int xOffset = ScreenScale.getScaleValueByWidth(380) / 2 -
                        parent.getWidth() / 2;
                // The isShowing check stops repeated show calls from opening the popup twice.
                if (!isShowing()) {
                    showAsDropDown(parent, -xOffset, -KeyBoardUtil.dp2px(mContext, 8), Gravity.CENTER);
                }
            }
        });
    }
}
