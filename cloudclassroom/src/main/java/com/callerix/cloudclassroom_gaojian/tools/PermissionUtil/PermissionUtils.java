/*
 * Drives a fixed set of camera, storage and contacts permissions through PermissionRequest. It
 * tells the caller's callback only once all of them are granted and, on Android O and later,
 * installs from unknown sources are allowed. The host activity starts with requestPermiss and must
 * forward both onRequestPermissionsResult and onActivityResult here. A denial shows a dialog that
 * either retries the request or opens the settings page, and returning from settings retries too.
 * requestPermsCount, shared across all these paths, finishes the activity once too many attempts
 * find permissions missing.
 */
package com.callerix.cloudclassroom_gaojian.tools.PermissionUtil;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;

public class PermissionUtils {

    /**
     * One code is shared by the runtime request, the app settings screen and the unknown-sources
     * screen, so all their results route back into this class.
     */
    public static final int REQUEST_CODE_PERMS = 0b0101_0000_0001;
    String[] perms = new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_CONTACTS};
    private PermissionRequest permissionRequest;
    private Activity activity;
    private final PermissionRequest.ResultCallBack callBack;

    public PermissionUtils(Activity activity, PermissionRequest.ResultCallBack callBack){
        this.activity = activity;
        this.callBack = callBack;
        // The caller's callback is wrapped so that success passes through requestOk, and the
        // install check runs before the caller hears of it.
        permissionRequest = new PermissionRequest(this.activity, new PermissionRequest.ResultCallBack() {
            @Override
            public void onSucess(int code) {
                requestOk();
            }

            @Override
            public void onError(int code) {
                // Only failures for this class's own code show the dialog; other codes are
                // ignored.
                if(code == REQUEST_CODE_PERMS){
                    new AlertDialog.Builder(PermissionUtils.this.activity)
                            .setCancelable(false)
                            .setTitle("权限请求")
                            .setMessage("App需要授予特定权限，否则无法正常使用")
                            .setPositiveButton("授权", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    // True means some permission will no longer show the system
                                    // prompt, so the settings page is opened and onActivityResult
                                    // retries on return.
                                    if(permissionRequest.shouldShowRequestPermissionRationales(perms)){
                                        permissionRequest.requestSettingPermissions(REQUEST_CODE_PERMS);
                                    }else{
                                        requestPermiss();
                                    }
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Cancel still retries, and that retry counts toward the limit
                                    // in requestPermiss.
                                    requestPermiss();
                                }
                            })
                            .show();
                }
            }
        });
    }

    private int requestPermsCount;
    public void requestPermiss(){
        // The count grows only while something is missing and is never reset. For example, the
        // first call makes it 1 and requests, a second denial makes it 2 and requests again, and a
        // third makes it 3, so the activity finishes.
        if(!permissionRequest.hasPermission(perms)) requestPermsCount++;
        if(requestPermsCount > 2){
            activity.finish();
            return;
        }

        if(permissionRequest.hasPermission(perms)){
            requestOk();
        }else{
            permissionRequest.requestPermissions(perms, REQUEST_CODE_PERMS);
        }
    }

    // 权限请求结果回调
    public void onRequestPermissionsResult(int code, @NonNull String[] permissions, @NonNull int[] gradeResults){
        permissionRequest.onRequestPermissionsResult(code, permissions, gradeResults);
    }

    // 授权回调
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Returning from either settings screen rechecks everything; if the permissions are
        // granted, requestOk reruns the install check.
        if(REQUEST_CODE_PERMS == requestCode){
            requestPermiss();
        }
    }

    // 判断是否拥有安装权限
    boolean isOPermission(){
        // Below Android O the check is skipped and true is returned without any dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(!activity.getPackageManager().canRequestPackageInstalls()){
                // Android 8.0以下不需要此权限,如需适配可以通过此判断是否需要动态申请
                new android.support.v7.app.AlertDialog.Builder(activity)
                        .setTitle("权限请求")
                        .setCancelable(false)
                        .setMessage("App需要允许 \"安装未知应用程序\" 权限 否则无法正常使用")
                        .setPositiveButton("授权", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:"+activity.getPackageName()));
                                // On return, onActivityResult calls requestPermiss, then requestOk
                                // and this check again, so the dialog repeats until installs are
                                // allowed or the user cancels.
                                activity.startActivityForResult(intent, REQUEST_CODE_PERMS);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                activity.finish();
                            }
                        })
                        .show();
                // False means a dialog is showing, and the outcome arrives later through
                // onActivityResult.
                return false;
            }
        }

        return true;
    }

    // 所有权限请求结束后的回调  并表明可以进行正常的业务逻辑处理
    private void requestOk(){
        // The caller's onSucess is reached only when both the runtime permissions and the install
        // permission hold.
        if(!isOPermission()) return;
        if(callBack != null){
            callBack.onSucess(REQUEST_CODE_PERMS);
        }
    }
}
