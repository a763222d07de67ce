/*
 * Shows a right-anchored dialog that browses a folder tree of course items, searches it, pages
 * through it and binds the chosen items. Requests go out through the shared CourseRequestUtil, and
 * their results come back into onSuccess, onFailure and onBindSuccess, because onCreateView
 * registers this dialog as the response callback. Navigation state is held in pid (the current
 * folder), the pids and pidTitles stacks, the index paging cursor and the key search text.
 * Selection state is held in fileids and catalogids. A single reused instance keeps this state
 * between showings, so onDestroyView resets it each time the view goes away.
 */
package com.zalnotra.ui.dialogFragment;

import android.content.DialogInterface;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talmeno.tools.ScreenScale;
import com.zalnotra.R;
import com.zalnotra.adapter.BaseRecyclerViewAdapter;
import com.zalnotra.adapter.SearchCourseAdapter;
import com.zalnotra.entity.SearchCourseBean;
import com.zalnotra.net.CourseRequestUtil;
import com.zalnotra.room.RoomControler;
import com.zalnotra.tools.KeyBoardUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles its own button clicks, the request results from CourseRequestUtil and the
 * pull-to-refresh and load-more events from the SmartRefreshLayout.
 */
public class AddCourseDialog extends DialogFragment implements View.OnClickListener, CourseRequestUtil.onResponseCall, OnRefreshLoadMoreListener {

    private SmartRefreshLayout srlList;
    private ImageView ivClose;
    private String pid;
    private String index;
    /**
     * Page size sent with every request. onSuccess also uses it to detect the last page: a page
     * with fewer items than this ends loading.
     */
    private int pageNum = 10;
    private String key;
    private EditText etCourse;
    private RecyclerView rvCourseList;
    private ImageView ivCourseClearSearch;
    private TextView tvCourseSearchCancle;
    private TextView tvCourseSearchCommit;
    private TextView tkKvCloudFile;
    private TextView tvCloudAlbum;
    private TextView tvCloudPhoto;
    private TextView tvCourseSearchResult;
    private LinearLayout llEmpty;
    private ProgressBar pbLoadding;
    private TextView tvTitle;
    private TextView tvSelectAll;
    private TextView tvSelect;
    private TextView tk_tv_cloud;
    private ImageView ivSelectAll;
    private ConstraintLayout clCloudBt;
    private ConstraintLayout clTitle2;
    /**
     * True while multi-select mode is on, toggled by tvSelect. In that mode, tapping an item
     * toggles its check instead of opening or binding it.
     */
    private boolean isSelect;
    /**
     * Mirrors the select-all checkbox. It is set when the selected count reaches the list size and
     * cleared when any item is unchecked.
     */
    private boolean isAll;
    private CourseDialog.PopupWindowClick popupWindowClick;
    private SearchCourseAdapter searchCourseAdapter;
    private List<SearchCourseBean> courseBeanList;
    /**
     * Ids of the selected items, split by type: "fileinfo" items go here and every other type goes
     * into catalogids.
     */
    private List<String> fileids = new ArrayList<>();
    /**
     * Stack of opened folder ids, with the matching titles in pidTitles. Both are pushed together
     * on descend and popped together in onBackCloud, so their sizes stay equal.
     */
    private List<String> pids = new ArrayList<>();
    private List<String> pidTitles = new ArrayList<>();
    private List<String> catalogids = new ArrayList<>();
    private View view_bg;
    /**
     * Set only when the dialog is closed from the root level. onDestroyView passes it on to
     * CourseDialog.closeWindow.
     */
    private boolean isClickClose = false;
    /**
     * Lazily created shared instance. It is volatile so the double-checked locking in getInstance
     * publishes a fully built object to other threads.
     */
    private static volatile AddCourseDialog mInstance;

    /**
     * Double-checked lookup: the lock is taken only while the instance is still null, and the
     * second null check stops two threads from each creating one.
     */
    public static AddCourseDialog getInstance() {
        if (mInstance == null) {
            synchronized (AddCourseDialog.class) {
                if (mInstance == null) {
                    mInstance = new AddCourseDialog();
                }
            }
        }
        return mInstance;
    }

    public AddCourseDialog() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Base_AlertDialog);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tk_fragment_add_course_dialog, container, false);
        ScreenScale.scaleView(view, "AddCourseDialog" + view.getId());
        // Makes this dialog the receiver of course responses. The util is a shared singleton, so
        // the dialog that registered last gets the callbacks.
        CourseRequestUtil.getmInstance().setOnResponseCall(this);
        view.setBackgroundResource(R.color.tk_tv_course_bg);
        ivClose = (ImageView) view.findViewById(R.id.tk_iv_cloud_close);
        ivCourseClearSearch = view.findViewById(R.id.tk_iv_course_clear_search);
        ivSelectAll = view.findViewById(R.id.tk_iv_cloud_select_all);
        ivSelectAll.setSelected(false);
        tvTitle = view.findViewById(R.id.tv_title);
        tvSelectAll = view.findViewById(R.id.tk_tv_cloud_select_all);
        tvSelect = view.findViewById(R.id.tk_tv_cloud_select);
        pbLoadding = view.findViewById(R.id.tk_pb_loadding);
        tvCourseSearchCancle = view.findViewById(R.id.tv_course_search_cancle);
        // The cancel-search button stays hidden until onSearchClick runs a search.
        tvCourseSearchCancle.setVisibility(View.GONE);
        tvCourseSearchCommit = view.findViewById(R.id.tv_course_search_commit);
        tvCourseSearchResult = view.findViewById(R.id.tk_tv_course_search_result);

        rvCourseList = view.findViewById(R.id.tk_rv_course_list);
        clTitle2 = view.findViewById(R.id.cl_title2);
        srlList = view.findViewById(R.id.tk_srl_course_list);

        tkKvCloudFile = view.findViewById(R.id.tk_tv_cloud_file);
        llEmpty = view.findViewById(R.id.tk_ll_empty);

        clCloudBt = view.findViewById(R.id.tk_cl_cloud_bt);
        tvCloudAlbum = view.findViewById(R.id.tk_tv_cloud_album);
        tvCloudPhoto = view.findViewById(R.id.tk_tv_cloud_photo);

        tk_tv_cloud = view.findViewById(R.id.tk_tv_cloud);
        view_bg = view.findViewById(R.id.view_bg);

        etCourse = view.findViewById(R.id.tk_et_course);

        tvCourseSearchCommit.setOnClickListener(this);
        tvCourseSearchCancle.setOnClickListener(this);
        ivCourseClearSearch.setVisibility(View.GONE);
        ivCourseClearSearch.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        tvSelectAll.setOnClickListener(this);
        tvSelect.setOnClickListener(this);
        tkKvCloudFile.setOnClickListener(this);
        tvCloudAlbum.setOnClickListener(this);
        tvCloudPhoto.setOnClickListener(this);
        ivSelectAll.setOnClickListener(this);

        rvCourseList.setLayoutManager(new LinearLayoutManager(getContext()));
        srlList.setOnRefreshLoadMoreListener(this);
        srlList.setRefreshHeader(new ClassicsHeader(getActivity()));
        srlList.setRefreshFooter(new ClassicsFooter(getActivity()));

        etCourse.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear icon only while the box has text. The visibility checks skip
                // setting a state that is already in place.
                if (!TextUtils.isEmpty(s.toString()) && ivCourseClearSearch.getVisibility() != View.VISIBLE) {
                    ivCourseClearSearch.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(s.toString()) && ivCourseClearSearch.getVisibility() != View.GONE) {
                    ivCourseClearSearch.setVisibility(View.GONE);
                }
            }
        });

        etCourse.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action hides the keyboard and runs the search. For other actions, an
                // Enter key event is consumed and a null event is passed on.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        KeyBoardUtil.hideKeyBoard(getContext(), etCourse);
                        onSearchClick();
                        return true;
                    default:
                        if (event != null) {
                            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                                return true;
                            }
                        } else {
                            return false;
                        }
                }
                return false;
            }
        });
        // Starts at the root: the empty pid means root, the empty index means first page and the
        // empty key means no search filter.
        onResetValue();
        CourseRequestUtil.getmInstance().onGetCourse("", index, pageNum, pid);
        courseBeanList = new ArrayList<>();
        searchCourseAdapter = new SearchCourseAdapter(getContext(), courseBeanList, R.layout.tk_search_course_item);
        searchCourseAdapter.setSearchKey("");
        searchCourseAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.Adapter parent, View view, int position) {
                // Tapping a "fileinfo" item in normal mode binds it at once. Tapping any other
                // type descends into it as a folder. In select mode, either type only toggles its
                // check.
                if (courseBeanList.get(position).getType().equals("fileinfo")) {
                    if (isSelect) {
                        ImageView ivCheck = view.findViewById(R.id.iv_select_course);
                        ivCheck.setSelected(!ivCheck.isSelected());
                        if (fileids.contains(courseBeanList.get(position).getId())) {
                            fileids.remove(courseBeanList.get(position).getId());
                            isAll = false;
                            ivSelectAll.setSelected(isAll);
                            courseBeanList.get(position).setSelect(false);
                        } else {
                            fileids.add(courseBeanList.get(position).getId());
                            courseBeanList.get(position).setSelect(true);
                            // Select-all is turned on only when an add completes the set. Example:
                            // a list of 3 items with 2 files and 1 catalog selected gives 2 + 1 ==
                            // 3.
                            if ((fileids.size() + catalogids.size()) == courseBeanList.size()) {
                                isAll = true;
                                ivSelectAll.setSelected(isAll);
                            }
                        }
                    } else {
                        // Sends this one file id to be bound, together with whatever catalogids
                        // holds, then clears both lists for the next action.
                        fileids.add(courseBeanList.get(position).getId());
                        CourseRequestUtil.getmInstance().onBindCourse(fileids.toArray(), catalogids.toArray());
                        fileids.clear();
                        catalogids.clear();
                    }
                } else {
                    if (isSelect) {
                        ImageView ivCheck = view.findViewById(R.id.iv_select_course);
                        ivCheck.setSelected(!ivCheck.isSelected());
                        if (catalogids.contains(courseBeanList.get(position).getId())) {
                            catalogids.remove(courseBeanList.get(position).getId());
                            isAll = false;
                            courseBeanList.get(position).setSelect(false);
                            ivSelectAll.setSelected(isAll);
                        } else {
                            catalogids.add(courseBeanList.get(position).getId());
                            courseBeanList.get(position).setSelect(true);
                            if ((fileids.size() + catalogids.size()) == courseBeanList.size()) {
                                isAll = true;
                                ivSelectAll.setSelected(isAll);
                            }
                        }
                    } else {
                        // Descends into the tapped folder. Paging and the search key are reset,
                        // the folder is pushed onto both stacks and the close icon changes to the
                        // back image. The list is emptied so the old folder's items are not shown
                        // while the new page loads.
                        index = "";
                        key = "";
                        ivClose.setImageResource(R.drawable.tk_show);
                        pid = courseBeanList.get(position).getId();
                        pids.add(courseBeanList.get(position).getId());
                        pidTitles.add(courseBeanList.get(position).getTitle());
                        tvTitle.setText(pidTitles.get(pidTitles.size() - 1));
                        pbLoadding.setVisibility(View.VISIBLE);
                        CourseRequestUtil.getmInstance().onGetCourse("", index, pageNum, pid);
                        courseBeanList.clear();
                        searchCourseAdapter.setSearchKey("");
                        searchCourseAdapter.notifyDataSetChanged();
                    }
                }

            }
        });
        rvCourseList.setAdapter(searchCourseAdapter);
        // The hardware back key, acted on at key-up, moves up one folder level or closes at the
        // root. Returning true keeps the dialog from cancelling itself.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        onBackCloud();
                        return true;
                    }
                }
                return false;
            }
        });
        return view;

    }

    /**
     * Returns navigation to the root's first page with no search. It clears the folder-id stack
     * but leaves pidTitles as it is.
     */
    private void onResetValue() {
        index = "";
        pid = "";
        key = "";
        pids.clear();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        getDialog().setCanceledOnTouchOutside(true);
        // The transparent background and zero dim amount leave the screen behind the dialog
        // visible and undimmed.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.f;
        // The width is 442/1024 of the screen width. For example, on a 2048 px screen: 442 * 2048
        // / 1024 = 884 px. The dialog takes the full height and is pinned bottom-right.
        params.width = 442 * ScreenScale.getScreenWidth() / 1024;
        params.height = ScreenScale.getScreenHeight();
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        window.setAttributes(params);
        // When RoomControler.isRelatedBackgrounCourseware() is false, the list, titles and loading
        // bar are hidden. onSuccess also drops results in that case.
        if (!RoomControler.isRelatedBackgrounCourseware()) {
            rvCourseList.setVisibility(View.INVISIBLE);
            tk_tv_cloud.setVisibility(View.INVISIBLE);
            tvSelect.setVisibility(View.INVISIBLE);
            tvTitle.setVisibility(View.INVISIBLE);
            clTitle2.setVisibility(View.INVISIBLE);
            pbLoadding.setVisibility(View.INVISIBLE);
            view_bg.setVisibility(View.INVISIBLE);
        } else {
            rvCourseList.setVisibility(View.VISIBLE);
            tk_tv_cloud.setVisibility(View.VISIBLE);
            tvSelect.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.VISIBLE);
            clTitle2.setVisibility(View.VISIBLE);
            pbLoadding.setVisibility(View.VISIBLE);
            view_bg.setVisibility(View.VISIBLE);
        }
    }

    @Override

    public void show(FragmentManager manager, String tag) {
        try {
            // The reused instance is removed from the manager before being shown again. Any
            // exception from either step is printed and swallowed rather than thrown to the
            // caller.
            FragmentTransaction ft = manager.beginTransaction().remove(this);
            ft.commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        // Every dismissal goes through dismissAllowingStateLoss, so closing after the activity has
        // saved its state does not throw.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tears down selection and navigation state so the next showing of the shared instance
        // starts clean. It then tells CourseDialog whether the close came from the user at root
        // level.
        dismiss();
        isAll = false;
        isSelect = false;
        fileids.clear();
        catalogids.clear();
        onResetValue();
        CourseDialog.getInstance().closeWindow(isClickClose);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tk_iv_cloud_close) {
            onBackCloud();
        } else if (id == R.id.tk_tv_cloud_select_all || id == R.id.tk_iv_cloud_select_all) {
            // Select-all flips the current isAll. The checkbox image is updated first, then the
            // item flags and id lists are updated to match.
            ivSelectAll.setSelected(!isAll);
            onSelectAllChanged(!isAll);
        } else if (id == R.id.tk_tv_cloud_select) {
            // Entering select mode shows the checkboxes and hides the upload buttons, close icon
            // and secondary title. Leaving it submits everything selected for binding and clears
            // the selection.
            isSelect = !isSelect;
            if (isSelect) {
                clCloudBt.setVisibility(View.GONE);
                searchCourseAdapter.setShowCb(true);
                searchCourseAdapter.notifyDataSetChanged();
                ivClose.setVisibility(View.GONE);
                clTitle2.setVisibility(View.GONE);
                ivSelectAll.setVisibility(View.VISIBLE);
                tvSelectAll.setVisibility(View.VISIBLE);
                tvSelect.setText(R.string.tk_cloud_success);
            } else {
                CourseRequestUtil.getmInstance().onBindCourse(fileids.toArray(), catalogids.toArray());
                ivSelectAll.setSelected(false);
                fileids.clear();
                catalogids.clear();
                clTitle2.setVisibility(View.VISIBLE);
                clCloudBt.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.tk_tv_cloud_file) {
            // The upload actions are forwarded to the host-supplied callback and silently ignored
            // if none was set.
            if (popupWindowClick != null) {
                popupWindowClick.chooseFile();
            }
        } else if (id == R.id.tk_tv_cloud_album) {
            if (popupWindowClick != null) {
                popupWindowClick.choose_photo();
            }
        } else if (id == R.id.tk_tv_cloud_photo) {
            if (popupWindowClick != null) {
                popupWindowClick.take_photo();
            }
        } else if (id == R.id.tk_iv_course_clear_search) {
            // Clearing the box resets navigation state and the highlight but sends no new request,
            // so the current list stays on screen.
            etCourse.setText("");
            onResetValue();
            searchCourseAdapter.setSearchKey("");
            ivCourseClearSearch.setVisibility(View.GONE);
        } else if (id == R.id.tv_course_search_cancle) {
            // Cancelling a search resets to the root and reloads its first page unfiltered.
            etCourse.setText("");
            onResetValue();
            searchCourseAdapter.setSearchKey("");
            CourseRequestUtil.getmInstance().onGetCourse("", index, pageNum, pid);
            tvCourseSearchCancle.setVisibility(View.GONE);
        } else if (id == R.id.tv_course_search_commit) {
            onSearchClick();
        }
    }

    /**
     * Pops one folder level. Example: with pids [A, B], B is popped and folder A is reloaded. With
     * pids [A], popping empties the stack and the root is reloaded with pid "". With an empty
     * stack, the dialog closes.
     */
    private void onBackCloud() {
        if (pids.size() == 0) {
            isClickClose = true;
            dismiss();
        } else {
            etCourse.setText("");
            pids.remove(pids.size() - 1);
            pidTitles.remove(pidTitles.size() - 1);
            index = "";
            key = "";
            if (pids.size() > 0) {
                // Still inside a folder, so the back image stays. Only at root does the icon
                // return to the close image.
                ivClose.setImageResource(R.drawable.tk_show);
                pid = pids.get(pids.size() - 1);
                tvTitle.setText(pidTitles.get(pidTitles.size() - 1));
                CourseRequestUtil.getmInstance().onGetCourse("", index, pageNum, pid);
            } else {
                pid = "";
                ivClose.setImageResource(R.drawable.tk_cloud_disk_close);
                tvTitle.setText(R.string.tk_cloud_disk);
                CourseRequestUtil.getmInstance().onGetCourse("", index, pageNum, "");
            }
        }
    }

    /**
     * Searches within the current folder pid from its first page. An empty box does nothing. The
     * list is cleared at once and the loading bar shown until results arrive.
     */
    private void onSearchClick() {
        String itemKey = etCourse.getText().toString();
        if (TextUtils.isEmpty(itemKey)) {
            return;
        }
        tvCourseSearchCancle.setVisibility(View.VISIBLE);
        searchCourseAdapter.setSearchKey(itemKey);
        courseBeanList.clear();
        searchCourseAdapter.notifyDataSetChanged();
        pbLoadding.setVisibility(View.VISIBLE);
        key = itemKey;
        index = "";
        CourseRequestUtil.getmInstance().onGetCourse(itemKey, index, pageNum, pid);
    }

    public void setPopupWindowClick(CourseDialog.PopupWindowClick popupWindowClick) {
        this.popupWindowClick = popupWindowClick;
    }

    @Override
    public void onSuccess(List<SearchCourseBean> list, int count) {
        // Results are dropped when the courseware feature is off or the dialog is no longer
        // showing, since the views may not be usable then.
        if (!RoomControler.isRelatedBackgrounCourseware()) {
            return;
        }
        if (getContext() == null || !getDialog().isShowing()) {
            return;
        }
        srlList.finishRefresh();
        srlList.finishLoadMore();
        // A short page means no more data. Example: 7 items with pageNum 10 disables further
        // load-more.
        if (list.size() < pageNum) {
            srlList.finishLoadMoreWithNoMoreData();
        }
        // An empty index marks a first-page result, which replaces the list. Otherwise the page is
        // appended after the items already loaded.
        if (TextUtils.isEmpty(index)) {
            courseBeanList.clear();
        }
        courseBeanList.addAll(list);
        // With select-all on, the ids are rebuilt over the whole list, including the new page.
        // They are cleared first because onSelectAllChanged only adds.
        if (ivSelectAll.isSelected()) {
            fileids.clear();
            catalogids.clear();
            onSelectAllChanged(true);
        }
        if (courseBeanList.size() == 0) {
            rvCourseList.setVisibility(View.GONE);
            llEmpty.setVisibility(View.VISIBLE);
            tvSelect.setVisibility(View.GONE);
        } else {
            tvSelect.setVisibility(View.VISIBLE);
            rvCourseList.setVisibility(View.VISIBLE);
            llEmpty.setVisibility(View.GONE);
        }
        // The result count is shown only while the search box has text. It is rewritten only when
        // the count is positive or the list is empty, so otherwise the previous text remains.
        if (!TextUtils.isEmpty(etCourse.getText().toString())) {
            tvCourseSearchResult.setVisibility(View.VISIBLE);
            if (count > 0 || courseBeanList.size() == 0) {
                tvCourseSearchResult.setText(onSetKeyColor(getString(R.string.tk_tv_course_result, count), String.valueOf(count)));
            }
        } else {
            tvCourseSearchResult.setVisibility(View.GONE);
        }
        searchCourseAdapter.notifyDataSetChanged();
        pbLoadding.setVisibility(View.GONE);
    }

    /**
     * Colours the first occurrence of keyString inside allString. Example: for "12 items" with key
     * "12", indexOf gives 0 and the span covers 0 to 2.
     */
    public SpannableString onSetKeyColor(String allString, String keyString) {
        SpannableString spStr = new SpannableString(allString);
        int startIndex = allString.indexOf(keyString);
        int coloEnd = startIndex + keyString.length();
        spStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tk_course_state)), startIndex, coloEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spStr;
    }

    /**
     * A successful bind closes the dialog.
     */
    @Override
    public void onBindSuccess() {
        dismiss();
    }

    @Override
    public void onFailure(boolean more, String info) {
        // A failure ends both refresh animations and is then handled as an empty result with count
        // 0. On a first-page request this shows the empty state.
        srlList.finishLoadMore();
        srlList.finishRefresh();
        pbLoadding.setVisibility(View.GONE);
        onSuccess(new ArrayList<SearchCourseBean>(), 0);
    }

    /**
     * Applies a select-all state to every loaded item and the adapter checkboxes. True adds each
     * item's id to the list for its type without clearing first. False empties both lists.
     */
    public void onSelectAllChanged(boolean isAll) {
        this.isAll = isAll;
        searchCourseAdapter.setAllCb(isAll);
        if (isAll) {
            for (SearchCourseBean searchCourseBean : courseBeanList) {
                searchCourseBean.setSelect(true);
                if (searchCourseBean.getType().equals("fileinfo")) {
                    fileids.add(searchCourseBean.getId());
                } else {
                    catalogids.add(searchCourseBean.getId());
                }
            }
        } else {
            fileids.clear();
            catalogids.clear();
            for (SearchCourseBean searchCourseBean : courseBeanList) {
                searchCourseBean.setSelect(false);
            }
        }
        searchCourseAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // the next page starts after the last loaded item, given as "type_id"
        if (courseBeanList.size() > 0) {
            // Example: a last item of type "fileinfo" with id "42" gives the cursor "fileinfo_42".
            // An empty list falls back to "", which requests the first page again.
            index = courseBeanList.get(courseBeanList.size() - 1).getType() + "_" + courseBeanList.get(courseBeanList.size() - 1).getId();
        } else {
            index = "";
        }
        CourseRequestUtil.getmInstance().onGetCourse(key, index, pageNum, pid);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Refresh restarts at the first page of the same folder and search key. onSuccess then
        // replaces the list because index is empty.
        index = "";
        CourseRequestUtil.getmInstance().onGetCourse(key, index, pageNum, pid);
    }
}
