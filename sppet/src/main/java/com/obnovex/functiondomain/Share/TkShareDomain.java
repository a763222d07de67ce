/*
 * Wraps the Umeng social SDK to share a web link to WeChat and WeChat Moments through a bottom
 * share board. A single shared instance keeps the context from the last onShare call.
 * onUmengActivityResult uses that context to pass activity results to the SDK, and onRelease uses
 * it to free the SDK and then clears it. Both therefore do nothing until onShare has run. Closing
 * the board and each share outcome are reported to the caller's CallBack.
 */
package com.obnovex.functiondomain.Share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.PopupWindow;

import com.obnovex.functiondomain.R;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class TkShareDomain implements TkShareApi {
    private Context shareContext;
    /**
     * volatile lets getInstance's unlocked first check see a fully built instance.
     */
    private static volatile TkShareDomain mInstance;// 单例

    private TkShareDomain() {       // 私有化构造函数
        // Throws if an instance already exists, so a second construction fails even though the
        // constructor is private.
        if (mInstance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    public static TkShareDomain getInstance() {
        // Double-checked locking: the lock is taken only while no instance exists, and the inner
        // check stops two racing threads from both constructing.
        if (mInstance == null) {
            synchronized (TkShareDomain.class) {
                if (mInstance == null)
                    mInstance = new TkShareDomain();
            }
        }
        return mInstance;
    }

    public void initShare() {
        initShare("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
    }

    /**
     * 初始化分享信息
     */
    public void initShare(String appName,String appSecret) {
        // Passes the two arguments to the SDK as the WeChat id and secret.
        PlatformConfig.setWeixin(appName, appSecret);
    }

    public boolean isShowShareButton(Context context) {
        // True only when WeChat is installed; the context must be an Activity, since getInstallApp
        // casts it.
        return getInstallApp(context, SHARE_MEDIA.WEIXIN);
    }

    public void onShare(final Context activity, String shareUrl, String shareTitle, String shareImg, String shareDescription, final TkShareApi.CallBack callBack) {
        // A blank URL or title makes the call do nothing, and the callback is never called.
        if (!isBlank(shareUrl) && !isBlank(shareTitle)) {
            // Kept for later onUmengActivityResult and onRelease calls.
            shareContext = activity;
            UMWeb Share = new UMWeb(shareUrl);
            Share.setTitle(shareTitle);
            // Falls back to the bundled drawable when no image is given.
            if (!isBlank(shareImg)) {
                Share.setThumb(new UMImage(activity, shareImg));
            } else {
                Share.setThumb(new UMImage(activity, R.drawable.tk_umshare_img));
            }
            if (!isBlank(shareDescription)) {
                Share.setDescription(shareDescription);
            }

            ShareBoardConfig config = new ShareBoardConfig();

            config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_BOTTOM);
            config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR);
            config.setCancelButtonVisibility(true);
            config.setIndicatorVisibility(false);
            config.setTitleVisibility(false);
            config.setCancelButtonText(activity.getString(R.string.cancel_sharing));
            // Closing the board, including through the cancel button, reports dismiss.
            config.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (callBack != null) {
                        callBack.dismiss();
                    }
                }
            });

            // When WeChat is absent the board is never opened and the callback is not called.
            if (TkShareDomain.getInstallApp(activity, SHARE_MEDIA.WEIXIN)) {
                new ShareAction((Activity) activity).withText("hello")
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setShareboardclickCallback(new ShareBoardlistener() {
                            @Override
                            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                                // The chosen platform gets a second ShareAction carrying the web
                                // media; success, error and cancel all end in dismiss, while start
                                // is ignored.
                                new ShareAction((Activity) activity).setPlatform(share_media).setCallback(new UMShareListener() {
                                    @Override
                                    public void onStart(SHARE_MEDIA share_media) {

                                    }

                                    @Override
                                    public void onResult(SHARE_MEDIA share_media) {
                                        if (callBack != null) {
                                            callBack.dismiss();
                                        }

                                    }

                                    @Override
                                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                        if (callBack != null) {
                                            callBack.dismiss();
                                        }
                                    }

                                    @Override
                                    public void onCancel(SHARE_MEDIA share_media) {
                                        if (callBack != null) {
                                            callBack.dismiss();
                                        }
                                    }
                                }).withMedia(Share).share();

                            }
                        }).open(config);
            }
        }
    }

    /**
     * result call back
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onUmengActivityResult(int requestCode, int resultCode, Intent data) {
        // Before any onShare, or after onRelease, results are dropped.
        if (shareContext != null) {
            UMShareAPI.get(shareContext).onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRelease() {
        if (shareContext != null) {
            // Clearing the context afterwards makes later result and release calls do nothing
            // until the next onShare.
            UMShareAPI.get(shareContext).release();
            shareContext = null;
        }
    }

    /**
     * 获取app是否安装
     *
     * @param context
     * @param platform
     * @return
     */
    public static boolean getInstallApp(Context context, SHARE_MEDIA platform) {
        // Throws ClassCastException if the context is not an Activity.
        return UMShareAPI.get(context).isInstall((Activity) context, platform);
    }

    /**
     * 是否有值
     *
     * @param str
     * @return true is blank
     */
    public boolean isBlank(Object str) {

        // Blank for null, for text that is only whitespace, or for a String equal to "null"; e.g.
        // "  " trims to length 0 and gives true, while "abc" gives false.
        if (str == null || str.toString().trim().length() == 0 || "null".equals(str)) {
            return true;
        } else {
            return false;
        }
    }


}
