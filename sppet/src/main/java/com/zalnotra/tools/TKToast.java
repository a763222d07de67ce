/*
 * Shows short on-screen messages as system Toasts: plain text, a black rounded TextView built in
 * code (optionally with an icon), or a view inflated from a layout. Most entry points show nothing
 * when given an Activity that is finishing, destroyed or has no window. On API 25 every toast
 * passes through hook. The static initializer resolves the toast's internal TN object and its
 * handler by reflection once, and hook swaps that handler for a wrapper that catches exceptions
 * from message handling. Two methods reuse a single static toast each and share oldMsg and the
 * timestamps to decide whether a repeat is shown again or its text replaced.
 */
package com.zalnotra.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeno.Constant;
import com.zalnotra.R;

import java.lang.reflect.Field;

public class TKToast {
    /**
     * Single reused toast for showToast(Context, String); it is created from the first caller's
     * context and kept for the life of the process.
     */
    private static Toast toast;
    private static Toast toastOnce;
    /**
     * Last text shown by either reused toast; the new text is compared against it to choose
     * between showing again and replacing the text.
     */
    private static String oldMsg;
    /**
     * Millisecond timestamps for the repeat check; oneTime is overwritten with twoTime at the end
     * of each reusing call.
     */
    private static long oneTime = 0;
    private static long twoTime = 0;

    //以下是针对API 25的Toast补丁
    private static Field sField_TN;
    private static Field sField_TN_Handler;

    static {
        // Reflection runs only on API 25. On any failure the fields stay null, hook's own catch
        // then makes every later hook do nothing, and toasts are shown unwrapped.
        if (Build.VERSION.SDK_INT == 25) {
            try {
                sField_TN = Toast.class.getDeclaredField("mTN");
                sField_TN.setAccessible(true);
                // The handler field is looked up on the declared type of mTN, not on Toast.
                sField_TN_Handler = sField_TN.getType().getDeclaredField("mHandler");
                sField_TN_Handler.setAccessible(true);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Replaces the toast's TN handler with a wrapper around whatever handler is current, so
     * hooking the same toast twice nests wrappers.
     */
    private static void hook(Toast toast) {
        try {
            Object tn = sField_TN.get(toast);
            Handler preHandler = (Handler) sField_TN_Handler.get(tn);
            // The wrapper uses Handler's no-argument constructor, so it binds to the calling
            // thread's Looper; on a thread without one the constructor throws and the catch leaves
            // the toast unhooked.
            sField_TN_Handler.set(tn, new SafelyHandlerWarpper(preHandler));
        } catch (Exception ignored) {
        }
    }

    private static class SafelyHandlerWarpper extends Handler {
        private Handler impl;

        public SafelyHandlerWarpper(Handler impl) {
            this.impl = impl;
        }

        /**
         * Delegates to the wrapped handler's handleMessage and prints any exception instead of
         * letting it propagate out of the looper.
         */
        @Override
        public void handleMessage(Message msg) {
            try {
                impl.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    //结束补丁


    public static void showToast(Context context, CharSequence string, int time) {
        // A null context shows nothing; a non-Activity context skips the lifecycle check.
        if (context != null){
            if(context instanceof Activity){
                Activity activity =  (Activity)context;
                if(activity.isFinishing() || activity.isDestroyed() || activity.getWindow()==null){
                    return;//Activity即将销毁或已销毁 不在显示Toast 防止crash
                }
            }
            Toast toast=Toast.makeText(context,string,time);
            if (Build.VERSION.SDK_INT == 25){
                hook(toast);
            }
            toast.show();
        }
    }

    public static void showToast(Context context, @StringRes int resId, int time) {
        if (context != null){
            if(context instanceof Activity){
                Activity activity =  (Activity)context;
                if(activity.isFinishing() || activity.isDestroyed() || activity.getWindow()==null){
                    return;//Activity即将销毁或已销毁 不在显示Toast 防止crash
                }
            }
            // The resource is resolved with getText, so styled text in the string resource is
            // kept.
            Toast toast= Toast.makeText(context,context.getResources().getText(resId),time);//resId => 传递字符资源 id
            if (Build.VERSION.SDK_INT == 25){
                hook(toast);
            }
            toast.show();
        }
    }

    /**
     * Defaults the duration to Toast.LENGTH_SHORT.
     */
    public static void showToast(Context context, @StringRes int resId) {
        showToast(context, resId, Toast.LENGTH_SHORT);
    }

    /**
     * Reuses one toast instead of stacking new ones, with no Activity check. The creating branch
     * does not store oldMsg, so the next call compares against whatever oldMsg already held.
     * Later, after a reusing call at 1000 ms, a call at 1003 ms with the same text finds oneTime
     * at 1000; 3 > 0, so it is shown again, and only a call in the same millisecond is skipped.
     * msg must be non-null once the toast exists.
     */
    public static void showToast(Context context, String msg) {
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            if (Build.VERSION.SDK_INT == 25){
                hook(toast);
            }
            toast.show();
            oneTime = System.currentTimeMillis();
        } else {
            twoTime = System.currentTimeMillis();
            if (msg.equals(oldMsg)) {
                if (twoTime - oneTime > 0) {
                    toast.show();
                }
            } else {
                oldMsg = msg;
                toast.setText(msg);
                toast.show();
            }
        }
        // This overwrites the creation stamp from the first branch, so the next comparison uses
        // the last twoTime (0 if none has been taken yet).
        oneTime = twoTime;
    }


    /**
     * The context must be an Activity or null, and null shows nothing. The toast is white 15 sp
     * text on an opaque black shape with 6 px corners and pixel padding, centered on screen.
     */
    public static void customToast(Context context, String str) {
        Activity activity = (Activity) context;
        if(activity==null || activity.isFinishing() || activity.isDestroyed() || activity.getWindow()==null){
            return;//Activity即将销毁或已销毁 不在显示Toast 防止crash
        }

        Toast toast = new Toast(context);
        TextView tv =new TextView(context);
        tv.setText(str);
        tv.setTextColor(0xffffffff);
        GradientDrawable  drawable=new GradientDrawable();
        drawable.setColor(0xff000000);
        drawable.setCornerRadius(6);
        tv.setBackground(drawable);
        tv.setTextSize(15);
        tv.setPadding(30,20,50,20);
        toast.setView(tv);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.setDuration(Toast.LENGTH_SHORT);
        if (Build.VERSION.SDK_INT == 25){
            hook(toast);
        }
        toast.show();
    }


    /**
     * Same centered black view as customToast, shown with Toast.LENGTH_LONG.
     */
    @SuppressLint("WrongConstant")
    public static void customToastFiveSecond(Context context, String str, int viewDuration) {
        Activity activity = (Activity) context;
        if(activity==null ||  activity.isFinishing() || activity.isDestroyed() ||activity.getWindow()==null){
            return;//Activity即将销毁或已销毁 不在显示Toast 防止crash
        }

        Toast toast = new Toast(context);
        TextView tv =new TextView(context);
        tv.setText(str);
        tv.setTextColor(0xffffffff);
        GradientDrawable  drawable=new GradientDrawable();
        drawable.setColor(0xff000000);
        drawable.setCornerRadius(6);
        tv.setBackground(drawable);
        tv.setTextSize(15);
        tv.setPadding(30,20,50,20);
        toast.setView(tv);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.setDuration(Toast.LENGTH_LONG);
        if (Build.VERSION.SDK_INT == 25){
            hook(toast);
        }
        toast.show();
    }

    /**
     * Keeps one custom-view toast for the process, built with the application context.
     * oldMsg and the two timestamps are shared with showToast, so calls to either method affect
     * the repeat check of the other.
     */
    public static void customToastOnce(Context context, String str){
        Activity activity = (Activity) context;
        if(activity==null ||  activity.isFinishing() || activity.isDestroyed() || activity.getWindow()==null){
            return;//Activity即将销毁或已销毁 不在显示Toast 防止crash
        }
        // The view and toast use the application context, so the static toast does not keep the
        // Activity alive; the first text is shown without being stored in oldMsg.
        if (toastOnce == null) {
            TextView tv =new TextView(context.getApplicationContext());
            tv.setText(str);
            tv.setTextColor(0xffffffff);
            GradientDrawable  drawable=new GradientDrawable();
            drawable.setColor(0xff000000);
            drawable.setCornerRadius(6);
            tv.setBackground(drawable);
            tv.setTextSize(15);
            tv.setPadding(30,20,50,20);
            toastOnce = new Toast(context.getApplicationContext());
            toastOnce.setView(tv);
            toastOnce.setGravity(Gravity.CENTER,0,0);
            toastOnce.setDuration(Toast.LENGTH_SHORT);
            if (Build.VERSION.SDK_INT == 25){
                hook(toastOnce);
            }
            toastOnce.show();
            oneTime = System.currentTimeMillis();
        } else {
            twoTime = System.currentTimeMillis();
            if (str.equals(oldMsg)) {
                if (twoTime - oneTime > 0) {
                    // Hooking again on each re-show wraps the existing wrapper, adding one nesting
                    // level per call.
                    if (Build.VERSION.SDK_INT == 25){
                        hook(toastOnce);
                    }
                    toastOnce.show();
                }
            } else {
                oldMsg = str;
                // The view is the TextView set at creation, so it can be cast back and its text
                // replaced in place.
                TextView tv = (TextView) toastOnce.getView();
                tv.setText(str);
                if (Build.VERSION.SDK_INT == 25){
                    hook(toastOnce);
                }
                toastOnce.show();
            }
        }
        oneTime = twoTime;
    }

    /**
     * Accepts any non-null context; there is no Activity lifecycle check here.
     */
    public static void customToastTop(Context context, String str) {


        if(context==null){
            return;
        }

        Toast toast = new Toast(context);
        TextView tv =new TextView(context);
        tv.setText(str);
        tv.setTextColor(0xffffffff);
        GradientDrawable  drawable=new GradientDrawable();
        drawable.setColor(0xff000000);
        drawable.setCornerRadius(6);
        tv.setBackground(drawable);
        tv.setTextSize(15);
        //获取标题栏
        int toolBarHeight = Constant.toolBarHeight;
        // With Gravity.TOP the y offset counts down from the top: Constant.toolBarHeight plus the
        // pixels KeyBoardUtil.dp2px gives for 30.
        toolBarHeight += KeyBoardUtil.dp2px(context, 30);
        tv.setPadding(50,20,50,20);
        toast.setView(tv);
        toast.setGravity(Gravity.TOP,0, toolBarHeight);
        toast.setDuration(Toast.LENGTH_SHORT);
        if (Build.VERSION.SDK_INT == 25){
            hook(toast);
        }
        toast.show();
    }

    public static void customImageToast(Context context, String text) {
        Activity activity = (Activity) context;
        if(activity==null ||  activity.isFinishing() || activity.isDestroyed() || activity.getWindow()==null){
            return;//Activity即将销毁或已销毁 不在显示Toast 防止crash
        }
        Toast toast = new Toast(context);
        TextView tv =new TextView(context);
        tv.setText(text);
        tv.setTextColor(0xffffffff);
        tv.setBackgroundResource(R.drawable.tk_round_toast_black);
        tv.setTextSize(15);
        tv.setPadding(32,32,32,32);
        Drawable drawable = context.getResources().getDrawable(R.drawable.tk_ic_message);

        // setCompoundDrawables uses the drawable's bounds as given, so they are set to its minimum
        // size first; with empty bounds the icon would not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        // The icon sits left of the text with a 24 px gap.
        tv.setCompoundDrawables(drawable, null, null, null);
        tv.setCompoundDrawablePadding(24);
        toast.setView(tv);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.setDuration(Toast.LENGTH_SHORT);
        if (Build.VERSION.SDK_INT == 25){
            hook(toast);
        }
        toast.show();
    }

    public static void showImageToast(Context context, String text, int resIcon) {
        Activity activity = (Activity) context;
        if(activity==null ||  activity.isFinishing() || activity.isDestroyed() || activity.getWindow()==null){
            return;//Activity即将销毁或已销毁 不在显示Toast 防止crash
        }
        Toast toast = new Toast(context);
        // Inflated with a null root, so layout parameters on the layout's root element are not
        // applied.
        View myToastView = LayoutInflater.from(context).inflate(R.layout.tk_layout_toast_view, null);
        // The layout must contain both ids; a missing id yields null and the following setter
        // throws.
        ImageView iconImg = (ImageView) myToastView.findViewById(R.id.iv_icon_tk_toast);
        TextView textView = (TextView) myToastView.findViewById(R.id.tv_msg_tk_toast);
        iconImg.setImageResource(resIcon);
        textView.setText(text);
        toast.setView(myToastView);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.setDuration(Toast.LENGTH_LONG);
        if (Build.VERSION.SDK_INT == 25){
            hook(toast);
        }
        toast.show();
    }

}
