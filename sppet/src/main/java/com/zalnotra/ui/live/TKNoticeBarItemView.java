/*
 * Lays out a notice entry by inflating a fixed layout into this LinearLayout; all three
 * constructors lead to that inflation.
 */
package com.zalnotra.ui.live;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zalnotra.R;

/**
 * 公告
 */

public class TKNoticeBarItemView extends LinearLayout {

	public TKNoticeBarItemView(Context context) {
		this(context, null);
	}

	public TKNoticeBarItemView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TKNoticeBarItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context){
		// Passing this as the root attaches the inflated children directly to this view.
		View.inflate(context, R.layout.tk_action_bar_item_notice,this);
	}


}
