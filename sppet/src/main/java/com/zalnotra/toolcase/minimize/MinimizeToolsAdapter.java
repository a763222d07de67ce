/*
 * Binds each minimized tool's icon into an item of a horizontal bar and turns raw touches on an
 * item into either a drag or a tap, reported through AdapterListener. A down event records where
 * the finger landed, and each move reports a new screen position for the bar. On release, a
 * pointer that travelled under 5 pixels counts as a tap on that item's bean, and anything longer
 * counts as the end of a drag. The touch coordinates live in adapter fields, so all items share
 * one gesture state.
 */
package com.zalnotra.toolcase.minimize;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.talmeno.utils.TKLog;
import com.zalnotra.R;
import com.zalnotra.adapter.BaseRecyclerViewAdapter;

import java.util.List;

public class MinimizeToolsAdapter extends BaseRecyclerViewAdapter<MinimizeToolsBean> {
    /**
     * Implemented by the popup window: onAdapterClick receives the tapped item's bean, and
     * onAdapterMove receives a screen position in pixels for the window.
     */
    interface AdapterListener{
        void onAdapterClick(MinimizeToolsBean minimizeToolsBean);
        void onAdapterMove(int offsetX, int offsetY);
    }

    //坐标
    private int orgX, orgY;
    //手指按压坐标(Move时需要)
    private int orgXDown, orgYDown;
    /**
     * Last position sent by a move, kept so that a release ending a drag can send it again.
     */
    private int offsetX,offsetY;

    private AdapterListener listener;

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    public MinimizeToolsAdapter(Context context, List<MinimizeToolsBean> datas) {
        super(context, datas, R.layout.tk_minimize_tools_itme);
    }

    @Override
    protected void onBindData(RecyclerViewHolder holder, final MinimizeToolsBean minimizeToolsBean, int position) {
        holder.getImageView(R.id.tk_iv_tool).setImageResource(minimizeToolsBean.imageSrc);


        // A new listener is set on every bind, replacing the one from the item's previous binding.
        // It returns true for every event, so the item consumes the whole gesture.
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        orgX = (int) event.getX();
                        orgY = (int) event.getY();
                        orgXDown = (int) event.getRawX();
                        orgYDown = (int) event.getRawY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Subtracting the down point inside the item from the raw pointer position
                        // keeps the grab point fixed. Grabbed 20 px from the item's left with the
                        // pointer at raw x 300, this gives offsetX 280.
                        offsetX = (int) (event.getRawX() - orgX);
                        offsetY = (int) (event.getRawY() - orgY);
                        if (listener != null) {
                            listener.onAdapterMove(offsetX, offsetY);
                        }

                        break;

                    case MotionEvent.ACTION_UP:
                        int xUp = (int) event.getRawX();
                        int yUp = (int) event.getRawY();

                        // Straight-line travel from the raw down point. Down at (100,200) and up
                        // at (103,204) gives exactly 5, which is not under 5 and so counts as a
                        // drag.
                        double moveDistance = Math.sqrt((xUp - orgXDown) * (xUp - orgXDown)
                                + (yUp - orgYDown) * (yUp - orgYDown));

                        if (moveDistance < 5) {
                            TKLog.i("MinimizeToolsPopupWindow", "ACTION_UP true");
                            if (listener != null) {
                                listener.onAdapterClick(minimizeToolsBean);
                            }
                        } else {
                            TKLog.i("MinimizeToolsPopupWindow", "ACTION_UP false");
                            if (listener != null) {
                                listener.onAdapterMove(offsetX, offsetY);
                            }


                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });


    }
}
