/*
 * Sorts each fling by where it starts and its main direction, using the display size read at that
 * moment. It also holds an AudioManager so that onVolumeSlide can set the music stream volume from
 * a fraction of its range.
 */
package com.callerix.cloudclassroom_gaojian.view;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class MyDetectorListener extends GestureDetector.SimpleOnGestureListener {

	private PopupWindow view;
	private int from;
	private int verticalMinDistance;
	private int minVelocity;
	private Activity ctx;
	private int mMaxVolume;
	private int mVolume;
	private AudioManager mAudioManager;
	
	public MyDetectorListener(Activity ctx) {
		this.ctx = ctx;
		this.mAudioManager = (AudioManager) ctx
				.getSystemService(Context.AUDIO_SERVICE);
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		float motionDownLastX = e1.getX();
		float motionDownLastY = e1.getY();
		float motionMoveLastY = e2.getRawY();

		WindowManager manager = ctx.getWindowManager();
		Display disp = manager.getDefaultDisplay();
		int width = disp.getWidth();
		int height = disp.getHeight();

		// With width 1000, a vertical fling starting right of 600 or left of 400 takes one of the
		// first two branches; a fling from the middle is sorted by its main direction alone.
		if (motionDownLastX > width * 3.0 / 5
				&& Math.abs(velocityY) > Math.abs(velocityX)) {

		} else if (motionDownLastX < width * 2.0 / 5
				&& Math.abs(velocityY) > Math.abs(velocityX)) {

		} else if (Math.abs(velocityX) > Math.abs(velocityY)) {

		} else if (Math.abs(velocityX) < Math.abs(velocityY)) {

		}
		// Returning false tells GestureDetector that the fling was not consumed.
		return false;
	}

	private void onVolumeSlide(float percent) {
		// -1 marks that no starting volume has been read yet; the current music volume is read
		// once and negative values are raised to 0.
		if (mVolume == -1) {
			mVolume = mAudioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (mVolume < 0)
				mVolume = 0;
		}

		// percent scales the maximum and adds to the starting volume, then the result is limited
		// to 0..mMaxVolume: max 15, start 5, percent 0.4 gives 11, while percent -0.5 gives -2,
		// which is raised to 0.
		int index = (int) (percent * mMaxVolume) + mVolume;
		if (index > mMaxVolume)
			index = mMaxVolume;
		else if (index < 0)
			index = 0;

		// 变更声音
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
	}
}
