/*
 * Lowers the local camera's video profile in three tiers as the count passed to setVideoSize
 * grows, and can restore the room's default size. The default width and height are read from room
 * properties fetched once, when the class loads. The singleton remembers the last tier applied, so
 * repeated calls within one tier do nothing.
 */
package com.zalnotra.utils;

import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.VideoProfile;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoProfileUtil {


	private static volatile VideoProfileUtil mInstance;
	private int videoProfilecType;
	static VideoProfile videoProfile;
	private static String defultW;
	private static String defultH;
	private static JSONObject jsonObject = TKRoomManager.getInstance().getRoomProperties();

	private VideoProfileUtil() {
		if (mInstance != null) {
			throw new RuntimeException("instance is exist!");
		}
	}

	public static VideoProfileUtil getInstance() {
		if (mInstance == null) {
			synchronized (VideoProfileUtil.class) {
				if (mInstance == null) {
					mInstance = new VideoProfileUtil();
				}
			}
		}
		return mInstance;
	}

	private static String getDefultVideoProfileWidth() {
		// Matches the key anywhere in the JSON text and returns "0" when it is absent; on a
		// JSONException the last stored value is kept. A non-numeric value makes the callers'
		// parseInt throw.
		if (jsonObject.toString().contains("videowidth")) {
			try {
				defultW = jsonObject.getString("videowidth");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			defultW = "0";
		}
		return defultW;
	}

	private static String getDefultVideoProfileHeight() {
		if (jsonObject.toString().contains("videoheight")) {
			try {
				defultH = jsonObject.getString("videoheight");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			defultH = "0";
		}
		return defultH;
	}

	public void setVideoSize(int mTotal) {
		// Up to 6 gives 320x240 at 15 fps, 7 to 12 gives 160x120 at 10 fps, and more than 12 gives
		// 80x60 at 10 fps.
		if (mTotal <= 6) {
			if (videoProfilecType == 1)
				return;
			videoProfilecType = 1;
			// Skips when the room default is smaller in both dimensions, e.g. a 160x120 default
			// with 4 users sets nothing; the tier is recorded anyway.
			if (Integer.parseInt(getDefultVideoProfileWidth()) < 320 &&
					Integer.parseInt(getDefultVideoProfileHeight()) < 240) {
				return;
			}

			videoProfile = new VideoProfile();
			videoProfile.setWidth(320);
			videoProfile.setHeight(240);
			videoProfile.setMaxfps(15);
			TKRoomManager.getInstance().setVideoProfile(videoProfile);

		} else if (6 < mTotal && mTotal <= 12) {
			if (videoProfilecType == 2)
				return;
			videoProfilecType = 2;
			if (Integer.parseInt(getDefultVideoProfileWidth()) < 160 &&
					Integer.parseInt(getDefultVideoProfileHeight()) < 120) {
				return;
			}

			videoProfile = new VideoProfile();
			videoProfile.setWidth(160);
			videoProfile.setHeight(120);
			videoProfile.setMaxfps(10);
			TKRoomManager.getInstance().setVideoProfile(videoProfile);

		} else {
			//占位情况
			if (videoProfilecType == 3)
				return;
			videoProfilecType = 3;
			if (Integer.parseInt(getDefultVideoProfileWidth()) < 80 &&
					Integer.parseInt(getDefultVideoProfileHeight()) < 60) {
				return;
			}
			videoProfile = new VideoProfile();
			videoProfile.setWidth(80);
			videoProfile.setHeight(60);
			videoProfile.setMaxfps(10);
			TKRoomManager.getInstance().setVideoProfile(videoProfile);
		}
	}

	/**
	 * Applies the room default size at 15 fps without clearing the tier, so a later setVideoSize
	 * in the same tier returns early.
	 */
	public static void setSelfVideoChangeDefult() {
		videoProfile = new VideoProfile();
		videoProfile.setWidth(Integer.parseInt(getDefultVideoProfileWidth()));
		videoProfile.setHeight(Integer.parseInt(getDefultVideoProfileHeight()));
		videoProfile.setMaxfps(15);
		TKRoomManager.getInstance().setVideoProfile(videoProfile);
	}

}
