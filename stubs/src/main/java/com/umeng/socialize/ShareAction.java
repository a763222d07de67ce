/* Stand-in for the Umeng share SDK (com.umeng.socialize): no share service; it shares nothing. No sharing app is
 * installed unless a test's own call installs one, and a share that is asked for ends as cancelled. */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.utils.ShareBoardlistener;

/** A share to build and start: share() keeps what it shares and ends as cancelled (nothing to share to); the board
 * that open(config) shows stays until one of its platforms is tapped. */
public class ShareAction {
    private static ShareAction board;
    private static UMWeb shared;
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private ShareBoardlistener boardListener;
    private ShareBoardConfig config;
    private UMWeb media;

    /** The share board that is open, if any. */
    public static ShareAction board() {
        return board;
    }

    /** What the last share was of. */
    public static UMWeb shared() {
        return shared;
    }

    /** A tap on one of the open board's platforms: the board closes and the listener shares to it. */
    public void tap(SHARE_MEDIA platform) {
        board = null;
        boardListener.onclick(null, platform);
        if (config.getOnDismissListener() != null) config.getOnDismissListener().onDismiss();
    }

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        // Ignores the text, which Umeng would share.
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        media = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        // Ignores the list; Umeng's board shows only these platforms.
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    public void share() {
        shared = media;
        if (callback != null) {
            callback.onStart(platform);
            // Always ends as cancelled; Umeng hands the share to the platform's app.
            callback.onCancel(platform);
        }
    }

    /**
     * Shows no board, unlike Umeng.
     */
    public void open() {
    }

    public void open(ShareBoardConfig config) {
        this.config = config;
        board = this;
    }
}
