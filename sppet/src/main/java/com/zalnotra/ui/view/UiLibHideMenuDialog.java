/*
 * A Dialog that hides the system bars and can refuse to close. show applies the sticky-immersive
 * flags in mUiOptions before the window appears, and onStart then sets its own flag set on the
 * decor view. While the no-dismiss flag is set, every dismiss call is ignored.
 */
package com.zalnotra.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public class UiLibHideMenuDialog extends Dialog implements android.view.View.OnSystemUiVisibilityChangeListener {

    private int mUiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    private View mDecorView;
    /**
     * While true, dismiss does nothing; the caller must clear it with setDilogNoDissmiss(false)
     * before the dialog can close.
     */
    private boolean isDilogNoDissmiss;

    public UiLibHideMenuDialog(@NonNull Context context) {
        super(context);
    }

    public UiLibHideMenuDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected UiLibHideMenuDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void show() {
        // Flags are applied before super.show so the window starts without system bars.
        hideBottomUIMenu();
        super.show();
    }

    public void setDilogNoDissmiss(boolean isDilogNoDissmiss) {
        this.isDilogNoDissmiss = isDilogNoDissmiss;
    }

    // 隐藏虚拟按键，并且全屏
    @Override
    protected void onStart() {
        // This runs during super.show and after hideBottomUIMenu, so these flags replace the ones
        // set there.
        super.onStart();
        // Set the system ui flags to hide status bar
        // and navigation/system bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    @Override
    public void dismiss() {
        // Dialog.cancel also ends in dismiss, so this guard blocks cancelling as well.
        if (!isDilogNoDissmiss)
            super.dismiss();
    }

    /**
     * 隐藏虚拟按键
     */
    private void hideBottomUIMenu() {
        mDecorView = getWindow().getDecorView();
        mDecorView.setSystemUiVisibility(mUiOptions);
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Re-applies the hiding flags on any visibility change. mDecorView is only set in
        // hideBottomUIMenu, so this depends on show having run first.
        mDecorView.setSystemUiVisibility(mUiOptions);
    }
}
