/*
 * Static helpers for common UI chores: inflating layouts, alert dialogs, the soft keyboard, screen
 * metrics, px/dp conversion, toasts and formatted resource strings. Every alert dialog has an
 * alert icon, the title R.string.dialog_title and a confirm button. showDialog and showDialogNull
 * both go through callDialogMsgPositiveButton. Each toast inflates a fresh R.layout.toast and puts
 * its text into the R.id.message view. The string helpers fill resource templates with
 * String.format, and getColorString also colors the inserted text.
 */
package com.callerix.cloudclassroom_gaojian.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_gaojian.R;

public class UIs {

    /**
     * With a non-null root, LayoutInflater attaches the new view to it and returns root itself
     * rather than the inflated view.
     */
    public static View inflate(Context context, int resource, ViewGroup root) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(resource, root);
        return v;
    }

    /**
     * Returns silently on a null context, and the dialog is shown only when the resolved message
     * is non-empty. A null listener leaves the confirm button simply dismissing the dialog.
     */
    public static void callDialogMsgPositiveButton(Context cont, int strId, DialogInterface.OnClickListener listener) {
        if (cont == null)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(cont);
        String message = cont.getResources().getString(strId);

        if (!"".equals(message)) {
            builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.dialog_title).setMessage(message)
                    .setPositiveButton(R.string.confirm, listener).create().show();
        }
    }

    // 提示信息、并且通过OnClickListener来设置焦点到控件上
    public static void showDialog(Context cont, int strId, final EditText editext) {
        // On confirm, focus goes back to the given EditText so the user can correct the input the
        // message refers to.
        callDialogMsgPositiveButton(cont, strId, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                editext.requestFocus();
            }
        });
    }

    // 提示信息、不需要通过OnClickListener
    public static void showDialogNull(Context cont, int strId) {
        callDialogMsgPositiveButton(cont, strId, null);
    }

    /**
     * strId supplies the message and decides whether anything is shown; strIdNeg only supplies the
     * negative button's label.
     */
    public static void callDialogMsgPosNeg(Context cont, int strId, int strIdNeg,
            DialogInterface.OnClickListener listenerPos, DialogInterface.OnClickListener listenerNeg) {
        if (cont == null)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(cont);
        String message = cont.getResources().getString(strId);
        String messageNeg = cont.getResources().getString(strIdNeg);

        if (!"".equals(message)) {
            builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.dialog_title).setMessage(message)
                    .setPositiveButton(R.string.confirm, listenerPos).setNegativeButton(messageNeg, listenerNeg)
                    .create().show();
        }
    }

    // 关闭软键盘
    public static void hideSoftkeyboard(Context cont, View view) {
        // Uses the view's window token, so the view must be attached to a window for the keyboard
        // to be hidden.
        InputMethodManager imm = (InputMethodManager) cont.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 打开软键盘
     * 
     * @param a
     *            当前Activity
     */
    public static void showSoftKeyboard(Activity a) {
        InputMethodManager imm = (InputMethodManager) a.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Requests input for the focused view only when one exists; the toggle below runs in
        // either case.
        if (a.getCurrentFocus() != null)
            imm.showSoftInput(a.getCurrentFocus(), InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
    }

    // 得到屏幕的长宽值
    public static int getScreenWidth(Context cont) {
        DisplayMetrics dm = cont.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context cont) {
        DisplayMetrics dm = cont.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static double getScreentSize(Context cont) {
        // Diagonal in inches, because density × 160 approximates pixels per inch. For example,
        // 1080×1920 at density 3.0 gives about 2202.9 px over 480, so about 4.59.
        double w = getScreenWidth(cont), h = getScreenHeight(cont);

        double diagonalPixels = Math.sqrt(Math.pow(w, 2) + Math.pow(h, 2));
        double md = cont.getResources().getDisplayMetrics().density * 160;
        double screenSize = diagonalPixels / md;

        return screenSize;
    }

    public static int pxToDip(Context context, float pxValue) {

        // Without a context there is no density, so the pixel value is only truncated.
        if (context == null) {
            return (int) pxValue;
        } else {
            final float scale = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before the cast rounds positive values to nearest. For example, 45 px at
            // density 2.0 gives 22.5 + 0.5, which becomes 23.
            return (int) (pxValue / scale + 0.5f);
        }
    }

    public static int dipToPx(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding as pxToDip. For example, 10 dp at density 1.5 gives 15.0 + 0.5, which
        // becomes 15.
        return (int) (dipValue * scale + 0.5f);
    }

    public static int getStatusBarHeight(Activity activity) {

        Rect rectangle = new Rect();

        Window window = activity.getWindow();

        // The top of the window's visible frame is taken as the status bar height.
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

        int StatusBarHeight = rectangle.top;

        return StatusBarHeight;

    }

    public static void ShowNetWorkErr(Activity a) {

        // A duration of 0 selects the short toast length.
        UIs.showToast(a, R.string.network_not_available, 0);

    }

    public static void showToast(Activity a, int resid, int duration) {
        boolean d;
        // Only exactly 0 means LENGTH_SHORT; any other value, negative included, means
        // LENGTH_LONG.
        if (duration == 0) {
            d = false;
        } else {
            d = true;
        }

        // Inflated with a null root, so no parent layout params apply; the toast hosts the view
        // itself.
        View layout = a.getLayoutInflater().inflate(R.layout.toast, null);
        TextView message = (TextView) layout.findViewById(R.id.message);
        message.setText(a.getResources().getString(resid));
        Toast toast = new Toast(a);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(d ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    public static void showToast(Activity a, String content, int duration) {
        boolean d;
        if (duration == 0) {
            d = false;
        } else {
            d = true;
        }

        View layout = a.getLayoutInflater().inflate(R.layout.toast, null);
        TextView message = (TextView) layout.findViewById(R.id.message);
        message.setText(content);
        Toast toast = new Toast(a);

        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(d ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    public static void showToast_bottom(Activity a, int resid) {

        View layout = a.getLayoutInflater().inflate(R.layout.toast, null);
        TextView message = (TextView) layout.findViewById(R.id.message);

        message.setText(a.getResources().getString(resid));
        Toast toast = new Toast(a);

        // Sits at the bottom with a 50-pixel vertical offset and always uses the short length.
        toast.setGravity(Gravity.BOTTOM, 0, 50);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    public static void showToast_bottom(Activity a, String content) {

        View layout = a.getLayoutInflater().inflate(R.layout.toast, null);
        TextView message = (TextView) layout.findViewById(R.id.message);

        message.setText(content);
        Toast toast = new Toast(a);

        toast.setGravity(Gravity.BOTTOM, 0, 50);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    public static String getString(Activity a, int resid, String key) {
        // The resource must hold one format specifier for key. Extra specifiers throw
        // MissingFormatArgumentException.
        return String.format(a.getResources().getString(resid), key);

    }

    public static String getString(Activity a, int resid, String key, String days) {
        // Same as above, but key and days fill the first and second specifiers in order.
        return String.format(a.getResources().getString(resid), key, days);

    }

    public static SpannableStringBuilder getColorString(Activity a, int resid, String content, int resid_color) {
        String str0 = String.format(a.getResources().getString(resid), content);
        // Colors the first occurrence of content in the formatted text. For example, the template
        // "Only %s left" with content "3" gives "Only 3 left", start 5 and end 6. If the template
        // text itself contains content earlier, that earlier spot is colored instead.
        int start = str0.indexOf(String.valueOf(content));
        int end = start + String.valueOf(content).length();
        SpannableStringBuilder style = new SpannableStringBuilder(str0);
        // EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge of the span uncolored.
        style.setSpan(new ForegroundColorSpan(a.getResources().getColor(resid_color)), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;

    }
}
