/*
 * Publishes and applies a room-wide "VideoCollection" message that gathers chosen participants'
 * video tiles into a grid over the whiteboard area. The first onPubmsgVideoCollection checks the
 * whiteboard video limit, then sends an "order" array of {peerid: true} entries with isCollect
 * true. The map overload sends caller-given flags with isCollect false, and delMsg removes the
 * message. onVideoCollection applies a received message: it rebuilds the shared videoTemp list
 * from the order, then stores grid size and offsets in fields that doLayout reads to place each
 * tile. onVideoLeft reuses that list with whatever geometry was last computed.
 */
package com.zalnotra.viewutils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.tools.VersionJudgeUtil;
import com.zalnotra.R;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.TkVideoViewCatchUtils;
import com.zalnotra.ui.activity.OneToManyActivity;
import com.zalnotra.ui.holder.VideoItemToMany;
import com.zalnotra.ui.view.videoViewPage.VideoViewPagerManager;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tkwebrtc.RendererCommon;

public class VideoCollectionUtil {
    /**
     * 单例
     */
    private volatile static VideoCollectionUtil mInstance;
    /**
     * Throws if an instance already exists, so only the double-checked path in getInstance creates
     * the single instance. Because mInstance is volatile, the published reference is visible to
     * other threads.
     */
    private VideoCollectionUtil() {
        if ( mInstance != null) {throw new RuntimeException( "instance is exist!");}

    }
    public static VideoCollectionUtil getInstance() {
        if (mInstance == null) {
            synchronized (VideoCollectionUtil.class) {
                if (mInstance == null) {
                    mInstance = new VideoCollectionUtil();
                }
            }
        }
        return mInstance;
    }

    /**
     * 发布PubMsg
     * @param videoingId 所有成员
     * @param context   上下文
     * @param VideoTemp 选中的视频
     */
    @SuppressLint("StringFormatInvalid")
    public void onPubmsgVideoCollection(ArrayList<VideoItemToMany> videoingId, final Activity context, ArrayList<VideoItemToMany> VideoTemp) {
        // addNum counts role-0 members whose tile is not in default state, and alreadyNum becomes
        // 1 once any role-0 member is present. The limit check estimates the count as playingList
        // size minus alreadyNum plus addNum; e.g. with 5 playing and one role-0 member in default
        // state, that is 5 - 1 + 0 = 4.
        int addNum = 0;
        int alreadyNum = 0;
        for (int i = 0; i < videoingId.size(); i++) {
            if (videoingId.get(i).role == 0) {
                alreadyNum = 1;
                if (videoingId.get(i).videoState != VideoItemToMany.VideoState.defult) {
                    addNum++;
                }
            }
        }
        RoomSession.getInstance().getPlatformMemberList();
        // A limit of 0 or less disables the check. Going over the limit shows a toast and
        // publishes nothing.
        if (RoomInfo.getInstance().onWhiteBoardMaxVideo > 0 && (RoomSession.getInstance().playingList.size() - alreadyNum + addNum) > RoomInfo.getInstance().onWhiteBoardMaxVideo) {
            TKToast.customToast(context, context.getString(R.string.tk_white_bord_size_video_collection_desc, RoomInfo.getInstance().onWhiteBoardMaxVideo));
            return;
        }

        JSONObject data = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        boolean isOldVideos = false;
        for (VideoItemToMany videoItemToMany : videoingId) {
            // Default-state members are skipped unless they are role 2 with an empty
            // tk_vicecamera. So only such role-2 members and tiles already moved or collected
            // enter the order.
            if (videoItemToMany.videoState == VideoItemToMany.VideoState.defult && (!TextUtils.isEmpty(videoItemToMany.tk_vicecamera) || videoItemToMany.role != 2)) {
                continue;
            }
            // A single peer failing the version check sets isOldVideos, which after the loop
            // aborts the whole publish with a toast.
            if (VersionJudgeUtil.isNewVersion(videoItemToMany.peerid,"8")) {
                JSONObject jsonObject1 = new JSONObject();
                try {
                    // For roles other than 0 and 1, publishstate is changed on the base peer id,
                    // the text before any ':' camera suffix. A current state of 2 or more becomes
                    // 3; a lower state becomes 1.
                    if(videoItemToMany.role != 0 &&videoItemToMany.role != 1){
                        TKRoomManager.getInstance().changeUserProperty(videoItemToMany.peerid.indexOf(":")!=-1?videoItemToMany.peerid.substring(0,videoItemToMany.peerid.indexOf(":")):videoItemToMany.peerid, RoomPubMsgToIdUtil.getInstance().getToExauditor(),
                                "publishstate", TKRoomManager.getInstance().getUser(videoItemToMany.peerid.indexOf(":")!=-1?videoItemToMany.peerid.substring(0,videoItemToMany.peerid.indexOf(":")):videoItemToMany.peerid).getPublishState() >= 2 ? 3 : 1);
                    }
                    // The key keeps the full peerid, camera suffix included, so onVideoCollection
                    // can match it against each tile's peerid.
                    jsonObject1.put(videoItemToMany.peerid, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(jsonObject1);
            }else {
                isOldVideos = true;
            }
        }
        if(isOldVideos){
            TKToast.customToast(context, context.getString(R.string.tk_video_collection_toast1));
            return;
        }else {
            try {
                // The order follows the iteration order of videoingId, which becomes the grid
                // order on receipt.
                data.put("order", jsonArray);
                data.put("isCollect", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        TKToast.customToast(context, context.getString(R.string.tk_video_collection_toast));
        // Name and id are both "VideoCollection", the same pair that delMsg removes.
        TKRoomManager.getInstance().pubMsg("VideoCollection","VideoCollection", RoomPubMsgToIdUtil.getInstance().getToExauditor(), data, true, null, null);

    }

    /**
     * 取消归集
     */
    public void onPubmsgVideoCollection(LinkedHashMap<String, Boolean> videoIngIds ) {
        // Each map entry becomes a one-key object in LinkedHashMap insertion order.
        // onVideoCollection acts on each entry's own boolean, not on isCollect.
        JSONObject jsonObj = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (Map.Entry<String, Boolean> entry : videoIngIds.entrySet()) {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put(entry.getKey(), entry.getValue());
                jsonArray.put(jsonObject1);
            }
            jsonObj.put("order", jsonArray);
            jsonObj.put("isCollect", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TKRoomManager.getInstance().pubMsg("VideoCollection", "VideoCollection", RoomPubMsgToIdUtil.getInstance().getToExauditor(), jsonObj, true, null, null);
    }

    /**
     * 归集
     * width, height = 宽高
     * screenParams 上下部视频区域
     * allMargin   边界灰色首位间距
     * videoWidth   videoHeight  视频宽高
     * layoutLeftMargin  layoutTopMargin 布局起始点
     * videoTemp 摆放的视频集合
     */

    private int width, height;
    /**
     * Gap in pixels, scaled from 1 by screen width, passed to every tile's layout.
     */
    private int videoMargin;

    /**
     * Tiles in grid order, including hidden placeholders, so each order entry keeps its own grid
     * cell.
     */
    private ArrayList<VideoItemToMany> videoTemp;
    private double videoWidth, videoHeight;
    private double layoutLeftMargin, layoutTopMargin;
    /**
     * line is the row count and column the tiles per row. Both are doubles so the size divisions
     * stay fractional until cast in doLayout.
     */
    private double line, column;


    /**
     * 大屏幕
     *
     * @param isRefresh 横竖屏
     */
    public void onVideoCollection(RelativeLayout screenParams, RelativeLayout videoViewPager, List<VideoItemToMany> videoingId, JSONObject obj, int padWidth, int padHeight, boolean isRefresh, int AllMargin,boolean isViewPagerOpen,boolean isClick) {
        videoMargin = ScreenScale.getScaleValueByWidth(1);
        // Nothing is done unless the message carries an order array.
        if (obj.optJSONArray("order") != null) {
            if(videoTemp == null){
                videoTemp = new ArrayList<>();
            }
            // On a refresh (orientation change) the existing list is kept and only the geometry
            // below is recomputed. Otherwise the list is rebuilt from scratch.
            if(!isRefresh){
                videoTemp.clear();
                JSONArray jsonArray = obj.optJSONArray("order");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = (JSONObject) jsonArray.get(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Each order entry is a single-key object whose key is a peerid, optionally in
                    // the form "peer:camera".
                    String key = (String) jsonObj.keys().next();
                    if(jsonObj.optBoolean(key)){
                        // A matching member is switched to collection state. If no member matches,
                        // the check at the last index adds a hidden placeholder. An empty
                        // videoingId adds nothing for that entry.
                        for(int j = 0; j < videoingId.size() ;j++){
                            if(key.equals(videoingId.get(j).peerid)){
                                videoingId.get(j).videoState = VideoItemToMany.VideoState.VideoCollection;
                                videoingId.get(j).moveScale =0;
                                String camera = null;
                                String peerId = key;
                                if(key.contains(":")){
                                    peerId = key.substring(0, key.indexOf(":"));
                                    camera = key.substring(key.indexOf(":") + 1, key.length());
                                }
                                // Renderer creation and playback happen here only when the tile is
                                // not teacher-and-videos-only and isViewPagerOpen is false.
                                if(!videoingId.get(j).isOnlyShowTeachersAndVideos && !isViewPagerOpen){
                                    RoomUser person = TKRoomManager.getInstance().getUser(peerId);
                                    // Publish states 2 and 3 start video and states 1 and 3 start
                                    // audio, so state 3 gets both.
                                    if (person.getPublishState()==3
                                            ||person.getPublishState()==2) {
                                        // The renderer is created only once per tile and inserted
                                        // at child index 1 of rel_group.
                                        if(videoingId.get(j).sf_video == null){
                                            videoingId.get(j).sf_video  = TkVideoViewCatchUtils.getmInstance().getRenderer(screenParams.getContext(),key,KeyBoardUtil.dp2px(screenParams.getContext(),4));
                                            videoingId.get(j).rel_group.addView(videoingId.get(j).sf_video,1);
                                            videoingId.get(j).sf_video.setZOrderMediaOverlay(false);
                                        }
                                        videoingId.get(j).sf_video.setVisibility(View.VISIBLE);
                                        // The remote-mirror setting applies only to other peers;
                                        // the local user's tile keeps its current mirroring.
                                        if (!TKRoomManager.getInstance().getMySelf().getPeerId().equals(peerId)) {
                                            if(RoomControler.isRemoteVideoMirror()){
                                                videoingId.get(j).sf_video.setMirror(true);
                                            }else {
                                                videoingId.get(j).sf_video.setMirror(false);
                                            }
                                        }
                                        TKRoomManager.getInstance().playVideo(peerId, videoingId.get(j).sf_video, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED, camera);
                                    }
                                    if (person.getPublishState() == 3
                                            || person.getPublishState() == 1) {
                                        TKRoomManager.getInstance().playAudio(peerId);
                                    }
                                    videoingId.get(j).parent.setVisibility(View.VISIBLE);
                                    if(VideoViewPagerManager.getInstance().isOpenViewPager()&&videoViewPager.indexOfChild(videoingId.get(j).parent)==-1){
                                        videoViewPager.addView(videoingId.get(j).parent);
                                    }
                                }
                                // Removing and re-adding places the renderer at index 1 in every
                                // case, whether or not it was just created above.
                                videoingId.get(j).rel_group.removeView(videoingId.get(j).sf_video);
                                videoingId.get(j).rel_group.addView(videoingId.get(j).sf_video,1);
                                videoingId.get(j).sf_video.setZOrderMediaOverlay(false);
                                // With the pager open, tiles on a page other than the current one
                                // re-bind playback. Teacher-and-videos-only tiles show a
                                // placeholder in their page slot and are detached from their old
                                // parent before being added to videoViewPager.
                                if(VideoViewPagerManager.getInstance().isOpenViewPager()){
                                    if(videoingId.get(j).page!=VideoViewPagerManager.getInstance().getmCurrent()){
                                        TKRoomManager.getInstance().playVideo(peerId, videoingId.get(j).sf_video, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED, camera);
                                    }
                                    if(videoingId.get(j).isOnlyShowTeachersAndVideos) {
                                        VideoViewPagerManager.getInstance().onShowPlaceView(videoingId.get(j).page, videoingId.get(j).number, View.VISIBLE);
                                        TkVideoViewCatchUtils.getmInstance().removeSelfFromParent(videoingId.get(j).parent);
                                    }
                                    if(videoViewPager.indexOfChild(videoingId.get(j).parent)==-1){
                                        videoViewPager.addView(videoingId.get(j).parent);
                                    }
                                }
                                // Under audio isolation, remote peers other than role 0 get their
                                // audio played. The context cast requires screenParams to belong
                                // to a OneToManyActivity.
                                if (videoingId.get(j).role != 0&&!peerId.equals(TKRoomManager.getInstance().getMySelf().getPeerId())&&(((OneToManyActivity) screenParams.getContext()).isAudioIsolation)) {
                                    TKRoomManager.getInstance().playAudio(peerId);
                                }
                                videoTemp.add(videoingId.get(j));
                                break;
                            }else if(j == videoingId.size()-1){
                                VideoItemToMany temp = new VideoItemToMany((Activity) screenParams.getContext());
                                temp.parent.setVisibility(View.GONE);
                                videoTemp.add(temp);
                            }
                        }
                    }else{
                        // For a false entry, the matching member drops from collection state back
                        // to default. If it was not moved and it is a teacher-and-videos-only tile
                        // hosted in videoViewPager with the pager open, it returns to its page
                        // slot and the slot placeholder is hidden.
                        for(int j = 0; j < videoingId.size() ;j++){
                            if(key.equals(videoingId.get(j).peerid)){
                                VideoItemToMany temp = videoingId.get(j);
                                if(videoingId.get(j).videoState == VideoItemToMany.VideoState.VideoCollection){
                                    videoingId.get(j).videoState =VideoItemToMany.VideoState.defult;
                                }
                                if(temp.videoState!= VideoItemToMany.VideoState.Move){
                                    if(temp.isOnlyShowTeachersAndVideos&&VideoViewPagerManager.getInstance().isOpenViewPager()&&((temp.role!=0||(temp.role==0&&!TextUtils.isEmpty(temp.tk_vicecamera))))&&temp.parent.getParent()!=null&&temp.parent.getParent()==videoViewPager){
                                        VideoViewPagerManager.getInstance().onShowPlaceView(temp.page,temp.number,View.GONE);
                                        VideoViewPagerManager.getInstance().addView(temp,temp.page, temp.number);
                                    }
                                }
                                break;
                            }
                        }
                        // 未归集的位置用隐藏的占位视图填充
                        VideoItemToMany temp = new VideoItemToMany((Activity) screenParams.getContext());
                        temp.parent.setVisibility(View.GONE);
                        videoTemp.add(temp);
                    }
                }
            }

            // The layout-params size is used unless, on a non-refresh call, it exceeds the
            // measured size. For example, params 1200 wide and measured 1000 gives 1000.
            int width_temp = screenParams.getLayoutParams().width > screenParams.getMeasuredWidth()&& !isRefresh ? screenParams.getMeasuredWidth() : screenParams.getLayoutParams().width ;
            int height_temp = screenParams.getLayoutParams().height >screenParams.getMeasuredHeight()&& !isRefresh? screenParams.getMeasuredHeight() : screenParams.getLayoutParams().height;
            // When the size is unchanged and isClick is false, the method returns before any
            // layout, so a rebuilt list stays unplaced until the size changes or a click call
            // arrives.
            if ( isClick || width_temp != width || height_temp != height) {

                width = width_temp;
                height = height_temp;
            }else {
                return;
            }
            if (videoTemp.size() <= 0) {
                return;
            }
            // Rows by tile count: 1–2 give 1, 3–6 give 2, 7–12 give 3, 13–20 give 4, and more than
            // 20 give 5. Columns are size / line rounded up; e.g. 7 tiles give 3 rows and
            // ceil(2.33) = 3 columns.
            line = videoTemp.size() > 20 ? 5 : (videoTemp.size() > 12 ? 4 : (videoTemp.size() > 6 ? 3 : (videoTemp.size() > 2 ? 2 : 1)));
            column = Math.ceil(videoTemp.size() / line);

            // Tiles are first fitted by height, with width following the padWidth:padHeight ratio.
            // If the row is too wide they are refitted by width. Example: height 600 and 2 rows
            // give 300 tall and, at 4:3, 400 wide; 3 columns need 1200, which exceeds 1000 minus
            // margins, so width becomes 333.3 and height 250.
            videoHeight = height / line;
            videoWidth = videoHeight * padWidth / padHeight;
            if (videoWidth * column > (width - videoMargin * column)) {
                videoWidth = width / column;
                videoHeight = videoWidth * padHeight / padWidth;
            }
            // Leftover vertical space is split evenly. screenParams' topMargin is added, plus 2 *
            // AllMargin when its top lies below that amount.
            double divide_top_margin = (height - videoHeight * line) / 2;
            layoutTopMargin = ((RelativeLayout.LayoutParams) screenParams.getLayoutParams()).topMargin + (screenParams.getTop() > 2 * AllMargin ? 2 * AllMargin : 0) + divide_top_margin;
            // The grid is centred horizontally. In layout state 1 it is shifted by the activity
            // width minus the area width, 3 * AllMargin and the status bar height (the last only
            // when isHaiping); otherwise it is shifted by AllMargin.
            layoutLeftMargin =(width - videoWidth * column) / 2 +
                    ((((OneToManyActivity) screenParams.getContext()).mLayoutState == 1) ?
                            (((OneToManyActivity) screenParams.getContext()).wid - width - 3 * AllMargin - (((OneToManyActivity) screenParams.getContext()).isHaiping ? ((OneToManyActivity) screenParams.getContext()).heightStatusBar : 0)) : AllMargin);
            doLayout();
        }
    }
    private void doLayout(){
        // Three tiles form two on the first row and one on the left of the second row, with column
        // computed as 2.
        if(videoTemp.size() == 3){
            OneToManyFreeLayoutUtil.getInstance().doLayout((int) videoWidth, (int) videoHeight, videoTemp.get(0), (int) layoutTopMargin, (int) (layoutLeftMargin), videoMargin);
            OneToManyFreeLayoutUtil.getInstance().doLayout((int) videoWidth, (int) videoHeight, videoTemp.get(1), (int) layoutTopMargin, (int) (layoutLeftMargin + videoWidth), videoMargin);
            OneToManyFreeLayoutUtil.getInstance().doLayout((int) videoWidth, (int) videoHeight, videoTemp.get(2), (int) (layoutTopMargin + videoHeight), (int) (layoutLeftMargin), videoMargin);
        }else if(videoTemp.size()==5){
            for (int i = 0; i < 5; i++) {
                OneToManyFreeLayoutUtil.getInstance().doLayout((int) videoWidth, (int) videoHeight, videoTemp.get(i), (int) (layoutTopMargin + (i > 2 ? videoHeight : 0)), (int) (layoutLeftMargin + videoWidth * (i % 3)), videoMargin);
            }
        }else{
            for (int i = 0; i < videoTemp.size(); i++) {
                // The 1-based position divided by column gives the row, and the remainder gives
                // the column. A remainder of 0 means the last column of the previous row; e.g.
                // with 3 columns, i = 5 gives 6 / 3 = 2 with remainder 0, so row 1, column 3.
                int line_num = (int) ((i + 1) / column);
                int num_height = (int) ((i + 1) % column);
                if (num_height == 0) {
                    num_height = (int) column;
                    line_num--;
                }
                OneToManyFreeLayoutUtil.getInstance().doLayout((int) videoWidth, (int) videoHeight, videoTemp.get(i), (int) (layoutTopMargin + videoHeight * line_num), (int) (layoutLeftMargin + videoWidth * (num_height - 1)), videoMargin);
            }
        }
    }

    /**
     * Removes the first tile with this peerid and lays out again with the last computed geometry.
     * The break stops iteration right after the list is modified.
     */
    public void onVideoLeft(String peerid) {
        if (videoTemp != null) {
            for (VideoItemToMany item : videoTemp) {
                if (item.peerid.equals(peerid)) {
                    videoTemp.remove(item);
                    doLayout();
                    break;
                }
            }
        }


    }

    /**
     * Returns the live list itself, or a fresh empty list before any collection has been applied.
     */
    public ArrayList<VideoItemToMany> getVideoTemp(){
        return videoTemp == null ? new ArrayList<VideoItemToMany>() : videoTemp;
    }
    public void delMsg(){
        // Removes the message published under the same name, id and recipient as the publish
        // calls.
        TKRoomManager.getInstance().delMsg("VideoCollection", "VideoCollection", RoomPubMsgToIdUtil.getInstance().getToExauditor(), null);
    }
}
