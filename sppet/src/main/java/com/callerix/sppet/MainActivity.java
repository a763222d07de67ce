/*
 * Joins a room as soon as this screen is created. onCreate sets the shared FunctionSetManage
 * options, registers this activity with RoomClient, and then calls joinRoom with a parameter map.
 * If runtime permissions are requested along the way, every permission result is handed back to
 * RoomClient so it can finish the join. The configuration and the registration are both done
 * before joinRoom is called.
 */
package com.callerix.sppet;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.zalnotra.interfaces.JoinmeetingCallBack;
import com.zalnotra.interfaces.MeetingNotify;
import com.zalnotra.room.RoomClient;
import com.zalnotra.tools.FunctionSetManage;

import java.util.HashMap;

public class MainActivity extends AppCompatActivity implements MeetingNotify, JoinmeetingCallBack {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // 设置应用名称
        FunctionSetManage.getInstance().setAppName(R.string.app_name);

        // 设置logo
        FunctionSetManage.getInstance().setAppLogo(R.drawable.tk_logo);

        // 设置版本
        FunctionSetManage.getInstance().setCarshEnterprise("talk");

        // 设置 是否跳过 设备检测界面
        FunctionSetManage.getInstance().setIsSkipDeviceTesting(this, true);

        // 注册接口回调函数
        RoomClient.getInstance().regiestInterface(this, this);
        // 参数
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("serial", "1408007046");
        paramMap.put("nickname", "tom");
        paramMap.put("userrole", 2);
        // 登陆
        RoomClient.getInstance().joinRoom(this, paramMap);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs for every permission result, whatever the requestCode or grants, so the decision to
        // continue the join is left to RoomClient.
        RoomClient.getInstance().checkPermissionsFinshJoinRoom(this);
    }

    @Override
    public void onCameraDidOpenError() {

    }

    @Override
    public void onWarning(int i) {

    }

    @Override
    public void onKickOut(int i, String s) {

    }

    @Override
    public void onLeftRoomComplete() {

    }

    @Override
    public void onEnterRoomFailed(int i, String s) {

    }

    @Override
    public void joinRoomComplete() {

    }

    @Override
    public void onClassBegin() {

    }

    @Override
    public void onClassDismiss() {

    }

    @Override
    public void onOpenEyeProtection(boolean b) {

    }

    @Override
    public void callBack(int i) {

    }
}
