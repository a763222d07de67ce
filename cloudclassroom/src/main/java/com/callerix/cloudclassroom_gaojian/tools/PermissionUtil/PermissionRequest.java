/*
 * Checks, requests and reports Android runtime permissions on behalf of one Activity. Callers
 * request through requestPermissions or send the user to the app's settings page. The host
 * activity must then forward its permission result to onRequestPermissionsResult, which rechecks
 * the grant state and calls the ResultCallBack's onSucess or onError with the same request code.
 */
package com.callerix.cloudclassroom_gaojian.tools.PermissionUtil;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionRequest {

    Activity activity;
    ResultCallBack callBack;
    public PermissionRequest(Activity activity, ResultCallBack callBack){
        this.activity = activity;
        this.callBack = callBack;
    }

    // 检查判断某几个权限是否已经授权
    public boolean hasPermission(String[] perms) {
        // An empty array skips the loop and counts as granted; the first denied permission returns
        // false at once.
        for (int i = 0; i < perms.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, perms[i]) == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    // 检查是否有权限不再显示请求说明
    public boolean shouldShowRequestPermissionRationales(String[] perms) {
        for (int i = 0; i < perms.length; i++) {
            // Returns true as soon as one permission reports no rationale, which Android also
            // reports for a permission never asked or denied for good.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perms[i])){
                return true;
            }
        }

        return false;
    }

    // 请求权限
    public void requestPermissions(String[] perms, int code){
        // Below Android M nothing is requested, so no result callback arrives on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(perms, code);
        }
    }

    // 跳转到应用详情设置页面授予权限
    public void requestSettingPermissions(int code){
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        // The settings screen's result comes back through the activity's onActivityResult under
        // this code.
        activity.startActivityForResult(intent, code);
    }

    // 请求运行时权限结果回调处理
    public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults){
        if(callBack != null){
            // Success is decided by rechecking the current grant state of the returned
            // permissions; grantResults is not read.
            if(hasPermission(permissions)){
                callBack.onSucess(code);
            }else{
                callBack.onError(code);
            }
        }
    }

    // 请求权限成功或者失败的结果回调
    public interface ResultCallBack{
        void onSucess(int code);
        void onError(int code);
    }
}
