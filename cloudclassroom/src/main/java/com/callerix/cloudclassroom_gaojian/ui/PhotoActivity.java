/*
 * Shows a grid of photos for the relation id passed in as "uuid", keeping a local database copy in
 * step with the server. onCreate and onRestart load the first page from the server when a network
 * is available, and otherwise straight from the database. Pulling down asks the server for newer
 * photos; pulling up first pages deeper into the database and only then asks the server for older
 * ones. downloadNewPhoto saves the reply as a JSON file, parses it into the database and merges it
 * into the shared photos list, which the adapter and the detail screen both read. The camera
 * button opens a popup whose choice leads through onActivityResult to scaling and uploadPhoto,
 * which then refreshes the list and the like counts.
 */
package com.callerix.cloudclassroom_gaojian.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.adapter.PhotoAdapter;
import com.callerix.cloudclassroom_gaojian.bean.MyPhotoComparator;
import com.callerix.cloudclassroom_gaojian.bean.Photo;
import com.callerix.cloudclassroom_gaojian.tools.ImageScal;
import com.callerix.cloudclassroom_gaojian.tools.UIs;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 图片界面
 *
 */
public class PhotoActivity extends BaseActivity implements OnClickListener {
    private GridView mGridView;
    private PullToRefreshGridView mPullToRefreshGridView;
    private PhotoAdapter photoAdapter;
    /**
     * The list the adapter shows and the detail screen receives; it is reassigned or edited in
     * place by each load path, then handed to the adapter again.
     */
    private List<Photo> photos = new ArrayList<Photo>();
    /**
     * Used both as the database row limit and as the server "count" parameter, so one pull-up step
     * equals one server page.
     */
    private int count = 20; // 分页个数
    private String relation_id;
    public Activity activity;
    private SelectPicPopupWindow menuWindow;
    /**
     * Request codes matched in onActivityResult to tell a camera capture from an album pick.
     */
    public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
    public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
    /**
     * Paths of the images to upload before scaling; for a camera shot it holds only fileName.
     */
    private List<String> list = new ArrayList<String>();
    /**
     * The camera is told to write to this one fixed path, so each new capture overwrites the
     * previous one.
     */
    private String fileName = MyApplication.getImgDir() + "/pic_take.jpg";
    /**
     * Paths of the scaled copies that are actually uploaded.
     */
    private ArrayList<String> listPhoto;
    private ProgressDialog m_Dialog;
    private View top_view;// 自定义弹出窗的黑色背景
    /**
     * Id sent with the first-page request; it is read in onCreate and re-read after a successful
     * upload, and reused by onRestart.
     */
    private int paramsId;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_photo);
        relation_id = getIntent().getStringExtra("uuid");
        findView();
        menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
        menuWindow.setOnDismissListener(new poponDismissListener());
        // Stored in a field so onRestart can repeat the same first-page request.
        paramsId = dbHelper.getMacPhotoId(relation_id);
        if (netWorkUtil.isNetworkAvailable()) {
            // Type 1 means the reply is not merged: the list is rebuilt from the first count rows
            // of the database.
            downloadNewPhoto(paramsId, 1);
        } else {
            // Offline, the grid can only show what earlier downloads stored for this relation.
            photos = dbHelper.getPhotos(count, relation_id);
            photoAdapter.setPhoto(photos);
            mPullToRefreshGridView.onRefreshComplete();// 下拉刷新结束
        }
    }

    private void findView() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        ImageView btn_back = (ImageView) findViewById(R.id.iv_back);
        ImageView btn_group = (ImageView) findViewById(R.id.iv_group);
        top_view = findViewById(R.id.top_view);
        btn_group.setImageResource(R.drawable.button_camera);
        btn_group.setVisibility(View.VISIBLE);
        btn_group.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        tvTitle.setText(getIntent().getStringExtra("name"));

        mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.gv_photo);
        mGridView = mPullToRefreshGridView.getRefreshableView();
        // BOTH enables pull-down and pull-up, which map to the two callbacks of the listener
        // below.
        mPullToRefreshGridView.setMode(Mode.BOTH);

        mPullToRefreshGridView.setOnRefreshListener(new OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The id is read again at each pull instead of using paramsId, and type 2 merges
                // the reply into the current list.
                downloadNewPhoto(dbHelper.getMacPhotoId(relation_id), 2);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Example with count 20 and 45 stored rows: showing 20, a pull loads 40; the next
                // loads all 45; the next finds nothing more locally and asks the server.
                int photoSize = dbHelper.getPhotoSize(relation_id);
                if (photos.size() < photoSize) {// 如果list的集合比数据库的数量小的话，就先从数据库加载
                    photos = dbHelper.getPhotos(photos.size() + count, relation_id);
                    photoAdapter.setPhoto(photos);
                    mPullToRefreshGridView.onRefreshComplete();// 上拉刷新结束
                } else if (photos.isEmpty()) {
                    mPullToRefreshGridView.onRefreshComplete();
                } else {// 从数据库加载完毕后，就开始从服务器加载
                    // The last photo's id anchors the request, and type 3 is the only case that
                    // sends server type "1".
                    downloadNewPhoto(photos.get(photos.size() - 1).getId(), 3);
                }
            }
        });

        photoAdapter = new PhotoAdapter(this, photos);
        mGridView.setAdapter(photoAdapter);
        mPullToRefreshGridView.onRefreshComplete();// 刷新

        mGridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Intent intent = new Intent(PhotoActivity.this, PhotoDetailActivity.class);
                // The whole list is passed serialized, and the detail screen indexes it with
                // position, so position must follow the order of photos.
                intent.putExtra("id", photos.get(position).getId());
                intent.putExtra("position", position);
                intent.putExtra("listPhoto", (Serializable) photos);
                intent.putExtra("relation_id", relation_id);
                startActivity(intent);
            }
        });
    }

    /**
     * 下载点赞信息
     */
    public void download() {
        // Fetches like counts into a per-relation JSON file; on success the parser writes them
        // into the database and the grid is only redrawn with notifyDataSetChanged, not reloaded.
        // On failure only the dialog is closed.
        RequestParams params = new RequestParams();
        params.addBodyParameter("relation_id", relation_id + "");
        final String target = MyApplication.getUserJsonDir() + "/"
                + relation_id + "_photo_zancount.json";
        dialog_loading.show();
        netWorkUtil.getHttp().download(HttpMethod.POST, "http://www.photoserver.example/tm/device/photo!zancount.do", target, params, false, new RequestCallBack<File>() {

            @Override
            public void onSuccess(ResponseInfo<File> arg0) {
                dialog_loading.dismiss();
                parse.getPhotosZanCount(target, dbHelper);
                photoAdapter.notifyDataSetChanged();
                mPullToRefreshGridView.onRefreshComplete();
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                dialog_loading.dismiss();

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Album branch: the album screen returns the chosen paths in the "image" extra.
        if (resultCode == RESULT_OK && requestCode == SELECT_PIC_BY_PICK_PHOTO) {

            if (data == null) {
                Toast.makeText(this, "选择图片文件出错!", Toast.LENGTH_LONG).show();
                return;
            }

            list = data.getStringArrayListExtra("image");
            if (list == null) {
                return;
            }

            // The dialog stays up until one of the uploadPhoto callbacks dismisses it.
            m_Dialog = ProgressDialog.show(this, "请等待...", "正在上传中...", true, true);

            listPhoto = new ArrayList<String>();
            for (int j = 0; j < list.size(); j++) {
                // Each chosen file is scaled by ImageScal first, and the scaled file's path is
                // what gets uploaded.
                File file = ImageScal.scal(list.get(j), this);
                listPhoto.add(file.getAbsolutePath().toString());
            }
            uploadPhoto(listPhoto);
        } else if (resultCode == RESULT_OK && requestCode == SELECT_PIC_BY_TACK_PHOTO) {
            // Camera branch: the image is read from the path handed to the camera as EXTRA_OUTPUT,
            // not from data.
            File file = new File(fileName);
            if (file != null && file.exists()) {
                // The list is replaced by the single camera path so the same scale-and-upload loop
                // as the album branch can run.
                list.removeAll(list);
                list = new ArrayList<String>();
                list.add(fileName);

                m_Dialog = ProgressDialog.show(this, "请等待...", "正在上传中...", true, true);

                listPhoto = new ArrayList<String>();
                for (int j = 0; j < list.size(); j++) {
                    File file0 = ImageScal.scal(list.get(j), this);

                    listPhoto.add(file0.getAbsolutePath().toString());
                }
                uploadPhoto(listPhoto);
            } else
                Toast.makeText(this, "请重新拍照上传!", Toast.LENGTH_LONG).show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 从数据库中取出数据，展示
        if (netWorkUtil.isNetworkAvailable()) {
            // Reuses the id kept from onCreate or from the last successful upload.
            downloadNewPhoto(paramsId, 1);
        } else {
            photos = dbHelper.getPhotos(count, relation_id);
            photoAdapter.setPhoto(photos);
            mPullToRefreshGridView.onRefreshComplete();// 下拉刷新结束
        }
    }

    /**
     * 上传图片
     *
     * @param listPhoto
     */
    public void uploadPhoto(List<String> listPhoto) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", user_id + "");
        params.addBodyParameter("relation_id", relation_id + "");
        params.addBodyParameter("title", "");

        // One file part per path, named image0, image1 and so on; three scaled files become image0
        // to image2.
        for (int i = 0; i < listPhoto.size(); i++) {
            File file = new File(listPhoto.get(i));
            params.addBodyParameter("image" + i, file);
        }

        netWorkUtil.getHttp().send(HttpMethod.POST, "http://www.photoserver.example/tm/device/photo!upload.do", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                m_Dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                String result = info.result;
                m_Dialog.dismiss();
                // The server answers "1" on success; any other body is reported as a failed
                // upload.
                if (result.equals("1")) {
                    // The id is read again before the type 2 fetch so the new photos are pulled
                    // in, and like counts are then refreshed.
                    paramsId = dbHelper.getMacPhotoId(relation_id);
                    UIs.showToast(ctx, "上传成功", 0);
                    downloadNewPhoto(paramsId, 2);
                    download();
                } else {
                    UIs.showToast(ctx, "上传失败", 0);
                }
            }
        });
    }

    /**
     * 从服务器下载新的图片
     *
     * @param id
     *            图片id
     */
    public void downloadNewPhoto(int id, final int type) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", id + "");
        params.addBodyParameter("count", count + "");
        // type picks how the reply is used: 1 rebuilds from the database, 2 and 3 merge into the
        // list. Only 3 sends server type "1".
        if (type == 3) {
            params.addBodyParameter("type", "1");
        } else {
            params.addBodyParameter("type", "2");
        }
        params.addBodyParameter("user_id", user_id);
        params.addBodyParameter("relation_id", relation_id + "");
        // Every call for this relation writes to the same file, overwriting the last reply; both
        // parse calls below read it.
        final String target = MyApplication.getUserJsonDir()
                + "/" + relation_id + "_photo.json";
        netWorkUtil.getHttp().download(HttpMethod.POST, "http://www.photoserver.example/tm/device/photo.do", target, params, false, new RequestCallBack<File>() {

            @Override
            public void onSuccess(ResponseInfo<File> pInfo) {

                // 将图片的列表解析出来
                List<Photo> listPhotos = parse.getListPhotos(target, dbHelper, relation_id);
                // 解析已经删除的图片id
                int[] delPhotos = parse.getDelPhotos(target, dbHelper);
                // Each successful fetch also starts a like-count download, so counts follow the
                // photo list.
                download();
                if (type == 1) { // 说明是第一次加载
                    // Type 1 ignores the parsed list and reads the first page back from the
                    // database that the parser just filled.
                    photos = dbHelper.getPhotos(count, relation_id);
                    photoAdapter.setPhoto(photos);
                    mPullToRefreshGridView.onRefreshComplete();// 刷新
                } else {
                    // 先遍历删除已经删除的图片
                    if (delPhotos != null) {

                        for (int i = 0; i < photos.size(); i++) {
                            // 如果从数据库查询出的id,和从服务器返回的id相等，就说明该图片已经删除了
                            int id = photos.get(i).getId();
                            for (int j = 0; j < delPhotos.length; j++) {
                                if (id == delPhotos[j]) {
                                    // After removing index i, i is decreased so the element that
                                    // shifted into i is checked on the next pass.
                                    photos.remove(i);
                                    i--;
                                    break;
                                }
                            }
                        }
                    }
                    // 添加新图片
                    if (listPhotos != null) {
                        for (int i = 0; i < listPhotos.size(); i++) {
                            Photo inforModel = listPhotos.get(i);
                            // contains compares with Photo.equals, so an entry already in the list
                            // is not added twice.
                            if (!photos.contains(inforModel)) {
                                // 加入到适配器列表
                                photos.add(inforModel);
                            }
                        }
                    }

                    // 将适配器的数组进行排序
                    MyPhotoComparator myComparator = new MyPhotoComparator();
                    // Sorting after the merge places appended photos in comparator order, which
                    // the positions passed to the detail screen then follow.
                    Collections.sort(photos, myComparator);
                    photoAdapter.setPhoto(photos);
                    mPullToRefreshGridView.onRefreshComplete();// 刷新
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // On failure the list is left unchanged and only the refresh indicator is stopped.
                mPullToRefreshGridView.onRefreshComplete();
                UIs.showToast(ctx, "加载失败", 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: // 返回
                finish();
                break;
            case R.id.iv_group: // 添加图片
                // top_view darkens the screen behind the popup; poponDismissListener hides it
                // again.
                top_view.setVisibility(View.VISIBLE);
                menuWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            default:
                break;
        }
    }

    // 为弹出窗口实现监听类
    private OnClickListener itemsOnClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The menu is closed first for every button, cancel included.
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo:// 拍照
                    // The parent folder and an empty target file are created before launching the
                    // camera; an IOException is only printed and the capture still starts.
                    File fout = new File(fileName);
                    // 保证上传的目录一直会存在
                    if (!fout.getParentFile().exists())
                        fout.getParentFile().mkdirs();
                    if (!fout.exists()) {
                        try {
                            fout.createNewFile();
                        } catch (IOException e0) {
                            e0.printStackTrace();
                        }
                    }
                    Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fout));
                    // The result arrives in onActivityResult under SELECT_PIC_BY_TACK_PHOTO.
                    startActivityForResult(intentFromCapture, SELECT_PIC_BY_TACK_PHOTO);
                    break;
                case R.id.btn_pick_photo:// 选择照片
                    Intent intent = new Intent(PhotoActivity.this, AlbumActivity.class);
                    startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
                    break;
                case R.id.btn_cancel:
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        // Back finishes the activity; false is returned for every key.
        return false;
    }

    /**
     * Restores the screen behind the popup however the popup is closed, whether by a button or by
     * touching outside.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            // 隐藏背景
            top_view.setVisibility(View.GONE);
        }

    }
}
