/*
 * Shows a transient reminder for one incoming chat message above a parent view, with the sender's
 * role badge, nickname and message text, and hides it three seconds after the latest message or on
 * a leftward swipe. showPopupWindow builds the views through initWindow when there are none yet or
 * the context has changed, places the popup, then calls initData, which fills the views and
 * restarts the timer, and initClick, which attaches the gesture listener. The touch listener
 * stores the down and up coordinates in shared fields, and Action turns them into either a tap,
 * which goes to popClick, or a swipe.
 */
package com.zalnotra.toolcase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talmeno.common.RoomControler;
import com.talmeno.tools.ScreenScale;
import com.zalnotra.R;
import com.zalnotra.tools.HttpTextView;
import com.zalnotra.ui.view.BasePopupWindow;
import com.zalnotra.ui.view.MyIm;
import com.velmeren.room.entity.RoomUser;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Singleton that shows one transient chat-message reminder above a parent view; the popup and its
 * views are built on the first show and again for each new context, and reused for every later
 * message from the same one.
 */
public class NewMessageReminderPopWindow {

    public interface popClick {
        void showChatList();
    }

    public interface OnDisMissListener {
        void onDisMiss();
    }

    /**
     * Marked volatile so that the double-checked locking in getInstance never hands another thread
     * a reference to an instance that is only partly built.
     */
    private static volatile NewMessageReminderPopWindow instance;

    private Context mContext;
    public OnDisMissListener onDisMissListener;
    private BasePopupWindow newMessageReminderPop;
    private View contentView;
    private TextView tv_role, txt_msg_nickname;
    private HttpTextView txt_ch_msg;
    private LinearLayout new_msg_ll;
    private CountDownTimer countDownTimer;
    private popClick popClick;

    /**
     * Gesture coordinates shared by onTouch and Action: x1/y1 come from ACTION_DOWN, and x2/y2
     * from ACTION_UP or ACTION_CANCEL.
     */
    float x1 = 0;
    float x2 = 0;
    float y1 = 0;
    float y2 = 0;

    /**
     * Once the singleton exists, any further construction throws, so getInstance is the only way
     * to get this object.
     */
    private NewMessageReminderPopWindow(){
        if (instance != null)
            throw new RuntimeException("instance is exist!");
    }

    public static NewMessageReminderPopWindow getInstance() {

        if (instance == null) {
            synchronized (NewMessageReminderPopWindow.class) {
                if (instance == null) {
                    instance = new NewMessageReminderPopWindow();
                }
            }
        }

        return instance;
    }

    public void setOnDisMissListener(OnDisMissListener listener){
        this.onDisMissListener = listener;
    }

    //初始化
    private void initWindow() {

        // With a null context there is nothing to inflate from, so every view field keeps its
        // earlier value.
        if (mContext == null)
            return;

        contentView = LayoutInflater.from(mContext).inflate(
                R.layout.new_message_reminder_pop, null);
        ScreenScale.scaleView(contentView, "NewMessageReminderPopWindow");
        newMessageReminderPop = new BasePopupWindow(mContext);
        newMessageReminderPop.setContentView(contentView);
        newMessageReminderPop.setBackgroundDrawable(new BitmapDrawable());
        newMessageReminderPop.setOutsideTouchable(false);
        new_msg_ll = (LinearLayout) contentView.findViewById(R.id.new_msg_ll);
        tv_role = (TextView) contentView.findViewById(R.id.tv_role);
        txt_msg_nickname = (TextView) contentView.findViewById(R.id.txt_msg_nickname);
        txt_ch_msg = (HttpTextView) contentView.findViewById(R.id.txt_ch_msg);
    }

    /**
     * 展示popwindow
     * @param context 上下文对象
     * @param parent  父布局
     * @param user    聊天对象
     * @param object  聊天内容
     */

    public void showPopupWindow(Context context, View parent, RoomUser user, JSONObject object) {

        // A new context gets views of its own, and those of the context before are let go.
        if (contentView == null || mContext != context) {
            mContext = context;
            initWindow();
        }

        // Measuring with (0, 0) passes UNSPECIFIED specs, so the result is the content's natural
        // height, known before the popup is on screen.
        contentView.measure(0, 0);
        int height = contentView.getMeasuredHeight();
        int[] location = new int[2];
        // The popup keeps the parent's left edge and sits above it by its own height plus half the
        // parent's width; for a parent at (100, 800) that is 200 wide and content 120 high, y =
        // 800 - 120 - 100 = 580.
        parent.getLocationOnScreen(location);
        if (newMessageReminderPop != null)
            newMessageReminderPop.showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1] - height - parent.getWidth() / 2);

        // This is set again on every show and replaces the listener before it; onDisMissListener
        // is read when the dismiss happens, so a listener set later still takes effect.
        newMessageReminderPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (onDisMissListener != null)
                    onDisMissListener.onDisMiss();
            }
        });

        // initData runs after the popup is shown, and it also restarts the three-second countdown
        // for this message.
        initData(user, object);

        initClick();

    }

    private void initClick()
    {
        // Returning true takes the whole gesture, which is why the matching ACTION_UP or
        // ACTION_CANCEL reaches this listener.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        x1 = event.getX();
                        y1 = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        x2 = event.getX();
                        y2 = event.getY();
                        Action(x1,x2,y1,y2);
                        break;
                }

                return true;
            }
        });

    }

    private void Action(float x1,float x2,float y1 ,float y2){

        // A move shorter than 10 px counts as a tap; for example, down at (50, 20) and up at (53,
        // 24) gives 5 and opens the chat list.
        float sum = (float) Math.sqrt(((x2 - x1) * (x2 - x1)) + ((y2 - y1) * (y2 - y1)));
        if (sum < 10){
            if (popClick != null){
                popClick.showChatList();
            }
            return;
        }

        // Past that, only mostly horizontal moves count, and only leftward ones hide the popup;
        // down at (200, 30) and up at (80, 40) dismisses it, while rightward or vertical swipes do
        // nothing.
        if (Math.abs(x2 - x1) >= Math.abs(y1 - y2)){
            //向左滑动时隐藏
            if (!(x2 - x1 > 0)) {
                dissmis();
            }
        }
    }

    private void initData(RoomUser user, JSONObject object){
        // Role 0 gets the teacher badge and role 1 the assistant badge; any other role hides the
        // badge.
        if (user.getRole() == 0) {
            tv_role.setText(R.string.teacher);
            tv_role.setBackgroundResource(R.drawable.bg_ff3997f8_7);
            tv_role.setVisibility(View.VISIBLE);
        } else if (user.getRole() == 1) {
            tv_role.setText(R.string.assistant);
            tv_role.setBackgroundResource(R.drawable.bg_28b819_7);
            tv_role.setVisibility(View.VISIBLE);
        } else {
            tv_role.setVisibility(View.GONE);
        }

        txt_msg_nickname.setText(user.getNickName());

        //处理聊天内容
        if (object.optInt("type") == 0) {
            // Only type 0 content is written, and red-envelope messages are skipped; in both cases
            // the text view keeps what it already held.
            String msg = object.optString("msg");
            String msgType = object.optString("msgtype");

            if ("onlyimg".equals(msgType)) {
                // Image-only messages show the localized word for image in brackets in place of
                // their msg.
                txt_ch_msg.setText("【" + mContext.getString(R.string.image) + "】");
            } else if (!"redenvelope".equals(msgType)) {
                // The block suggestion replaces the text with the sensitive-words notice and also
                // skips the face and link pass below.
                if ("block".equals(object.optString("suggestion")) && mContext != null) {
                    txt_ch_msg.setText((mContext.getString(R.string.tk_block_sensitive_words)));

                } else {
                    txt_ch_msg.setText(msg);
                }
                // A non-empty msg that is not blocked is shown as the original text plus face spans.
                if (!TextUtils.isEmpty(msg) && !"block".equals(object.optString("suggestion"))) {
                    SpannableStringBuilder spannableString = getFace(msg, txt_ch_msg);

                    //角色2和98发送的消息是否允许显示链接
                    if (user.getRole() == 2 || user.getRole() == 98) {
                        // Roles 2 and 98 get clickable links only while the room allows chat URLs;
                        // every other role always goes through setUrlText.
                        if (RoomControler.isAllowedSendChatUrl()) {
                            txt_ch_msg.setUrlText(spannableString);
                        } else {
                            txt_ch_msg.setText(spannableString);
                        }
                    } else {
                        txt_ch_msg.setUrlText(spannableString);
                    }

                }
            }
        }

        // 3s后自动消失
        countDown3s();

    }

    /**
     * Turns each token such as "[em_3]" or "[m_12]" (an open bracket, any number of e, "m_", one
     * or two digits, a close bracket) into an image span. The brackets are stripped to find
     * "face/em_3.png" in assets, and the bitmap is scaled to a square twice the text size. Any
     * exception, such as a missing asset, is printed, and that token stays plain text.
     */
    private SpannableStringBuilder getFace(String content, TextView inputface) {

        SpannableStringBuilder spannablestring = new SpannableStringBuilder(
                content);

        String faceImgeName = null;
        Pattern pattern = Pattern.compile("(\\[e*m_)\\d{1,2}(\\])");
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            String key = matcher.group();
            try {
                faceImgeName = key.substring("[".length(), key.length()
                        - "]".length());
                faceImgeName += ".png";

                InputStream isFontIs = mContext.getAssets().open("face/" + faceImgeName);
                Bitmap faceBmp = BitmapFactory.decodeStream(isFontIs);
                faceBmp = Bitmap.createScaledBitmap(
                        faceBmp, (int)(inputface.getTextSize()*2),
                        (int)(inputface.getTextSize()*2), true);
                MyIm myim = new MyIm(mContext, faceBmp);
                spannablestring.setSpan(myim, matcher.start(),
                        matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return spannablestring;

    }

    /**
     * 开启计时器，3s后自动消失弹窗
     */
    private void countDown3s() {

        // The earlier timer is cancelled first, so a message that arrives while the popup is up
        // gets its own full three seconds.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // The interval equals the duration, so onTick does no work and only onFinish matters.
        countDownTimer = new CountDownTimer(3000, 3000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // This dismiss also fires the dismiss listener set in showPopupWindow.
                newMessageReminderPop.dismiss();
            }
        }.start();
    }


    /**
     * 隐藏popwindow
     */
    public void dissmis() {
        // The dismiss is guarded by isShowing, so calling this while hidden only clears the timer.
        if (newMessageReminderPop != null) {
            if (newMessageReminderPop.isShowing()){
                newMessageReminderPop.dismiss();
            }
        }

        if (countDownTimer != null){
            countDownTimer.cancel();
            // After the cancel, onFinish is invoked directly, so its dismiss call runs here and
            // not three seconds later.
            countDownTimer.onFinish();
            countDownTimer = null;
        }
    }


    public void setPopClick(popClick popClick){
        this.popClick = popClick;
    }
}
