package com.obnovex.functiondomain.Share;

import android.content.Context;

/** Sharing the class's link (TkShareDomain, over the share service). */
public interface TkShareApi {
    interface CallBack {
        /** The share board closed. */
        void dismiss();
    }

    boolean isShowShareButton(Context context);

    void onShare(Context context, String shareUrl, String shareTitle, String shareImg, String shareDescription, CallBack callBack);
}
