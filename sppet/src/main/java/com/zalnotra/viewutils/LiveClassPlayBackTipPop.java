/*
 * Popup window that shows a text tip centered under a given view. The constructor inflates the
 * bubble layout and sizes the window to wrap its content. ShowTipPop sets the text, measures the
 * content and shows it as a drop-down, and closeTipPop dismisses it only while it is showing.
 */
package com.zalnotra.viewutils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnotra.R;

public class LiveClassPlayBackTipPop extends PopupWindow {

    private View view;
    private Context mContext;
    private TextView playbackBubble;

    public LiveClassPlayBackTipPop(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        view = layoutInflater.inflate(R.layout.live_class_playback_tip_pop, null);
        this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setContentView(view);

        playbackBubble = view.findViewById(R.id.playback_bubble);
    }
    public void ShowTipPop(View popView,String tip){
        if(popView==null)return;
        // The tip is shown only when the anchor view is visible.
        if (popView.getVisibility()==View.VISIBLE){
            playbackBubble.setText(tip);
            // Measuring with UNSPECIFIED gives a valid measured width before the popup has ever
            // been shown.
            getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int widthBtn = popView.getWidth();//获取按钮的宽度
            int widthPop = getContentView().getMeasuredWidth();
            // The x offset centers the bubble under the view, then shifts it 20px right; for
            // example, a 200px button and a 100px bubble give 100 − 50 + 20 = 70.
            showAsDropDown(popView,widthBtn/2-widthPop/2+20,0);
        }
    }
    public void closeTipPop(){
        if(this==null)return;
        if(this.isShowing()){
            this.dismiss();
        }
    }
}
