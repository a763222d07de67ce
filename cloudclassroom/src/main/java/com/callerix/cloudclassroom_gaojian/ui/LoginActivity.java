/*
 * Runs the login screen. It sends the typed username and the password, encrypted by DesUtil, as
 * POST form fields, and writes the response to login.json in the app's JSON directory. The file is
 * then parsed with Gson into Login. On success it saves a colon-joined user record through
 * Encrypt.saveUserInfo, stores the username, encrypted password and user id in the "config"
 * preferences, and routes on the user's status. onStart pre-fills both fields from those
 * preferences. A ResizeLayout listener posts size messages to InputHandler, which swaps the
 * background and hides the logo while the layout is shrunk.
 */
package com.callerix.cloudclassroom_gaojian.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.bean.Login;
import com.callerix.cloudclassroom_gaojian.bean.User;
import com.callerix.cloudclassroom_gaojian.db.MyDbHelper;
import com.callerix.cloudclassroom_gaojian.tools.AppManager;
import com.callerix.cloudclassroom_gaojian.tools.DesUtil;
import com.callerix.cloudclassroom_gaojian.tools.Encrypt;
import com.callerix.cloudclassroom_gaojian.tools.FileUtil;
import com.callerix.cloudclassroom_gaojian.tools.NetWorkUtil;
import com.callerix.cloudclassroom_gaojian.tools.UIs;
import com.callerix.cloudclassroom_gaojian.view.CustomDialog;
import com.callerix.cloudclassroom_gaojian.view.ResizeLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.IOException;

/**
 * 登录界面
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends Activity {
    /**
     * BIGGER and SMALLER travel in Message.arg1 and tell InputHandler which background and logo
     * visibility to apply.
     */
    private final static int BIGGER = 1;
    private final static int SMALLER = 2;
    @ViewInject(R.id.et_name)
    EditText et_name;// ID
    @ViewInject(R.id.et_password)
    EditText et_password;// 密码
    @ViewInject(R.id.tv_reset_password)
    TextView tv_reset_password;// 重置密码
    @ViewInject(R.id.logo)
    ImageView iv_logo;
    @ViewInject(R.id.enter)
    ImageView iv_login;
    @ViewInject(R.id.main)
    ResizeLayout layout;
    /**
     * The "config" preferences written after a successful login and read back in onStart.
     */
    private SharedPreferences sp;
    private String username;
    private String password;
    private ProgressDialog m_Dialog;
    private InputMethodManager imm;
    private NetWorkUtil netWorkUtil;
    /**
     * Created when the activity is constructed, so it is bound to that thread's looper, and the
     * view changes in handleMessage run there.
     */
    private InputHandler mHandler = new InputHandler();
    private static final int MSG_RESIZE = 3;
    /**
     * The DesUtil form of the password; it is sent to the server and also stored, and it keeps its
     * earlier value if encryption throws.
     */
    private String encrypt = "";
    /**
     * The password decrypted from preferences in onStart; it keeps its earlier value if decryption
     * throws.
     */
    private String decrypt = "";

    /**
     * Path of the downloaded response; getLogin sets it, and the success callback reads the file
     * back through getLogindatainfo.
     */
    private String target;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        MyDbHelper.releaseInstance();
        ViewUtils.inject(this);
        sp = getSharedPreferences("config", MODE_PRIVATE);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        netWorkUtil = NetWorkUtil.getInstance(this);

        layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {

            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                // The new height is compared with MyApplication.getHeight(): at 1920, a height of
                // 1200 gives 0.625, which is below 0.7 and means SMALLER; 1500 gives about 0.78
                // and means BIGGER.
                int change = BIGGER;
                if ((1.0 * h / MyApplication.getHeight()) < 0.7) {
                    change = SMALLER;
                } else {
                    change = BIGGER;
                }
                Message msg = new Message();
                msg.what = MSG_RESIZE;
                msg.arg1 = change;
                mHandler.sendMessage(msg);
            }

        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // "no" marks a missing preference, so fields stay empty until a login has been saved.
        String name = sp.getString("username", "no");
        String password = sp.getString("password", "no");

        if (!name.equals("no")) {
            et_name.setText(name);
        }
        if (!password.equals("no")) {
            try {
                // Preferences hold the encrypted form written by getLogindatainfo, so it is
                // decrypted before being shown.
                decrypt = DesUtil.decrypt(password);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            et_password.setText(decrypt);
        }
    }

    // 内部Handler类
    class InputHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_RESIZE) {
                if (msg.arg1 == BIGGER) {
                    findViewById(R.id.main).setBackgroundResource(
                            R.drawable.activate_bg_xy);
                    findViewById(R.id.logo).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.main).setBackgroundResource(
                            R.drawable.activate_bg_xys);
                    findViewById(R.id.logo).setVisibility(View.GONE);
                }
            }
            super.handleMessage(msg);
        }
    }

    @OnClick({R.id.enter, R.id.tv_reset_password})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enter:
                // Hides the soft keyboard first, so the layout grows back while the login request
                // runs.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                doLogin();
                break;
            case R.id.tv_reset_password:
                Intent intent = new Intent(LoginActivity.this,
                        ResetPasswordActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Reads both fields, validates them and checks the network; only then does it start the
     * request.
     */
    private void doLogin() {
        username = et_name.getText().toString();
        password = et_password.getText().toString();
        if (checkLogin()) {
            if (netWorkUtil.isNetworkAvailable()) {
                // The login button stays disabled until a response path re-enables it; every
                // failure and success branch below calls setClickable(true).
                iv_login.setClickable(false);
                // The progress dialog is indeterminate and cancelable, so the user can dismiss it
                // while the request is still running.
                m_Dialog = ProgressDialog.show(LoginActivity.this, "请等待...",
                        "正在登录...", true, true);
                getLogin();
            } else {
                UIs.showToast(LoginActivity.this, R.string.network_not_available, 0);
            }
        }
    }

    /**
     * 登录
     */
    private void getLogin() {

        RequestParams params = new RequestParams();

        try {
            // If encryption throws, the stack trace is printed and the request goes ahead with the
            // current encrypt value.
            encrypt = DesUtil.encrypt(password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.addBodyParameter("username", username);
        params.addBodyParameter("password", encrypt);

        target = MyApplication.getJsonDir() + "/login.json";
        // The response body goes to a file at target instead of being handed back, so onSuccess
        // carries no data and the result is read from that file.
        netWorkUtil.getHttp().download(
                HttpRequest.HttpMethod.POST,
                "http://www.elearning.example/tm/device/login.do", target,
                params, false, new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> arg0) {

                        getLogindatainfo();

                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // A transport failure ends the attempt: it closes the progress dialog,
                        // re-enables the button and shows a retry toast.
                        m_Dialog.dismiss();
                        iv_login.setClickable(true);
                        UIs.showToast(LoginActivity.this, "登录错误，请重试!", 0);
                    }
                });
    }

    private void getLogindatainfo() {

        // The file is parsed only if FileUtil.isJson accepts its text; otherwise the generic retry
        // toast is shown.
        String jsondata = FileUtil.ReadTxtFile(target);
        if (FileUtil.isJson(jsondata)) {
            Gson gson = new Gson();
            Login user_data = gson.fromJson(jsondata, Login.class);
            // Login status 1 means success; any other value shows the message that came with the
            // response.
            if (user_data.getStatus() == 1) {

                User user = user_data.getUser();

                // Fields are joined in a fixed order with ':' as separator: system uuid, user id,
                // user uuid, user status, real name, avatar, class-teacher flag. For example, id
                // 12 and status 1 make the second and fourth fields "12" and "1".
                String userinfo = user_data.getSystem_uuid() + ":" + user.getId() + ":" + user.getUuid()
                    + ":" + user.getStatus() + ":" + user.getRealname() + ":" + user.getAvatar()
                    + ":" + user_data.getIs_class_teacher();

                try {
                    // If saving fails, only a toast is shown; the preferences are still written
                    // and routing continues.
                    Encrypt.saveUserInfo(this, userinfo);
                } catch (Exception e1) {
                    UIs.showToast(LoginActivity.this, R.string.activite_err, 0);
                }

                String userinfo2 = Encrypt.getUserInfo(this);

                if (!TextUtils.isEmpty(userinfo2)) {
                    String keyString = "CloudStudy";

                    try {
                        Encrypt.decrypt(keyString, userinfo2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The password is saved in its encrypted form, which is what onStart decrypts for
                // display.
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("username", username);
                editor.putString("password", encrypt);
                editor.putString("user_id", user.getId() + "");
                editor.commit();
                // The progress dialog closes before routing on the user's status.
                m_Dialog.dismiss();
                iv_login.setClickable(true);
                // User status 1 opens the main screen, 2 asks to change the password, and any
                // other value shows the user message.
                if (user_data.getUser().getStatus() == 1) {
                    Intent intent = new Intent(LoginActivity.this,
                            MainActivity.class);
                    startActivity(intent);
                    // Finishing removes the login screen, so pressing back from MainActivity does
                    // not return here.
                    finish();
                } else if (user_data.getUser().getStatus() == 2) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(
                            LoginActivity.this);
                    builder.setTitle(R.string.dialog_title);
                    builder.setMessage(user_data.getUser().message);

                    builder.setPositiveButton(R.string.confirm,
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(
                                            LoginActivity.this,
                                            ChangePasswordActivity.class);
                                    startActivity(intent);
                                }
                            });
                    builder.setNegativeButton(R.string.cancel,
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    CustomDialog dialog = builder.create();
                    // The dialog cannot be cancelled, so the user must pick change password or
                    // cancel; cancel leaves them on the login screen.
                    dialog.setCancelable(false);
                    dialog.show();

                } else {
                    iv_login.setClickable(true);
                    // Shows the server's reason for any user status other than 1 or 2.
                    UIs.showToast(LoginActivity.this, user_data.getUser().message, 0);
                }

            } else {
                m_Dialog.dismiss();
                iv_login.setClickable(true);
                UIs.showToast(LoginActivity.this, user_data.message, 0);
            }

        } else {
            m_Dialog.dismiss();
            iv_login.setClickable(true);
            UIs.showToast(LoginActivity.this, "登录错误，请重试!", 0);
        }

    }

    /**
     * Returns false for an empty username or password after a dialog whose button moves focus to
     * the empty field; only non-empty input reaches the network check.
     */
    private boolean checkLogin() {
        if (TextUtils.isEmpty(username)) {
            UIs.callDialogMsgPositiveButton(LoginActivity.this,
                    R.string.name_not_null,
                    new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            et_name.requestFocus();

                        }
                    });
            return false;
        } else if (TextUtils.isEmpty(password)) {
            UIs.callDialogMsgPositiveButton(LoginActivity.this,
                    R.string.name_not_null,
                    new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            et_password.requestFocus();

                        }
                    });
            return false;
        }

        return true;
    }

    /**
     * After the default finish, AppManager.AppExit is called, so backing out of login leaves the
     * whole app rather than returning to a previous screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppManager.getAppManager().AppExit(LoginActivity.this);
    }

}
