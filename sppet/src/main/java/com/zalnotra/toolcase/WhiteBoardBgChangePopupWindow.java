/*
 * Popup that offers six whiteboard backgrounds in a two-column grid and reports the tapped
 * position to a WhiteBoardTypeListener. The public constructor inflates the layout, then calls
 * initView and initData; initData builds the list, marks the first selection from
 * WhiteBoardChangeBgUtil.whiteBoardPosition and binds the adapter.
 * showWhiteBoardBgChangePopupWindow places the popup above an anchor. changeBgChecked marks the
 * selection again from the current page's type held in WhiteBoardChangeBgUtil.
 */
package com.zalnotra.toolcase;

import android.content.Context;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.talmeno.bean.WBChangeBean;
import com.talmeno.utils.WhiteBoardChangeBgUtil;
import com.zalnotra.R;
import com.zalnotra.adapter.WhiteBoardBgChangeAdapter;
import com.zalnotra.entity.WhiteBoardChangeBean;

import java.util.ArrayList;

public class WhiteBoardBgChangePopupWindow extends PopupWindow {

	private View view;
	private Context mContext;
	private GridLayoutManager gridLayoutManager;
	private RecyclerView rv_white_board;
	private ArrayList<WhiteBoardChangeBean> arrayList;
	private WhiteBoardBgChangeAdapter whiteBoardBgChangeAdapter;
	private WhiteBoardTypeListener whiteBoardTypeListener;
	/**
	 * Volatile for the double-checked lock in getInstance; the public constructor never sets it.
	 */
	private volatile static WhiteBoardBgChangePopupWindow instance; //声明成 volatile

	/**
	 * Throws if an instance already exists, so only getInstance, while instance is null, reaches
	 * the body.
	 */
	private WhiteBoardBgChangePopupWindow() {
		if (instance != null) {
			throw new RuntimeException("instance is exist!");
		}
	}

	public static WhiteBoardBgChangePopupWindow getInstance() {
		if (instance == null) {
			synchronized (WhiteBoardBgChangePopupWindow.class) {
				if (instance == null) {
					instance = new WhiteBoardBgChangePopupWindow();
				}
			}
		}
		return instance;
	}

	public WhiteBoardBgChangePopupWindow(Context context, WhiteBoardTypeListener whiteBoardTypeListener){
		mContext = context;
		this.whiteBoardTypeListener = whiteBoardTypeListener;
		//加载布局
		view = LayoutInflater.from(context).inflate(R.layout.popup_whiteboard, null);

		//设置宽高
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		//加载布局
		setContentView(view);
		// Outside touches are enabled, so the popup can be dismissed by tapping elsewhere.
		setOutsideTouchable(true);

		// Order matters: initView must find the RecyclerView before initData gives it a layout
		// manager and an adapter.
		initView();
		initData();
	}

	private void initView() {

		rv_white_board = view.findViewById(R.id.rv_white_board);

	}

	private void initData() {

		// The grid manager is created only while no adapter exists, which is always the case on
		// the constructor's single call.
		if (whiteBoardBgChangeAdapter == null){
			gridLayoutManager = new GridLayoutManager(mContext, 2);
		}

		gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
		rv_white_board.setLayoutManager(gridLayoutManager);

		if (arrayList != null){
			arrayList = null;
		}

		arrayList = new ArrayList<>();

		WhiteBoardChangeBean whiteBoardChangeBean_1 = new WhiteBoardChangeBean(R.drawable.whiteboardtype_ffffff_2,mContext.getString(R.string.whiteboard_type_whtie),"white",false);
		WhiteBoardChangeBean whiteBoardChangeBean_2 = new WhiteBoardChangeBean(R.drawable.whiteboardtype_black,mContext.getString(R.string.whiteboard_type_black),"black",false);
		WhiteBoardChangeBean whiteBoardChangeBean_3 = new WhiteBoardChangeBean(R.drawable.whiteboardtype_ff185443_2,mContext.getString(R.string.whiteboard_type_green),"green",false);
		WhiteBoardChangeBean whiteBoardChangeBean_4 = new WhiteBoardChangeBean(R.drawable.whiteboardtype_tian,mContext.getString(R.string.whiteboard_type_tian),"coordinate",false);
		WhiteBoardChangeBean whiteBoardChangeBean_5 = new WhiteBoardChangeBean(R.drawable.whiteboardtype_en,mContext.getString(R.string.whiteboard_type_en),"english",false);
		WhiteBoardChangeBean whiteBoardChangeBean_6 = new WhiteBoardChangeBean(R.drawable.whiteboardtype_coordinate,mContext.getString(R.string.whiteboard_type_coordinate),"matts",false);

		// Insertion order sets the positions reported to the listener and read from
		// whiteBoardPosition: 0 is white and 5 is the last entry.
		arrayList.add(whiteBoardChangeBean_1);
		arrayList.add(whiteBoardChangeBean_2);
		arrayList.add(whiteBoardChangeBean_3);
		arrayList.add(whiteBoardChangeBean_4);
		arrayList.add(whiteBoardChangeBean_5);
		arrayList.add(whiteBoardChangeBean_6);

		// A stored position of -1 means no choice yet, so the first entry is selected. Any other
		// value is used directly as an index into these six entries.
		if (WhiteBoardChangeBgUtil.whiteBoardPosition != -1){
			arrayList.get(WhiteBoardChangeBgUtil.whiteBoardPosition).setWhiteBoardSelect(true);
		}else {
			arrayList.get(0).setWhiteBoardSelect(true);
		}

		if (whiteBoardBgChangeAdapter == null){
			whiteBoardBgChangeAdapter = new WhiteBoardBgChangeAdapter(mContext,arrayList) {
				// Clears every entry's flag and marks the tapped one, redraws, then passes the
				// position to the listener.
				@Override
				public void itemClick(int position) {
					for (int i = 0; i < arrayList.size(); i++) {
						arrayList.get(i).setWhiteBoardSelect(false);
						arrayList.get(position).setWhiteBoardSelect(true);
					}
					whiteBoardBgChangeAdapter.notifyDataSetChanged();
					whiteBoardTypeListener.WhiteBoardTypeSelected(position);
				}
			};
		}

		rv_white_board.setAdapter(whiteBoardBgChangeAdapter);

	}

	public void showWhiteBoardBgChangePopupWindow(View anchor) {

		// Measuring with 0, 0 (unspecified) gives the content's natural size before it has been
		// laid out.
		getContentView().measure(0, 0);
		//设置显示的位置：右边与anchor对齐，显示在anchor上方
		int xOff = -getContentView().getMeasuredWidth() + anchor.getWidth();
		// For example, content of 300 by 400 px and an anchor of 100 by 50 px give xOff -200 and
		// yOff -450. The popup's right edge then lines up with the anchor's, and its bottom sits
		// on the anchor's top.
		int offsetYb = -(getContentView().getMeasuredHeight() + anchor.getHeight());

		if (mContext != null) {
			PopupWindowCompat.showAsDropDown(this, anchor, xOff, offsetYb, Gravity.START);
		}
	}

	//根据当前页的白板类型更新选中状态
	public void changeBgChecked(){
		// "white" is kept when there is no page data, when no page is current (-1), or when the
		// page number runs past the list.
		String whiteBoardType = "white";
		if (null != WhiteBoardChangeBgUtil.wbChangeBean &&
				null != WhiteBoardChangeBgUtil.wbChangeBean.getPage()
				&& WhiteBoardChangeBgUtil.wbChangeBean.getPage().size() > 0 && WhiteBoardChangeBgUtil.mCurrpage != -1 && WhiteBoardChangeBgUtil.wbChangeBean.getPage().size() >= WhiteBoardChangeBgUtil.mCurrpage - 1) {

			// mCurrpage is 1-based. With 3 pages, page 2 reads index 1; page 4 equals the size
			// plus one, so the last page (index 2) is read instead.
			if (WhiteBoardChangeBgUtil.wbChangeBean.getPage().size() == WhiteBoardChangeBgUtil.mCurrpage - 1) {
				whiteBoardType = WhiteBoardChangeBgUtil.wbChangeBean.getPage().get(WhiteBoardChangeBgUtil.wbChangeBean.getPage().size() - 1).getType();
			} else {
				whiteBoardType = WhiteBoardChangeBgUtil.wbChangeBean.getPage().get(WhiteBoardChangeBgUtil.mCurrpage - 1).getType();
			}
		}

		// Every entry whose key equals the type is marked; if no key matches, no entry stays
		// selected.
		for (int i = 0; i < arrayList.size(); i++) {
			arrayList.get(i).setWhiteBoardSelect(false);

			if (whiteBoardType.equals(arrayList.get(i).getWhiteBoardType())){
				arrayList.get(i).setWhiteBoardSelect(true);
			}
		}

		whiteBoardBgChangeAdapter.notifyDataSetChanged();


	}

	/**
	 * Receives the index of the tapped entry, from 0 to 5 in list order.
	 */
	public interface WhiteBoardTypeListener{
		void WhiteBoardTypeSelected(int position);
	}

	/*
	 * 关闭当前弹窗
	 * */
	public void closeThisPop() {
		if (this != null && this.isShowing()) {
			this.dismiss();
		}
	}

}
