/*
 * Shared base for the classroom screens. It keeps the tool bar, page controls, title bar and
 * control menu that a subclass passes in through the init methods, and it routes their clicks and
 * toggle changes to dialogs, popups, room calls and hooks such as onClickStartClass. Photo, camera
 * and file picks follow one chain: a click records mSelectImageType, asks for a permission when
 * one is missing (request codes 101, 102 and 103), retries from onRequestPermissionsResult, and
 * finishes in onActivityResult, which also resumes the local camera. classEndTimeUpdate is called
 * with an anchor view and shows or hides end-of-class popups at fixed distances from the end time,
 * and at the last of them it ends the class. onStop starts or binds a MonitorService when the
 * screen goes to the background, onResume stops or unbinds it, and the two share isBackApp, isBind
 * and monitorTime.
 */
package com.zalnotra.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.talmeno.Config;
import com.talmeno.fragment.WBFragment;
import com.talmeno.http.HttpHelp;
import com.talmeno.http.ResponseCallBack;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.utils.PPTRemarkUtil;
import com.talmeno.utils.TKLog;
import com.zalnotra.R;
import com.zalnotra.entity.CheckRoomBean;
import com.zalnotra.interfaces.IBaseClassRoomView;
import com.zalnotra.interfaces.UploadPhotoPopupWindowClick;
import com.zalnotra.photoupload.PhotoSettingActivity;
import com.zalnotra.room.RoomCheck;
import com.zalnotra.room.RoomClient;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomOperation;
import com.zalnotra.room.RoomSession;
import com.zalnotra.room.RoomVariable;
import com.zalnotra.toolcase.SettingPopupWindow;
import com.zalnotra.toolcase.ToolCaseMgr;
import com.zalnotra.toolcase.ToolsPopupWindow;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.tools.MonitorService;
import com.zalnotra.tools.PhotoUtils;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.dialogFragment.AddCourseDialog;
import com.zalnotra.ui.dialogFragment.CourseDialog;
import com.zalnotra.ui.view.ClassRoomTitleBarView;
import com.zalnotra.ui.view.PagesViewTemp;
import com.zalnotra.ui.view.TKAllActionPopupView;
import com.zalnotra.toolcase.TimeStatuePopupwindow;
import com.zalnotra.ui.view.ToolsView;
import com.zalnotra.utils.AliYunBuryingPoint;
import com.zalnotra.utils.ClassEndUtil;
import com.zalnotra.viewutils.ClassFinshPop;
import com.zalnotra.viewutils.ClassOverTipsPop;
import com.zalnotra.viewutils.EyeProtectionUtil;
import com.zalnotra.viewutils.InputWindowPop;
import com.zalnotra.viewutils.UploadPhotoPopupWindowUtils;
import com.loopj.android.http.RequestParams;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;
import com.obnovex.functiondomain.Share.TkShareApi;
import com.obnovex.functiondomain.TKPluginsManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 课堂抽象类: 基类
 */
public abstract class BaseClassRoomActivity extends TKBaseActivity implements IBaseClassRoomView, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, UploadPhotoPopupWindowClick, InputWindowPop.InputSelectImageListener, PPTRemarkUtil.ChangePPtRemarkIF,
        PagesViewTemp.onPageViewClickLisitener, ToolsView.OnSelectedToolsListener, CourseDialog.PopupWindowClick {

    /**
     * Set outside this class and possibly null, so the default-tool callback in initToolsView
     * checks it before use.
     */
    public WBFragment wbFragment;

    /**
     * 是否是前置摄像头
     **/
    public boolean isFrontCamera = true;

    /**
     * Kept from initToolsView, where this activity becomes its selected-tools listener.
     */
    public ToolsView toolsView;

    /**
     * Kept from initPagesView, where this activity becomes its page click listener.
     */
    public PagesViewTemp pagesViewTemp;

    /**
     * Title bar whose toggles, eye_protection, share and txt_class_begin are read and reset
     * throughout this class; the handlers use it without a null check, so initTitleBarView must
     * run before any of them.
     */
    public ClassRoomTitleBarView titleBarView;

    //是否暂停视频
    public boolean isPauseLocalVideo = false;
    //是否打开相机
    public boolean isOpenCamera = false;

    /**
     * Built in initTitleControlView; the cb_control toggle shows it only after class has begun.
     */
    public TKAllActionPopupView allActionPopupView;

    /**
     * While true, onStop does not start the monitor service.
     */
    public boolean isShowHelpActivity;
    /**
     * Set when the screen leaves on purpose for the camera or album, or once the monitor service
     * is running. onStop starts no service while it is set, and onResume stops the service and
     * then clears the flag.
     */
    public boolean isBackApp = false;

    /**
     * Cleared whenever the tool case toggle changes.
     */
    public boolean joinRoom = false;
    public boolean isTip;
    /**
     * Both popups are created lazily by classEndTimeUpdate and reused on later ticks.
     */
    private ClassFinshPop classFinshPop;  //教室到期  气泡弹窗
    private ClassOverTipsPop classOverTipsPop;//教室到期 弹窗提示


    /**
     * Share data passed to the playback screen and used by the share toggle, which does nothing
     * while this is null.
     */
    public CheckRoomBean.ShareBean shareBean;

    /**
     * Set by photoClickListener, so that a storage grant for request 101 reopens the album only
     * when a photo pick asked for it.
     */
    public boolean isPhotoClick;

    /**
     * Whole seconds since the epoch at the moment onStop started the monitor service; onResume
     * compares it with the current second to pick the stop delay.
     */
    private long monitorTime;
    /**
     * Used only on Android O and later, where the monitor service is bound rather than started.
     */
    private ServiceConnection stepServiceConnection;
    /**
     * Result of bindService; onResume unbinds only while it is true and always clears it
     * afterwards.
     */
    public boolean isBind;

    // 初始化ToolBar
    @Override
    public void initToolsView(ToolsView toolsView) {
        this.toolsView = toolsView;
        toolsView.setOnSelectedToolsListener(this);
        // When the tool view asks for its default, the fragment's tools are reset too, if the
        // fragment exists.
        toolsView.setOnSelectToolListener(new ToolsView.OnSelectToolListener() {
            @Override
            public void onSelectToolDefault() {
                if (null != wbFragment)
                    wbFragment.setDefaultTools();
            }
        });
        // Tools are hidden before class begins and for role 4. Otherwise the view keeps whatever
        // visibility it already has.
        if (!RoomSession.isClassBegin || TKRoomManager.getInstance().getMySelf().getRole() == 4)
            toolsView.showTools(false);
    }

    // 初始化页面状态控制视图
    @Override
    public void initPagesView(PagesViewTemp pagesViewTemp) {
        this.pagesViewTemp = pagesViewTemp;
        pagesViewTemp.setOnPageViewClickLisitener(this);
        pagesViewTemp.setDefaultLayout();

        // Both calls act on the instance returned by PPTRemarkUtil.getInstance(), giving it this
        // activity and this activity as the remark-change callback.
        PPTRemarkUtil.getInstance().setActivity(this);
        PPTRemarkUtil.getInstance().setChangePPtRemarkIF(this);
    }

    // 初始化标题条视图
    @Override
    public void initTitleBarView(ClassRoomTitleBarView titleBarView) {
        this.titleBarView = titleBarView;
        this.titleBarView.initOnClick(this, this);
    }

    @Override
    public void initTitleControlView(TKAllActionPopupView.OnTKAllActionItemClickListener listener) {
        // The popup is built once per call and reused by the cb_control toggle, which shows and
        // dismisses it.
        allActionPopupView = new TKAllActionPopupView(this);
        allActionPopupView.setTKAllActionItemClickListener(listener);
        // On any dismissal the toggle is unchecked, and it is re-enabled 100 ms later. The toggle
        // was disabled when the popup opened.
        allActionPopupView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                titleBarView.cb_control.setChecked(false);
                titleBarView.cb_control.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        titleBarView.cb_control.setEnabled(true);
                    }
                }, 100);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches title bar clicks by view id; any id not listed here is ignored.
        int id = v.getId();
        if (id == R.id.llyt_back) {
            showExitDialog();
        } else if (id == R.id.txt_class_begin) {
            startClass();
        } else if (id == R.id.llyt_time) {
            TimeStatuePopupwindow.getInstance().showPopupWindow(this, v);
        } else if (id == R.id.flip_camera) {
            // The camera can be flipped only while the publish state is 3 or 2. isFrontCamera
            // tracks the side: from true, the back camera is selected and the flag becomes false.
            if (TKRoomManager.getInstance().getMySelf().getPublishState() == 3 ||
                    TKRoomManager.getInstance().getMySelf().getPublishState() == 2) {
                if (isFrontCamera) {
                    isFrontCamera = false;
                    TKRoomManager.getInstance().selectCameraPosition(false);
                } else {
                    isFrontCamera = true;
                    TKRoomManager.getInstance().selectCameraPosition(true);
                }
            } else {
                TKToast.showToast(BaseClassRoomActivity.this, getString(R.string.tips_camera), Toast.LENGTH_SHORT);
            }
        } else if (id == R.id.txt_go_big_class) {
            showGoBigClassDialog();
        } else if (id == R.id.txt_list) {
            showAssembleDialog();
        } else if (id == R.id.txt_disband) {
            showDismissDialog();
        } else if (id == R.id.iv_report_problem) {
            reportProblemDialog.show();
        } else if (id == R.id.playback_list) {
            // During class, a studentGotoLookPlayback message carrying this user's nickname as
            // JSON goes to the target from getToExauditor() before the playback screen opens.
            if(RoomSession.isClassBegin){
                JSONObject object = new JSONObject();
                try {
                    object.put("nickname", TKRoomManager.getInstance().getMySelf().getNickName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                TKRoomManager.getInstance().pubMsg("studentGotoLookPlayback", "studentGotoLookPlayback", RoomPubMsgToIdUtil.getInstance().getToExauditor(), object.toString(), false, null, null);
            }
            // The playback screen gets shareBean and the current eye protection state.
            // onActivityResult has no case for 101, so its result falls to default.
            Intent intent = new Intent(this, LivePlayBackActivity.class);
            intent.putExtra("formActivity", "largeClassRoomActivity");
            intent.putExtra("shareBean", shareBean);
            intent.putExtra("isEye",titleBarView.eye_protection.isChecked());
            startActivityForResult(intent, 101);
        } else if (id == R.id.ll_action_bar_item_notice) {
            onClickNotice();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        // The file list toggle is disabled while the course dialog is open. close_window unchecks
        // it and enables it again, and the tool case is unchecked first.
        if (id == R.id.cb_file_person_media_list) {
            if (isChecked) {
                titleBarView.cb_file_person_media_list.setEnabled(false);
                if (titleBarView.cb_tool_case.isChecked()) {
                    titleBarView.cb_tool_case.setChecked(false);
                }
                onClickFileList();
                CourseDialog.getInstance().setPopupWindowClick(this);
                CourseDialog.getInstance().show(getSupportFragmentManager(), CourseDialog.class.getName());
            } else {
                // The dialog is dismissed only when it exists and is showing, so unchecking with
                // the dialog already closed does nothing.
                if (CourseDialog.getInstance().getDialog() != null && CourseDialog.getInstance().getDialog().isShowing()) {
                    CourseDialog.getInstance().dismiss();
                }
            }
        } else if (id == R.id.cb_member_list) {
            // Checking the member list unchecks the tool case and disables this toggle. Unchecking
            // dismisses the member popup, and onClickMemberList is told the new state either way.
            if (isChecked) {
                if (titleBarView.cb_tool_case.isChecked()) {
                    titleBarView.cb_tool_case.setChecked(false);
                }
                titleBarView.cb_member_list.setEnabled(false);
            } else {
                memberListPopupWindowUtils.dismissPopupWindow();
            }
            onClickMemberList(isChecked);
        } else if (id == R.id.cb_tool_case) {
            joinRoom = false;
            // The tool case toggle stays disabled while its popup is open. The dismiss listener
            // unchecks it and re-enables it 100 ms later, the same pattern used for cb_control.
            if (isChecked) {
                titleBarView.cb_tool_case.setEnabled(false);
                ToolsPopupWindow.getInstance().showPopupWindow(buttonView, titleBarView.re_top_right, mLayoutState);
                ToolsPopupWindow.getInstance().getToolsPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        titleBarView.cb_tool_case.setChecked(false);
                        titleBarView.cb_tool_case.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                titleBarView.cb_tool_case.setEnabled(true);
                            }
                        }, 100);
                    }
                });
            } else {
                ToolsPopupWindow.getInstance().dismiss();
            }
            onClickToolCase(isChecked);
        } else if (id == R.id.cb_setting) {
            // The hook runs before the settings popup is closed on uncheck.
            onClickSetting(buttonView, isChecked);
            if (!isChecked) {
                SettingPopupWindow.getInstance().dissmis();
            }

        } else if (id == R.id.cb_choose_photo) {
            // The upload popup anchors on the toggle itself and reports camera, album and file
            // picks back to this activity.
            if (isChecked) {
                UploadPhotoPopupWindowUtils.getInstance().showPopupWindow(this, titleBarView.cb_choose_photo, this);
            } else {

                UploadPhotoPopupWindowUtils.getInstance().setDismiss();
            }
            onClickUploadFile(isChecked);
        } else if (id == R.id.cb_control) {
            // Before class begins the toggle is reverted at once and re-enabled, and a toast
            // explains that the control menu cannot be used yet.
            if (isChecked) {
                AliYunBuryingPoint.BuryingPointEvent("android_menu_004");
                titleBarView.cb_control.setEnabled(false);
                if (RoomSession.isClassBegin) {
                    allActionPopupView.show(titleBarView.cb_control);
                } else {
                    titleBarView.cb_control.setChecked(false);
                    titleBarView.cb_control.setEnabled(true);
                    TKToast.customToast(this, getResources().getString(R.string.control_can_not_use));
                }
            } else {
                if (allActionPopupView != null)
                    allActionPopupView.dismiss();
            }
        } else if (id == R.id.cb_speed_mode) {
            onClickSpeedMode(isChecked);
        } else if (id == R.id.eye_protection) {
            // From Android M the overlay window needs the draw-overlays permission. Without it the
            // toggle is forced off and a permission dialog is shown. That setChecked(false)
            // re-enters this method with false, which forces it off again without a further
            // change, so the recursion stops. A later result for request 100 with RESULT_OK turns
            // the toggle back on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    titleBarView.eye_protection.setChecked(false);
                    EyeProtectionUtil.showDialog(this);
                } else {
                    EyeProtectionUtil.openSuspensionWindow(this, isChecked);
                }
            } else {
                EyeProtectionUtil.openSuspensionWindow(this, isChecked);
            }
        } else if (id == R.id.share) {
            // Sharing starts only on check, and the share callback's dismiss unchecks the toggle
            // so it can be used again.
            if (isChecked && shareBean != null) {
                TKPluginsManager.getInstance().getShareApi().onShare(this, shareBean.getShare_link(), shareBean.getShare_title(), shareBean.getShare_pic(), shareBean.getShare_description(), new TkShareApi.CallBack() {
                    @Override
                    public void dismiss() {
                        titleBarView.share.setChecked(false);
                    }
                });
            }
        }
        // 隐藏键盘
        KeyBoardUtil.hideInputMethod(this);
    }

    /**
     * 提示解散学生
     */
    public void showDismissDialog() {
        // Confirmed dismissal sends type 0 to the parent room serial.
        Tools.showDialog(this, R.string.remind, getString(R.string.dismiss_all_students), new Tools.OnDialogClick() {
            @Override
            public void dialog_ok(Dialog dialog) {
                sendBigClassroomMsg(0, RoomInfo.getInstance().parentSerial , false);
                dialog.dismiss();
            }
        });
    }

    public void showAssembleDialog() {
        // Confirmed assembly sends type 1 to the parent room serial.
        Tools.showDialog(this, R.string.remind, getString(R.string.assemble_all_students), new Tools.OnDialogClick() {
            @Override
            public void dialog_ok(Dialog dialog) {
                sendBigClassroomMsg(1, RoomInfo.getInstance().parentSerial, false);
                dialog.dismiss();
            }
        });
    }

    public void showGoBigClassDialog() {
        // Type 1 sent in appointed mode, which targets both this room and the parent room.
        Tools.showDialog(this, R.string.remind, getString(R.string.assemble_students), new Tools.OnDialogClick() {
            @Override
            public void dialog_ok(Dialog dialog) {
                sendBigClassroomMsg(1, RoomInfo.getInstance().parentSerial, true);
                dialog.dismiss();
            }
        });
    }

    /**
     * @param type           0 解散，1 召集
     * @param parenetSerial  主教室验证码
     * @param isSeaprentSend 是否指定教室
     */
    public void sendBigClassroomMsg(final int type, String parenetSerial, boolean isSeaprentSend) {
        // The URL always uses port 443, for example REQUEST_HEADERS + host +
        // ":443/ClientAPI/sendBigClassroomMsg".
        String url = Config.REQUEST_HEADERS + RoomVariable.host + ":" + "443" + "/ClientAPI/sendBigClassroomMsg";
        RequestParams params = new RequestParams();
        try {
            params.put("msgType", type);
            // In appointed mode, appointSerial lists this room's serial and then the parent's, and
            // the parenetSerial argument is not used. Otherwise the argument alone is sent as
            // serial.
            if (isSeaprentSend) {
                List<String> list = new ArrayList<>();
                list.add(RoomInfo.getInstance().getSerial());
                list.add(RoomInfo.getInstance().parentSerial);
                params.put("isAppoint", 1);
                params.put("appointSerial", list);
            } else {
                params.put("serial", parenetSerial);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpHelp.getInstance().post(url, params, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject response) {
                try {
                    response.getInt("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(int statusCode, Throwable error, JSONObject errorResponse) {
                // Any HTTP failure shows a short toast with the literal text failure.
                TKToast.showToast(getApplicationContext(), "failure");
            }
        });
    }

    private void startClass() {
        // The same button starts and ends class. During class with an end reminder configured and
        // time still left, the reminder dialog is shown. In every other in-class case the
        // end-class dialog is shown.
        if (RoomSession.isClassBegin) {
            if (RoomControler.isRemindClassEnd() && (ClassEndUtil.distanceClassEndTime(RoomOperation.serviceTime) > 0)) {
                showRemindClassEndDialog();
            } else {
                showClassDissMissDialog();
            }
        } else {
            // Tool case popups are closed before starting. When a quit-after-class time is
            // configured, getSystemTime(this) is called instead of startClass(), and the hook runs
            // in both cases.
            ToolCaseMgr.getInstance().closePopupWindowWithClassBegin();
            if (RoomControler.haveTimeQuitClassroomAfterClass()) {
                RoomOperation.getInstance().getSystemTime(this);
            } else {
                RoomOperation.getInstance().startClass();
            }
            onClickStartClass();
        }
    }

    @Override
    public void cameraClickListener() {
        // The parameterless camera click uses type 105, which onActivityResult routes to
        // PhotoSettingActivity instead of uploading.
        cameraClickListener(105);
    }

    @Override
    public void photosClickListener(int code) {
        photoClickListener(code);
    }

    public void cameraClickListener(int code) {
        isOpenCamera = true;
        // The type is stored before the permission check, so a later grant can replay the same
        // request.
        mSelectImageType = code;
        int cameraIsCanUse = PhotoUtils.cameraIsCanUse(this);
        // Only a result of 2 from cameraIsCanUse opens the camera. Anything else requests camera
        // and storage together under code 102.
        if (cameraIsCanUse == 2) {// 有权限
            PhotoUtils.openCamera(this);
            // The local camera is paused only once, and the toggled flag tells onActivityResult
            // case 1 to resume it.
            if (!isPauseLocalVideo) {
                TKRoomManager.getInstance().pauseLocalCamera();
                isPauseLocalVideo = !isPauseLocalVideo;
            }
            // Marks the departure as intended, so onStop does not start the monitor service.
            isBackApp = true;
        } else {// 无权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
        }
    }

    /** The course list closed: its title bar toggle is free again. */
    @Override
    public void close_window() {
        titleBarView.cb_file_person_media_list.setChecked(false);
        titleBarView.cb_file_person_media_list.setEnabled(true);
    }

    /** The add dialog was closed by hand: back to the course list. */
    @Override
    public void show_window() {
        CourseDialog.getInstance().show(getSupportFragmentManager(), CourseDialog.class.getName());
    }

    @Override
    public void take_photo() {
        // Take and choose both use type 102, which onActivityResult treats as a course upload and
        // follows by closing AddCourseDialog.
        cameraClickListener(102);
    }

    @Override
    public void choose_photo() {
        photoClickListener(102);
    }

    @Override
    public void chooseFile() {
        chooseClickFile();
    }

    public void chooseClickFile() {
        // A file picker for any openable type is launched under request 1001. Without storage
        // permission it asks under 103, and onRequestPermissionsResult retries after a grant; a
        // denial does nothing more.
        int fileChooseCanUse = fileChooseCanUse(this);
        if (fileChooseCanUse == 1) {
            Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
            openAlbumIntent.setType("*/*");
            openAlbumIntent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(openAlbumIntent, 1001);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 103);
        }
    }

    /**
     * Returns 1 when write storage permission is granted and 0 otherwise.
     */
    public static int fileChooseCanUse(Activity context) {
        int result = 0;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            result = 1;
        }
        return result;
    }

    @Override
    public void photoClickListener(int code) {
        // The album opens at once when storage permission is held. Otherwise it is requested under
        // 101, and the grant path calls back here with the stored type.
        mSelectImageType = code;
        isPhotoClick = true;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
        } else {
            isBackApp = true;
            PhotoUtils.openAlbum(this);
        }
    }

    /*
     * 权限回调判断
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 打开相册
        if (requestCode == 101) {
            // Only a single-entry result counts here. A denial resets the type to 0 and hands over
            // to RoomCheck.checkStorage. An empty result array, as from a cancelled request, does
            // nothing.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                mSelectImageType = 0;
                RoomCheck.getInstance().checkStorage(this);
            } else if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && isPhotoClick) {
                photoClickListener(mSelectImageType);
            }
        }
        // 打开相机
        if (requestCode == 102) {
            // Both camera and storage must be granted, in that order, and the retry runs only if a
            // camera click is still pending. Any other outcome, including an empty array, resets
            // the type and calls RoomCheck.checkCamera.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                if (isOpenCamera)
                    cameraClickListener(mSelectImageType);
            } else {
                mSelectImageType = 0;
                RoomCheck.getInstance().checkCamera(this);
            }
        }
        // 选择文件
        if (requestCode == 103) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                chooseClickFile();
            }
        }
    }

    public void showExitDialog() {
        Tools.showDialog(this, R.string.remind, getString(R.string.logouts), new Tools.OnDialogClick() {
            @Override
            public void dialog_ok(Dialog dialog) {
                // After confirmation the hook runs and the room is left. Destroy and finish happen
                // here only if RoomSession.isInRoom is already false; otherwise the activity stays
                // open.
                onClickExitActivity();
                TKRoomManager.getInstance().leaveRoom();
                dialog.dismiss();
                if (!RoomSession.isInRoom) {
                    TKRoomManager.getInstance().destroy();
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does not finish directly; it asks for the same confirmation as the back button in
        // the title bar.
        showExitDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    titleBarView.eye_protection.setChecked(true);
                }
                break;
            case 1001:
                // A picked file is uploaded through uploadCaremaImage with request code 1001, and
                // a null intent is skipped.
                if (data != null) {
                    PhotoUtils.uploadCaremaImage(this, requestCode, data);
                }
                break;
            case 1:
                // Returning from the camera resumes the local camera if it was paused and clears
                // the pending camera flag before the result is examined.
                if (isPauseLocalVideo) {
                    TKRoomManager.getInstance().resumeLocalCamera();
                    isPauseLocalVideo = !isPauseLocalVideo;
                }
                isOpenCamera = false;
                if (resultCode == Activity.RESULT_OK) {
                    // For type 105 the image comes from the intent's data when present, otherwise
                    // from PhotoUtils.imageUri, and goes to PhotoSettingActivity under request 3.
                    if (mSelectImageType == 105) {
                        Uri selectAlbumImage = data != null ? data.getData() : PhotoUtils.imageUri;
                        intentToPhotoSetting(selectAlbumImage, 3);
                    } else {
                        PhotoUtils.uploadCaremaImage(this, requestCode, data);
                        if (mSelectImageType == 102) {
                            // After a 102 upload the add dialog is closed, unless class has begun
                            // and the user's role is 2.
                            if (!RoomSession.isClassBegin || TKRoomManager.getInstance().getMySelf().getRole() != 2) {
                                if (AddCourseDialog.getInstance().getDialog() != null && AddCourseDialog.getInstance().getDialog().isShowing()) {
                                    AddCourseDialog.getInstance().getDialog().dismiss();
                                }
                            }
                        }
                    }
                } else {
                    // A cancelled or failed capture calls cameraLostResume.
                    cameraLostResume();
                }
                break;
            case 3:
                // Cancelling in PhotoSettingActivity reopens the camera so another shot can be
                // taken; any other result calls cameraLostResume.
                if (resultCode == RESULT_CANCELED) {
                    PhotoUtils.openCamera(this);
                } else {
                    cameraLostResume();
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    // Type 101 is a chat image. It is sent only when the disablechat property is
                    // absent or not true. A ClassCastException leaves isChat false, and the input
                    // popups are closed before upload.
                    if (mSelectImageType == 101) {
                        RoomUser mSelf = TKRoomManager.getInstance().getMySelf();
                        boolean isChat = false;
                        if (mSelf.getProperties().containsKey("disablechat")) {
                            try {
                                isChat = Tools.isTure(mSelf.getProperties().get("disablechat"));
                            } catch (ClassCastException e) {

                            }
                        }
                        if (!isChat) {
                            if (null != mInputWindowPop) {
                                mInputWindowPop.dismissPopupWindow();
                                mInputWindowPop.dismissInputPopupWindow();
                            }
                            PhotoUtils.uploadAlbumImage(this, data, mSelectImageType);
                        }
                    } else if (mSelectImageType == 105) {
                        // Type 105 album picks go to PhotoSettingActivity under request 4.
                        intentToPhotoSetting(data.getData(), 4);
                    } else {
                        PhotoUtils.uploadAlbumImage(this, data, mSelectImageType);
                        if (mSelectImageType == 102) {
                            // As in the camera branch, the add dialog is closed unless class has
                            // begun with role 2. Then, when page flip is allowed and not hidden,
                            // the course list reopens after 300 ms; eye_protection only serves as
                            // the view to post on.
                            if (!RoomSession.isClassBegin || TKRoomManager.getInstance().getMySelf().getRole() != 2) {
                                if (AddCourseDialog.getInstance().getDialog() != null && AddCourseDialog.getInstance().getDialog().isShowing()) {
                                    AddCourseDialog.getInstance().getDialog().dismiss();
                                }
                                if(!com.talmeno.common.RoomControler.isHiddenPageFlipButton() && com.talmeno.common.RoomControler.isAllowedFlipButton()){
                                    titleBarView.eye_protection.postDelayed(() -> CourseDialog.getInstance()
                                            .show(getSupportFragmentManager(), CourseDialog.class.getName()), 300);
                                }
                            }
                        }
                    }
                }
                break;
            case 4:
                // Cancelling in PhotoSettingActivity reopens the album, the album counterpart of
                // case 3.
                if (resultCode == RESULT_CANCELED) {
                    PhotoUtils.openAlbum(this);
                } else {
                    cameraLostResume();
                }
                break;


            default:
                break;
        }
    }

    /**
     * True while PhotoSettingActivity is in front, so onStop does not treat that switch as going
     * to the background. onResume clears it.
     */
    boolean isIntentPhoto = false;

    /**
     * The resultCode parameter is used as the request code: 3 for a camera image and 4 for an
     * album image, matching the cases in onActivityResult.
     */
    private void intentToPhotoSetting(Uri uri, int resultCode) {
        isIntentPhoto = true;
        Intent intent = new Intent(this, PhotoSettingActivity.class);
        intent.setData(uri);
        startActivityForResult(intent, resultCode);
    }

    /**
     * Each call compares the distance to the class end, d from distanceClassEndTime, with exact
     * values counted in seconds, as 180 and 175 and the factor 60 show. A stage therefore fires
     * only on the call where d equals its value. Nothing happens unless a quit-after-class time is
     * configured, class has begun and the role is 0.
     */
    public void classEndTimeUpdate(View view) {
        try {
            TKLog.i("classEndTime", "delayOverTime:" + RoomInfo.getInstance().getDelayOverMin());
            if (RoomControler.haveTimeQuitClassroomAfterClass() && RoomSession.isClassBegin
                    && TKRoomManager.getInstance().getMySelf().getRole() == 0) {
                // In dialog mode, at d == 0 the over-tips popup opens under the view passed in.
                if (RoomControler.haveTimeQuitClassroomShowDialog()) { //弹窗提示
                    if (ClassEndUtil.distanceClassEndTime(RoomOperation.serviceTime) == 0) {
                        if (classOverTipsPop == null) {
                            classOverTipsPop = new ClassOverTipsPop(this);
                        }
                        classOverTipsPop.showDownPopwindow(view, true, "0");
                        TKLog.i("classEndTime", "弹窗 距离下课0分钟展示弹窗");
                    }
                } else { //气泡提示
                    // In bubble mode, at d == 0 the bubble under the class button shows the delay
                    // minutes, and at d == -5 it closes five seconds later.
                    if (ClassEndUtil.distanceClassEndTime(RoomOperation.serviceTime) == 0) {
                        TKLog.i("classEndTime", "不弹窗 气泡提示 已到下课时间，延迟时间后自动结束");
                        if (classFinshPop == null) {
                            classFinshPop = new ClassFinshPop();
                        }
                        classFinshPop.setData(this, titleBarView.txt_class_begin, getString(R.string.class_5minutes_finsh, RoomInfo.getInstance().getDelayOverMin()));
                        classFinshPop.showDownPopwindow();
                    } else if (ClassEndUtil.distanceClassEndTime(RoomOperation.serviceTime) == -5) {
                        TKLog.i("classEndTime", "气泡提示5秒消失");
                        if (classFinshPop != null) {
                            classFinshPop.dismissDownPopwindow();
                        }
                    }
                }


                // These checks run in both modes. At 180 an end warning appears and at 175 it is
                // hidden.
                if (ClassEndUtil.distanceClassEndTime(RoomOperation.serviceTime) == 180) {
                    TKLog.i("classEndTime", "距离下课3分钟提示");
                    if (classFinshPop == null) {
                        classFinshPop = new ClassFinshPop();
                    }
                    classFinshPop.setData(this, titleBarView.txt_class_begin, getString(R.string.end_class_time));
                    classFinshPop.showDownPopwindow();
                } else if (ClassEndUtil.distanceClassEndTime(RoomOperation.serviceTime) == 175) {
                    TKLog.i("classEndTime", "提示5秒消失");
                    if (classFinshPop != null) {
                        classFinshPop.dismissDownPopwindow();
                    }
                } else if (ClassEndUtil.distanceClassEndTime(RoomOperation.serviceTime) == -(RoomInfo.getInstance().getDelayOverMin() * 60 - 10)) {
                    if (classFinshPop == null) {
                        classFinshPop = new ClassFinshPop();
                    }
                    classFinshPop.setData(this, titleBarView.txt_class_begin, getString(R.string.class_10seconds_finsh));
                    classFinshPop.showDownPopwindow(11);
                    TKLog.i("classEndTime", "提示延迟时间最后10秒倒计时");
                } else if (ClassEndUtil.distanceClassEndTime(RoomOperation.serviceTime) == -(RoomInfo.getInstance().getDelayOverMin() * 60)) {
                    // At the end, both popups and the add-time timer are cleared. The ClassBegin
                    // message for __all is deleted with recordchat set to true, and RoomClient is
                    // told the class was dismissed.
                    if (classOverTipsPop != null) {
                        classOverTipsPop.dismissDownPopwindow();
                    }
                    if (classFinshPop != null) {
                        classFinshPop.dismissDownPopwindow();
                    }
                    if (RoomOperation.timerAddTime != null) {
                        RoomOperation.timerAddTime.cancel();
                        RoomOperation.timerAddTime = null;
                    }
                    TKLog.i("classEndTime", "延迟下课时间到了发送下课信令");
                    TKRoomManager.getInstance().delMsg("ClassBegin", "ClassBegin", "__all", new JSONObject().put("recordchat", true).toString());
                    RoomClient.getInstance().onClassDismiss();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs only after a departure that set isBackApp. On Android O and later the service
        // is unbound; earlier versions stop it.
        if (isBackApp) {
            long now = System.currentTimeMillis() / 1000;
            titleBarView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (null != stepServiceConnection && isBind) {
                            try {
                                unbindService(stepServiceConnection);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();

                            } finally {
                                // isBind is cleared even when unbind throws because the connection
                                // was not registered.
                                isBind = false;
                            }
                        }
                    } else {
                        stopService(new Intent(BaseClassRoomActivity.this, MonitorService.class));
                    }
                }
            }, (now - monitorTime) > 5 ? 0 : 2000);
        }
        // Both flags are reset on every resume, so each onStop judges the next departure afresh.
        isBackApp = false;
        isIntentPhoto = false;
    }

    @Override
    protected void onStop() {
        // Skipped while finishing or while PhotoSettingActivity is opening. Otherwise the room is
        // told this client is in the background.
        if (!isFinishing() && !isIntentPhoto) {
            TKRoomManager.getInstance().setInBackGround(true);
            // The monitor service starts only if no camera or album trip is under way and the help
            // screen is not showing. The ClassName extra is always OneToManyActivity.
            if (!isBackApp && !isShowHelpActivity) {
                Intent mMonitorService = new Intent(this, MonitorService.class);
                mMonitorService.putExtra("ClassName", OneToManyActivity.class.getName());
                monitorTime = System.currentTimeMillis() / 1000;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    stepServiceConnection = new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName name, IBinder service) {
                            //创建通知
                            MonitorService.LocalBinder binder = (MonitorService.LocalBinder) service;
                            // Once bound, the binder raises its notification, and isBackApp is set
                            // so the next onResume unbinds.
                            binder.onNotify(mMonitorService, BaseClassRoomActivity.this);
                            isBackApp = true;
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName name) {
                            isBind = false;
                        }
                    };
                    // BIND_AUTO_CREATE creates the service if it is not running; the return value
                    // records whether binding started.
                    isBind = bindService(mMonitorService, stepServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    isBackApp = true;
                    startService(mMonitorService);
                }
            }
            // For roles 2 and 0 only, the local flag is set and the isInBackGround user property
            // is sent to everyone.
            if (TKRoomManager.getInstance().getMySelf() != null && (TKRoomManager.getInstance().getMySelf().getRole() == 2 || TKRoomManager.getInstance().getMySelf().getRole() == 0)) {
                isBackGround = true;
                TKRoomManager.getInstance().changeUserProperty(TKRoomManager.getInstance().getMySelf().getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "isInBackGround", true);
            }
            hidePopupWindow(false);
        }
        super.onStop();
    }

}
