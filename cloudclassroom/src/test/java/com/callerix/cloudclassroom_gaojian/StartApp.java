/*
 * Launches the login screen on a 1280x800 landscape tablet configuration with native graphics,
 * prints its visible text and writes a PNG of the screen. The portal is started with argument 0
 * and set as the proxy, and it is stopped in the finally block even when rendering fails. The view
 * tree is measured and laid out by hand before it is printed and drawn.
 */
package com.callerix.cloudclassroom_gaojian;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.portal.CoursePortal;

/** The start command (README): the stand-in portal, then the launcher screen on a landscape tablet. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        CoursePortal portal = CoursePortal.start(0).useAsProxy();
        try {
            View root = Robolectric.buildActivity(LoginActivity.class).setup().get().getWindow().getDecorView();
            // No window pass sizes the decor view here, so it is measured and laid out at exactly
            // 1280x800; drawing before this would render an unsized tree.
            root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1280, 800);
            print(root);
            Bitmap b = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            // The path is relative to the working directory, which is why the message names it
            // under cloudclassroom/target.
            try (FileOutputStream o = new FileOutputStream("target/cloudclassroom-start.png")) {
                b.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            System.out.println("screen written to cloudclassroom/target/cloudclassroom-start.png");
        } finally {
            portal.stop();
        }
    }

    /**
     * Walks the tree depth-first. An invisible view is skipped along with all its children, and a
     * text view with empty text prints its hint in brackets.
     */
    static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            System.out.println(t.getText().length() > 0 ? t.getText() : "[" + t.getHint() + "]");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
