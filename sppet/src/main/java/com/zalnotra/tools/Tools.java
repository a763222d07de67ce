/*
 * Static helpers for the room: two AlertDialog builders that answer through small listener
 * interfaces, loose truth tests for property values, and file-type and device checks. It also
 * holds touch geometry for hit tests and pinch distance, and screen size in pixels.
 */
package com.zalnotra.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.zalnotra.utils.TabletDeviceUtil;

public class Tools {
    public interface OnDialogClick {
        void dialog_ok(Dialog dialog);
    }

    public interface OnDialogClickListener {
        void dialog_ok(Dialog dialog);

        void dialog_cancle(Dialog dialog);
    }

    /** A question with a cancel and an OK button; OK calls back, cancel closes it. */
    public static void showDialog(Context context, int titleId, String message, final OnDialogClick click) {
        // A one-element array lets the button lambda reach a dialog that does not yet exist when
        // the lambda is built; it is filled before show, so any click sees it set.
        final AlertDialog[] dialog = new AlertDialog[1];
        dialog[0] = new AlertDialog.Builder(context).setTitle(titleId).setMessage(message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, w) -> click.dialog_ok(dialog[0])).create();
        dialog[0].show();
    }

    /** As showDialog with both buttons named and answered; okBackground (may be null) is the OK button's background. */
    public static void showDialog(Context context, int titleId, String message, String cancel, String ok, Drawable okBackground,
                                  final OnDialogClickListener click) {
        final AlertDialog[] dialog = new AlertDialog[1];
        dialog[0] = new AlertDialog.Builder(context).setTitle(titleId).setMessage(message)
                .setNegativeButton(cancel, (d, w) -> click.dialog_cancle(dialog[0]))
                .setPositiveButton(ok, (d, w) -> click.dialog_ok(dialog[0])).create();
        dialog[0].show();
        // getButton gives null until the dialog has been shown, so the background is applied after
        // show.
        Button b = dialog[0].getButton(DialogInterface.BUTTON_POSITIVE);
        if (okBackground != null && b != null) {
            b.setBackground(okBackground);
        }
    }

    /** true, "true" or 1 (a value the room's properties may hold in any of these forms). */
    public static boolean isTure(Object o) {
        if (o instanceof Boolean) {
            // Any Number counts as true only when its int value is 1: 2 and 0.5 are false, but 1.9
            // truncates to 1 and is true.
            return (Boolean) o;
        }
        if (o instanceof Number) {
            return ((Number) o).intValue() == 1;
        }
        // Other objects go by their text: "true" in any case, or exactly "1". Null is false.
        return o != null && ("true".equalsIgnoreCase(o.toString()) || "1".equals(o.toString()));
    }

    /** Whether a file type (its extension) is a video one. */
    public static boolean isMp4(String fileType) {
        if (fileType == null) {
            return false;
        }
        // Matches by suffix, so a full name such as "clip.MP4" also passes once lowercased.
        String t = fileType.toLowerCase();
        return t.endsWith("mp4") || t.endsWith("webm") || t.endsWith("mov") || t.endsWith("flv");
    }

    public static boolean isPad(Context context) {
        return TabletDeviceUtil.isTabletDevice(context);
    }

    public static boolean phoneIsSony(Context context) {
        // A case-insensitive substring match on the build manufacturer.
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("sony");
    }

    /** Whether the touch falls inside the view as it stands on the screen. */
    public static boolean isInView(MotionEvent event, View view) {
        if (view == null) {
            return false;
        }
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = event.getRawX();
        float y = event.getRawY();
        // All four edges are inclusive, and both the touch and the view use screen coordinates, so
        // the view's parents do not shift the test.
        return x >= at[0] && x <= at[0] + view.getWidth() && y >= at[1] && y <= at[1] + view.getHeight();
    }

    /** The distance between the first two fingers. */
    public static float spacing(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0;
        }
        // Uses pointers 0 and 1 in view coordinates: fingers at (0,0) and (30,40) give 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public static int getScreenWidth(Activity activity) {
        // Pixel sizes from the current configuration's metrics, so width and height swap when the
        // screen rotates.
        DisplayMetrics m = activity.getResources().getDisplayMetrics();
        return m.widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics m = activity.getResources().getDisplayMetrics();
        return m.heightPixels;
    }
}
