package com.callerix.sppet.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.callerix.sppet.utils.XutilsUtil.IComponentInit;
import com.callerix.sppet.utils.XutilsUtil.NetResultBean;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * The app's own screens (not the room's): the subclass's layout, its views bound by ButterKnife,
 * the title bar's text; its data set up in initViewData; network answers in onNetSuccess / onNetError.
 */
public abstract class BaseActivity extends AppCompatActivity implements IComponentInit {
    TextView tvTitleBar;
    private Unbinder unbinder;
    private boolean destroyed;
    private ProgressDialog waiting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);
        initViewData();
        initRetrievingData();
    }

    @Override
    protected void onStop() {
        callStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        callDestroy();
        unbinder.unbind();
        super.onDestroy();
    }

    @Override
    public void callDestroy() {
        destroyed = true;
        dismWaitingDialog();
    }

    @Override
    public boolean isCallDestroy() {
        return destroyed;
    }

    @Override
    public void callStop() {
    }

    @Override
    public View getContentView() {
        return findViewById(android.R.id.content);
    }

    @Override
    public void initRetrievingData() {
    }

    @Override
    public void showWaitingDialog() {
        if (waiting == null) {
            waiting = new ProgressDialog(this);
        }
        waiting.show();
    }

    @Override
    public void dismWaitingDialog() {
        if (waiting != null && waiting.isShowing()) {
            waiting.dismiss();
        }
    }

    @Override
    public void dismissDataOrNet() {
        dismWaitingDialog();
    }

    @Override
    public void onNetSuccess(NetResultBean.Result result) {
        dismWaitingDialog();
    }

    @Override
    public void onNetError(NetResultBean.ResultError e) {
        dismWaitingDialog();
    }
}
