/* Stand-in for LoadedApkHuaWei (com.llew.huawei.verifier), which works round Huawei's limit of receivers an app may
 * register by reflection on the platform: it hooks nothing here, where no such limit is. */
package com.llew.huawei.verifier;

import android.app.Application;

public final class LoadedApkHuaWei {
    private static boolean hooked;

    private LoadedApkHuaWei() {
    }

    public static void hookHuaWeiVerifier(Application application) {
        hooked = true;
    }

    public static boolean isHooked() {
        return hooked;
    }
}
