/*
 * Binds ShareDoc entries into course rows: the name with the search key highlighted, a type badge,
 * an in-use label, a preview image chosen from the media, fileprop and fileid checks, and a
 * conversion-state panel. Clicking a row either switches the shown document or starts, resumes or
 * restarts shared media through TKRoomManager. Once class has begun the result is published to
 * everyone; before that it goes only to the local peer. localfileid remembers the media this
 * adapter last started, and setLocalfileid reports the document/media pair to
 * onUpdateUseUiLisitener, re-sorts docArrayList and redraws. setShareMediaAttrs must have been
 * called before a repeat click on the playing media can reuse its pause flag.
 */
package com.zalnotra.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.talmeno.Config;
import com.talmeno.bean.ShareDoc;
import com.talmeno.common.Packager;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.manage.SharePadMgr;
import com.talmeno.manage.WhiteBoradConfig;
import com.talmeno.manage.WhiteBoradManager;
import com.talmeno.utils.SortFileUtil;
import com.talmeno.utils.TKLog;
import com.zalnotra.R;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.RoundBitmapTransformation;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.activity.TKBaseActivity;
import com.velmeren.room.TKRoomManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CourseAdapter extends BaseRecyclerViewAdapter<ShareDoc>{

    /**
     * Starts as the constructor's list. notifyDataChangeOnlyAudioRoom replaces it with
     * WhiteBoradConfig's doc list, and changDocData, setWhiteBroad and the SortFileUtil calls edit
     * it in place.
     */
    private List<ShareDoc> docArrayList;

    private Context context;

    /**
     * When this is null or empty, names are shown plain; otherwise onSetKeyColor colours its first
     * occurrence in each name.
     */
    private String searchKey;

    private Bitmap whiteBrodFileName;

    /**
     * Shared by every Glide load: the default course drawable serves as both placeholder and error
     * image, and images are centre-cropped and then rounded.
     */
    private final RequestOptions options;

    /**
     * Only the "pause" entry is read, when the media row already started here is clicked again; a
     * missing entry counts as false.
     */
    private Map<String,Object> shareMediaAttrs;

    /**
     * -1 means no media has been started through this adapter. Otherwise a media row with this
     * fileid shows the in-use label, and clicking it again takes the resume branch.
     */
    private long localfileid = -1;

    /**
     * These four are reassigned to the views of whichever row is being bound and carry nothing
     * between binds.
     */
    private LinearLayout linearLayout;
    private ImageView tk_iv_course_transformation_state;
    private TextView tk_tv_course_transformationing;
    private TextView tk_tv_course_transformation_fail;

    /**
     * The list is stored both in the base class and in docArrayList, so both start out referring
     * to the same list.
     */
    public CourseAdapter(Context context, List<ShareDoc> list, int layoutResId) {
        super(context, list, layoutResId);
        this.docArrayList = list;
        this.context = context;
        options = new RequestOptions()
                .placeholder(R.drawable.tk_course_pre_default)
                .error(R.drawable.tk_course_pre_default)
                .transforms(new CenterCrop(), new RoundBitmapTransformation(4, 4));
    }

    @Override
    protected void onBindData(final RecyclerViewHolder holder, ShareDoc fileDoc, final int position) {
        // Null entries produce an empty row: nothing is set and no click listener is attached.
        if(fileDoc == null){
            return;
        }
        // RecyclerView will not hand this holder's views to another position, so the Glide target
        // and listeners set below stay with this row.
        holder.setIsRecyclable(false);
        // The name set here is overridden a few lines later by the share_pad string when fileid is
        // 0.
        holder.getTextView(R.id.tk_tv_course_name).setText(TextUtils.isEmpty(searchKey) ? fileDoc.getFilename() :  onSetKeyColor(fileDoc.getFilename()));
        // The type badge is hidden for fileid 0, a null filetype, or an empty filetype; otherwise
        // it shows the filetype uppercased.
        holder.getTextView(R.id.tk_tv_course_type).setVisibility(fileDoc.getFileid()==0 || fileDoc.getFiletype() == null || TextUtils.isEmpty(fileDoc.getFiletype().toUpperCase()) ?View.GONE: View.VISIBLE);
        if(0 == fileDoc.getFileid()){
            holder.getTextView(R.id.tk_tv_course_name).setText(R.string.share_pad);
        }

        if(fileDoc.getFiletype()!=null){
            holder.getTextView(R.id.tk_tv_course_type).setText(fileDoc.getFiletype().toUpperCase());
        }


        // A row is "in use" when it is the whiteboard's current document, or when it is media
        // whose fileid equals localfileid. For role 4 the label is hidden again further down.
        if(fileDoc.getFileid()==WhiteBoradConfig.getsInstance().getCurrentFileDoc().getFileid()){
            holder.getTextView(R.id.tk_tv_course_state).setVisibility(View.VISIBLE);
            holder.getTextView(R.id.tk_tv_course_state).setText(R.string.tk_tv_course_inuse);
            holder.getTextView(R.id.tk_tv_course_state).setBackgroundColor(0);
            holder.getTextView(R.id.tk_tv_course_state).setTextColor(context.getResources().getColor(R.color.tk_course_state));
        }else{
            if (fileDoc.isMedia()){
                if (fileDoc.getFileid() == localfileid){
                    holder.getTextView(R.id.tk_tv_course_state).setVisibility(View.VISIBLE);
                    holder.getTextView(R.id.tk_tv_course_state).setText(R.string.tk_tv_course_inuse);
                    holder.getTextView(R.id.tk_tv_course_state).setBackgroundColor(0);
                    holder.getTextView(R.id.tk_tv_course_state).setTextColor(context.getResources().getColor(R.color.tk_course_state));
                }else {
                    holder.getTextView(R.id.tk_tv_course_state).setVisibility(View.GONE);
                }
            }else {
                holder.getTextView(R.id.tk_tv_course_state).setVisibility(View.GONE);
            }
        }

        // Non-mp4 media gets the mp3 icon and mp4 media gets a server thumbnail. Otherwise
        // fileprop 3 gets the zip icon, fileid 0 gets a plain rounded drawable, and every other
        // document loads getDocThumb(1).
        if(fileDoc.isMedia()){
            if (!Tools.isMp4(fileDoc.getFiletype())){
                holder.getImageView(R.id.tk_iv_course_pre).setImageResource(R.drawable.tk_course_mp3);
            }else {
                // The thumbnail is built from the text before the first dot. For example,
                // downloadpath "v/a.mp4" becomes "v/a-1.jpg", prefixed with REQUEST_HEADERS and
                // the doc server address, then followed by
                // "?imageMogr2/gravity/center/crop/276x160", or by "?" plus the tailor value when
                // one is set.
                if(fileDoc.getDownloadpath()!=null && fileDoc.getDownloadpath().contains(".")) {
                    // mContext must be a TKBaseActivity for this cast. Glide refuses to start a
                    // load for a destroyed activity, so the load is skipped in that case.
                    if (!((TKBaseActivity) mContext).isDestroyed()) {
                        String url = Config.REQUEST_HEADERS
                                + SharePadMgr.getInstance().getDocServerAddr()
                                + fileDoc.getDownloadpath().split("\\.")[0] + "-1.jpg"
                                + (TextUtils.isEmpty(fileDoc.getTailor())? "?imageMogr2/gravity/center/crop/276x160" : ("?" + fileDoc.getTailor()));
                        Glide.with(mContext).load(url).apply(options).into(holder.getImageView(R.id.tk_iv_course_pre));
                    }
                }
            }
        } else if(fileDoc.getFileprop() == 3){
            holder.getImageView(R.id.tk_iv_course_pre).setImageResource(R.drawable.tk_course_zip);
        }else {
            if(fileDoc.getFileid()==0){
                holder.getImageView(R.id.tk_iv_course_pre).setImageResource(R.drawable.tk_round_4_fff);
            }else {
                // The default image shows until Glide delivers the thumbnail.
                holder.getImageView(R.id.tk_iv_course_pre).setImageResource(R.drawable.tk_course_pre_default);
                String courseImageUrl = fileDoc.getDocThumb(1);
                TKLog.i("courseImageUrl",courseImageUrl);
                Glide.with(mContext).load(courseImageUrl).apply(options).into(holder.getImageView(R.id.tk_iv_course_pre));
            }
        }
        /** 更多 */
        holder.getImageView(R.id.tk_iv_course_more).setVisibility(TKRoomManager.getInstance().getMySelf().getRole() != 4 && TKRoomManager.getInstance().getMySelf().getRole() != 6 && fileDoc.getFileid() != 0 ? View.VISIBLE : View.GONE);
        // The tag carries the row position to the adapter-level click handler registered on the
        // next line. The button itself is hidden for roles 4 and 6 and for fileid 0.
        holder.getImageView(R.id.tk_iv_course_more).setTag(position);
        holder.getImageView(R.id.tk_iv_course_more).setOnClickListener(this);

        // A click acts only when the role is not 4 and the conversion status is 0. It also
        // requires that the user can draw or that class has not begun.
        holder.RootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //转码中的时候不让点击
                if(TKRoomManager.getInstance().getMySelf().getRole() != 4 && fileDoc.getConverStatus() == 0) {
                    if (TKRoomManager.getInstance().getMySelf().isCanDraw() || !RoomSession.isClassBegin) {
                        if (onUpdateUseUiLisitener != null) {
                            // For media rows the listener gets (current document, clicked media).
                            // For document rows it gets (clicked document, current media doc), or
                            // an empty ShareDoc while localfileid is -1.
                            onUpdateUseUiLisitener.onUseCourse(fileDoc.isMedia() ? WhiteBoradManager.getInstance().getCurrentFileDoc() : fileDoc,
                                    fileDoc.isMedia() ? fileDoc :(localfileid==-1 ? new ShareDoc() : WhiteBoradManager.getInstance().getCurrentMediaDoc()));
                        }
                        if (fileDoc.isMedia()) {
                            // This is a second click on the media started here. Without
                            // shareMediaAttrs nothing happens. While isPublishMp3 is set, the
                            // stored pause flag is passed to playMedia. Otherwise the code falls
                            // through and restarts the share.
                            if (fileDoc.getFileid() == localfileid) {
                                if (shareMediaAttrs == null){
                                    return;
                                }
                                if (RoomSession.isPublishMp3) {
                                    boolean pause = shareMediaAttrs.get("pause")!=null? (boolean) shareMediaAttrs.get("pause") : false;
                                    TKRoomManager.getInstance().playMedia(pause);
                                    return;
                                }
                            }
                            // The new media is recorded, and any running share is stopped before a
                            // new one starts.
                            localfileid = fileDoc.getFileid();
                            WhiteBoradConfig.getsInstance().setCurrentMediaDoc(fileDoc);
                            TKRoomManager.getInstance().stopShareMedia();
                            String swfpath = fileDoc.getSwfpath();
                            if (swfpath != null && !swfpath.isEmpty()) {
                                // The "-1" is inserted before the last dot. For example, swfpath
                                // "/f/v.mp4" gives "/f/v-1.mp4", requested from the file server
                                // URL plus ":" and the port. With no dot, no share starts, but
                                // localfileid and the current media doc are already updated.
                                int pathSepIndex = swfpath.lastIndexOf('.');
                                if (pathSepIndex != -1) {
                                    String path = String.format("%s-%d%s",
                                            swfpath.substring(0, pathSepIndex), 1,
                                            swfpath.substring(pathSepIndex));
                                    String url = Config.REQUEST_HEADERS + WhiteBoradConfig.getsInstance().getFileServierUrl() + ":" + WhiteBoradConfig.getsInstance().getFileServierPort() + path;
                                    HashMap<String, Object> attrsMap = new HashMap<>();
                                    attrsMap.put("filename", fileDoc.getFilename());
                                    attrsMap.put("fileid", fileDoc.getFileid());
                                    // For mp4 files, pauseWhenOver follows
                                    // RoomControler.isNotCloseVideoPlayer(); audio is sent with
                                    // false.
                                    if (Tools.isMp4(fileDoc.getFiletype())){
                                        attrsMap.put("pauseWhenOver", RoomControler.isNotCloseVideoPlayer());
                                    } else {
                                        attrsMap.put("pauseWhenOver", false);
                                    }
                                    if (RoomSession.isClassBegin) {
                                        TKRoomManager.getInstance().startShareMedia(url, Tools.isMp4(fileDoc.getFiletype()), RoomPubMsgToIdUtil.getInstance().getToAll(), attrsMap);
                                    } else {
                                        TKRoomManager.getInstance().startShareMedia(url, Tools.isMp4(fileDoc.getFiletype()), TKRoomManager.getInstance().getMySelf().getPeerId(), attrsMap);
                                    }
                                }
                            }
                            // Looks up the ShareDoc again, re-reports it to the listener, re-sorts
                            // the list and redraws every row, which moves the in-use label.
                            setLocalfileid(localfileid);
                        }else {

                            // Clicking the document already shown does nothing. In class, ShowPage
                            // is published to everyone with the flag true. Before class, the doc
                            // is switched locally first and then published only to the local peer
                            // with the flag false.
                            if (fileDoc.getFileid() != WhiteBoradConfig.getsInstance().getCurrentFileDoc().getFileid()) {
                                if (RoomSession.isClassBegin) {
                                    JSONObject obj = new JSONObject();
                                    JSONObject dataObj = Packager.pageSendData(fileDoc);
                                    TKRoomManager.getInstance().pubMsg("ShowPage", "DocumentFilePage_ShowPage", RoomPubMsgToIdUtil.getInstance().getToAll(), dataObj.toString(), true, null, null);
                                } else {
                                    WhiteBoradConfig.getsInstance().localChangeDoc(fileDoc);
                                    JSONObject obj = new JSONObject();
                                    JSONObject dataObj = Packager.pageSendData(fileDoc);
                                    TKRoomManager.getInstance().pubMsg("ShowPage", "DocumentFilePage_ShowPage", TKRoomManager.getInstance().getMySelf().getPeerId(), dataObj.toString(), false, null, null);
                                }
                                // The list is re-sorted after a switch, but no redraw is requested
                                // here.
                                SortFileUtil.getInstance().toSort(1, false, docArrayList, true);
                            }
                        }
                    }
                }
            }
        });
        // Role 4 never sees the state label, whatever was decided above.
        if (TKRoomManager.getInstance().getMySelf().getRole() == 4) {
            holder.getTextView(R.id.tk_tv_course_state).setVisibility(View.GONE);
        }

        linearLayout = holder.itemView.findViewById(R.id.tk_ll_course_transformation_state);
        tk_iv_course_transformation_state = holder.itemView.findViewById(R.id.tk_iv_course_transformation_state);
        tk_tv_course_transformationing = holder.itemView.findViewById(R.id.tk_tv_course_transformationing);
        tk_tv_course_transformation_fail =holder.itemView.findViewById(R.id.tk_tv_course_transformation_fail);

        // Conversion status 0 hides the panel. Status 1 shows the state icon and the in-progress
        // text. Any other value shows only the failure text.
        if(fileDoc.getConverStatus()==0){
            linearLayout.setVisibility(View.GONE);
        }else if(fileDoc.getConverStatus()==1){
            linearLayout.setVisibility(View.VISIBLE);
            tk_iv_course_transformation_state.setVisibility(View.VISIBLE);
            tk_tv_course_transformationing.setVisibility(View.VISIBLE);
            tk_tv_course_transformation_fail.setVisibility(View.GONE);
        }else {
            linearLayout.setVisibility(View.VISIBLE);
            tk_tv_course_transformation_fail.setVisibility(View.VISIBLE);
            tk_tv_course_transformationing.setVisibility(View.GONE);
            tk_iv_course_transformation_state.setVisibility(View.GONE);
        }
    }

    public List<ShareDoc> getDocArrayList() {
        return docArrayList;
    }

    /**
     * Finds the first non-null entry with this fileid. An empty ShareDoc is used when the id is -1
     * or not found, and that empty doc is what the listener receives as the media doc. The method
     * then re-sorts and redraws.
     */
    public void setLocalfileid(long localfileid) {
        ShareDoc doc = new ShareDoc();
        if (localfileid != -1){
            for (ShareDoc shareDoc : docArrayList){
                if (shareDoc != null && shareDoc.getFileid() == localfileid){
                    doc = shareDoc;
                    break;
                }
            }
        }
        this.localfileid = localfileid;
        if (onUpdateUseUiLisitener != null) {
            onUpdateUseUiLisitener.onUseCourse(WhiteBoradManager.getInstance().getCurrentFileDoc(), doc);
        }
        SortFileUtil.getInstance().toSort(1, false, docArrayList, true);
        notifyDataSetChanged();
    }

    public long getLocalfileid() {
        return localfileid;
    }

    public void setShareMediaAttrs(Map<String, Object> shareMediaAttrs) {
        this.shareMediaAttrs = shareMediaAttrs;
    }

    /**
     * The second argument may be an empty ShareDoc when no media is active.
     */
    public interface  onUpdateUseUiLisitener{
        void onUseCourse(ShareDoc currentShareDoc,ShareDoc currentMediaDoc);
    }

    private onUpdateUseUiLisitener onUpdateUseUiLisitener;

    public void setOnUpdateUseUiLisitener(onUpdateUseUiLisitener onUpdateUseUiLisitener) {
        this.onUpdateUseUiLisitener = onUpdateUseUiLisitener;
    }

    /**
     * Reloads from WhiteBoradConfig. In audio-only rooms it then drops entries whose filetype is
     * exactly "mp4" (so "MP4" stays). The loop walks backwards so each removal leaves the indices
     * still to visit unchanged.
     */
    public void notifyDataChangeOnlyAudioRoom() {
        docArrayList = WhiteBoradConfig.getsInstance().getDocList();
        if(RoomSession.isOnliyAudioRoom) {
            if(docArrayList != null && docArrayList.size() != 0) {
                for(int j = docArrayList.size() - 1; j >= 0; --j) {
                    if("mp4".equals(docArrayList.get(j).getFiletype())) {
                        docArrayList.remove(j);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Replaces the first entry with the same fileid at the same index. The scan stops at the first
     * null entry, so matches after it are not reached. No redraw is requested.
     */
    public void changDocData(ShareDoc shareDoc) {
        if(docArrayList!=null&&shareDoc!=null) {
            for (int i = 0; i < docArrayList.size(); i++) {
                if(docArrayList.get(i) == null) {
                    break;
                }
                if (docArrayList.get(i).getFileid() == shareDoc.getFileid()) {
                    docArrayList.remove(i);
                    docArrayList.add(i, shareDoc);
                    break;
                }
            }
        }
    }

    /**
     * searchKey must be non-null here, and only its first occurrence is coloured. For example,
     * "math notes" with key "no" colours indices 5 to 7. SPAN_EXCLUSIVE_INCLUSIVE makes text
     * inserted at the span's end take the colour too.
     */
    public SpannableString onSetKeyColor(String content) {
        if(!content.contains(searchKey)){
            return new SpannableString(content);
        } else {
            SpannableString spannableString = new SpannableString(content);
            spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.tk_course_state)), content.indexOf(searchKey), content.indexOf(searchKey) + searchKey.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            return spannableString;
        }
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    /**
     * Clears the first entry's downloadpath when that entry is non-null, then redraws all rows.
     */
    public void setWhiteBroad(Bitmap whiteBrodFileName) {
        this.whiteBrodFileName = whiteBrodFileName;
        if(docArrayList.size() > 0 && docArrayList.get(0)!=null) {
            docArrayList.get(0).setDownloadpath("");
        }
        notifyDataSetChanged();
    }
}
