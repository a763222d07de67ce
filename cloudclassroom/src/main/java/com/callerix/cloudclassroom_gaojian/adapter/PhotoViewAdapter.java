/*
 * Pages through a list of photos, one page per photo, showing a locally cached copy scaled down to
 * the screen when one exists and otherwise handing the photo URL to the image loader. A delete
 * icon appears only on photos whose owner id equals the signed-in user id. Tapping it while the
 * network is available copies the page position into index and opens a confirmation dialog.
 * Confirming posts the delete request. A reply of "1" removes the photo's row from the local
 * database and finishes the hosting activity. The inner AsyncTask performs the same delete through
 * NetWorkUtil and maps a missing network or any exception to -1.
 */
package com.callerix.cloudclassroom_gaojian.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.bean.Photo;
import com.callerix.cloudclassroom_gaojian.db.MyDbHelper;
import com.callerix.cloudclassroom_gaojian.tools.FileUtil;
import com.callerix.cloudclassroom_gaojian.tools.ImageLoader;
import com.callerix.cloudclassroom_gaojian.tools.NetWorkUtil;
import com.callerix.cloudclassroom_gaojian.tools.UIs;
import com.callerix.cloudclassroom_gaojian.view.ZoomImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 照片浏览适配器
 */
public class PhotoViewAdapter extends PagerAdapter {

    /**
     * Photos shown, one per page; the entry at index is the one the delete request and the
     * database removal act on.
     */
    private List<Photo> list;
    private Activity ctx;

    private LayoutInflater mInflater;

    private ImageLoader mImageLoader;
    private NetWorkUtil netWorkUtil;

    /**
     * Starts as the position passed to the constructor and is overwritten with the tapped page's
     * position before each delete dialog opens.
     */
    private int index;
    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig bigPicDisplayConfig;
    private int type;
    /**
     * Holds the cache path of the most recently instantiated page; each instantiateItem call
     * overwrites it before decoding.
     */
    private String mPath;

    private MyDbHelper dbHelper;
    private String user_id;
    private String uuid;

    /**
     * user_id must be an integer string, because instantiateItem parses it to compare with each
     * photo's owner id.
     */
    public PhotoViewAdapter(Activity ctx, LayoutInflater mInflater, List<Photo> list, int index, ImageLoader mImageLoader, NetWorkUtil netWorkUtil, MyDbHelper dbHelper, String user_id, String uuid) {
        this.ctx = ctx;
        this.mInflater = mInflater;
        this.list = list;
        this.index = index;
        this.mImageLoader = mImageLoader;
        this.netWorkUtil = netWorkUtil;
        this.dbHelper = dbHelper;
        this.user_id = user_id;
        this.uuid = uuid;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Each page's key object is the inflated view itself, so an identity comparison matches a
        // page to its view and destroyItem can cast the key and remove it directly.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, final int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View view = mInflater.inflate(R.layout.photo_detail_item, null);
        ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
        ProgressBar pb = (ProgressBar) view.findViewById(R.id.pb_downloading);
        ZoomImageView zoomImageView = (ZoomImageView) view.findViewById(R.id.div);
        Photo photo = list.get(position);
        String mUrl = photo.getUrl();//照片 路径
        pb.setVisibility(View.GONE);
        // Cached copies live in the app image directory under the file name taken from the photo
        // URL; if that file exists it is decoded here, otherwise the loader fetches the URL.
        mPath = MyApplication.getImgDir()+ "/" + FileUtil.getFileName(mUrl);
        if (fileIsExists(mPath)) {

            //缩放图片
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode only fills outWidth and outHeight without allocating pixels; the
            // flag is cleared so that the second decode produces a real bitmap.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mPath, options);
            options.inJustDecodeBounds = false;
            DisplayMetrics metrics = new DisplayMetrics();
            ctx.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenX = metrics.widthPixels;
            int screenY = metrics.heightPixels;

            int scale = 1;
            int pictrueWidth = options.outWidth;
            int pictrueHeight = options.outHeight;
            ExifInterface exifInterface;
            try {
                exifInterface = new ExifInterface(mPath);
                // Size comes from EXIF tags when present; a file without these tags falls back to
                // the dimensions from the bounds pass.
                pictrueWidth = exifInterface.getAttributeInt("ImageWidth", pictrueWidth);//图片的宽
                pictrueHeight = exifInterface.getAttributeInt("ImageLength", pictrueHeight);//图片的高

                // Landscape example: a 4000x3000 image on a screen 1080 pixels wide gives
                // 4000/1080 = 3.70, plus 0.5, truncated to a scale of 4.
                if(pictrueWidth > pictrueHeight && pictrueWidth >screenX){
                    scale = (int) ((pictrueWidth * 1.0f / screenX) + 0.5f);
                }else if(pictrueHeight>pictrueWidth && pictrueHeight>screenY){
                    scale = (int) ((pictrueHeight * 1.0f / screenY) + 0.5f);
                }else if(pictrueWidth>screenX && pictrueHeight>screenY){
                    // Square images larger than the screen on both sides average the two ratios,
                    // and the cast happens before the division by 2: 2000x2000 on 1080x1920 gives
                    // 1.85 + 1.04 + 0.5 = 3.39, cast to 3, then 3/2 = 1. Images that fit the
                    // screen keep a scale of 1.
                    scale = (int) (((pictrueWidth * 1.0f / screenX) +(pictrueHeight * 1.0f/ screenY))+ 0.5f)/2;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            // BitmapFactory rounds a sample size that is not a power of two down to one, so a
            // scale of 3 decodes at half size.
            options.inSampleSize = scale;
            options.inPurgeable = true;
            Bitmap bitmap = BitmapFactory.decodeFile(mPath, options);
            zoomImageView.setImageBitmap(bitmap);

        } else {
            mImageLoader.DisplayImage1(mUrl, zoomImageView, false);
        }

        // Only the photo's owner gets the delete icon; a non-numeric user_id makes this parse
        // throw NumberFormatException.
        if (photo.getUser_id() == Integer.parseInt(user_id)) {
            ivDelete.setVisibility(View.VISIBLE);
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (netWorkUtil.isNetworkAvailable()) {
                        // Copying the position into index makes the confirmation callback act on
                        // the tapped photo rather than on the page the adapter opened with.
                        index = position;
                        deletePhoto();
                    } else {
                        UIs.showToast(ctx, ctx.getResources().getString(R.string.network_not_available), 0);
                    }
                }
            });
        } else {
            ivDelete.setVisibility(View.GONE);
        }
        container.addView(view);
        return view;
    }

    /**
     * 删除自己照片
     */
    public void deletePhoto() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(R.string.multimedia_surelogout);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                RequestParams params = new RequestParams();
                params.addBodyParameter("relation_id", "" + uuid);
                params.addBodyParameter("user_id", "" + user_id);
                params.addBodyParameter("photo_id", "" + list.get(index).getId());

                netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, "http://api.example/tm/device/photo!delete.do", params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        if (result.equals("0")) {
                            UIs.showToast(ctx, "删除失败!", 0);
                        } else if (result.equals("1")) {
                            UIs.showToast(ctx, "删除成功!", 0);
                            // The local row is removed before finish(), using whatever index holds
                            // when the reply arrives.
                            dbHelper.deletePhoto(list.get(index).getId());
                            PhotoViewAdapter.this.ctx.finish();
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                        UIs.showToast(ctx, ctx.getResources().getString(R.string.network_not_available), 0);
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.show();
    }

    /**
     * Runs the same delete through NetWorkUtil.deletePhoto on a background thread. The reply is
     * parsed as an integer, so no network, a non-numeric reply or any exception all become -1.
     */
    class deletePhoto extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            try {
                if (netWorkUtil.isNetworkAvailable()) {

                    String result = netWorkUtil.deletePhoto("" + list.get(index).getId(), user_id, uuid);
                    return Integer.parseInt(result);
                } else {
                    return -1;
                }
            } catch (Exception e) {
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // -1 is reported as network unavailable, 0 as failure and 1 as success; any other
            // value is ignored.
            if (result == -1) {
                UIs.showToast(ctx, ctx.getResources().getString(R.string.network_not_available), 0);
            } else if (result == 0) {
                UIs.showToast(ctx, "删除失败!", 0);
            } else if (result == 1) {
                UIs.showToast(ctx, "删除成功!", 0);
                dbHelper.deletePhoto(list.get(index).getId());
                PhotoViewAdapter.this.ctx.finish();
            }
        }

    }

    /**
     * 判断文件是否存在
     *
     * @return true 存在； false 不存在
     */
    public boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
