package com.obnovex.functiondomain;

import com.obnovex.functiondomain.Share.TkShareApi;
import com.obnovex.functiondomain.Share.TkShareDomain;

/** The room library's plug-ins: sharing. */
public class TKPluginsManager {
    private static volatile TKPluginsManager instance;

    public static TKPluginsManager getInstance() {
        if (instance == null) {
            synchronized (TKPluginsManager.class) {
                if (instance == null) {
                    instance = new TKPluginsManager();
                }
            }
        }
        return instance;
    }

    public TkShareApi getShareApi() {
        return TkShareDomain.getInstance();
    }
}
