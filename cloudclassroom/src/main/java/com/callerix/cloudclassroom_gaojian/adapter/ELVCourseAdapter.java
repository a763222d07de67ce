/*
 * Backs an expandable course-directory list in which each group is a Directory with its own Scorm
 * and an optional list of child Scorms. Each row reads its course, its download status and whether
 * the user owns it from MyDbHelper, then shows a download button and a highlight. A row click is
 * routed by courseware type to video playback on the host activity, the PDF viewer,
 * StudyCourseActivity or WebVideoActivity. The download button goes through DownloadListener,
 * which moves the status stored in the database and in DownloadCourseManager. The selection
 * indices, courseNo and intent are fields that later clicks and callbacks read, so the order of
 * calls matters.
 */
package com.callerix.cloudclassroom_gaojian.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_gaojian.HttpUrls;
import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.bean.Course;
import com.callerix.cloudclassroom_gaojian.bean.Directory;
import com.callerix.cloudclassroom_gaojian.bean.Scorm;
import com.callerix.cloudclassroom_gaojian.db.MyDbHelper;
import com.callerix.cloudclassroom_gaojian.download.DownloadButtonStatus;
import com.callerix.cloudclassroom_gaojian.download.DownloadCourseManager;
import com.callerix.cloudclassroom_gaojian.download.DownloadCourseService;
import com.callerix.cloudclassroom_gaojian.tools.FileUtil;
import com.callerix.cloudclassroom_gaojian.tools.NetWorkUtil;
import com.callerix.cloudclassroom_gaojian.tools.UIs;
import com.callerix.cloudclassroom_gaojian.tools.ZipUtil;
import com.callerix.cloudclassroom_gaojian.tools.chineseNumberInt;
import com.callerix.cloudclassroom_gaojian.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_gaojian.ui.PDFActivity;
import com.callerix.cloudclassroom_gaojian.ui.StudyCourseActivity;
import com.callerix.cloudclassroom_gaojian.ui.WebVideoActivity;
import com.callerix.cloudclassroom_gaojian.ui.fragment.DirectoryFragment;
import com.callerix.cloudclassroom_gaojian.view.CustomDialog;
import com.callerix.cloudclassroom_gaojian.view.RoundProgressBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Groups come from list, and children from each Directory's getmScorms(). A group with a non-null
 * empty child list is a leaf item that opens content itself.
 */
public class ELVCourseAdapter extends BaseExpandableListAdapter {
    private Activity ctx;
    private LayoutInflater inflater;
    private List<Directory> list;
    private NetWorkUtil netWorkUtil;
    /**
     * Host screen that receives playback calls (PlayVideo, onVideoPause) and owns the
     * dialog_loading shown while a data archive is fetched.
     */
    private CourseDetailOneActivity activity;
    private DownloadCourseManager downloadManager;
    private Animation operatingAnim;
    private MyDbHelper dbHelper;
    /**
     * Course number that deletedownload uses to find the folder to remove. Each download-button
     * click sets it from that row's course before DownloadListener runs.
     */
    private String courseNo;
    /**
     * Last intent built by a content click. UnZipTask starts it once the archive has been
     * unpacked, so ItemViewSplit must assign it before it starts the download.
     */
    private Intent intent;
    private Course scoCourse;
    /**
     * scoCourse and courseware_type are shared across rows. getGroupView overwrites them on every
     * call, so child rows use the course of the group view built most recently, not necessarily
     * the row's own group; the click handlers keep their own row's.
     */
    private int groupIndex = 0;
    /**
     * Selected child within groupIndex, or -1 when the group row itself is selected (onPlay is
     * passed -1 for leaf groups).
     */
    private int childIndex = -1;
    private DownloadButtonStatus buttonStatus;
    /**
     * This field and datapbMaps are set in the constructor to the static maps held on
     * DownloadCourseManager, so they are shared with it rather than owned by this adapter.
     */
    public Map<String, TextView> tvMaps;
    public Map<String, ImageView> datapbMaps;
    private int courseware_type;
    private DirectoryFragment fragment;
    private int user_course_id;
    private int mAssign_id;

    public ELVCourseAdapter(CourseDetailOneActivity activity, Activity ctx, DirectoryFragment fragment,
                            LayoutInflater inflater, List<Directory> list,
                            String courseNo, int user_course_id, int mAssign_id) {
        super();
        this.ctx = ctx;
        this.activity = activity;
        this.inflater = inflater;
        this.list = list;
        this.fragment = fragment;
        this.courseNo = courseNo;
        this.user_course_id = user_course_id;
        this.mAssign_id = mAssign_id;
        buttonStatus = new DownloadButtonStatus(ctx);
        operatingAnim = AnimationUtils.loadAnimation(ctx, R.anim.tip); // 加载下载旋转的动画
        // A linear interpolator keeps the loaded rotation at a constant speed instead of easing in
        // and out.
        operatingAnim.setInterpolator(new LinearInterpolator());
        dbHelper = MyDbHelper.getInstance(ctx);
        netWorkUtil = NetWorkUtil.getInstance(ctx);
        downloadManager = DownloadCourseService.getDownloadManager(ctx);
        tvMaps = DownloadCourseManager.tvMaps;
        datapbMaps = DownloadCourseManager.datapbMaps;
        // The initial selection is the first child when the first group has children, and
        // otherwise stays at -1, meaning the group row. An empty list leaves it at -1.
        if (this.list.size() > 0 && this.list.get(0).getmScorms().size() > 0)
            childIndex = 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are the raw positions, so a child id is unique only within its own group.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null child list counts as zero children, the same as an empty one.
        List<Scorm> list_childrens = list.get(groupPosition).getmScorms();
        if (list_childrens != null) {
            return list_childrens.size();
        }
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused, so each call builds
        // fresh views and fresh listeners.
        View view = inflater.inflate(R.layout.item_child, null);

        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_id = (TextView) view.findViewById(R.id.id);
        FrameLayout rl_pb = (FrameLayout) view.findViewById(R.id.rl_pb);
        final RoundProgressBar rpb = (RoundProgressBar) view.findViewById(R.id.rpb);
        final ImageView pb = (ImageView) view.findViewById(R.id.pb);
        final ImageView iv_down = (ImageView) view.findViewById(R.id.iv_down);
        final TextView tv_size = (TextView) view.findViewById(R.id.tv_size);
        final TextView tv_status = (TextView) view.findViewById(R.id.tv_status);
        tv_status.setVisibility(View.GONE);

        final Scorm mChildScrom = (Scorm) getChild(groupPosition, childPosition);

        if (mChildScrom != null) {
            tv_name.setText(mChildScrom.getSco_name());
            // Shows the first path segment of sco_url without its first three characters; e.g.
            // "abc07/index.html" gives "abc07" and then "07". A segment shorter than three
            // characters makes substring throw.
            tv_id.setText(mChildScrom.getSco_url().split("/")[0].substring(3));
        }

        // mChildScrom is used here without the null check applied above. Status 5 is treated as a
        // finished download, whose folder size is then shown when its course is known.
        if (dbHelper.DownloadStatus(mChildScrom.getCourse_sco_id()) == 5 && scoCourse != null) {
            tv_size.setText(FileUtil.getFormatSize(FileUtil.getFolderSize(new File(MyApplication.getCoursePathDir(scoCourse.getCourse_no(), mChildScrom.getSco_url().split("/")[0])))));
        } else {
            tv_size.setText("");
        }

        // courseware_type is read here before this row assigns it below, so the check sees the
        // value left by whichever row was built just before.
        if (groupIndex == groupPosition && childIndex == childPosition && courseware_type == 1) {
            tv_name.setTextColor(ctx.getResources().getColor(R.color.single_check));
            tv_id.setTextColor(ctx.getResources().getColor(R.color.single_check));
        } else {
            tv_id.setTextColor(ctx.getResources().getColor(R.color.darker_gray));
            tv_name.setTextColor(ctx.getResources().getColor(R.color.darker_gray));
        }

        final Course scrom = dbHelper.findCourseById(mChildScrom.getCourse_id());
        // This overwrites the shared field with this child's course type, and the click handler
        // below uses this row's own type. As in the group row, a course that is not found counts
        // as type 2.
        courseware_type = scrom == null ? 2 : scrom.getCourseware_type();
        final int rowType = courseware_type;

        // Ownership decides whether the download controls appear at all. Without it the row still
        // responds to clicks, but only with a toast.
        boolean isUserCourse = dbHelper.isUserCourseHave(mChildScrom.getCourse_id(), user_course_id, mAssign_id);
        if (isUserCourse) { // 有权限下载
            rl_pb.setVisibility(View.VISIBLE);
            tv_size.setVisibility(View.VISIBLE);
            tv_status.setVisibility(View.VISIBLE);

            // Only owned rows get a download listener. Setting courseNo first matters because a
            // status-5 click leads to deletedownload, which reads that field.
            rl_pb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    courseNo = scrom.getCourse_no();
                    DownloadListener(mChildScrom, iv_down, pb, rpb, tv_status);
                }
            });
        } else {
            rl_pb.setVisibility(View.GONE);
            tv_size.setVisibility(View.GONE);
            tv_status.setVisibility(View.GONE);
        }

        // Sets the icon, spinner and progress from the stored status, then registers these freshly
        // inflated views under the course_sco_id so later status changes can find them.
        buttonStatus.setButtonStatus(mChildScrom.getCourse_sco_id(), iv_down, rpb, pb, tv_status);
        buttonStatus.putViewToMap(mChildScrom.getCourse_sco_id(), rpb, iv_down, tv_size, pb, tv_status);

        view.findViewById(R.id.ll_View).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Ownership, record and status are read again at click time, so they reflect any
                // download or delete done since the row was drawn.
                boolean isUserCourse = dbHelper.isUserCourseHave(mChildScrom.getCourse_id(), user_course_id, mAssign_id);
                boolean download = dbHelper.isDownloadHave(mChildScrom.getCourse_sco_id());
                int status = dbHelper.DownloadStatus(mChildScrom.getCourse_sco_id());
                if (isUserCourse) {
                    // Type 1 plays a video, type 2 opens a finished PDF or else starts its
                    // download, type 3 opens the study screen and type 5 opens the web view. Any
                    // other type does nothing.
                    switch (rowType) {
                        case 1:
                            itemViewsingle(download, groupPosition, childPosition, mChildScrom);
                            break;
                        case 2:
                            if (status == 5) {
                                itemViewPDf(mChildScrom, scrom.getCourse_no());
                            } else {
                                DownPDf(mChildScrom.getCourse_sco_id());
                            }
                            break;
                        case 3:
                            ItemViewSplit(download, status, mChildScrom);
                            break;
                        case 5:
                            itemViewWeb(mChildScrom);
                            break;
                    }
                } else {
                    UIs.showToast(ctx, R.string.tv_jion_course, Toast.LENGTH_SHORT);
                }
            }
        });

        return view;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // No bounds or null check: an empty or null child list makes get throw here.
        return list.get(groupPosition).getmScorms().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // As with children, every call inflates a new row and ignores convertView.
        View view = inflater.inflate(R.layout.item_pather, null);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_id = (TextView) view.findViewById(R.id.id);
        FrameLayout rl_pb = (FrameLayout) view.findViewById(R.id.rl_pb);
        final RoundProgressBar rpb = (RoundProgressBar) view.findViewById(R.id.rpb);
        final ImageView pb = (ImageView) view.findViewById(R.id.pb);
        final ImageView iv_value = (ImageView) view.findViewById(R.id.iv_down);
        final TextView tv_size = (TextView) view.findViewById(R.id.tv_size);
        final TextView tv_status = (TextView) view.findViewById(R.id.tv_status);
        tv_status.setVisibility(View.GONE);
        final TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
        FrameLayout fl = (FrameLayout) view.findViewById(R.id.Fl);
        // The group row is highlighted only when it is the selection (childIndex -1).
        // courseware_type here still holds the value from the previous row, because it is reset
        // further down.
        if (groupIndex == groupPosition && childIndex == -1 && courseware_type == 1) {
            tv_name.setTextColor(ctx.getResources().getColor(R.color.single_check));
            tv_id.setTextColor(ctx.getResources().getColor(R.color.single_check));
        } else {
            tv_name.setTextColor(ctx.getResources().getColor(R.color.black));
            tv_id.setTextColor(ctx.getResources().getColor(R.color.black));
        }

        // mSrcom and mPatherScrom are the same Directory Scorm. The course is looked up from it,
        // and a missing course defaults the type to 2.
        final Scorm mSrcom = list.get(groupPosition).getmScorm();
        final Scorm mPatherScrom = list.get(groupPosition).getmScorm();
        scoCourse = dbHelper.findCourseById(mPatherScrom.getCourse_id());

        courseware_type = 2;

        if (scoCourse != null)
            courseware_type = scoCourse.getCourseware_type();
        final Course groupCourse = scoCourse;
        final int groupType = courseware_type;

        // Download status and ownership are taken from the group's own Scorm, not from its
        // children.
        final int status = dbHelper.DownloadStatus(mSrcom.getCourse_sco_id());
        boolean isUserCourse = dbHelper.isUserCourseHave(mSrcom.getCourse_id(), user_course_id, mAssign_id);

        List<Scorm> list_childrens = list.get(groupPosition).getmScorms();

        tv_name.setText(mSrcom.getSco_name());
        // tv_id shows the 1-based group number, e.g. position 0 gives "1". tv_num shows the same
        // number through chineseNumberInt.foematInteger.
        tv_id.setText((groupPosition + 1) + "");
        tv_num.setText(chineseNumberInt.foematInteger(groupPosition + 1));

        // Groups with children get a gray background and show tv_num in place of the Fl frame.
        // Leaf groups show Fl and hide tv_num.
        if (list_childrens != null && list_childrens.size() > 0) {
            view.setBackgroundColor(ctx.getResources().getColor(R.color.gray1));
            fl.setVisibility(View.GONE);
            tv_num.setVisibility(View.VISIBLE);
        } else {
            fl.setVisibility(View.VISIBLE);
            tv_num.setVisibility(View.GONE);
        }
        // Controls are built only for owned leaf groups. Type 2 keeps the button hidden even then,
        // so PDFs are downloaded by clicking the row, which calls DownPDf.
        if (isshowDownView(list_childrens, isUserCourse)) {
            if (courseware_type != 2) {
                rl_pb.setVisibility(View.VISIBLE);
                tv_size.setVisibility(View.VISIBLE);
                tv_status.setVisibility(View.VISIBLE);
            } else {
                rl_pb.setVisibility(View.GONE);
                tv_size.setVisibility(View.GONE);
                tv_status.setVisibility(View.GONE);
            }

            // Size is the folder size of this Scorm's directory under the course path, shown only
            // once the status is 5 and a course was found.
            if (status == 5 && scoCourse != null) {
                tv_size.setText(FileUtil.getFormatSize(FileUtil.getFolderSize(new File(MyApplication.getCoursePathDir(scoCourse.getCourse_no(), mPatherScrom.getSco_url().split("/")[0])))));
            } else {
                tv_size.setText("");
            }
            buttonStatus.setButtonStatus(mSrcom.getCourse_sco_id(), iv_value, rpb, pb, tv_status);
            buttonStatus.putViewToMap(mSrcom.getCourse_sco_id(), rpb, iv_value, tv_size, pb, tv_status);
            // groupCourse and the Scorm are taken for this row's position, not from the shared
            // fields, so a later getGroupView call cannot change what this button acts on.
            rl_pb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    courseNo = groupCourse.getCourse_no();
                    Scorm scrom = list.get(groupPosition).getmScorm();
                    DownloadListener(scrom, iv_value, pb, rpb, tv_status);
                }
            });
        } else {
            rl_pb.setVisibility(View.GONE);
            tv_size.setVisibility(View.GONE);
            tv_status.setVisibility(View.GONE);
        }

        view.findViewById(R.id.ll_View).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<Scorm> list_childrens = list.get(groupPosition).getmScorms();
                // Groups with children do nothing here, and neither does a null child list. Only a
                // leaf group opens content, using the type captured when the row was built.
                if (list_childrens != null && list_childrens.size() == 0) { // 列表没有children存在就查询一级目录的视频名称等信息
                    Scorm mPatherScrom = list.get(groupPosition).getmScorm();
                    boolean isUserCourse = dbHelper.isUserCourseHave(mPatherScrom.getCourse_id(), user_course_id, mAssign_id);
                    boolean download = dbHelper.isDownloadHave(mPatherScrom.getCourse_sco_id());
                    int status = dbHelper.DownloadStatus(mPatherScrom.getCourse_sco_id());
                    if (isUserCourse) {
                        switch (groupType) {
                            case 1:
                                // -1 as the child position makes onPlay mark the group row itself
                                // as selected.
                                itemViewsingle(download, groupPosition, -1, mPatherScrom);
                                break;
                            case 2:
                                if (status == 5) {
                                    itemViewPDf(mPatherScrom, groupCourse.getCourse_no());
                                } else {
                                    DownPDf(mPatherScrom.getCourse_sco_id());
                                }
                                break;
                            case 3:
                                ItemViewSplit(download, status, mPatherScrom);
                                break;
                            case 5:
                                itemViewWeb(mPatherScrom);
                                break;
                        }
                    } else {
                        UIs.showToast(ctx, R.string.tv_jion_course, Toast.LENGTH_SHORT);
                    }
                }
            }
        });

        return view;
    }

    public boolean isshowDownView(List<Scorm> list_childrens, boolean isUserCourse) {
        // True only when the child list is non-null and empty and the user owns the course; a null
        // list returns false.
        if (list_childrens != null && list_childrens.size() == 0 && isUserCourse) {
            return true;
        }
        return false;
    }

    public void ItemViewSplit(boolean download, int status, Scorm mChildScrom) {
        // Goes ahead if a download record exists or the network is up. Otherwise it shows the
        // no-network toast.
        if (download || netWorkUtil.isNetworkAvailable()) { // 已经下载或者有网络
            // Status 2 only shows a loading toast and opens nothing.
            if (status == 2) {
                UIs.showToast(ctx, R.string.data_loading, Toast.LENGTH_SHORT);
            } else {
                // The course comes from the shared scoCourse field, and the presence of data.xml
                // in the Scorm's folder decides whether the unpacked data is already there.
                String url = MyApplication.getCoursePathDir(scoCourse.getCourse_no(), mChildScrom.getSco_url().split("/")[0]) + "/data.xml";
                boolean isHave = fileIsExists(url);
                intent = new Intent(ctx, StudyCourseActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("course", scoCourse);
                bundle.putInt("user_course_id", user_course_id);
                bundle.putSerializable("scrom", mChildScrom);
                intent.putExtras(bundle);
                // If data.xml is present the screen opens at once. Otherwise the intent waits in
                // the field until DataRequestCallBack downloads data.zip and UnZipTask unpacks it.
                if (isHave) {
                    ctx.startActivity(intent);
                } else {
                    activity.dialog_loading.show();
                    String f = MyApplication.getDataSavePath(scoCourse.getCourse_no(), mChildScrom.getSco_url().split("/")[0]);
                    // The URL is HTTPCOURSE, then the course number, then the first sco_url
                    // segment, then "/data.zip". It is saved to the path from getDataSavePath for
                    // the same course and segment.
                    String CoursePath = HttpUrls.HTTPCOURSE + scoCourse.getCourse_no() + "/" + mChildScrom.getSco_url().split("/")[0] + "/data.zip";
                    netWorkUtil.getHttp().download(HttpRequest.HttpMethod.GET, CoursePath, f, null, true, new DataRequestCallBack());
                }
            }
        } else {
            UIs.showToast(ctx, R.string.network_not_available, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 单一视频
     */

    public void itemViewsingle(boolean download, final int groupPosition, final int childPosition, final Scorm mScorm) {
        // A downloaded item plays without any network check. Otherwise wifi (1) plays at once,
        // mobile data (2) asks for confirmation first, and any other value shows the no-network
        // toast.
        if (download) {
            onPlay(groupPosition, childPosition, mScorm);
        } else {
            if (netWorkUtil.isMPNetwork() == 1) { // wifi下点击播放
                onPlay(groupPosition, childPosition, mScorm);
            } else if (netWorkUtil.isMPNetwork() == 2) { // 流量下点击播放
                CustomDialog.Builder builder = new CustomDialog.Builder(activity);
                builder.setTitle(R.string.Customdialog_title);
                builder.setMessage(R.string.Customdialog_play);
                builder.setPositiveButton(R.string.Customdialog_rightPlay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onPlay(groupPosition, childPosition, mScorm);
                    }
                });
                builder.setNegativeButton(R.string.Customdialog_left, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else {
                UIs.showToast(ctx, R.string.network_not_available, Toast.LENGTH_SHORT);
            }
        }
    }

    public void onPlay(int groupPosition, int childPosition, Scorm mScorm) {
        // Plays through the host activity, then stores the selection and refreshes the list so
        // both row builders move the highlight to this row.
        activity.PlayVideo(mScorm);
        groupIndex = groupPosition;
        childIndex = childPosition;
        notifyDataSetChanged();
    }

    /**
     * 点击PDf
     */

    public void itemViewPDf(Scorm scrom, String course_no) {
        // Opens 1.pdf inside the Scorm's folder for the given course number, passing the name,
        // user course id and type 8 to PDFActivity.
        String url = MyApplication.getCoursePathDir(course_no, scrom.getSco_url().split("/")[0]);
        intent = new Intent(ctx, PDFActivity.class);
        intent.putExtra("type", 8);
        intent.putExtra("scoName", scrom.getSco_name());
        intent.putExtra("PDFStr", url + "/1.pdf");
        intent.putExtra("user_course_id", user_course_id);
        ctx.startActivity(intent);
    }

    /**
     * 点击网页
     */
    private void itemViewWeb(Scorm mChildScrom) {
        // The course passed to WebVideoActivity is the shared scoCourse field, not a value looked
        // up for this Scorm.
        intent = new Intent(ctx, WebVideoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("scrom", mChildScrom);
        bundle.putSerializable("course", scoCourse);
        intent.putExtras(bundle);
        intent.putExtra("type", 8);
        intent.putExtra("user_course_id", user_course_id);
        ctx.startActivity(intent);
    }

    public void deletedownload(final Scorm mScorm) {
        // The dialog cannot be cancelled by touching outside it, so it closes only through one of
        // its two buttons.
        new AlertDialog.Builder(ctx).setMessage("删除该下载内容").setCancelable(false)
                .setPositiveButton(ctx.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Playback is paused before the record and folder are removed, since the
                        // folder may hold the item being played.
                        activity.onVideoPause();
                        dbHelper.deleteCourseSco(mScorm.getCourse_sco_id());
                        // The folder path uses the courseNo field, which the download-button click
                        // set just before DownloadListener reached here.
                        FileUtil.delete(new File(MyApplication.getCoursePathDir(courseNo, mScorm.getSco_url().split("/")[0])));
                        // Refreshes the fragment's size display and rebuilds the rows so the
                        // cleared status and size show up.
                        fragment.showDownloadSize();
                        notifyDataSetChanged();
                    }
                }).setNegativeButton(ctx.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }

    public boolean fileIsExists(String strFile) {
        // Returns true only when the path exists. Any exception, such as a null path, returns
        // false instead of propagating.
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

    /**
     * 下载压缩包
     */
    private class DataRequestCallBack extends RequestCallBack<File> {

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            File file = responseInfo.result;
            // Unpacking starts only for a 200 response with a file. Any other response is ignored
            // in this callback.
            if (responseInfo.statusCode == 200 && null != file) {
                UnZipTask mUnZipTask = new UnZipTask();
                mUnZipTask.execute(file.getAbsolutePath());
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // On failure the loading dialog is dismissed if it is showing, and an error toast is
            // shown.
            if (activity.dialog_loading.isShowing()) {
                activity.dialog_loading.dismiss();
            }
            Toast.makeText(ctx, "下载数据文件出错", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 解压
     *
     */
    private class UnZipTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            // 0 means the unpack failed and 2 means it succeeded. onPostExecute checks for exactly
            // 2.
            int i = 0;
            try {
                ZipUtil.unZip(params[0]);
                i = 2;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return i;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (result == 2) {
                // The dialog is dismissed only if the activity is not finishing, and then the
                // intent stored by ItemViewSplit is started.
                if (activity.dialog_loading.isShowing() && !activity.isFinishing()) {
                    activity.dialog_loading.dismiss();
                }
                ctx.startActivity(intent);
            } else {
                // Any result other than 2 dismisses the dialog and shows the same error toast as a
                // failed download.
                if (activity.dialog_loading.isShowing()) {
                    activity.dialog_loading.dismiss();
                }
                Toast.makeText(ctx, "下载数据文件出错", Toast.LENGTH_SHORT).show();
            }
        }

    }

    public void onsetPosition(int groupIndex, int childIndex) {
        // Lets other code move the highlight without playing anything. -1 as childIndex selects
        // the group row.
        this.groupIndex = groupIndex;
        this.childIndex = childIndex;
        this.notifyDataSetChanged();
    }

    public void setList(List<Directory> m_list, int user_course_id) {
        // Replaces the data and the user course id. The selection indices are kept as they were,
        // so they may point at different items in the new list.
        this.list = m_list;
        this.user_course_id = user_course_id;
        this.notifyDataSetChanged();
    }

    public void initializeItem(ImageView iv_value, ImageView imagView, RoundProgressBar rpb,
                               TextView tv_status) {
        // Returns a button to its idle look: normal icon, spinner image hidden and its animation
        // cleared, progress 0 of 100, status hidden.
        iv_value.setImageResource(R.drawable.download_normal);
        imagView.setVisibility(View.GONE);
        imagView.clearAnimation();
        rpb.setProgress(0);
        rpb.setMax(100);
        tv_status.setVisibility(View.GONE);
    }

    /**
     * 点击文件下载
     */
    public void DownPDf(final String course_sco_id) {
        // Wifi (1) downloads at once, mobile data (2) asks first, and any other value shows the
        // no-network toast. Unlike DownMP, confirming here does not set the GPRS flag.
        if (netWorkUtil.isMPNetwork() == 1) { // wifi 网络下才下载
            downloadManager.downloadCourse(course_sco_id);
        } else if (netWorkUtil.isMPNetwork() == 2) {
            CustomDialog.Builder builder = new CustomDialog.Builder(activity);
            builder.setTitle(R.string.Customdialog_title);
            builder.setMessage(R.string.Customdialog_down);
            builder.setPositiveButton(R.string.Customdialog_rightDown, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    downloadManager.downloadCourse(course_sco_id);
                }
            });
            builder.setNegativeButton(R.string.Customdialog_left, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            UIs.showToast(ctx, R.string.network_not_available, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 点击视频下载--位置改变-wifi提示还是流量提示
     */
    public void DownMP(final String course_sco_id) {
        if (netWorkUtil.isMPNetwork() == 1) { // wifi 网络下才下载
            downloadManager.downloadCourse(course_sco_id);
        } else if (netWorkUtil.isMPNetwork() == 2) {
            CustomDialog.Builder builder = new CustomDialog.Builder(activity);
            builder.setTitle(R.string.Customdialog_title);
            builder.setMessage(R.string.Customdialog_down);
            builder.setPositiveButton(R.string.Customdialog_rightDown, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The flag is set before the download starts, so the download code can see
                    // that mobile data was allowed.
                    MyApplication.setIsGPRS(true);
                    downloadManager.downloadCourse(course_sco_id);
                }
            });
            builder.setNegativeButton(R.string.Customdialog_left, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            UIs.showToast(ctx, R.string.network_not_available, Toast.LENGTH_SHORT);
        }
    }

    public void DownloadListener(Scorm mScrom, final ImageView iv_value, final ImageView img_pb,
                                 final RoundProgressBar rpb, final TextView tv_status) {
        // Status 5 only opens the delete dialog and returns without sending the handler message.
        // Every other branch falls through to that message.
        int status = dbHelper.DownloadStatus(mScrom.getCourse_sco_id());
        if (status == 5) { // 下载完成点击弹出删除提示对话框
            deletedownload(mScrom);
        } else {
            if (status == 2) { // 取消下载并删除记录
                HttpHandler<File> httpHandler = DownloadCourseManager.downloadHandlers.get(mScrom.getCourse_sco_id());
                if (httpHandler != null) {
                    // The record is deleted and the views reset only when a running handler is
                    // found. onNewDownLoad runs either way.
                    httpHandler.cancel();
                    dbHelper.deleteCourseSco(mScrom.getCourse_sco_id());
                    initializeItem(iv_value, img_pb, rpb, tv_status);
                    notifyDataSetChanged();
                }
                downloadManager.onNewDownLoad();
            } else if (status == 3) { // 正在下载点击 为等待下载
                HttpHandler<File> httpHandler = DownloadCourseManager.downloadHandlers.get(mScrom.getCourse_sco_id());
                if (httpHandler != null) {
                    httpHandler.cancel();
                    // The stored status becomes 4 only when a handler was cancelled, but the views
                    // are set to 4 in both cases.
                    dbHelper.updateDownloadCourseStatus(mScrom.getCourse_sco_id(), 4);
                }
                downloadManager.setViewStatus(mScrom.getCourse_sco_id(), 4);
                downloadManager.onNewDownLoad();
            } else if (status == 7) { // 下载失败 点击则重新下载
                // A failed download (7) goes back to 4 in both the database and the views without
                // a new download being started here.
                dbHelper.updateDownloadCourseStatus(mScrom.getCourse_sco_id(), 4);
                downloadManager.setViewStatus(mScrom.getCourse_sco_id(), 4);
            } else if (status == 1) {
                // Status 1 is moved to 6 in the database and in the views. Nothing is cancelled or
                // started in this branch.
                dbHelper.updateDownloadCourseStatus(mScrom.getCourse_sco_id(), 6);
                downloadManager.setViewStatus(mScrom.getCourse_sco_id(), 6);
            } else {
                //开始下载
                DownMP(mScrom.getCourse_sco_id());
            }
            if (MyApplication.getHandler() != null) {
                // The message is sent only when the application handler exists.
                MyApplication.getHandler().sendEmptyMessage(100); // 发送递归下载的msg
            }
        }
    }
}
