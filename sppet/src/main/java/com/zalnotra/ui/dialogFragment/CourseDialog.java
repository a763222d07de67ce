/*
 * A slide-in course panel for a live room. It lists the room's documents, shows which document and
 * media file are in use, searches the list by filename, and opens a per-item menu to delete or
 * rename an entry. It can also close the current whiteboard or media, or hand off to an upload
 * dialog. One instance is shared through getInstance. onCreateView binds the views, fills the list
 * through onUpdateRvCourse, and, when the manager holds two or fewer documents, fetches room files
 * whose response flows through onFileList back into onUpdateRvCourse. classArrayList is shared
 * state: item clicks, search and the in-use scroll links all index into it, and onUpdateRvCourse
 * and onSearchClick reassign it. Callbacks arrive from the adapter (onUseCourse), the item menu
 * view (delete, rename, rename UI) and the upload helper (fileUpSuccess).
 */
package com.zalnotra.ui.dialogFragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeno.bean.ShareDoc;
import com.talmeno.common.Packager;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.manage.WhiteBoradConfig;
import com.talmeno.manage.WhiteBoradManager;
import com.talmeno.tools.ScreenScale;
import com.talmeno.utils.ChangeCourseFileUtil;
import com.talmeno.utils.SortFileUtil;
import com.zalnotra.R;
import com.zalnotra.adapter.BaseRecyclerViewAdapter;
import com.zalnotra.adapter.CourseAdapter;
import com.zalnotra.entity.ShareDocWrapper;
import com.zalnotra.net.CourseRequestUtil;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.tools.Tools;
import com.zalnotra.tools.ViewUtils;
import com.zalnotra.ui.live.helper.TKBaseResponseCallBack;
import com.zalnotra.ui.live.helper.TKLiveApi;
import com.zalnotra.ui.view.CourseFunctionGuide;
import com.zalnotra.ui.view.CourseMoreRenameLayoutView;
import com.zalnotra.utils.AliYunBuryingPoint;
import com.zalnotra.utils.SharePreferencesHelper;
import com.zalnotra.utils.TabletDeviceUtil;
import com.google.gson.Gson;
import com.velmeren.room.TKRoomManager;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own views and as the callback target for the item menu, the
 * adapter's in-use updates and upload success.
 */
public class CourseDialog extends DialogFragment implements View.OnClickListener, CourseMoreRenameLayoutView.onCourseDelectRenameLisitener, CourseAdapter.onUpdateUseUiLisitener,ChangeCourseFileUtil.uploadFileSuccess {
    private View view;
    private ConstraintLayout clCourse;
    private ConstraintLayout cl_title1;
    private ConstraintLayout cl_title2;
    private ConstraintLayout clUseCourse;
    private LinearLayout llEmpty;
    private ImageView ivEmpty;
    private TextView tvEmpty;
    private TextView tvUse;
    private ImageView ivUse1;
    private ImageView ivUsedel1;
    private TextView tvUse1;
    private TextView tvUse2;
    private ImageView ivUsedel2;
    private ImageView ivUse2;
    private ImageView ivArrow;
    /**
     * Toggled by the arrow or the in-use title; true hides the in-use panel and swaps the arrow
     * icon.
     */
    private boolean isTop=false;
    private ImageView ivAdd;
    private EditText etCourse;
    private ImageView ivClearSearch;
    private TextView tvCancle;
    private TextView tvSearchCommit;
    private TextView tvSearchResult;
    private ImageView ivSearch;
    private TextView tvUploadFile;
    private RecyclerView courseList;
    /**
     * Holds the list most recently passed to onUpdateRvCourse, before sorting, or the filtered
     * search result. The search and cancel buttons empty it in place.
     */
    private List<ShareDoc> classArrayList;
    private List<ShareDoc> pageCourseList;
    private CourseAdapter courseAdapter;
    private LinearLayoutManager linearLayoutManager;

    /**
     * Set just before dismissing for the add-document dialog, so onDestroyView skips closing the
     * other windows.
     */
    private boolean isIntetntAdd = false; // 跳转到添加文档页面之后，再次弹出气泡
    /**
     * Read from the "courseFunctionGuide" preference in onActivityCreated and passed to the item
     * menu view when that view is first built.
     */
    private boolean isGuide ;
    private PopupWindowClick popupWindowClick;

    private CourseMoreRenameLayoutView moreRenameLayoutView;
    /**
     * The entry whose menu was opened last; the delete and rename callbacks act on it.
     */
    private ShareDoc moreFile;

    /**
     * Bitmap snapshot from setWhiteBroadView, handed to the adapter on every refresh once set.
     */
    private Bitmap whiteBroad;
    /**
     * Screen height captured in onCreateView and used for the list stretch, the panel height and
     * the window height.
     */
    private int hid;
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile CourseDialog mInstance = null;

    public CourseDialog() {

    }

    /**
     * Double-checked lazy creation; since mInstance is assigned only here, every caller gets the
     * same fragment for the life of the process.
     */
    public static CourseDialog getInstance() {
        if (mInstance == null) {
            synchronized (CourseDialog.class) {
                if (mInstance == null) {
                    mInstance = new CourseDialog();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style must be set before the dialog is created, which is why it happens in onCreate
        // rather than later.
        setStyle(STYLE_NO_TITLE, R.style.Base_AlertDialog);
    }

    private int paddingTop;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tk_fragment_course_dialog, container, false);
        // Scales the inflated tree using a key built from "CourseDialog" plus the root view's id.
        ScreenScale.scaleView(view, "CourseDialog" + view.getId());
        hid = ScreenScale.getScreenHeight();
        // Reset on each new view, so a later dismissal closes the other windows unless the add
        // button sets this flag again.
        isIntetntAdd = false;
        clCourse = view.findViewById(R.id.tk_cl_course);
        clCourse.setBackgroundResource(R.color.tk_tv_course_bg);

        cl_title1 = view.findViewById(R.id.cl_title1);
        cl_title2 = view.findViewById(R.id.cl_title2);
        //当前使用课件
        clUseCourse = view.findViewById(R.id.tk_cl_use_course);
        clUseCourse.setBackgroundResource(R.drawable.tk_bg_b37f59c5_6);
        llEmpty = view.findViewById(R.id.tk_ll_empty);
        ivEmpty = view.findViewById(R.id.tk_iv_empty);
        tvEmpty = view.findViewById(R.id.tk_tv_empty);
        tvUse = view.findViewById(R.id.tk_tv_use);
        ivUse1 = view.findViewById(R.id.tk_iv_use1);
        ivUsedel1 = view.findViewById(R.id.tk_iv_use_del1);
        tvUse1 = view.findViewById(R.id.tk_tv_use1);
        tvUse2 = view.findViewById(R.id.tk_tv_use2);
        ivUsedel2 = view.findViewById(R.id.tk_iv_use_del2);
        ivUse2 = view.findViewById(R.id.tk_iv_use2);
        ivArrow = view.findViewById(R.id.page_iv_arrow);
        etCourse = view.findViewById(R.id.tk_et_course);
        ivClearSearch = view.findViewById(R.id.tk_iv_course_clear_search);
        tvCancle = view.findViewById(R.id.tv_course_search_cancle);
        tvSearchCommit = view.findViewById(R.id.tv_course_search_commit);
        tvSearchResult = view.findViewById(R.id.tk_tv_course_search_result);
        ivAdd = view.findViewById(R.id.tk_iv_course_add);
        // The add button is shown only to role 0.
        ivAdd.setVisibility(TKRoomManager.getInstance().getMySelf().getRole() == 0 ? View.VISIBLE : View.GONE);
        ivSearch = view.findViewById(R.id.tk_iv_course_search);
        tvUploadFile = view.findViewById(R.id.tk_tv_upload_file);
        ivAdd.setOnClickListener(this);
        ivArrow.setOnClickListener(this);
        tvUse1.setOnClickListener(this);
        tvUse2.setOnClickListener(this);
        tvUse.setOnClickListener(this);
        ivUsedel1.setOnClickListener(this);
        ivUsedel2.setOnClickListener(this);
        ivClearSearch.setVisibility(View.GONE);
        ivClearSearch.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        tvCancle.setOnClickListener(this);
        tvSearchCommit.setOnClickListener(this);
        tvUploadFile.setOnClickListener(this);
        // A touch on the root first closes an open item menu and consumes the touch. Otherwise the
        // dialog is dismissed when the touch falls outside clCourse. Returning true in every case
        // keeps touches from reaching views beneath.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (moreRenameLayoutView != null && moreRenameLayoutView.getVisibility() == View.VISIBLE) {
                    moreRenameLayoutView.setVisibility(View.GONE);
                    return true;
                }
                if (!Tools.isInView(event, clCourse)) {
                    dismiss();
                }
                return true;
            }
        });
        etCourse.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear icon only while there is text. The visibility checks skip
                // redundant setVisibility calls on each keystroke.
                if (!TextUtils.isEmpty(s.toString()) && ivClearSearch.getVisibility() != View.VISIBLE) {
                    ivClearSearch.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(s.toString()) && ivClearSearch.getVisibility() != View.GONE) {
                    ivClearSearch.setVisibility(View.GONE);
                }
            }
        });
        etCourse.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME search action hides the keyboard and runs the search. An Enter key event
                // is consumed without searching, and other actions are left unhandled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyBoardUtil.hideKeyBoard(getContext(), etCourse);
                    onSearchClick();
                    return true;
                }
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });
        courseList = view.findViewById(R.id.tk_rv_course_list);
        linearLayoutManager = new LinearLayoutManager(getContext());
        courseList.setLayoutManager(linearLayoutManager);
        // Stretches the list down to the bottom of the screen after a layout pass: with hid = 800
        // and the list top at 250 in the window, its height becomes 550.
        courseList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] locationCourse = new int[2];
                courseList.getLocationInWindow(locationCourse);
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) courseList.getLayoutParams();
                if (params.height != hid - locationCourse[1]) { // set again only when it changed, or each pass asks for another
                    params.height = hid - locationCourse[1];
                    courseList.setLayoutParams(params);
                }
            }
        });
        // Starts in list mode (type 0). onUpdateRvCourse is what creates courseAdapter, so the
        // listener setup that follows depends on it running first.
        onEmptySwitch(false, 0);
        onUpdateRvCourse(getContext(), WhiteBoradConfig.getsInstance().getDocList(), 0);
        courseAdapter.setOnUpdateUseUiLisitener(this);

        courseAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
                // Only taps on an item's more icon react; other item clicks do nothing here.
                if (view.getId() == R.id.tk_iv_course_more) {
                    moreFile = classArrayList.get(position);
                    int[] location = new int[2];
                    // The item's child view supplies the screen position for the menu. If no child
                    // is found, the menu is not shown.
                    View localView = getViewByPosition(courseList, position, (LinearLayoutManager) courseList.getLayoutManager());
                    if (localView == null) {
                        return;
                    }
                    localView.getLocationOnScreen(location);
                    // The menu view is added to the dialog window once per view lifetime and
                    // reused after that. onDestroyView drops it, so a recreated view builds a new
                    // one in the new window.
                    if (moreRenameLayoutView == null) {
                        Window window = getDialog().getWindow();
                        moreRenameLayoutView = new CourseMoreRenameLayoutView(getActivity(), isGuide);
                        moreRenameLayoutView.setDelectRenameLisitener(CourseDialog.this);
                        window.addContentView(moreRenameLayoutView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    } else {
                        moreRenameLayoutView.setVisibility(View.VISIBLE);
                    }
                    // Passes the more icon's width plus 27, together with the item's screen y.
                    int moreWidth = localView.findViewById(R.id.tk_iv_course_more).getWidth() + 27;
                    moreRenameLayoutView.setDialogLayout(moreWidth, location[1]);
                    // Strips the last extension before showing the name: "notes.v2.pdf" becomes
                    // "notes.v2", and "readme" passes unchanged. A null or empty filename skips
                    // setFilecategory.
                    if (moreFile.getFilename() != null && moreFile.getFilename().length() > 0) {
                        if (moreFile.getFilename().lastIndexOf(".") >= 0) {
                            moreRenameLayoutView.setFilecategory(moreFile.getUploadthirduserid(), moreFile.getFilecategory(), moreFile.getFilename().substring(0, moreFile.getFilename().lastIndexOf(".")));
                        } else {
                            moreRenameLayoutView.setFilecategory(moreFile.getUploadthirduserid(), moreFile.getFilecategory(), moreFile.getFilename());
                        }
                    }
                }
            }
        });
        // Starts with no search key, so no highlighting is applied.
        courseAdapter.setSearchKey("");
        ChangeCourseFileUtil.setUploadSuccess(this);
        // Asks the server for room files only while the manager holds at most two documents.
        if (WhiteBoradManager.getInstance().getDocList().size() <= 2) {
            getRoomFile();
        }
        return view;
    }

    /**
     * Maps an adapter position to a child index. With the first visible position 5 and 4 children,
     * the visible range is 5..8, so pos 7 gives child 2. A position outside that range is used
     * directly as the child index. A list with no adapter yields null.
     */
    private View getViewByPosition(final RecyclerView listView, final int pos, LinearLayoutManager linearLayoutManager) {
        final int firstListItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
        CourseAdapter adapter = (CourseAdapter) listView.getAdapter();
        if (adapter == null) {
            return null;
        }
        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getChildAt(pos);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) clCourse.getLayoutParams();
        // Width is 442/1024 of the screen width, multiplied first so integer division loses less:
        // a 1280 px screen gives 565760/1024 = 552.
        params.width = 442 * ScreenScale.getScreenWidth() / 1024;
        params.height = hid;
        clCourse.setLayoutParams(params);

        //课件使用教程
        boolean isFirst = SharePreferencesHelper.get(getActivity(), "courseFunctionGuide", false);
        if (!isFirst) {
            if (TKRoomManager.getInstance().getMySelf().getRole() == 4) {
                return;
            }
            ivSearch.post(new Runnable() {
                @Override
                public void run() {
                    Window window = getDialog().getWindow();
                    CourseFunctionGuide guide = new CourseFunctionGuide(getActivity(), clCourse.getTop() + ivSearch.getTop());
                    window.addContentView(guide, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    guide.setOnDismisslistener(new CourseFunctionGuide.onDismisslistener() {
                        @Override
                        public void onDismiss() {
                        }
                    });
                }
            });

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        // Transparent background and zero dim leave the room visible around the panel.
        // Bottom-right gravity pins the panel to the right edge at full height.
        getDialog().setCanceledOnTouchOutside(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0f;
        isGuide = SharePreferencesHelper.get(getActivity(), "courseFunctionGuide", false);
        if (isGuide) {
            params.width = ScreenScale.getScreenWidth() ;
            params.height = hid ;
        } else {
            params.width = ScreenScale.getScreenWidth() ;
            params.height = hid;
        }
        params.windowAnimations = R.style.three_popup_animation;
        // Assigning flags replaces any other window flags with this single one.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL; // 点击其他位置可以响应其他点击事件
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        window.setAttributes(params);
    }

    /**
     * Commits a removal of this shared instance before showing it again. Any exception from either
     * step is printed and swallowed, so a failed show leaves no dialog and does not crash.
     */
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction mTransaction = manager.beginTransaction();
            mTransaction.remove(this).commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when detached. Allowing state loss lets dismissal happen after the host has
     * saved its state without throwing.
     */
    public void dismiss() {
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * The menu view belonged to the destroyed window, so its reference is cleared. Other windows
     * are closed unless the dismissal came from the add button, which hands over to
     * AddCourseDialog.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        moreRenameLayoutView = null;
        if (popupWindowClick != null && !isIntetntAdd) {
            popupWindowClick.close_window();
        }
    }

    // courseToolClick传入已达到此参数给father 关闭其他弹窗
    public void closeWindow(boolean courseToolClick) {
        if (courseToolClick) {
            if (popupWindowClick != null) {
                popupWindowClick.show_window();
            }
        } else {
            if (popupWindowClick != null) {
                popupWindowClick.close_window();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Passes the host listener on to the add dialog and sets isIntetntAdd before dismissing,
        // so onDestroyView leaves the other windows alone.
        if (v.getId() == R.id.tk_iv_course_add || v.getId() == R.id.tk_tv_upload_file) {// 添加文档
            AliYunBuryingPoint.BuryingPointEvent("android_tool_002");
            AddCourseDialog tk_addCourseDialog = AddCourseDialog.getInstance();
            tk_addCourseDialog.setPopupWindowClick(popupWindowClick);
            isIntetntAdd = true;
            dismiss();
            tk_addCourseDialog.show(getFragmentManager(), AddCourseDialog.class.getName());
        } else if (v.getId() == R.id.tk_iv_course_search) { //搜索 --> 搜索操作栏
            cl_title1.setVisibility(View.GONE);
            cl_title2.setVisibility(View.VISIBLE);
            tvUse.setVisibility(View.GONE);
            clUseCourse.setVisibility(View.GONE);
            ivArrow.setVisibility(View.GONE);
            etCourse.setText("");
            classArrayList.clear();
            courseAdapter.setSearchKey("");
            onEmptySwitch(true, 1);
            onUpdateRvCourse(getContext(), classArrayList, 1);

        } else if (v.getId() == R.id.tv_course_search_cancle) { // 取消 --> 文档列表
            cl_title2.setVisibility(View.GONE);
            cl_title1.setVisibility(View.VISIBLE);
            tvUse.setVisibility(View.VISIBLE);
            ivArrow.setVisibility(View.VISIBLE);
            clUseCourse.setVisibility(View.VISIBLE);

            classArrayList.clear();
            courseAdapter.setSearchKey("");

            onEmptySwitch(false, 0);
            onUpdateRvCourse(getContext(), WhiteBoradConfig.getsInstance().getDocList(), 0);

        } else if (v.getId() == R.id.tv_course_search_commit) { // 确定 --> 展示搜索列表
            onSearchClick();

        } else if (v.getId() == R.id.tk_iv_course_clear_search) { // 清空搜索文本
            etCourse.setText("");
            courseAdapter.setSearchKey("");
            ivClearSearch.setVisibility(View.GONE);
        } else if (v.getId() == R.id.page_iv_arrow || v.getId() == R.id.tk_tv_use) { //当前使用课件列表
            // Ignored when neither the current document nor the current media has a filename,
            // since the panel would be empty.
            ShareDoc currentDoc = WhiteBoradManager.getInstance().getCurrentFileDoc();
            ShareDoc currentMedio = WhiteBoradManager.getInstance().getCurrentMediaDoc();
            if (TextUtils.isEmpty(currentDoc.getFilename()) && TextUtils.isEmpty(currentMedio.getFilename()))
                return;
            isTop = !isTop;
            ivArrow.setImageResource(isTop ? R.drawable.tk_icon_course_xiala_default : R.drawable.tk_icon_course_up_default);
            clUseCourse.setVisibility(isTop ? View.GONE : View.VISIBLE);
        } else if (v.getId() == R.id.tk_iv_use_del1) { //关闭 白板
            // During class, a user without draw permission cannot close the whiteboard. In class,
            // the blank document is published to everyone as the shown page; before class, it is
            // switched locally only.
            if(RoomSession.isClassBegin&&!TKRoomManager.getInstance().getMySelf().isCanDraw()){
                return;
            }
            ShareDoc blankShareDoc = WhiteBoradManager.getInstance().getmBlankShareDoc();
            if (RoomSession.isClassBegin) {
                JSONObject data = new JSONObject();
                data = Packager.pageSendData(blankShareDoc);
                if(TKRoomManager.getInstance().getMySelf().isCanDraw()){
                    TKRoomManager.getInstance().pubMsg("ShowPage", "DocumentFilePage_ShowPage", RoomPubMsgToIdUtil.getInstance().getToAll(), data.toString(), true, null, null);
                }
            } else {
                WhiteBoradConfig.getsInstance().localChangeDoc(blankShareDoc);
            }

            // Refreshes the in-use panel with the blank document while keeping the current media.
            onUseCourse(blankShareDoc, WhiteBoradManager.getInstance().getCurrentMediaDoc());
            courseAdapter.notifyDataSetChanged();

        } else if (v.getId() == R.id.tk_iv_use_del2) {
            // 关闭视频/音频
            if(RoomSession.isClassBegin&&!TKRoomManager.getInstance().getMySelf().isCanDraw()){
                return;
            }
            if (Tools.isMp4(WhiteBoradManager.getInstance().getCurrentMediaDoc().getFiletype())) {
                TKRoomManager.getInstance().stopShareMedia();
                TKRoomManager.getInstance().delMsg("VideoWhiteboard", "VideoWhiteboard", RoomPubMsgToIdUtil.getInstance().getToAll(), null);
                JSONObject object = new JSONObject();
                try {
                    object.put("fullScreenType", "stream_media");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                boolean isFullScreen = RoomSession.fullScreen;
                if (isFullScreen) {
                    TKRoomManager.getInstance().delMsg("FullScreen", "FullScreen", RoomPubMsgToIdUtil.getInstance().getToAll(), object.toString());
                }
            } else {
                TKRoomManager.getInstance().stopShareMedia();
            }
            // An empty ShareDoc stands for "no media" in the in-use panel.
            onUseCourse(WhiteBoradManager.getInstance().getCurrentFileDoc(), new ShareDoc());
            courseAdapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.tk_tv_use1) { //课件使用
            // The tag holds the file id set in onUseCourse. The loop does not stop at a match, so
            // the last matching entry is the one scrolled to.
            for (int i = 0; i < classArrayList.size(); i++) {
                ShareDoc doc = classArrayList.get(i);
                if (doc.getFileid() == (Long) tvUse1.getTag()) {
                    linearLayoutManager.scrollToPositionWithOffset(i, 0); //滚动到制定的item
                }
            }
        } else if (v.getId() == R.id.tk_tv_use2) { // 视频使用
            for (int i = 0; i < classArrayList.size(); i++) {
                ShareDoc doc = classArrayList.get(i);
                if (doc.getFileid() == (Long) tvUse2.getTag()) {
                    linearLayoutManager.scrollToPositionWithOffset(i, 0);
                }
            }
        }
    }

    /**
     * Hides the keyboard first, then returns on empty input. Otherwise it keeps entries whose
     * filename contains the text, case-sensitively. The i-- after a removal rechecks the shifted
     * element: for [a.pdf, b.pdf, ab.ppt] and key "a", b.pdf goes and ab.ppt is still checked and
     * kept.
     */
    private void onSearchClick() {
        String title = etCourse.getText().toString();
        KeyBoardUtil.hideKeyBoard(getContext(), etCourse);
        if (TextUtils.isEmpty(title)) return;
        //过滤搜索结果
        classArrayList = WhiteBoradConfig.getsInstance().getDocList();
        for (int i = 0; i < classArrayList.size(); i++) {
            if (!classArrayList.get(i).getFilename().contains(title)) {
                classArrayList.remove(i);
                i--;
            }
        }
        courseAdapter.setSearchKey(title);
        // Type 2 selects the search-result texts and the zero threshold for the empty panel.
        onEmptySwitch(true, 2);
        onUpdateRvCourse(getContext(), classArrayList, 2);
        tvSearchResult.setVisibility(View.VISIBLE);
        // The result count itself is passed as the text to highlight.
        tvSearchResult.setText(onSetKeyColor(classArrayList.size() + ""));

    }

    /**
     * Formats the result sentence with the current list size and colours the first occurrence of
     * keyword. With 12 results, the first "12" in the sentence gets the tk_course_state colour.
     */
    public SpannableString onSetKeyColor(String keyword) {
        String text = getString(R.string.tk_tv_course_result, classArrayList.size());
        //获取符合条件的位置
        SpannableString spannableString = new SpannableString(text); //编辑需要更改的文字内容
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.tk_course_state)); //设置颜色
        spannableString.setSpan(colorSpan, text.indexOf(keyword), text.indexOf(keyword) + keyword.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//设置颜色到文本中
        return spannableString;
    }

    /**
     * Users other than role 0 get no empty-state image, text or upload button. For role 0, the
     * search image and texts appear when searching, type 1 hides the image, and the upload button
     * shows only on a pad outside search.
     */
    public void onEmptySwitch(boolean isSearch, int type) {
        if (TKRoomManager.getInstance().getMySelf().getRole() != 0) {
            ivEmpty.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.GONE);
            tvUploadFile.setVisibility(View.GONE);
            return;
        }
        ivEmpty.setImageResource(isSearch ? R.drawable.tk_cloud_search_none : R.drawable.tk_course_none);
        ivEmpty.setVisibility(isSearch && type == 1 ? View.GONE : View.VISIBLE);
        tvEmpty.setText(isSearch ? (type == 1) ? R.string.tk_not_search_course1 : R.string.tk_not_search_course : R.string.tk_not_course);
        if (Tools.isPad(getContext())) {
            tvUploadFile.setVisibility(isSearch ? View.GONE : View.VISIBLE);
        } else {
            tvUploadFile.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the in-use panel first. classArrayList is recorded before sorting, and lists with
     * more than one entry go through SortFileUtil.
     */
    public void onUpdateRvCourse(Context context, List<ShareDoc> list, int type) {
        onUseCourse(WhiteBoradManager.getInstance().getCurrentFileDoc(), WhiteBoradManager.getInstance().getCurrentMediaDoc());
        classArrayList = list;
        if (list.size() > 1) {
            list = SortFileUtil.getInstance().toSort(1, RoomControler.courseSort(), list,true);
        }
        // A new adapter is built when there is none or when it was made with another context, such
        // as one created through getCourseAdapter. Otherwise its list is refilled in place.
        if (courseAdapter == null || courseAdapter.mContext != getContext()) {
            if(type!=0){
                pageCourseList = list;
            }
            courseAdapter = new CourseAdapter(getContext(), list, R.layout.tk_class_course_item);
        } else if (courseAdapter.getDocArrayList() != classArrayList) {
            courseAdapter.getDocArrayList().clear();
            courseAdapter.getDocArrayList().addAll(list);
        }
        if (whiteBroad != null) {
            courseAdapter.setWhiteBroad(whiteBroad);
        }
        // The adapter is attached only the first time the RecyclerView has none.
        if(courseList!=null){
            if(courseList.getAdapter()==null)
                courseList.setAdapter(courseAdapter);
        }

        // The result count label belongs only to search results (type 2).
        if (type != 2 && tvSearchResult != null) {
            tvSearchResult.setVisibility(View.GONE);
        }
        courseAdapter.notifyDataSetChanged();

        // The empty panel can appear only on tablets. Role 0 sees it when the list size is at most
        // 1, or 0 for search results: a full list with one entry shows it, a search with one hit
        // hides it. Roles 2 and 6 follow the same rule only when isShowUploadImageCourse is on;
        // other roles never see it.
        if(llEmpty!=null){
            if (context != null) {
                if (TabletDeviceUtil.isTabletDevice(context)) {
                    if (TKRoomManager.getInstance().getMySelf().getRole() == 0) {
                        llEmpty.setVisibility(list.size() > ((type == 2) ? 0 : 1) ? View.GONE : View.VISIBLE);
                    } else if (TKRoomManager.getInstance().getMySelf().getRole() == 4) {
                        llEmpty.setVisibility(View.GONE);
                    } else if (TKRoomManager.getInstance().getMySelf().getRole() == 2 || TKRoomManager.getInstance().getMySelf().getRole() == 6) {
                        if (RoomControler.isShowUploadImageCourse()) {
                            llEmpty.setVisibility(list.size() > ((type == 2) ? 0 : 1) ? View.GONE : View.VISIBLE);
                        } else {
                            llEmpty.setVisibility(View.GONE);
                        }
                    } else {
                        llEmpty.setVisibility(View.GONE);
                    }
                } else {
                    llEmpty.setVisibility(View.GONE);
                }
            }
        }


        // Role 4 never sees the upload button while the empty panel is visible.
        if (llEmpty != null){
            if(llEmpty.getVisibility() == View.VISIBLE && TKRoomManager.getInstance().getMySelf().getRole() == 4){
                tvUploadFile.setVisibility(View.GONE);
            }
        }

    }


    @Override
    public void onUseCourse(ShareDoc firstShareDoc, ShareDoc secondaryShareDoc) {
        // Returns until onCreateView has bound the views. A local file id of -1 in the adapter
        // makes the media side count as empty.
        if (tvUse2 == null) return;
        int num = 0;
        if (courseAdapter != null && courseAdapter.getLocalfileid() == -1L) {
            secondaryShareDoc = new ShareDoc();
        }
        // num counts the non-empty filenames: both present gives 2, either one gives 1, neither
        // gives 0.
        num = TextUtils.isEmpty(firstShareDoc.getFilename()) ? TextUtils.isEmpty(secondaryShareDoc.getFilename()) ? 0 : 1 : TextUtils.isEmpty(secondaryShareDoc.getFilename()) ? 1 : 2;
        if (tvUse != null && getActivity() != null) {
            tvUse.setText(getActivity().getString(R.string.tk_course_use1, num));
        }
        // With nothing in use, the panel is hidden and the arrow reset.
        if (num == 0) {
            ivArrow.setImageResource(R.drawable.tk_icon_xiala_default);
            clUseCourse.setVisibility(View.GONE);
            return;
        }
        tvUse2.setVisibility(num == 2 ? View.VISIBLE : View.GONE);
        ivUse2.setVisibility(num == 2 ? View.VISIBLE : View.GONE);
        // The first row shows the document if it has a filename, otherwise the media. The tag
        // carries the file id that the scroll handlers compare against.
        tvUse1.setTag(TextUtils.isEmpty(firstShareDoc.getFilename()) ? secondaryShareDoc.getFileid() : firstShareDoc.getFileid());
        tvUse1.setText(TextUtils.isEmpty(firstShareDoc.getFilename()) ? secondaryShareDoc.getFilename() : firstShareDoc.getFilename());

        // File id 0 is labelled with the shared whiteboard text instead of its filename.
        if (0 == firstShareDoc.getFileid()) { // 判断无文档标题变成共享白板
            tvUse1.setText(R.string.share_pad);
        }
        // The audio icon is used only when the first row holds non-mp4 media.
        ivUse1.setImageResource(TextUtils.isEmpty(firstShareDoc.getFilename()) && !Tools.isMp4(secondaryShareDoc.getFiletype()) ? R.drawable.tk_ic_course_mp3_use : R.drawable.tk_ic_course_use);
        if (num == 2) {
            tvUse2.setTag(secondaryShareDoc.getFileid());
            tvUse2.setText(secondaryShareDoc.getFilename());
            ivUse2.setImageResource(Tools.isMp4(secondaryShareDoc.getFiletype()) ? R.drawable.tk_ic_course_use : R.drawable.tk_ic_course_mp3_use);
        }
    }

    //传入当前的白板
    public void setWhiteBroadView(RelativeLayout rlWhiteBroad) {
        // Takes a bitmap snapshot now; the adapter receives it on the next onUpdateRvCourse.
        this.whiteBroad = ViewUtils.viewConversionBitmap(rlWhiteBroad);
    }

    //文档弹窗一级监听
    public void setPopupWindowClick(PopupWindowClick popupWindowClick) {
        this.popupWindowClick = popupWindowClick;
    }

    //座位布局使用当前的adapter 防止数据不一致
    public CourseAdapter getCourseAdapter(Context context) {
        if (courseAdapter == null) {
            if (classArrayList == null) {
                classArrayList = WhiteBoradConfig.getsInstance().getDocList();
            }
            courseAdapter = new CourseAdapter(context, classArrayList, R.layout.tk_class_course_item);
        }
        return courseAdapter;
    }

    @Override
    public void onDelectCourse() {
        // After confirmation, it hides the menu and stops media sharing if the file being deleted
        // is the locally playing media. Category 1 entries are unbound by id string; others are
        // deleted from the room along with the class state.
        Tools.showDialog(getActivity(), R.string.remind, getActivity().getString(R.string.sure_delect_file_media), new Tools.OnDialogClick() {
            @Override
            public void dialog_ok(Dialog mDialog) {
                if (moreRenameLayoutView != null) {
                    moreRenameLayoutView.setVisibility(View.GONE);
                }
                if (moreFile.isMedia() && moreFile.getFileid() == courseAdapter.getLocalfileid()) {
                    TKRoomManager.getInstance().stopShareMedia();
                }
                if (moreFile.getFilecategory() == 1) {
                    String filedId = moreFile.getFileid() + "";
                    CourseRequestUtil.getmInstance().onCancleBindCourse(RoomInfo.getInstance().getSerial(), filedId);
                } else {
                    WhiteBoradConfig.getsInstance().delRoomFile(RoomInfo.getInstance().getSerial(), moreFile.getFileid(), moreFile.isMedia(), RoomSession.isClassBegin);
                }
            }
        });
    }

    @Override
    public void onRenameCommit(String filerName) {
        if (!TextUtils.isEmpty(filerName)) {
            CourseRequestUtil.getmInstance().onRenameCourse(moreFile.getFileid(), filerName + "." + moreFile.getFiletype());
        }
        moreRenameLayoutView.setVisibility(View.GONE);
        dismiss();
    }

    @Override
    public void onRenameUi(boolean isRename) {
        clCourse.setVisibility(isRename ? View.VISIBLE : View.GONE);
    }

    /**
     * Host callbacks; within this class only close_window and show_window are called, and the
     * listener is also passed on to AddCourseDialog.
     */
    public interface PopupWindowClick {
        //关闭其他弹窗
        void close_window();

        //显示其他弹窗
        void show_window();

        //拍照
        void take_photo();

        // 选择照片
        void choose_photo();

        // 选择文件
        void chooseFile();
    }

    @Override
    public void fileUpSuccess() {
        onUpdateRvCourse(getContext(), WhiteBoradConfig.getsInstance().getDocList(), 0);
    }

    /**
     * Failures are ignored, so the list keeps whatever it had.
     */
    private void getRoomFile(){
        TKLiveApi.getInstance().requestRoomFile(new TKBaseResponseCallBack() {
            @Override
            public void onSuccess(String data) {
                onFileList(data);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
            }
        });
    }

    /**
     * Parses the response into ShareDocWrapper. Each document starts at page 1, gets its media
     * flag from the filename, and gets the dynamic PPT, general and H5 flags from fileprop 2, 0
     * and 3. It is then added to the manager, and the list is refreshed from the manager's
     * documents. A missing or empty roomfile list changes nothing.
     */
    private void onFileList(String data){
        ShareDocWrapper shareDocWrapper = new Gson().fromJson(data, ShareDocWrapper.class);
        List<ShareDoc> docList = shareDocWrapper.getRoomfile();

        if(docList!=null&&docList.size()>0){
            for(ShareDoc shareDoc : docList){
                shareDoc.setCurrentPage(1);
                shareDoc.setMedia(getIsMedia(shareDoc.getFilename()));
                shareDoc.setDynamicPPT(shareDoc.getFileprop() == 2);
                shareDoc.setGeneralFile(shareDoc.getFileprop() == 0);
                shareDoc.setH5Docment(shareDoc.getFileprop() == 3);

                WhiteBoradManager.getInstance().addDocList(shareDoc);
            }
            onUpdateRvCourse(getContext(),WhiteBoradManager.getInstance().getDocList(),0);
        }
    }

    /**
     * Lowercases before matching, so "Song.MP3" counts as media. Only ".mp3" requires the dot; the
     * other suffixes match bare, so a name ending in "clipmp4" also counts.
     */
    private boolean getIsMedia(String filename) {
        if (filename.toLowerCase().endsWith(".mp3") || filename.toLowerCase().endsWith("mp4") || filename.toLowerCase().endsWith("webm") || filename.toLowerCase().endsWith("ogg") || filename.toLowerCase().endsWith("wav")) {
            return true;
        } else {
            return false;
        }
    }

}
