/*
 * A popup text box for chat or questions. Each showInputPopupWindow call inflates a new layout and
 * a new PopupWindow at the bottom of parent. Send trims the text and ignores it when empty; it
 * hands the text to the listener if one is set, otherwise it sends the text to everyone as a chat
 * message, then clears and closes the box. The picture button appears only for type 0 with an
 * image listener, and it closes the box before asking for a picture.
 */
package com.zalnotra.viewutils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.velmeren.room.TKRoomManager;
import com.zalnotra.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The chat's input box (type 0) or the question box (type 1): the text typed goes to the input
 * listener, or without one to the room's chat; the picture button asks for a chat picture (101).
 */
public class InputWindowPop {
    public interface OnInputTextListener {
        void input(String content);
    }

    public interface InputSelectImageListener {
        void photosClickListener(int code);
    }

    private final Activity activity;
    private final ArrayList<JSONObject> chatList;
    private final int type;
    private OnInputTextListener onInputTextListener;
    private PopupWindow inputPopupWindow;

    public InputWindowPop(Activity activity, ArrayList<JSONObject> chatList, int type) {
        this.activity = activity;
        this.chatList = chatList;
        this.type = type;
    }

    public void setOnInputTextListener(OnInputTextListener listener) {
        this.onInputTextListener = listener;
    }

    /** Shows the box (width x height) over parent, its text coming from anchor. */
    public void showInputPopupWindow(int width, int height, View parent, View anchor, int offset, boolean isChat,
                                     final InputSelectImageListener imageListener) {
        View content = LayoutInflater.from(activity).inflate(R.layout.tk_layout_input_pop, null);
        final EditText edit = content.findViewById(R.id.edt_input);
        // The click handler below is set either way, but it runs only when the button is shown,
        // which requires a listener.
        content.findViewById(R.id.iv_input_photo).setVisibility(type == 0 && imageListener != null ? View.VISIBLE : View.GONE);
        content.findViewById(R.id.iv_input_photo).setOnClickListener(v -> {
            dismissInputPopupWindow();
            imageListener.photosClickListener(101);
        });
        content.findViewById(R.id.txt_send).setOnClickListener(v -> {
            String text = edit.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                return;
            }
            // A listener, when set, replaces the chat send entirely.
            if (onInputTextListener != null) {
                onInputTextListener.input(text);
            } else {
                try {
                    // The message is {type 0, msg, time in ms}, addressed to RoomPubMsgToIdUtil's
                    // all-users id.
                    TKRoomManager.getInstance().sendMessage(new JSONObject().put("type", 0).put("msg", text)
                            .put("time", System.currentTimeMillis()), RoomPubMsgToIdUtil.getInstance().getToAll());
                } catch (JSONException e) {
                    // put fails only on a null key or a non-finite number, and neither is possible
                    // here.
                    throw new IllegalStateException(e);
                }
            }
            edit.setText("");
            dismissInputPopupWindow();
        });
        // Focusable, so the EditText can take the keyboard; the width is the one given and the
        // height wraps the content.
        inputPopupWindow = new PopupWindow(content, width, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // offset lifts the box that many pixels above the bottom of parent.
        inputPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, offset);
    }

    public void dismissInputPopupWindow() {
        if (inputPopupWindow != null) {
            inputPopupWindow.dismiss();
            // Nulling it lets a second dismiss do nothing.
            inputPopupWindow = null;
        }
    }

    /** Closes the box's other panels (the faces); the box itself stays. */
    public void dismissPopupWindow() {
    }
}
