/*
 * Shows the image at the Intent's data URI and lets the user rotate it in 90-degree steps before
 * uploading. The rotated bitmap is saved to the MediaStore, and the resulting URI is passed to
 * PhotoUtils for either the camera or the album upload route. Cancel returns RESULT_CANCELED (0)
 * and finish returns RESULT_OK (-1).
 */
package com.zalnotra.photoupload;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.talmeno.utils.TKLog;
import com.zalnotra.R;
import com.zalnotra.tools.PhotoUtils;

import java.io.IOException;

public class PhotoSettingActivity extends FragmentActivity {

    private ImageView ivPhoto;

    /**
     * localBitmap keeps the decoded original. currentBitmap is what is displayed and saved.
     */
    private Bitmap localBitmap, currentBitmap;

    private Uri uri;

    private int requestCode;
    @Override
    protected void onCreate(@Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tk_activity_photo_setting);
        ivPhoto = findViewById(R.id.tk_iv_photo);

        uri = getIntent().getData();
        TKLog.i("PhotoURI:" + uri);
        setImageUri(uri);

        findViewById(R.id.tk_tv_cancel).setOnClickListener(v -> {
            setResult(0);
            finish();
        });

        findViewById(R.id.tk_tv_rotation).setOnClickListener(v -> {
            // Every rotation starts from the original, so repeated taps never compound resampling.
            // Four taps produce 90, 180, 270, then 0.
            rotation = rotation + 90;
            rotation = rotation % 360;
            currentBitmap = rotateBitmap(rotation, localBitmap);
            ivPhoto.setImageBitmap(currentBitmap);
        });

        findViewById(R.id.tk_tv_finish).setOnClickListener(v -> {
            Uri newUri;
            try {
                String urlpath=android.provider.MediaStore.Images.Media.insertImage(getContentResolver(), currentBitmap, String.valueOf(System.currentTimeMillis()) , null);
                newUri = Uri.parse(urlpath);

            } catch (Exception e) {
                // Any failure during insert or parse, such as a null path from insertImage, falls
                // back to the original unrotated URI.
                newUri = uri;
            }


            // Code 1 takes the camera upload route. Every other value takes the album route with
            // 105.
            if (requestCode == 1) {
                PhotoUtils.uploadCaremaImage(PhotoSettingActivity.this, requestCode, new Intent().setData(newUri));

            } else {

                PhotoUtils.uploadAlbumImage(this, new Intent().setData(newUri), 105);
            }
            setResult(-1);
            finish();
        });
    }

    private void setImageUri(Uri uri) {
        try {
            localBitmap =  MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            currentBitmap = localBitmap;
            ivPhoto.setImageBitmap(currentBitmap);

        } catch (IOException e) {
            // If decoding fails, both bitmaps stay null and the view is left unchanged.
            e.printStackTrace();
        }
    }


    int rotation = 0;
    public Bitmap rotateBitmap(int orientation, Bitmap bitmap) {
        TKLog.i("photoRotate:" + orientation);
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        // With the rotation matrix, createBitmap swaps width and height for 90 and 270 on its own.
        // The true flag enables filtering.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static Bitmap rotateBitmap2(Bitmap bitmap, int rotateDegree) {
        int tem;
        if (rotateDegree < 0) {
            // A single addition of 360 is applied, so -90 becomes 270. Angles other than 90, 180
            // and 270 return the input unchanged.
            rotateDegree = rotateDegree + 360;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(rotateDegree, (float) w/2, (float) h/2);
        float translateX = 0, translateY = 0;
        if (rotateDegree == 90) {
            translateX = h;
            translateY = 0;
        }
        else if (rotateDegree == 270) {
            translateX = 0;
            translateY = w;
        }
        else if (rotateDegree == 180) {
            translateX = w;
            translateY = h;
            tem = w;
            w = h;
            h = tem;
        }
        else {
            return bitmap;
        }

        float[] values = new float[9];
        matrix.getValues(values);
        float x1 = values[Matrix.MTRANS_X];
        float y1 = values[Matrix.MTRANS_Y];
        // Adding the difference forces the final translation to exactly (translateX, translateY).
        // This moves the rotated image's corner so it fills the canvas from the origin.
        matrix.postTranslate(translateX - x1, translateY - y1);

        // Width and height are swapped for the quarter turns. For 180 they were swapped back
        // above, so a 400x300 input gives a 300x400 canvas at 90 and stays 400x300 at 180.
        Bitmap canvasBitmap = Bitmap.createBitmap(h, w, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(canvasBitmap);
        canvas.drawBitmap(bitmap, matrix,paint);
        return canvasBitmap;
    }
}
