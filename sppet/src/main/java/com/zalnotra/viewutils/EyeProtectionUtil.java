/*
 * Adds or removes a tinted, full-size view on top of an activity's content, found by a fixed id.
 * It also offers a dialog that leads to the system's overlay-permission screen.
 */
package com.zalnotra.viewutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalnotra.R;

/** Eye protection: a warm, see-through layer over the room's screen. */
public class EyeProtectionUtil {
    private static final int LAYER = R.id.tk_eye_protection_layer;

    /** Puts the layer over the activity (open) or takes it away. */
    public static void openSuspensionWindow(Activity activity, boolean open) {
        ViewGroup root = activity.findViewById(android.R.id.content);
        View layer = root.findViewById(LAYER);
        // Looking the layer up by id means opening twice adds no second layer, and closing finds
        // the one to remove.
        if (open && layer == null) {
            layer = new View(activity);
            layer.setId(LAYER);
            // The alpha byte 0x33 keeps the tint mostly see-through.
            layer.setBackgroundColor(0x33FFA000);
            // Not clickable, so touches pass through to the views below.
            layer.setClickable(false);
            // Added last, so it draws over all other content; the content root is a FrameLayout,
            // which is why its LayoutParams are used.
            root.addView(layer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else if (!open && layer != null) {
            root.removeView(layer);
        }
    }

    /** Asks for the right to draw over other apps (the answer comes back under request 100). */
    public static void showDialog(final Activity activity) {
        // Cancel only closes the dialog. Sure opens this app's overlay settings page, and the
        // caller's onActivityResult receives code 100.
        new AlertDialog.Builder(activity).setTitle(R.string.remind).setMessage(R.string.tk_eye_protection_permission)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.sure, (d, w) -> activity.startActivityForResult(
                        new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName())), 100))
                .show();
    }
}
