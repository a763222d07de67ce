/*
 * An image view placed in a window through a WindowManager that follows the finger while dragged
 * and, on release, moves to x 0 or x width. Touches that end where they started are passed to the
 * listener given to setOnClickListener. Only the constructor taking width and a WindowManager sets
 * the fields that dragging needs.
 */
package com.callerix.cloudclassroom_gaojian.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.callerix.cloudclassroom_gaojian.MyApplication;

public class FloatView extends ImageView{

	private WindowManager.LayoutParams windowManagerParams;
	private WindowManager windowManager;
	
	private float mTouchX;
	private float mTouchY;
	private float x;
	private float y;
	private float mStartX;
	private float mStartY;
	private Context context;
	private int width;
	/**点击监听器*/
	private View.OnClickListener mClickListener;
	
	{
		// The instance initializer runs before every constructor body, so windowManagerParams is
		// set whichever constructor builds the view.
		MyApplication app = (MyApplication)getContext().getApplicationContext();
		windowManagerParams = app.getWindowParams();
	}
	
	public FloatView(Context context,AttributeSet attrs) {
		super(context,attrs);
	}
	
	public FloatView(Context context) {
		super(context);
	}
	
	public FloatView(Context context,int width,WindowManager windowManager) {
		super(context);
		this.context = context;
		this.width = width;
		this.windowManager = windowManager;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 相对屏幕的坐标：x 从屏幕右边缘算起，y 去掉状态栏高度
        Rect frame = new Rect();
        getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        // With width 1080 and rawX 1000, x is 80.
        x = width-event.getRawX();
        y = event.getRawY()-statusBarHeight;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouchX = event.getX();
			mTouchY = event.getY();
			mStartX = x;
			mStartY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// mTouchX is the offset of the finger inside the view, and subtracting it keeps the
			// grabbed point under the finger rather than jumping the view's corner to it.
			windowManagerParams.x = (int)(x - mTouchX);
			changeY();
			break;
		case MotionEvent.ACTION_UP:
			updateViewPosition();
			// The offsets are cleared only after updateViewPosition, because that call still uses
			// mTouchX and mTouchY.
			mTouchX = mTouchY = 0;
			//判断是否为点击事件
			if(x-mStartX==0&&y-mStartY==0){
				if (mClickListener!=null) {
					mClickListener.onClick(this);
				}
			}
			break;
		default:
			break;
		}
		/**不能返回false,不然不能拖动*/
		return true;
	}
	
	private void updateViewPosition() {
		int newX;
		// With width 1080, a position of 300 is below 540 and goes to 0, while 700 goes to 1080.
		if ((int)(x - mTouchX) < width / 2) {
			newX = 0;
		}else{
			newX = width;
		}
		windowManagerParams.x = newX;
		changeY();
	}
	/**
	 * This shadows View's listener, so the listener is called only from the click test in
	 * onTouchEvent.
	 */
	public void setOnClickListener(View.OnClickListener l){
		mClickListener = l;
	}
	

	private void changeY() {
		windowManagerParams.y = (int)(y - mTouchY);
		windowManager.updateViewLayout(this, windowManagerParams);
	}
}
