/*
 * A PagerAdapter that splits a list of VideoItemToMany into pages of six and gives each page an
 * inflated tk_item_viewlist layout. Page views and two inner layouts are cached in maps keyed by
 * page position. The maps are exposed so other code can place content into a page's containers.
 * Cached pages outlive destroyItem and are reattached on the next instantiateItem, and onDestory
 * clears the caches along with the item list.
 */
package com.zalnotra.ui.view.videoViewPage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalnotra.R;
import com.zalnotra.ui.holder.VideoItemToMany;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoViewPagerAdapater extends PagerAdapter {
    private ArrayList<VideoItemToMany> list;
    private Context mContext;
    /**
     * Keys look like "2PAGER_KEY". videoMap uses the same key for the page's rl_videopager_root,
     * and placeRootMap uses "2PLACEHOLDER_KEY" for its placeholder layout.
     */
    private HashMap<String, View> videoRootMap;
    private HashMap<String, RelativeLayout> placeRootMap;
    private HashMap<String, RelativeLayout> videoMap;

    public VideoViewPagerAdapater(Context context, ArrayList<VideoItemToMany> list) {
        this.list = list;
        this.mContext = context;
        videoRootMap = new HashMap<>();
        placeRootMap = new HashMap<>();
        videoMap = new HashMap<>();
    }

    @Override
    public int getCount() {
        // Size divided by six, rounded up, with a minimum of one page: 0 to 6 items give 1 page,
        // 12 give 2, and 13 give 12 / 6 + 1 = 3.
        return list.size() > 6 ? list.size() % 6 == 0 ? list.size() / 6 : list.size() / 6 + 1 : 1;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A new layout is inflated on every call, but it is thrown away when this position is
        // already cached.
        View view = View.inflate(mContext, R.layout.tk_item_viewlist, null);
        final RelativeLayout zhanwei = (RelativeLayout) view.findViewById(R.id.tk_rl_zhanwei);
        final RelativeLayout rl_videopager_root = (RelativeLayout) view.findViewById(R.id.rl_videopager_root);

        // Pages are cached by position; a cached view is re-added to the container when it has
        // been removed.
        if (videoRootMap.get(position + "PAGER_KEY") != null) {
            View cached = videoRootMap.get(position + "PAGER_KEY");
            if (cached.getParent() == null) {
                container.addView(cached);
            }
            return cached;
        }
        videoRootMap.put(position + "PAGER_KEY", view);
        videoMap.put(position + "PAGER_KEY", rl_videopager_root);
        placeRootMap.put(position + "PLACEHOLDER_KEY", zhanwei);
        container.addView(view);
        // Once the view is attached, its layout params take the container's declared width and
        // height and it is measured again, so the page fills the pager.
        view.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = container.getLayoutParams().width;
                layoutParams.height = container.getLayoutParams().height;
                view.setLayoutParams(layoutParams);
                view.measure(View.MeasureSpec.AT_MOST, View.MeasureSpec.AT_MOST);
                view.requestLayout();
            }
        });
        return view;
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        super.startUpdate(container);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Only detaches the view and leaves the cache entry in place. This is why instantiateItem
        // checks for a null parent before adding the view back.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Cached views get the default PagerAdapter answer (unchanged), so they are kept on
        // notifyDataSetChanged. Any other object gets POSITION_NONE and the pager rebuilds it.
        if (videoRootMap.containsValue(object)) {
            return super.getItemPosition(object);
        } else {
            return POSITION_NONE;
        }
    }

    /**
     * These getters return the live maps, so callers read and change the adapter's own cache.
     */
    public HashMap<String, View> getVideoRootMap() {
        return videoRootMap;
    }

    public HashMap<String, RelativeLayout> getVideoMap() {
        return videoMap;
    }

    public HashMap<String, RelativeLayout> getPlaceRootMap() {
        return placeRootMap;
    }

    public void onDestory() {
        videoMap.clear();
        videoRootMap.clear();
        placeRootMap.clear();
        // This is the same list object the caller passed to the constructor, so the caller's list
        // is emptied too.
        list.clear();
    }

}
