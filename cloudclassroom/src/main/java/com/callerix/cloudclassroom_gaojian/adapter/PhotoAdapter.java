/*
 * Shows photos in a three-column grid, each cell being a square thumbnail loaded by xUtils
 * BitmapUtils plus the count returned by MyDbHelper.getZanCount. Display settings are fixed in the
 * constructor: placeholder and failure images, and RGB_565 decoding bounded by the screen size.
 * setPhoto swaps the list and redraws.
 */
package com.callerix.cloudclassroom_gaojian.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.bean.Photo;
import com.callerix.cloudclassroom_gaojian.db.MyDbHelper;
import com.callerix.cloudclassroom_gaojian.tools.BitmapHelp;
import com.callerix.cloudclassroom_gaojian.tools.ImageLoader;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;

public class PhotoAdapter extends BaseAdapter {
    private List<Photo> list;
    private Context ctx;
    private LayoutInflater mInflater;
    @SuppressWarnings("unused")
	private ImageLoader mImageLoader;
    private MyDbHelper dbHelper;
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig bigPicDisplayConfig;
    
    
    public PhotoAdapter(Context ctx,List<Photo> list) {
        super();
        this.ctx = ctx;
        this.list = list;
        this.dbHelper = MyDbHelper.getInstance(this.ctx);
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImageLoader = new ImageLoader(ctx);
		bitmapUtils = BitmapHelp.getBitmapUtils(this.ctx);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_subject_image);
		bitmapUtils.configDefaultLoadingImage(R.drawable.bg_subject_image);
		bigPicDisplayConfig = new BitmapDisplayConfig();
		// RGB_565 uses 2 bytes per pixel instead of 4, halving the memory used by thumbnails that
		// have no alpha channel.
		bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(ctx));
    }
    
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Photo record.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call and convertView is not used, so no state carries
        // over between positions.
        View v = mInflater.inflate(R.layout.photo_item, null);
        ImageView imageView = (ImageView) v.findViewById(R.id.iv_photo);
        TextView tv = (TextView) v.findViewById(R.id.tv_zan);
        // Cells are square, a third of the parent's width after reserving 3 px, so a 1083 px
        // parent gives 360 x 360.
        android.widget.AbsListView.LayoutParams param = new android.widget.AbsListView.LayoutParams((parent.getWidth()-3)/3,(parent.getWidth()-3)/3);
        v.setLayoutParams(param);
        Photo p = list.get(position);
        String url = p.getUrl();
        // Appends an image-processing query to the stored URL so that the host returns a resized
        // thumbnail instead of the full image.
        url = url+"?x-oss-process=image/resize,m_fixed,"+200+",w_"+200;
        bitmapUtils.display(imageView, url,bigPicDisplayConfig);
        // Queries the database for this photo's count on every bind.
        tv.setText(String.valueOf(dbHelper.getZanCount(p.getId())));
        return v;
    }
    public void setPhoto(List<Photo> list){
    	this.list = list;
    	notifyDataSetChanged();
    }

}
