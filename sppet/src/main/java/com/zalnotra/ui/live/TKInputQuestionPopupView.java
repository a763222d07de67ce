/*
 * Shows a bottom-anchored popup where the user types a question and sends it to a callback. Each
 * showBoardPopupWindow call builds a fresh PopupWindow and content view, restores any unsent draft
 * into the input, and either opens the keyboard or shows an overlay that opens it on tap. When the
 * popup closes, the typed text is saved into edt_input_content, which the next call reads back.
 * Draft text is run through getFaceMixed, which swaps emoji tokens for images loaded from the
 * "face" asset folder.
 */
package com.zalnotra.ui.live;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talmeno.custom.SoftKeyBoardListenerWb;
import com.talmeno.interfaces.OnSendClickListener;
import com.talmeno.tools.ScreenScale;
import com.talmeno.utils.KeyBoardUtil;
import com.zalnotra.R;
import com.zalnotra.tools.TKToast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TKInputQuestionPopupView {

    public PopupWindow chat_input_popup;
    private View smallContentView;
    private EditText edt_input_small_window;
    private List<String> staticFacesList;
    private Activity activity;
    private String edt_input_content = ""; //聊天输入框的内容
    private boolean is_forbid_chat = false;
    public OnSendClickListener onSendClickListener;

    public TKInputQuestionPopupView(Activity activity) {
        this.activity = activity;
        initStaticFaces();
    }

    /**
     * The list is created before reading the asset folder, so if listing fails it stays empty
     * instead of null.
     */
    private void initStaticFaces() {
        try {
            staticFacesList = new ArrayList<String>();
            staticFacesList.clear();
            String[] faces = activity.getAssets().list("face");
            //将Assets中的表情名称转为字符串一一添加进staticFacesList
            for (int i = 0; i < faces.length; i++) {
                staticFacesList.add(faces[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private SpannableStringBuilder getFaceMixed(String mixedChar) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(mixedChar);
        // The pattern only matches a single digit between "[em_" and "]".
        Pattern sinaPatten = Pattern.compile("(\\[em_)\\d{1}(\\])");
        Matcher matcher = sinaPatten.matcher(mixedChar);
        while (matcher.find()) {
            String key = matcher.group();
            try {
                int length = "[".length();

                int lengt2 = "]".length();

                // Removing one leading and one trailing character maps "[em_3]" to "em_3" and then
                // to the asset file face/em_3.png.
                String gif = key.substring(length, key.length() - lengt2) + ".png";
                InputStream is = activity.getAssets().open("face/" + gif);
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                Drawable drawable = new BitmapDrawable(bitmap);
                // Each emoji image is sized to 50 by 50 pixels whatever its source size.
                drawable.setBounds(0, 0, 50, 50);
                ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                int start = matcher.start();
                int end = matcher.end();
                // If the asset cannot be opened or decoded, the exception is caught and that token
                // simply stays as plain text.
                spannableString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        return spannableString;
    }


    public void dismissInputPopupWindow() {
        if (chat_input_popup != null)
            chat_input_popup.dismiss();
    }

    /**
     * The send and text-change handlers below use this parameter, not the public field with the
     * same name.
     */
    public void showBoardPopupWindow(View mainView, boolean showFace,final OnSendClickListener onSendClickListener) {
        // A popup that is already showing is closed first; its dismiss listener runs then and
        // saves that input's text as the draft before the field is reassigned below.
        if (chat_input_popup != null && chat_input_popup.isShowing()) {
            chat_input_popup.dismiss();
            chat_input_popup = null;
        }
        smallContentView = LayoutInflater.from(activity).inflate(R.layout.tk_layout_edit_input_question,
                null);
        ScreenScale.scaleView(smallContentView, "showBoardPopupWindow");
        chat_input_popup = new PopupWindow(activity);
        chat_input_popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        chat_input_popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        chat_input_popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        TextView txtSend = (TextView) smallContentView.findViewById(R.id.txt_send);
        ImageView iv_broad = (ImageView)smallContentView.findViewById(R.id.iv_broad);

        edt_input_small_window = (EditText) smallContentView.findViewById(R.id.edt_input_chat);

        edt_input_small_window.setFocusable(true);
        edt_input_small_window.setFocusableInTouchMode(true);
        edt_input_small_window.setCursorVisible(true);
        edt_input_small_window.requestFocus();


        iv_broad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting focusable-in-touch-mode also makes the view focusable again, undoing the
                // setFocusable(false) from the showFace branch, so the keyboard can attach.
                edt_input_small_window.setFocusableInTouchMode(true);
                iv_broad.setVisibility(View.GONE);
                KeyBoardUtil.showKeyBoard(activity, edt_input_small_window);
            }
        });

        txtSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While is_forbid_chat is true the send button does nothing and the text stays in
                // the box.
                if (is_forbid_chat) {
                    return;
                }
                String str = edt_input_small_window.getText().toString().trim();
                // Whitespace-only input counts as empty because the text is trimmed first, and a
                // toast prompts for a question.
                if (TextUtils.isEmpty(str)) {
                    TKToast.showToast(activity.getApplicationContext(),activity.getString(R.string.enter_your_question));
                    return;
                }
                // The draft is cleared before dismissing so the dismiss listener saves an empty
                // string and a sent question is not restored next time.
                edt_input_small_window.setText("");
                edt_input_content = "";
                if (onSendClickListener != null){
                    onSendClickListener.ShowText(str);
                }
                chat_input_popup.dismiss();
                return;
            }
        });

        // The saved draft is restored with emoji images and the cursor is placed at its end.
        edt_input_small_window.setText(getFaceMixed(edt_input_content));
        edt_input_small_window.setSelection(edt_input_small_window.getText().length());
        chat_input_popup.setContentView(smallContentView);
        chat_input_popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        chat_input_popup.setBackgroundDrawable(new ColorDrawable(0));
        chat_input_popup.setFocusable(true);
        chat_input_popup.setOutsideTouchable(false);
        chat_input_popup.setTouchable(true);


        // The popup is only shown while the activity is not finishing, because a window cannot be
        // attached to an activity that is being torn down.
        if (!activity.isFinishing()) {
            chat_input_popup.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
        }


        chat_input_popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Saving the text here keeps drafts across close and reopen, whether the popup is
                // closed by send or by dismiss().
                edt_input_content = edt_input_small_window.getText().toString();
                if (SoftKeyBoardListenerWb.isSoftShowing(activity)) {
                    KeyBoardUtil.hideKeyBoard(activity, edt_input_small_window);
                }
            }
        });

        // Without showFace the input starts unfocusable with the overlay visible, and the keyboard
        // opens only after the overlay is tapped.
        if (!showFace) {
            edt_input_small_window.setFocusable(false);
            iv_broad.setVisibility(View.VISIBLE);
            KeyBoardUtil.hideKeyBoard(activity, edt_input_small_window);
        }else {
            KeyBoardUtil.showKeyBoard(activity,edt_input_small_window);
        }

        // The watcher is attached after the draft is restored, so restoring text does not report a
        // change to the listener.
        edt_input_small_window.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (onSendClickListener != null){
                    String str = edt_input_small_window.getText().toString().trim();
                    onSendClickListener.textChange(str);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

}
