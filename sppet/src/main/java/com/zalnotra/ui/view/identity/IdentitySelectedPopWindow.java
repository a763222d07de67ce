/*
 * A full-screen popup that lets the user pick one IdentutyBean by name on an IdentityPicker wheel.
 * The constructor inflates the layout, fills the wheel and preselects the first bean marked
 * isSelected. Each selection the wheel reports is passed on as an index through
 * OnSelectedListener. showAtScreenBottom shows the window and dims the host activity, and the
 * dismiss handler undoes the dimming and notifies OnDisListener. Cancel, confirm and the top view
 * only dismiss, because the choice has already been reported while scrolling.
 */
package com.zalnotra.ui.view.identity;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnotra.R;

import java.util.ArrayList;
import java.util.List;

public class IdentitySelectedPopWindow extends PopupWindow {
    private Activity activity;
    private TextView tv_title;
    private TextView tv_cancel;
    private TextView tv_confirm;
    private View viewtop;
    private String title;
    private IdentityPicker identity_picker;
    private List<IdentutyBean> identutyBeanList;
    private List<String> nameList;


    /**
     * Must be set before the wheel reports a selection, because the wheel callback calls it
     * without a null check.
     */
    public OnSelectedListener onSelectedListener;

    public void setOnDisListener(OnDisListener onDisListener) {
        this.onDisListener = onDisListener;
    }

    /**
     * Optional; it is called after the activity's dimming has been undone when the popup closes.
     */
    public OnDisListener onDisListener;

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    public interface OnSelectedListener {
        void onSelectedClick(int indext);
    }

    public interface OnDisListener {
        void onDis();
    }

    /**
     * Everything is built here, so the title and bean list must be ready at construction. Changes
     * to the list made afterwards do not reach the wheel.
     */
    public IdentitySelectedPopWindow(Activity activity, String title, List<IdentutyBean> identutyBeanList) {
        this.activity = activity;
        this.title = title;
        this.identutyBeanList = identutyBeanList;
        initView();
    }

    private void initView() {
        View mainView = LayoutInflater.from(activity).inflate(R.layout.tk_identity_selected, null);
        tv_title = (TextView) mainView.findViewById(R.id.tv_title);
        viewtop = (View) mainView.findViewById(R.id.view);
        tv_cancel = (TextView) mainView.findViewById(R.id.tv_cancel);
        tv_confirm = (TextView) mainView.findViewById(R.id.tv_confirm);
        identity_picker = (IdentityPicker) mainView.findViewById(R.id.identity_picker);

        // A null title leaves whatever text the layout defines.
        if (title != null) {
            tv_title.setText(title);
        }

        initDentity();


        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        viewtop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The popup covers the whole window, so taps outside the picker land on the inflated
        // layout, such as the top view, rather than outside the popup.
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(mainView);
    }

    private void initDentity() {
        nameList = new ArrayList<>();
        // Names are copied in bean order, so a wheel position is also an index into
        // identutyBeanList, which is what onSelectedClick receives.
        for (int i = 0; i < identutyBeanList.size(); i++) {
            nameList.add(identutyBeanList.get(i).name);
        }
        identity_picker.setInitDate(nameList);
        // Preselects the first bean flagged isSelected. If no bean is flagged, the wheel keeps its
        // default position.
        for (int i = 0; i < nameList.size(); i++) {
            if (identutyBeanList.get(i).isSelected) {
                identity_picker.setCurrentPosition(i);
                break;
            }
        }
        identity_picker.setOnTimeSelectedListener(new IdentityPicker.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(String day, int position) {
                onSelectedListener.onSelectedClick(position);

            }
        });
    }

    public void showAtScreenBottom(View anchor) {
        // Placed at bottom-center with no offset. At full-screen size the anchor mainly supplies
        // the window to attach to.
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popOutShadow();
    }


    private void popOutShadow() {
        // Sets the whole activity window to half alpha while the popup shows. The dismiss listener
        // set here replaces any earlier one; it puts alpha back to 1 before calling onDisListener.
        final Window window = this.activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.5f;
        window.setAttributes(lp);
        // 设置PopupWindow退出监听
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.alpha = 1f;
                window.setAttributes(lp);
                if (onDisListener != null) {
                    onDisListener.onDis();
                }
            }
        });
    }
}
