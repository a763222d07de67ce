/*
 * Wraps a subclass's content layout inside a shared base layout that also holds a loading view,
 * then shows it as a titleless dialog with a transparent, undimmed window. Subclasses supply the
 * layout id, view setup, data loading and argument parsing. The lifecycle fixes their order:
 * onCreateView builds the views, onViewCreated stores the context and calls initView, and
 * onActivityCreated styles the window. On each onStart, resolveBundle reads the arguments, then
 * showXY places the window from showX, showY and gravity, then initData runs, so fields set in
 * resolveBundle take effect in the same start.
 */
package com.zalnotra.ui.dialogFragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zalnotra.R;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.viewutils.CommonUtil;

public abstract class BaseFragmentDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Window offsets in pixels and the gravity they are measured from; they stay 0 until a
     * subclass sets them.
     */
    public int showX;
    public int showY;
    public int gravity;
    protected Context mContext;
    /**
     * Stays null when getLayoutResId returns 0 or less, which leaves the base layout unused.
     */
    protected View mLoading;
    protected View mContentView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /** 设置弹框的样式,无标题*/
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Base_AlertDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // The container supplies layout params only; the view is not attached here because the
        // dialog attaches the returned view.
        ViewGroup base = (ViewGroup)inflater.inflate(R.layout.tk_dialog_base_view,
                container,false);
        mLoading = base.findViewById(R.id.loading_layout);
        //具体视图
        int layoutResId = getLayoutResId();
        if (layoutResId > 0){
            mContentView = inflater.inflate(layoutResId,base,false);
        }

        if (mContentView != null){
            // Index 0 puts the content before the base's existing children, so the loading layout
            // comes after it in drawing order.
            base.addView(mContentView,0);
            return base;
        }

        // Without content the base layout is dropped and the superclass supplies the view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Taken from the dialog, so mContext is null until this point and is ready when initView
        // runs.
        mContext = getDialog().getContext();
        initView(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0f;//灰色透明度
        window.setAttributes(lp);
    }

    @Override
    public void onStart(){
        super.onStart();
        // Arguments are parsed on every start, before positioning and before initData.
        resolveBundle(getArguments());
        showXY(showX,showY,gravity);
        initData();
    }

    protected abstract int getLayoutResId();

    protected abstract void initView(View view);

    protected abstract void initData();

    protected void bindViewClickListener(int viewId){
        if (viewId <= 0){
            return;
        }

        // Needs mContentView to exist, so it only works when a positive layout id was given; ids
        // of 0 or less and ids not found in the content are skipped without error.
        View view = mContentView.findViewById(viewId);
        if (view != null){
            view.setOnClickListener(this);
        }
    }
    //就此处理设置属性的逻辑
    protected abstract void resolveBundle(Bundle arguments);

    /**
     * Does nothing by default; views bound through bindViewClickListener call this, so subclasses
     * override it.
     */
    @Override
    public void onClick(View v){

    }

    public void showDialog(FragmentManager fragmentManager, Bundle bundle,String tag){
        // No new show while the fragment is already added, visible or being removed, or when
        // CommonUtil.isFastClick reports a quick repeat tap.
        if (isAdded() || CommonUtil.isFastClick() || isVisible() || isRemoving()){
            return;
        }
            fragmentManager.beginTransaction().remove(this).commit();
            // Arguments are set before show so that resolveBundle receives them in onStart.
            setArguments(bundle);
            super.show(fragmentManager, tag);
    }

    protected void initWindow(){
        // Centres the window at 35% of screen width and 45% of height, e.g. 1920x1080 gives
        // 672x486 pixels.
        configWindowPercent(Gravity.CENTER,0.35f,0.45f);
    }

    protected void configWindowFixSize(int gravity, int width, int height){
        Window window = getDialog().getWindow();

        window.setGravity(gravity);
        window.setLayout(width, height);

    }

    protected void configWindowPercent(int gravity, float widthPercent,
                                       float heightPercent){
        Window window = getDialog().getWindow();
        window.setGravity(gravity);
        int width = (int) (ScreenScale.getScreenWidth() * widthPercent);
        // The cast truncates, so 1080 * 0.45 = 486.0 becomes 486.
        int height = (int) (ScreenScale.getScreenHeight() * heightPercent);
        window.setLayout(width, height);
    }

    protected void showXY(int x, int y, int gravity) {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // params.x and params.y are offsets from the edge chosen by gravity.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.gravity = gravity;
        params.x = x;
        params.y = y;
        getDialog().getWindow().setAttributes(params);
    }
}
