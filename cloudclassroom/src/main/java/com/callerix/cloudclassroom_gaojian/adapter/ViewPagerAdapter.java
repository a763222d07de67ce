/*
 * Runs a looping banner pager over recommended items: getCount reports a huge page count, and
 * instantiateItem maps any page position back to an item with modulo. Each page inflates an image
 * sized to the screen width and loads its picture. A tap opens a course detail, a subject course
 * list or a browser URL, depending on the item's type. Pages are added to and removed from the
 * container directly, and each page's view serves as its own key.
 */
package com.callerix.cloudclassroom_gaojian.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.bean.RecommendBig;
import com.callerix.cloudclassroom_gaojian.tools.BitmapHelp;
import com.callerix.cloudclassroom_gaojian.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_gaojian.ui.CourseListActivity;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
	private Activity ctx;
	private List<RecommendBig> list;
	private int size;
	private BitmapUtils bitmapUtils;

	public ViewPagerAdapter(Activity ctx, List<RecommendBig> list) {
		this.ctx = ctx;
		this.list = list;
		// Size is read once; later changes to the list are not seen, and an empty list gives
		// no pages.
		size = list.size();
		bitmapUtils = BitmapHelp.getBitmapUtils(ctx);
	}

	@Override
	public int getCount() {
		// Integer.MAX_VALUE pages let swiping go on far past the real item count, because
		// positions wrap through position % size.
		return size == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public float getPageWidth(int position) {
		return 1f;

	}

	@Override
	public void startUpdate(ViewGroup container) {

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so the view is its own key.
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(ctx).inflate(R.layout.recommend_hotinfo_item, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_hotinfo);
		int ivWidth = MyApplication.getWidth();
		// The banner is the full screen width with half that height; a 720-wide screen gives 720
		// by 360.
		imageView.setLayoutParams(new LinearLayout.LayoutParams(ivWidth, ivWidth / 2));

		// With 3 items, page 7 shows item 7 % 3 = 1. size is nonzero here, because getCount
		// returns 0 otherwise and no page is requested.
		final RecommendBig Info = list.get(position % size);
		String imgUrl = Info.getLogo2_phone();
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.hotcourse_iphone);
		bitmapUtils.configDefaultLoadingImage(R.drawable.hotcourse_iphone);
		bitmapUtils.display(imageView, imgUrl);

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Types 1 and 2 parse getParam as an int, used as the course id or subject id, so
				// a non-numeric param throws NumberFormatException. Type 3 opens getUrl with
				// ACTION_VIEW, and any other type does nothing.
				if (Info.getType() == 1) {
					Info.getCategory();
					Intent intentID = new Intent(ctx, CourseDetailOneActivity.class);
					intentID.putExtra("course_id", Integer.parseInt(Info.getParam()));
					intentID.putExtra("courseType", 1);
					ctx.startActivity(intentID);
				} else if (Info.getType() == 2) {
					Intent intentID = new Intent(ctx, CourseListActivity.class);
					intentID.putExtra("type", 8);
					intentID.putExtra("subject_id", Integer.parseInt(Info.getParam()));
					intentID.putExtra("name", Info.getCategory_name());
					ctx.startActivity(intentID);
				} else if (Info.getType() == 3) {
					Uri uri = Uri.parse(Info.getUrl());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					ctx.startActivity(intent);
				}
			}
		});
		// The page is inserted at index 0 of the container. destroyItem later removes this same
		// view object.
		container.addView(view, 0);
		return view;
	}

	@Override
	public Parcelable saveState() {
		// Returning null means the pager saves no adapter state.
		return null;
	}
}
