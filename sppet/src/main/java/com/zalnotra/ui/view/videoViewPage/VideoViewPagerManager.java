/*
 * Lays out the one-to-many video tiles across the pages of a ViewPager, six tiles to a page, and
 * plays only the streams on the visible page. A single shared instance holds the tile list, the
 * computed cell size and a per-page record of the last filled slot; the adapter supplies cached
 * page layouts and placeholder layouts keyed by page index plus a suffix. Call initVideoViewPager
 * first, after setOpenViewPager(true), because every other entry point reads the adapter, the list
 * and the dot strip it stores. addView, removeVideo and onReAdddAllView keep the slot record, the
 * placeholders and the page count in step, and onDestory drops the instance.
 */
package com.zalnotra.ui.view.videoViewPage;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalnotra.R;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.TkVideoViewCatchUtils;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.activity.OneToManyActivity;
import com.zalnotra.ui.activity.TKBaseActivity;
import com.zalnotra.ui.holder.VideoItemToMany;
import com.zalnotra.utils.DoubleShotUtils;
import com.zalnotra.viewutils.OnetoManyLayoutUtil;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.util.ArrayList;
import java.util.HashMap;

import org.tkwebrtc.RendererCommon;
import org.tkwebrtc.SurfaceViewRenderer;

/**
 * Listens to its own ViewPager so that page changes can stop the old page's streams and start the
 * new page's streams.
 */
public class VideoViewPagerManager implements ViewPager.OnPageChangeListener {
    /**
     * Cleared by onDestory, so the next getInstance builds a fresh manager with the view pager
     * switched off again.
     */
    private static VideoViewPagerManager mInstance = null;
    private VideoViewPagerAdapater videoViewPagerAdapater;
    private ViewPager mViewPager;
    private LinearLayout rl_banner_dian;
    private Context mContext;
    /**
     * Number of tiles per page; the page count everywhere is the ceiling of list size over this
     * value, with a minimum of one page.
     */
    public static final int pageNumber = 6;
    public static final String PAGER_KEY = "PAGER_KEY";// viewpager 每页key
    public static final String PAGER_NUM_KEY = "PAGER_NUM_KEY";// 占位符--当前页的视频个数记数
    public static final String PLACEHOLDER_KEY = "PLACEHOLDER_KEY";// 占位符布局key

    /**
     * Maps "PAGER_NUM_KEY" plus a page index to "PAGER_NUM_KEY" plus the last slot filled on that
     * page; readers strip the 13-character prefix with substring(13), and an empty or absent value
     * means no slot is filled yet.
     */
    private HashMap<String, String> PageNummap = new HashMap<String, String>();// 记录当前页占位符的位置，如果发现视频从此页退出，所有后续的占位符下移，非本页后续或是向前移动一个
    private int mCurrent = 0;// 当前页
    private ArrayList<VideoItemToMany> videoItemToManies = new ArrayList<>();
    /**
     * Same list object handed to the adapter, so removals made here change what the adapter
     * counts.
     */
    private ArrayList<VideoItemToMany> mlist;

    /**
     * Cell size in pixels including the gaps marginNewHid and marginNewWid; tiles and placeholders
     * are drawn at this size minus the gaps.
     */
    private int stuHeight;
    private int stuWidth;
    /**
     * Aspect ratio of a tile as width units over height units, used to derive one side of the cell
     * from the other.
     */
    private int wid_ratio;
    private int hid_ratio;
    private int allMargin;
    private int marginNewHid;
    private int marginNewWid;
    private int toolBarHeight;

    /**
     * Throws if an instance already exists, so getInstance is the only way to obtain the manager.
     */
    private VideoViewPagerManager() {
        if (mInstance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    /**
     * Double-checked lazy creation under the class lock; the field is not volatile, so the lock
     * only orders creation among threads that reach it.
     */
    public static VideoViewPagerManager getInstance() {
        if (mInstance == null) {
            synchronized (VideoViewPagerManager.class) {
                if (mInstance == null)
                    mInstance = new VideoViewPagerManager();
            }
        }
        return mInstance;
    }

    private boolean isOpenViewPager;

    /**
     * Context and allMargin are stored even when the pager is switched off, because onMeasureView
     * and layout code read them later; nothing else is set in that case.
     */
    public void initVideoViewPager(Context context, ViewPager viewPager, LinearLayout linearLayout
            , ArrayList<VideoItemToMany> list, int w, int h, int toolHeight) {
        mContext = context;
        allMargin = ((TKBaseActivity) mContext).allMargin;
        if (!isOpenViewPager)
            return;
        videoViewPagerAdapater = new VideoViewPagerAdapater(context, list);
        mlist = list;
        wid_ratio = w;
        rl_banner_dian = linearLayout;
        hid_ratio = h;
        toolBarHeight = toolHeight;
        // Measurement needs mlist, the ratios and toolBarHeight, which is why it runs only after
        // they are assigned.
        onMeasureView();
        mViewPager = viewPager;
        // Keeps up to four pages on each side alive so their cached layouts stay in the adapter
        // maps while the user pages.
        mViewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(videoViewPagerAdapater);
        viewPager.addOnPageChangeListener(this);

    }

    /**
     * Computes stuWidth and stuHeight for the current device and layout state. Phone example with
     * screen height 1080, toolBarHeight 80, allMargin 10 and ratio 4:3: (1080-80)/2=500, minus 40
     * is 460, /3=153, *4=612, +8=620, /3 gives stuWidth 206, and (206-8)*3/4+6 gives stuHeight
     * 154.
     */
    public void onMeasureView() {
        marginNewHid = 6;
        marginNewWid = 8;
        if (Tools.isPad(mContext)) {
            // Layout states 5 and 6 stack the tiles vertically, so the height is derived from 5.5
            // tiles fitting into the screen height left after the toolbar and six margins.
            if (((TKBaseActivity) mContext).mLayoutState == 5 || ((TKBaseActivity) mContext).mLayoutState == 6) {
                // 纵向排列，按高度5.5个视频计算
                int mVideoHeight = (int) ((ScreenScale.getScreenHeight() - toolBarHeight - allMargin * 6) / 5.5);
                int videoWidth = mVideoHeight * wid_ratio / hid_ratio;
                // With up to six tiles the cell is the full tile plus gap; beyond six it is shrunk
                // by a scaled 20 pixels, and the width is then rederived from the shrunken height.
                stuHeight = mlist.size() <= pageNumber ? mVideoHeight + marginNewHid : mVideoHeight - ScreenScale.getScaleValueByHeight(20);
                stuWidth = mlist.size() <= pageNumber ? videoWidth + marginNewWid : (stuHeight - marginNewHid) * wid_ratio / hid_ratio + marginNewWid;
            } else {
                // Pad in other states: a quarter of the usable width is reserved, and the
                // remainder is split into six cells. With width 2000 and allMargin 10: placeWidth
                // 495, stuWidth (2000-40+8-495)/6=245, stuHeight (245-8)*3/4+6=183.
                int placeWidth = (ScreenScale.getScreenWidth() - allMargin * 2) / 4;
                stuWidth = (ScreenScale.getScreenWidth() - allMargin * 4 + marginNewWid - placeWidth) / pageNumber;
                stuHeight = (stuWidth - marginNewWid) * (hid_ratio) / wid_ratio +marginNewHid;
            }
        } else {
            stuWidth = ((((ScreenScale.getScreenHeight() - ((TKBaseActivity) mContext).toolBarHeight) / 2 - allMargin * 2 - allMargin * 2) / 3 * 4 + allMargin * 2 - allMargin * 2 ) + marginNewWid) / 3;
            stuHeight = (stuWidth - marginNewWid) * (hid_ratio) / wid_ratio + marginNewHid;
        }
    }

    /**
     * Compares the page count of the current list (n) with the page count for the given tile count
     * (m), both as a ceiling over six with at least one page. When they differ the adapter is
     * refreshed, the cell size is remeasured and the dots are rebuilt; when n is smaller, the
     * cached entries stored under index n are dropped first. Example: list of 6 and number 7 gives
     * n=1 and m=2, so the index-1 entries are removed.
     */
    public void notifyViewPagerAdapter(int number) {
        synchronized (VideoViewPagerManager.class) {
            if (!isOpenViewPager) {
                return;
            }
            if (videoViewPagerAdapater != null) {
                int n = 1;
                int m = 1;

                if (mlist.size() > pageNumber) {
                    if (mlist.size() % pageNumber == 0)
                        n = mlist.size() / pageNumber;
                    else
                        n = mlist.size() / pageNumber + 1;// 扩展一页

                }
                if (number > pageNumber) {
                    if (number % pageNumber == 0)
                        m = number / pageNumber;
                    else
                        m = number / pageNumber + 1;// 扩展一页
                }
                if (n != m) {
                    if (n < m) {
                        videoViewPagerAdapater.getVideoRootMap().remove(n + PAGER_KEY);
                        videoViewPagerAdapater.getVideoMap().remove(n + PAGER_KEY);
                        videoViewPagerAdapater.getPlaceRootMap().remove(n + PLACEHOLDER_KEY);
                    }
                    videoViewPagerAdapater.notifyDataSetChanged();
                    onMeasureView();
                    onCreateDian(((TKBaseActivity) mContext).mLayoutState);

                }

                videoViewPagerAdapater.getPlaceRootMap();
            }
        }
    }

    /**
     * Finds the page whose video layout is the tile's parent; the stream plays only if that page
     * is the current one and is stopped otherwise. A tile whose parent matches no page is left
     * untouched.
     */
    public void onPlayVideo(String peerId, RelativeLayout itemView, String streamId, SurfaceViewRenderer sf_video) {
        for (int i = 0; i < videoViewPagerAdapater.getCount(); i++) {
            RelativeLayout videoRootLayout = (RelativeLayout) videoViewPagerAdapater.getVideoMap()
                    .get(i + PAGER_KEY);
            if (videoRootLayout != null) {
                if (videoRootLayout == itemView.getParent()) {// 视频属于该页
                    if (i == mCurrent) {// 当前页才播放
                        TKRoomManager.getInstance().playVideo(peerId, sf_video, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
                    } else {
                        TKRoomManager.getInstance().unPlayVideo(streamId);
                    }
                    return;
                } else if (videoRootLayout == itemView.getParent()) {

                    if (i == videoViewPagerAdapater.getCount() - 1) {
                        TKRoomManager.getInstance().unPlayVideo(streamId);
                    }
                }
            }
        }
    }

    /**
     * Places one tile in the first page with room: fewer than six children and a recorded last
     * slot below 5. A page missing from the cache is built on the spot through instantiateItem.
     * The tile takes the slot after the recorded one, or slot 0 on an empty page, gets a hidden
     * placeholder at that slot and is attached to the page 500 ms later. The method stops after
     * the first page that accepts the tile.
     */
    public void addView(final VideoItemToMany videoItemToMany) {
        synchronized (VideoViewPagerManager.class) {
            for (int i = 0; i < videoViewPagerAdapater.getCount(); i++) {

                RelativeLayout videoRootLayout = (RelativeLayout) videoViewPagerAdapater.getVideoMap().get(i + PAGER_KEY);
                RelativeLayout placeLayout = (RelativeLayout) videoViewPagerAdapater.getPlaceRootMap().get(i + PLACEHOLDER_KEY);
                if (videoRootLayout == null) {// viewpager没有创建，需要创建
                    videoViewPagerAdapater.instantiateItem(mViewPager, i);
                    videoRootLayout = (RelativeLayout) videoViewPagerAdapater.getVideoMap().get(i + PAGER_KEY);
                    placeLayout = (RelativeLayout) videoViewPagerAdapater.getPlaceRootMap().get(i + PLACEHOLDER_KEY);
                    // Rebuilding the page outside the pager's own flow needs the adapter to be
                    // told so that the pager picks up the new page.
                    videoViewPagerAdapater.notifyDataSetChanged();
                }
                // The video view joins the page only after the delay below, so the child count can
                // lag behind; the recorded slot is checked as well to skip a page whose slot 5 is
                // already taken.
                if (videoRootLayout.getChildCount() < pageNumber) {
                    final String number = PageNummap.get(PAGER_NUM_KEY + i);// 记录当前页指到的位置（type1:记录占位符的位置，type2:记录视频的位置）
                    if (!TextUtils.isEmpty(number)) {
                        // 如果已经满了，则退出，新创建的VideoViewPage
                        if (Integer.parseInt(number.substring(13)) == 5) {
                            continue;
                        }
                    }

                    String peerid = null;
                    String streamID = null;
                    // A peer id of the form "peer:stream" carries a secondary stream id after the
                    // first colon; without a colon only the main stream is used and streamID stays
                    // null.
                    if (videoItemToMany.peerid.contains(":")) {
                        peerid = videoItemToMany.peerid.substring(0, videoItemToMany.peerid.indexOf(":"));
                        streamID = videoItemToMany.peerid.substring((videoItemToMany.peerid.indexOf(":") + 1), videoItemToMany.peerid.length());
                    } else {
                        peerid = videoItemToMany.peerid;
                    }

                    // Audio of a non-zero-role tile is stopped when the activity has audio
                    // isolation on and the local user's role is 2.
                    if (TKRoomManager.getInstance().getMySelf().getRole() != 0 && videoItemToMany.role != 0) {
                        if (((OneToManyActivity) videoItemToMany.parent.getContext()).isAudioIsolation
                                && TKRoomManager.getInstance().getMySelf().getRole() == 2) {
                            TKRoomManager.getInstance().unPlayAudio(peerid);
                        }
                    }

                    // Only tiles on the visible page decode video; tiles placed on other pages are
                    // stopped and are started later by onPageSelected.
                    if (i != mCurrent) {// 不是当前页啧，直接UnPlay
                        TKRoomManager.getInstance().unPlayVideo(peerid, streamID);
                    } else {
                        if (TextUtils.isEmpty(streamID)) {//辅流为空，播放主流
                            TKRoomManager.getInstance().playVideo(peerid, videoItemToMany.sf_video, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
                        } else {
                            TKRoomManager.getInstance().playVideo(peerid, videoItemToMany.sf_video, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED, streamID);
                        }
                    }
                    videoItemToMany.page = i;
                    if (!TextUtils.isEmpty(number)) {
                        // Next slot after the recorded one. Example: a record of "PAGER_NUM_KEY3"
                        // gives slot 4.
                        videoItemToMany.number = Integer.parseInt(number.substring(13)) + 1;
                    } else {
                        videoItemToMany.number = 0;
                    }

                    // The slot is stored as the view's tag; removeVideo reads it back to decide
                    // which tiles sit after a removed one.
                    videoItemToMany.parent.setTag(videoItemToMany.number);

                    ImageView imageView = new ImageView(mContext);
                    imageView.setImageResource(R.drawable.icon_zhanwei_student);
                    imageView.setBackgroundResource(Tools.isPad(mContext)?
                            R.drawable.bg_corners:R.drawable.tk_bg_corners10);
                    placeLayout.addView(imageView);
                    imageView.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    layoutParams.width = (stuWidth) - marginNewWid;
                    layoutParams.height = stuHeight - marginNewHid;

                    // Pads put all six cells in one row, so the left offset is slot times
                    // stuWidth. Phones use three columns, so slot 4 gets column 1 (allMargin plus
                    // one stuWidth) and row 1 (stuHeight plus 3 pixels from the top).
                    layoutParams.leftMargin = allMargin
                            + (Tools.isPad(mContext) ? (stuWidth) * videoItemToMany.number : (stuWidth) * (videoItemToMany.number % 3));
                    layoutParams.topMargin = (Tools.isPad(mContext) ? allMargin + 0 - marginNewHid / 2 : stuHeight
                            * (videoItemToMany.number / 3))
                            + marginNewHid / 2;
                    imageView.setPadding(10, ScreenScale.getScaleValueByHeight(19), 10, ScreenScale.getScaleValueByHeight(19));
                    imageView.setLayoutParams(layoutParams);

                    // Records the slot just taken, so the next addView on this page continues from
                    // it.
                    PageNummap.put(PAGER_NUM_KEY + i, PAGER_NUM_KEY + videoItemToMany.number);

                    // Any state other than defult shows the placeholder image instead of moving
                    // the video view onto the page.
                    if (videoItemToMany.videoState != VideoItemToMany.VideoState.defult) {
                        imageView.setVisibility(View.VISIBLE);
                    } else {
                        final RelativeLayout finalPageLayout = videoRootLayout;
                        // The move runs after 500 ms on the pager's thread; if the tile has been
                        // marked remove by then, it is left where it is.
                        mViewPager.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (videoItemToMany.videoState == VideoItemToMany.VideoState.remove) {
                                    return;
                                }
                                // The tile view is detached from its current parent first, because
                                // a view can have only one parent.
                                TkVideoViewCatchUtils.getmInstance().removeSelfFromParent(videoItemToMany.parent);
                                finalPageLayout.addView(videoItemToMany.parent);
                                OnetoManyLayoutUtil.videoLayout(mContext, videoItemToMany, stuWidth, stuHeight, stuWidth - marginNewWid, stuHeight - marginNewHid);
                                RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoItemToMany.parent
                                        .getLayoutParams();
                                // Same column and row arithmetic as the placeholder, shifted left
                                // by half the width gap so the gap is shared on both sides.
                                videoParams.leftMargin = (Tools.isPad(mContext) ? (stuWidth) * videoItemToMany.number : (stuWidth)
                                        * (videoItemToMany.number % 3))
                                        + allMargin - marginNewWid / 2;
                                videoParams.topMargin = (Tools.isPad(mContext) ? allMargin - marginNewHid / 2 : stuHeight
                                        * (videoItemToMany.number / 3));
                                videoItemToMany.parent.setLayoutParams(videoParams);
                            }
                        }, 500);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Empties every page, clears the slot records and placeholders, and moves each tile view into
     * rootView when one is given.
     */
    public void onRemoveAllView(RelativeLayout rootView) {
        synchronized (VideoViewPagerManager.class) {
            PageNummap.clear();
            for (int j = 0; j < videoViewPagerAdapater.getCount(); j++) {
                RelativeLayout videoRootLayout = (RelativeLayout) videoViewPagerAdapater.getVideoMap()
                        .get(j + PAGER_KEY);
                if (videoRootLayout != null) {
                    int childCount = videoRootLayout.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        // Always takes child 0, because each removal shifts the remaining children
                        // down.
                        View removeView = videoRootLayout.getChildAt(0);
                        videoRootLayout.removeView(removeView);
                        if (rootView != null) {
                            rootView.addView(removeView);
                        }
                    }
                    ((RelativeLayout) videoViewPagerAdapater.getPlaceRootMap().get(j + PLACEHOLDER_KEY)).removeAllViews();
                }

            }
        }
    }

    /**
     * Remeasures, empties every page and placeholder layout, then re-adds the whole list in order,
     * so slots are handed out again from 0 and tiles are packed onto the earliest pages.
     */
    public void onReAdddAllView() {
        synchronized (VideoViewPagerManager.class) {
            onMeasureView();
            PageNummap.clear();
            if (videoViewPagerAdapater == null) {
                return;
            }
            // 删除所有
            for (int m = 0; m < videoViewPagerAdapater.getCount(); m++) {
                RelativeLayout videoRootLayout = (RelativeLayout) videoViewPagerAdapater.getVideoMap()
                        .get(m + PAGER_KEY);
                if (videoRootLayout != null) {
                    videoRootLayout.removeAllViews();
                }
                RelativeLayout placeLayout = (RelativeLayout) videoViewPagerAdapater.getPlaceRootMap().get(m + PLACEHOLDER_KEY);
                if (placeLayout != null) {
                    placeLayout.removeAllViews();
                }
            }

            for (int j = 0; j < mlist.size(); j++) {
                addView(mlist.get(j));
            }
        }
    }

    /**
     * Attaches a tile to a given page and hides its placeholder at the given slot; the attachment
     * is posted to the tile's view queue. It does not touch the slot record or the play state, and
     * it returns at once if the page is not cached.
     */
    public void addView(final VideoItemToMany videoItemToMany, final int page, final int number) {
        synchronized (VideoViewPagerManager.class) {
            final RelativeLayout mRootLayout = (RelativeLayout) videoViewPagerAdapater.getVideoMap().get(page + PAGER_KEY);
            RelativeLayout placeLayout = (RelativeLayout) videoViewPagerAdapater.getPlaceRootMap().get(page + PLACEHOLDER_KEY);

            if (mRootLayout==null)
                return;
            if (mRootLayout.getChildCount() < pageNumber) {
                videoItemToMany.parent.post(new Runnable() {
                    @Override
                    public void run() {
                        if (videoItemToMany.videoState == VideoItemToMany.VideoState.defult) {
                            // Layout states 2 and 3 keep the tile where it is; outside them the
                            // tile moves only while the pager is on and the tile view still has a
                            // parent.
                            if (((TKBaseActivity) mContext).mLayoutState != 3 && ((TKBaseActivity) mContext).mLayoutState != 2) {
                                if (isOpenViewPager() && videoItemToMany.parent.getParent() != null) {
                                    TkVideoViewCatchUtils.getmInstance().removeSelfFromParent(videoItemToMany.parent);
                                    mRootLayout.addView(videoItemToMany.parent);
                                    OnetoManyLayoutUtil.videoLayout(mContext, videoItemToMany, stuWidth, stuHeight, stuWidth - marginNewWid, stuHeight - marginNewHid);
                                    RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoItemToMany.parent
                                            .getLayoutParams();
                                    videoParams.leftMargin = (Tools.isPad(mContext) ? (stuWidth) * videoItemToMany.number : (stuWidth)
                                            * (videoItemToMany.number % 3))
                                            + allMargin - marginNewWid / 2;
                                    videoParams.topMargin = (Tools.isPad(mContext) ? allMargin - marginNewHid / 2 : stuHeight
                                            * (videoItemToMany.number / 3));
                                    videoItemToMany.parent.setLayoutParams(videoParams);
                                }
                            } else {
                                return;
                            }

                        } else {
                            return;
                        }
                    }
                });

                String peerid = null;
                if (videoItemToMany.peerid.contains(":")) {
                    peerid = videoItemToMany.peerid.substring(0, videoItemToMany.peerid.indexOf(":"));
                } else {
                    peerid = videoItemToMany.peerid;
                }
                if (((OneToManyActivity) videoItemToMany.parent.getContext()).isAudioIsolation &&
                        TKRoomManager.getInstance().getMySelf().getRole() == 2 && videoItemToMany.role != 0) {
                    TKRoomManager.getInstance().unPlayAudio(peerid);
                }
                // Placeholder children are indexed by slot, so the child at this index is the one
                // covering this tile.
                if (placeLayout.getChildAt(number) != null) {
                    placeLayout.getChildAt(number).setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Sets the visibility of the placeholder at one slot of one page; a missing page or slot is
     * ignored.
     */
    public void onShowPlaceView(int page, int number, int visibility) {
        RelativeLayout placeLayout = (RelativeLayout) videoViewPagerAdapater.getPlaceRootMap().get(page + PLACEHOLDER_KEY);
        if (placeLayout != null && placeLayout.getChildAt(number) != null) {
            placeLayout.getChildAt(number).setVisibility(visibility);
        }
    }

    /**
     * Removes one tile and closes its gap. The tile's page records its slot minus one, and later
     * pages have their records cleared. On that page and all later pages, video views tagged with
     * a slot at or after the start point are taken off along with their placeholders. The tile
     * then leaves the list, the page count is recomputed, and every tile from the removed position
     * onward is re-added through addView so it fills the earliest free slot.
     */
    public void removeVideo(VideoItemToMany vti_current) {
        synchronized (VideoViewPagerManager.class) {

            int m, n;
            PageNummap.put(PAGER_NUM_KEY + vti_current.page, PAGER_NUM_KEY + (vti_current.number - 1));
            for (int j = vti_current.page; j < videoViewPagerAdapater.getCount(); j++) {
                int start;
                if (j == vti_current.page) {
                    start = vti_current.number;
                } else {
                    start = 0;
                    PageNummap.put(PAGER_NUM_KEY + j, "");
                }
                // A tile with slot -1 ends the method here, before the list and pages are changed.
                if (start == -1) {
                    return;
                }
                for (int i = 0; i < pageNumber; i++) {
                    RelativeLayout mRootLayout = ((RelativeLayout) videoViewPagerAdapater.getVideoMap().get(j + PAGER_KEY));
                    RelativeLayout placeLayout = (RelativeLayout) videoViewPagerAdapater.getPlaceRootMap().get(j + PLACEHOLDER_KEY);

                    if (mRootLayout != null) {
                        // A slot with no view, or with an untagged view, loses only its
                        // placeholder; i is stepped back because placeholder children shift down
                        // after removal.
                        if (!(mRootLayout.getChildAt(i) != null) || mRootLayout.getChildAt(i).getTag() == null) {
                            if (placeLayout.getChildAt(j == vti_current.page ? start : i) != null) {
                                placeLayout.removeViewAt((j == vti_current.page) ? start : i);
                                i--;
                            }
                            continue;
                        }
                        int number = Integer.parseInt(mRootLayout.getChildAt(i).getTag()
                                .toString());
                        // On later pages start is 0, so every tagged tile there is taken off and
                        // re-added below.
                        if (number >= start) {// 减去后面的
                            mRootLayout.removeView(mRootLayout.getChildAt(i));
                            if (placeLayout.getChildAt(j == vti_current.page ? start : i) != null) {
                                placeLayout.removeViewAt((j == vti_current.page) ? start : i);

                            }
                            i--;
                        }
                    }
                }
            }
            if (mlist.size() > pageNumber) {
                if (mlist.size() % pageNumber == 0)
                    n = mlist.size() / pageNumber;
                else
                    n = mlist.size() / pageNumber + 1;// 扩展一页

            } else {
                n = 1;
            }
            int indexOf = mlist.indexOf(vti_current);
            mlist.remove(vti_current);
            if (mlist.size() > pageNumber) {
                if (mlist.size() % pageNumber == 0)
                    m = mlist.size() / pageNumber;
                else
                    m = mlist.size() / pageNumber + 1;// 扩展一页
            } else {
                m = 1;
            }

            // When the page count drops, the entries stored under the new count m are removed.
            // Example: 7 tiles give n=2, and after removal 6 tiles give m=1, so the index-1 page
            // entries are dropped.
            if (n != m) {
                if (m < n) {// 页数减少，移除多余页
                    videoViewPagerAdapater.getVideoRootMap().remove(m + PAGER_KEY);
                    videoViewPagerAdapater.getVideoMap().remove(m + PAGER_KEY);
                    videoViewPagerAdapater.getPlaceRootMap().remove(m + PLACEHOLDER_KEY);
                }
                videoViewPagerAdapater.notifyDataSetChanged();
                onCreateDian(((TKBaseActivity) mContext).mLayoutState);
                // Exactly six tiles after a page drop triggers a full remeasure and re-layout,
                // because onMeasureView sizes cells differently at six tiles or fewer in the
                // vertical pad states.
                if (mlist.size() == pageNumber) {// 个数刚好等于一页（6个），布局刷新
                    VideoViewPagerManager.getInstance().onReAdddAllView();
                }
            }

            // indexOf is -1 when the tile was not in the list; the i >= 0 guard then starts the
            // re-adds at index 0.
            if (indexOf < mlist.size()) {
                for (int i = indexOf; i < mlist.size(); i++) {
                    if (i >= 0) {// 添加后面空缺的位置
                        addView(mlist.get(i));
                    }
                }
            }
        }
    }

    /**
     * Sets the dot strip to one dot per page, with no dots when there is a single page. Surplus
     * dots are removed from the front, and missing dots are appended, the first one into an empty
     * strip getting the highlighted drawable.
     */
    public void onCreateDian(int type) {
        int pageTotal;
        if (mlist.size() > pageNumber) {
            if (mlist.size() % pageNumber == 0)
                pageTotal = mlist.size() / pageNumber;
            else
                pageTotal = mlist.size() / pageNumber + 1;// 扩展一页
        } else {
            pageTotal = 1;
        }
        if (pageTotal == 1) {
            pageTotal = 0;// 一页不显示
        }

        int count = rl_banner_dian.getChildCount();
        int newCount = pageTotal;
        int fcount = count > newCount ? (count - newCount) : (newCount - count);
        if (count > newCount) {
            for (int i = 0; i < fcount; i++) {
                rl_banner_dian.removeView(rl_banner_dian.getChildAt(0));
            }

        } else if (count < newCount) {

            for (int j = 0; j < fcount; j++) {
                ImageView point = new ImageView(mContext);
                point.setImageResource(rl_banner_dian.getChildCount() == 0 ? R.drawable.bg_9_fff_9 : R.drawable.bg_4_fff_9);
                rl_banner_dian.addView(point);
                point.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenScale.getScaleValueByWidth(6),
                        ScreenScale.getScaleValueByWidth(6));
                // Cell height is remeasured so the dots sit one scaled 6-pixel step below a row of
                // tiles.
                onMeasureView();
                layoutParams.topMargin = stuHeight + ScreenScale.getScaleValueByWidth(6);
                layoutParams.leftMargin = layoutParams.rightMargin = ScreenScale.getScaleValueByWidth(5);
                point.setLayoutParams(layoutParams);
            }

        }
    }

    public ArrayList<VideoItemToMany> getMlist() {
        return mlist;
    }

    public int getmCurrent() {
        return mCurrent;
    }

    public int getStuWidth() {
        return stuWidth;
    }

    /**
     * Returns the same flag as isOpenViewPager.
     */
    public boolean isOpenViewPagerSelf() {
        return isOpenViewPager;
    }

    public boolean isOpenViewPager() {
        return isOpenViewPager;
    }

    public void setOpenViewPager(boolean openViewPager) {
        isOpenViewPager = openViewPager;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        // Takes the entry under the highest index as the last page, assuming the keys run from 0
        // up; if that page has not been measured yet, the adapter is refreshed so the pager lays
        // it out.
        if (((View) videoViewPagerAdapater.getVideoRootMap().get(videoViewPagerAdapater.getVideoRootMap().size() - 1 + PAGER_KEY)).getMeasuredWidth() == 0
                || ((View) videoViewPagerAdapater.getVideoRootMap().get(videoViewPagerAdapater.getVideoRootMap().size() - 1 + PAGER_KEY)).getMeasuredHeight() == 0) {
            videoViewPagerAdapater.notifyDataSetChanged();
        }

        // Stops the streams of the page being left: list indices from mCurrent*6 up to the smaller
        // of (mCurrent+1)*6 and the list size. Example: page 1 with 10 tiles covers indices 6 to
        // 9.
        for (int j = mCurrent * pageNumber; j < (mlist.size() > ((mCurrent + 1) * pageNumber) ? ((mCurrent + 1) * pageNumber) : mlist.size()); j++) {
            if (mlist.get(j).videoState == VideoItemToMany.VideoState.defult) {
                TKRoomManager.getInstance().unPlayVideo(mlist.get(j).peerid, DoubleShotUtils.getInstance().getUserId(mlist.get(j),false));
            }
        }

        mCurrent = position;
        for (int j = mCurrent * pageNumber; j < (mlist.size() > ((mCurrent + 1) * pageNumber) ? ((mCurrent + 1) * pageNumber) : mlist.size()); j++) {
            if (mlist.get(j).videoState == VideoItemToMany.VideoState.defult) {
                String peerId = mlist.get(j).peerid;
                String streamID = null;
                if (peerId.indexOf(":") != -1) {
                    streamID = peerId.substring(peerId.indexOf(":") + 1);
                    peerId = peerId.substring(0, peerId.indexOf(":"));
                }
                // A stream is started only for users whose publish state is 2 or 3; a user not
                // found in the room is skipped.
                RoomUser user = TKRoomManager.getInstance().getUser(peerId);

                if (user != null && (user.getPublishState() == 2 || user.getPublishState() == 3)) {
                    if (TextUtils.isEmpty(streamID)) {
                        TKRoomManager.getInstance().playVideo(peerId, mlist.get(j).sf_video, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
                    } else {
                        TKRoomManager.getInstance().playVideo(peerId, mlist.get(j).sf_video, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED, streamID);
                    }
                }
            }
        }

        // Repaints the dots so that only the dot at the new current page uses the highlighted
        // drawable.
        for (int i = 0; i < rl_banner_dian.getChildCount(); i++) {
            ((ImageView) rl_banner_dian.getChildAt(i)).setImageResource(i == mCurrent ? R.drawable.bg_9_fff_9 : R.drawable.bg_4_fff_9);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Clears the slot records and the list, releases the adapter and drops the shared instance;
     * any later call needs a fresh setOpenViewPager and initVideoViewPager.
     */
    public void onDestory() {
        PageNummap.clear();
        if (mlist != null) {
            mlist.clear();
        }
        mlist = null;
        if (videoViewPagerAdapater != null) {
            videoViewPagerAdapater.onDestory();
        }
        videoViewPagerAdapater = null;
        mInstance = null;
    }

    public void setVideoViewList(ArrayList<VideoItemToMany> videoItemToManies) {
        this.videoItemToManies = videoItemToManies;
    }

    /**
     * Empties the dot strip before rebuilding it, so every dot is recreated and the first one is
     * highlighted until the next page selection repaints them.
     */
    public void onRefreshDianView(String msg) {
        rl_banner_dian.removeAllViews();
        onCreateDian((msg.equals("CoursewareDown") ? 5 : (msg.equals("VideoDown") ? 6 : 1)));

    }

}
