/*
 * Lists every image the MediaStore reports, grouped by album and then flattened into one grid, and
 * lets the user tick up to PublicWay.num of them. Each ImageItem carries its own isSelected flag,
 * which the adapter draws and the click listener flips. The selected list keeps the paths in the
 * order they were ticked. The back arrow, or save with nothing ticked, just closes the screen.
 */
package com.callerix.cloudclassroom_gaojian.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.tools.ImageBucket;
import com.callerix.cloudclassroom_gaojian.tools.ImageItem;
import com.callerix.cloudclassroom_gaojian.tools.PublicWay;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册多选：列出手机中的图片（按相册分组），最多选 PublicWay.num 张，完成时以 "image" 返回路径列表
 */
public class AlbumActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * All images in one list; positions here are the grid positions used by both the adapter and
	 * the click listener.
	 */
	private final List<ImageItem> images = new ArrayList<ImageItem>();
	/**
	 * Paths in tick order; this exact list becomes the result extra.
	 */
	private final ArrayList<String> selected = new ArrayList<String>();
	private TextView tv_save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		((TextView) findViewById(R.id.tv_title)).setText("相册");
		findViewById(R.id.iv_back).setOnClickListener(this);
		tv_save = (TextView) findViewById(R.id.tv_save);
		tv_save.setOnClickListener(this);
		// Flattening keeps the album order, so the grid is newest-first only within each album.
		for (ImageBucket bucket : loadBuckets()) {
			images.addAll(bucket.imageList);
		}
		final GridView gridView = (GridView) findViewById(R.id.gridview);
		final BaseAdapter adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public Object getItem(int position) {
				return images.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled rows are rebound fully, so the checkbox state always comes from the
				// item, not from the old row.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.item_album, null);
				}
				ImageItem item = images.get(position);
				bitmapUtils.display((ImageView) convertView.findViewById(R.id.iv_photo), item.imagePath);
				((CheckBox) convertView.findViewById(R.id.cb)).setChecked(item.isSelected);
				return convertView;
			}
		};
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = images.get(position);
				// The limit only stops new ticks; unticking still works when the limit is reached.
				if (!item.isSelected && selected.size() >= PublicWay.num) {
					Toast.makeText(AlbumActivity.this, "最多选择" + PublicWay.num + "张图片", Toast.LENGTH_SHORT).show();
					return;
				}
				item.isSelected = !item.isSelected;
				if (item.isSelected) {
					selected.add(item.imagePath);
				} else {
					// Removal matches by path equality and drops the first match.
					selected.remove(item.imagePath);
				}
				tv_save.setText("完成(" + selected.size() + "/" + PublicWay.num + ")");
				// Redraws the grid so the tapped row's checkbox follows the flipped flag.
				adapter.notifyDataSetChanged();
			}
		});
	}

	/** 手机中的图片，按所在相册分组 */
	private List<ImageBucket> loadBuckets() {
		Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		// Sorted newest-modified first, so the first image seen in each album decides where that
		// album sits in the LinkedHashMap.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,
				null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// A null cursor leaves the list empty and the grid blank.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Column indexes follow the columns array: 0 is the id, 1 the file path, 2 the
				// album name.
				String name = cursor.getString(2);
				ImageBucket bucket = buckets.get(name);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = name;
					bucket.imageList = new ArrayList<ImageItem>();
					buckets.put(name, bucket);
				}
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(0);
				item.imagePath = cursor.getString(1);
				bucket.imageList.add(item);
				bucket.count++;
			}
			cursor.close();
		}
		return new ArrayList<ImageBucket>(buckets.values());
	}

	@Override
	public void onClick(View v) {
		// Every click here finishes the activity; a result is set only for save with at least one
		// path, so otherwise the caller sees RESULT_CANCELED.
		if (v.getId() == R.id.tv_save && !selected.isEmpty()) {
			setResult(RESULT_OK, new Intent().putStringArrayListExtra("image", selected));
		}
		finish();
	}
}
