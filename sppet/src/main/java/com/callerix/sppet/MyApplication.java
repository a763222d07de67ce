/*
 * Sets up the process once and gives static access to it afterwards. onCreate stores the
 * Application and its application context in static fields, initialises xUtils and ScreenScale,
 * and applies the LoadedApkHuaWei verifier hook on non-Sony devices. getContext and the resource
 * helpers depend on those fields, so they only work after onCreate. The logged-in user is kept in
 * two places: a JLoginBean held in memory behind synchronized accessors, and a UserBean saved as
 * JSON under the "userbean" key in SharedPreUtil, which is parsed with Gson on every read.
 */
package com.callerix.sppet;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.Tools;
import com.callerix.sppet.bean.JLoginBean;
import com.callerix.sppet.bean.UserBean;
import com.callerix.sppet.utils.GsonUtils;
import com.callerix.sppet.utils.SharedPreUtil;
import com.llew.huawei.verifier.LoadedApkHuaWei;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class MyApplication extends Application {
    public static MyApplication mApp;
    private static MyApplication sInstance;

    private static JLoginBean userLoginBean;
    private static Context mContext;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // sInstance keeps the first instance it sees, while mApp is overwritten on every call.
        if (sInstance == null) {
            sInstance = this;
        }
        mApp = this;
        mContext = getApplicationContext();
        x.Ext.init(this);
        x.Ext.setDebug(false);
        // 初始化屏幕缩放
        ScreenScale.init(this);

        // The hook is skipped only when Tools.phoneIsSony reports a Sony device; every other
        // device gets it.
        if (!Tools.phoneIsSony(this)) {
            //华为手机的反射限制在Application的onCreate方法里实现
            LoadedApkHuaWei.hookHuaWeiVerifier(this);
        }
    }

    public static Context getContext() {
        // Throwing here makes any static helper called before onCreate fail straight away instead
        // of returning a null context.
        if (null == mContext) {
            throw new RuntimeException("Context is null !!");
        }
        return mContext;
    }

    public static MyApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Returns "" when nothing is stored. Otherwise it parses the whole stored UserBean just to
     * read user_id, which stays null if the JSON has no user_id key.
     */
    public static String getUserId_2() {
        String user = SharedPreUtil.i().get("userbean", "");
        String userId = "";
        if (TextUtils.isEmpty(user)) {
            return userId;
        } else {
            UserBean userBean = GsonUtils.gson().fromJson(user, UserBean.class);
            return userBean.user_id;
        }
    }

    /**
     * An empty stored value yields a fresh UserBean with every field at its default. Otherwise the
     * parsed bean is logged at error level and then returned.
     */
    public static UserBean getUser_2() {
        String user = SharedPreUtil.i().get("userbean", "");
        if (TextUtils.isEmpty(user)) {
            return new UserBean();
        } else {
            UserBean userBean = GsonUtils.gson().fromJson(user, UserBean.class);
            LogUtil.e(userBean.toString());
            return userBean;
        }
    }

    /**
     * Both accessors lock on the MyApplication class, so a read never overlaps a write; the value
     * stays null until setUserLoginBean is called.
     */
    public synchronized static JLoginBean getUserBean() {
        return userLoginBean;
    }

    public synchronized static void setUserLoginBean(JLoginBean userLoginBean) {
        MyApplication.userLoginBean = userLoginBean;
    }

    /**
     * Resolves through getContext, so it throws if called before onCreate.
     */
    public static int getColorResid(int id) {
        return getContext().getResources().getColor(id);
    }

    public static String getStringResid(int id) {
        return getContext().getString(id);
    }

    /**
     * Android 9 打开限制
     */
    private void closeAndroidPDialog() {
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
