/*
 * Holds the host app's settings in one lazily created shared instance: callers fill it through the
 * setters and the room reads it back through the is-getters. Fields start at Java defaults, so
 * each boolean getter reports false and enterprise is an empty string until a setter runs.
 */
package com.zalnotra.tools;

import android.content.Context;

/** What the app using the room library sets: its name and logo, its edition, which parts of the room it hides. */
public class FunctionSetManage {
    /**
     * The field is volatile, so the double-checked locking in getInstance never hands out a
     * half-built object. The lock is taken only while no instance exists yet.
     */
    private static volatile FunctionSetManage instance;
    private int appName;
    private int appLogo;
    private String enterprise = "";
    private boolean skipDeviceTesting;
    private boolean hideLiveBigRoomPlayBackButton;
    private boolean openUmengShare;

    public static FunctionSetManage getInstance() {
        if (instance == null) {
            synchronized (FunctionSetManage.class) {
                if (instance == null) {
                    instance = new FunctionSetManage();
                }
            }
        }
        return instance;
    }

    public void setAppName(int appName) {
        this.appName = appName;
    }

    public void setAppLogo(int appLogo) {
        this.appLogo = appLogo;
    }

    /** The edition the crash reports name. */
    public void setCarshEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    /** Whether the camera and microphone check before the room is skipped. */
    public void setIsSkipDeviceTesting(Context context, boolean skip) {
        this.skipDeviceTesting = skip;
    }

    public boolean isHideLiveBigRoomPlayBackButton() {
        return hideLiveBigRoomPlayBackButton;
    }

    public boolean isOpenUmengShare() {
        return openUmengShare;
    }
}
