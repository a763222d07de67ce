/*
 * Inflates a course file's action overlay with two panels, the more menu and the rename box, and
 * switches between them. setDialogLayout positions both panels and resets to the menu.
 * setFilecategory fills in the name and decides whether rename is offered, and each button reports
 * to one listener. A tap on the overlay itself hides it.
 */
package com.zalnotra.ui.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmeren.room.TKRoomManager;
import com.zalnotra.R;

/**
 * The "more" panel of a course file: delete, and rename (an edit box in its place). Only the
 * user who uploaded a file, or a teacher, may rename or delete a room's own file (category 0).
 */
public class CourseMoreRenameLayoutView extends FrameLayout {
    public interface onCourseDelectRenameLisitener {
        void onDelectCourse();

        void onRenameCommit(String filerName);

        void onRenameUi(boolean isRename);
    }

    private onCourseDelectRenameLisitener lisitener;
    private final LinearLayout llMore;
    private final LinearLayout llRename;
    private final TextView tvRename;
    private final EditText etRename;

    public CourseMoreRenameLayoutView(Activity activity, boolean isGuide) {
        super(activity);
        LayoutInflater.from(activity).inflate(R.layout.tk_layout_course_more, this, true);
        llMore = findViewById(R.id.ll_course_more);
        llRename = findViewById(R.id.ll_course_rename);
        tvRename = findViewById(R.id.tv_course_rename);
        etRename = findViewById(R.id.et_course_rename);
        findViewById(R.id.tv_course_delete).setOnClickListener(v -> {
            if (lisitener != null) {
                lisitener.onDelectCourse();
            }
        });
        tvRename.setOnClickListener(v -> {
            // Switching to rename reports onRenameUi(false) while the edit box is shown.
            llMore.setVisibility(GONE);
            llRename.setVisibility(VISIBLE);
            if (lisitener != null) {
                lisitener.onRenameUi(false);
            }
        });
        findViewById(R.id.tv_course_rename_ok).setOnClickListener(v -> {
            llRename.setVisibility(GONE);
            llMore.setVisibility(VISIBLE);
            if (lisitener != null) {
                lisitener.onRenameUi(true);
                // onRenameUi(true) comes before the commit; the name is trimmed, so input of
                // spaces alone arrives as an empty string.
                lisitener.onRenameCommit(etRename.getText().toString().trim());
            }
        });
        setOnClickListener(v -> setVisibility(GONE));
    }

    public void setDelectRenameLisitener(onCourseDelectRenameLisitener lisitener) {
        this.lisitener = lisitener;
    }

    /** Puts the panel left of the more button (its width px) at the row's top (px on the screen). */
    public void setDialogLayout(int width, int top) {
        // Both panels get the same LayoutParams object, so they share one position, and a later
        // change to it moves both.
        LayoutParams lp = (LayoutParams) llMore.getLayoutParams();
        lp.topMargin = top;
        lp.rightMargin = width;
        llMore.setLayoutParams(lp);
        llRename.setLayoutParams(lp);
        llMore.setVisibility(VISIBLE);
        llRename.setVisibility(GONE);
    }

    /** The file chosen: who uploaded it, its category (0 the room's own, 1 bound from the company) and its name without extension. */
    public void setFilecategory(String uploader, int category, String name) {
        etRename.setText(name);
        // Role 0, or being the uploader, counts as owning the file; TextUtils.equals treats two
        // nulls as equal and a single null as unequal.
        boolean mine = TKRoomManager.getInstance().getMySelf().getRole() == 0
                || TextUtils.equals(uploader, TKRoomManager.getInstance().getMySelf().getPeerId());
        // Example: a user with role 2 who uploaded a category 0 file sees rename, but the same
        // file in category 1 hides rename for everyone.
        tvRename.setVisibility(category == 0 && mine ? VISIBLE : GONE);
    }
}
