/*
 * Pages through full-size photos handed over by the grid screen, showing the uploader and like
 * state for the current page and letting the user like it. The list and start position come from
 * the Intent. onPageSelected keeps current_PageNum and mPhotoDetail pointing at the shown photo,
 * and the like button and clickFavour both rely on them. Like state after a page change or before
 * a click is read from the database rather than the passed list, so it reflects likes saved by
 * clickFavour.
 */
package com.callerix.cloudclassroom_gaojian.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.adapter.PhotoViewAdapter;
import com.callerix.cloudclassroom_gaojian.bean.Photo;
import com.callerix.cloudclassroom_gaojian.tools.ImageLoader;
import com.callerix.cloudclassroom_gaojian.tools.UIs;

import java.util.List;

/**
 * 相册详细界面
 *
 */
public class PhotoDetailActivity extends BaseActivity implements OnClickListener {
    private List<Photo> mList;
    private int current_PageNum; // 用于标记当前的下标
    private Photo mPhotoDetail;
    private ImageView iv_zan;
    private ImageLoader mImageLoader;
    // 用于标记和滑动监听器配合使用，防止重复点击到头提示的BUG
    private int currentPageScrollStatus;
    /**
     * Kept so a new edge toast is made only when the previous one is gone, keeping repeated drags
     * from queueing toasts.
     */
    private Toast toast;
    private TextView tv;
    private String relation_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_detail);
        // 获取当前的下标
        Intent intent = getIntent();
        this.current_PageNum = intent.getIntExtra("position", 0);
        relation_id = intent.getStringExtra("relation_id");
        // The list must be non-empty and position in range, since findView indexes it directly.
        mList = (List<Photo>) intent.getSerializableExtra("listPhoto");
        mImageLoader = new ImageLoader(this);
        findView();

    }

    private void findView() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tv = (TextView) findViewById(R.id.tv);
        ImageView btn_back = (ImageView) findViewById(R.id.iv_back);
        btn_back.setOnClickListener(this);
        tvTitle.setText(getResources().getString(R.string.person_detail));
        iv_zan = (ImageView) findViewById(R.id.iv_zan);
        iv_zan.setOnClickListener(this);

        mPhotoDetail = mList.get(current_PageNum);
        tv.setVisibility(View.VISIBLE);
        iv_zan.setVisibility(View.VISIBLE);

        tv.setText("上传者：" + mList.get(current_PageNum).getRealname());
        // The first page takes its like state from the passed object, while later pages read it
        // from the database.
        if (mPhotoDetail.getZan() == 0) { // 如果为0说明没有点赞
            iv_zan.setImageResource(R.drawable.button_bg_dianzan);
        } else {
            iv_zan.setImageResource(R.drawable.button_bg_yizan);
        }

        PhotoViewAdapter mPhotoViewAdapter = new PhotoViewAdapter(this, getLayoutInflater(), mList, current_PageNum, mImageLoader, netWorkUtil, dbHelper, user_id, relation_id);
        ViewPager mViewPager = (ViewPager) findViewById(R.id.vp_photo);
        mViewPager.setAdapter(mPhotoViewAdapter);
        mViewPager.setCurrentItem(current_PageNum);
        mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int page) {// 页面选择后，判断是否点赞
                current_PageNum = page;
                mPhotoDetail = mList.get(current_PageNum);
                tv.setText("上传者：" + mPhotoDetail.getRealname());
                int id = mPhotoDetail.getId();
                if (dbHelper.getPhoto(id, relation_id).getZan() == 0) { // 如果为0说明没有点赞
                    iv_zan.setImageResource(R.drawable.button_bg_dianzan);
                } else {
                    iv_zan.setImageResource(R.drawable.button_bg_yizan);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // A drag reporting zero pixel offset on the first or last page means the pager
                // cannot move, so the user is pulling past the edge.
                if (current_PageNum == 0) {// 处于第一页，还向前滑动
                    if (arg2 == 0 && currentPageScrollStatus == ViewPager.SCROLL_STATE_DRAGGING) {
                        if (toast == null || !toast.getView().isShown()) {
                            // 提醒已是第一张
                            toast = Toast.makeText(PhotoDetailActivity.this, getResources().getString(R.string.first_page), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                        }
                    }
                } else if (current_PageNum == mList.size() - 1) {
                    if (arg2 == 0 && currentPageScrollStatus == ViewPager.SCROLL_STATE_DRAGGING) {
                        if (toast == null || !toast.getView().isShown()) {
                            toast = Toast.makeText(PhotoDetailActivity.this, getResources().getString(R.string.last_page), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // Stored so onPageScrolled can tell a finger drag from the pager settling after a
                // swipe.
                currentPageScrollStatus = arg0;
            }
        });
    }

    /**
     * 点赞
     */
    class clickFavour extends AsyncTask<String, Integer, Integer> {
        /**
         * The photo is captured when the task is created, so the result applies to it even if the
         * user pages away; the later == checks compare it with the current page.
         */
        private final Photo photo = mPhotoDetail;

        @Override
        protected Integer doInBackground(String... params) {
            try {
                if (netWorkUtil.isNetworkAvailable()) {
                    String result = netWorkUtil.clickFavour(photo.getId()
                            + "", user_id + "", relation_id + "");
                    // A non-numeric reply throws, is caught, and becomes -1.
                    return Integer.parseInt(result);
                }
            } catch (Exception e) {
                return -1;
            }
            // Without a network the task also returns -1.
            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // -1 covers both no network and any exception, so both show the network message.
            if (result == -1) {
                UIs.showToast(ctx, getResources().getString(
                        R.string.network_not_available), 0);
            } else if (result == 0) {
                UIs.showToast(ctx, "点赞失败!", 0);
            } else {
                UIs.showToast(ctx, "点赞成功!", 0);
                if (photo == mPhotoDetail) {
                    iv_zan.setImageResource(R.drawable.button_bg_yizan);
                }
                // 把点赞结果保存到数据库中
                dbHelper.setzan(photo.getId(), 1, result);
                if (photo == mPhotoDetail && dbHelper.getZanCount(photo.getId()) > 0) {
                    iv_zan.setImageResource(R.drawable.button_bg_yizan);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_zan:// 点赞
                // Refreshed before the task is built so clickFavour captures the photo now on
                // screen.
                mPhotoDetail = mList.get(current_PageNum);
                // A photo already liked in the database makes the button do nothing.
                if (dbHelper.getPhoto(mPhotoDetail.getId(), relation_id).getZan() == 0) {
                    // 如果为0说明没有点赞
                    try {

                        if (netWorkUtil.isNetworkAvailable()) {
                            new clickFavour().execute();
                        } else {
                            UIs.showToast(ctx, getResources().getString(R.string.network_not_available), 0);
                        }

                    } catch (Exception e) {
                        UIs.showToast(ctx, getResources().getString(R.string.network_not_available), 0);
                    }
                }
                break;
        }
    }
}
