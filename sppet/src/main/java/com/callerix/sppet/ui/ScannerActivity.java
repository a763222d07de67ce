/*
 * Shows a camera QR-code scanner screen that asks for the camera permission before setting up the
 * scanner view. A decoded code's text is put as the "result" extra on the intent that launched the
 * activity, returned with RESULT_OK, and the activity finishes. The scanner view's preview follows
 * the activity's resume and pause. Network callbacks inherited from the base activity show their
 * messages as toasts, and a success with request code CHECK_LOGIN closes the screen.
 */
package com.callerix.sppet.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.callerix.sppet.R;
import com.callerix.sppet.utils.ToastUtils;
import com.callerix.sppet.utils.XutilsUtil.NetResultBean;
import com.mylhyl.zxing.scanner.OnScannerCompletionListener;
import com.mylhyl.zxing.scanner.ScannerOptions;
import com.mylhyl.zxing.scanner.ScannerView;

/**
 *
 * 描述 ：二维码扫描
 */
public class ScannerActivity extends BaseActivity implements OnScannerCompletionListener {
    public static final int RESULT_CODE_DATA = 0x9001;
    public static final int CHECK_LOGIN = 0x9001;
    @BindView(R.id.scanner_view)
    ScannerView scannerView;
    private static final int PERMISSIONS_REQUEST_CAMERA = 0x320;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_CAMERA) {
            // An empty result array is treated like a denial and only shows the toast, so the
            // scanner view is configured only after an actual grant.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initData();
            } else {
                Toast.makeText(getApplicationContext(), R.string.camera_permission_required, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void initViewData() {
        //Android 6.0权限控制
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The answer comes back through onRequestPermissionsResult with
            // PERMISSIONS_REQUEST_CAMERA, which calls initData on a grant.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
        } else {
            initData();
        }
        // The title comes from the "title" extra that startScanActivity puts on the intent.
        tvTitleBar.setText(getIntent().getStringExtra("title"));
    }

    /**
     * Registers this activity as the completion listener and hands the scanner view its options;
     * it runs only once the camera permission is held.
     */
    void initData() {
        scannerView.setOnScannerCompletionListener(this);
        ScannerOptions.Builder builder = new ScannerOptions.Builder().setFrameStrokeColor(Color.RED)
                .setFrameStrokeWidth(2)
                .setScanMode(BarcodeFormat.QR_CODE)
                .setLaserLineColor(getResources().getColor(R.color.colorMainTone))
                .setFrameCornerColor(getResources().getColor(R.color.colorMainTone))
                .setFrameStrokeColor(getResources().getColor(R.color.colorMainTone))
                .setTipText("")
                .setTipTextSize(19)
                .setTipTextColor(Color.WHITE);
        scannerView.setScannerOptions(builder.build());
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        ScannerActivity.this.finish();
    }

    @Override
    protected void onResume() {
        scannerView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        scannerView.onPause();
        super.onPause();
    }

    @Override
    public void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode) {
        String bookId = rawResult.getText();
        // The launching intent is reused as the result data, so any extras it carried, such as
        // "title" and "type", go back to the caller along with "result".
        Intent mIntent = ScannerActivity.this.getIntent();
        mIntent.putExtra("result", bookId);
        ScannerActivity.this.setResult(RESULT_OK, mIntent);
        ScannerActivity.this.finish();
        scannerView.restartPreviewAfterDelay(1000);
    }

    @Override
    public void onNetSuccess(NetResultBean.Result result) {
        super.onNetSuccess(result);
        if (result.requestCode == CHECK_LOGIN) {
            ToastUtils.show(result.resultMessage);
            finish();
        }
    }

    @Override
    public void onNetError(NetResultBean.ResultError e) {
        super.onNetError(e);
        ToastUtils.show(e.resultMessage);
        // Asks the scanner to restart its preview after 1000 ms, so the user can try another scan
        // after a failed request.
        scannerView.restartPreviewAfterDelay(1000);
    }

    /**
     * Uses startActivity, not startActivityForResult, so a caller launching through this helper
     * does not get the "result" extra back through onActivityResult.
     */
    public static void startScanActivity(Context context, String title, int type) {
        Intent intent = new Intent(context, ScannerActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_scanner;
    }
}
