/*
 * Decides whether the speed-mode prompt should show, based on CPU load and packet loss. It also
 * keeps one shared static list of on-stage users whose publish states it switches and later
 * restores. openSpeedModeStatus fills the list and pushes each changed state. closeSpeedModeStatus
 * reverses those changes and empties the list. changeSpeedModeStatus rebuilds the list without
 * pushing anything, and changeVideoChangeUser appends users to it.
 */
package com.zalnotra.utils;

import android.content.Context;

import com.zalnotra.room.RoomSession;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SpeedModeUtil {
	public static List<RoomUser> closeVidePeopleList;

	//根据CPU负载和丢包率判断是否显示
	public static boolean isShowSpeedPop(Context mContext, long hasSent, long packetsLost) {
		//cpu >= 80 或 丢包率 > 12%
		if (80 <= CpuStatUtil.getUsedPercentValue(mContext) || packetsLost(hasSent, packetsLost) > 0.12 )  {
			// When either threshold is hit, the result is the stored speedmode preference (false
			// if unset); below both thresholds the result is true.
			if (SharePreferenceUtil.getBoolean(mContext, "speedmode", false)){
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * Lost divided by sent, rounded half-up to two decimals, e.g. 125 lost of 1000 sent is 0.125,
	 * returned as 0.13; zero sent or zero lost returns 0.
	 */
	public static double packetsLost(long hasSent, long packetsLost){
		if (hasSent == 0 || packetsLost == 0){
			return 0.00;
		}
		BigDecimal bigDecimal = new BigDecimal(Double.toString(hasSent));
		BigDecimal bigDecimal2 = new BigDecimal(Double.toString(packetsLost));
		return bigDecimal2.divide(bigDecimal, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}


	//优化状态
	public static List<RoomUser> changeSpeedModeStatus() {
		//获取所有台上rv
		RoomSession.getInstance().getPlatformMemberList();
		List<RoomUser> vidPlayingList = RoomSession.playingList;
		if (closeVidePeopleList != null) {
			closeVidePeopleList = null;
		}
		// Replaces rather than merges: a user qualifies when their role is not 0 and they are not
		// the local user.
		closeVidePeopleList = new ArrayList<>();

		for (int i = 0; i < vidPlayingList.size(); i++) {
			RoomUser user = vidPlayingList.get(i);
			if (user.getRole() != 0 &&
					!user.getPeerId().equals(TKRoomManager.getInstance().getMySelf().getPeerId())) {
				closeVidePeopleList.add(user);
			}
		}


		// During grouped discussion, users returned by getExceptMyGroupIdUsers are removed from
		// the list.
		if (StartGroupingDataUtil.isDiscussioning){
			List<RoomUser> exceptMyGroupIdUsers = StartGroupingDataUtil.getExceptMyGroupIdUsers();
			closeVidePeopleList.removeAll(exceptMyGroupIdUsers);

		}

		// Returns the shared list itself, so a caller's edits change what closeSpeedModeStatus
		// restores.
		return closeVidePeopleList;

	}


	//优化状态
	public static void openSpeedModeStatus() {
		//获取所有台上rv
		List<RoomUser> vidPlayingList = RoomSession.playingList;
		if (closeVidePeopleList != null) {
			closeVidePeopleList = null;
		}
		closeVidePeopleList = new ArrayList<>();

		for (int i = 0; i < vidPlayingList.size(); i++) {
			RoomUser user = vidPlayingList.get(i);
			// Only users in publish state 2 or 3 are kept; the loop below pushes 2 as 4 and 3 as
			// 1, sent with the local peer id.
			if (user.getRole() != 0 &&
					!user.getPeerId().equals(TKRoomManager.getInstance().getMySelf().getPeerId()) && (user.getPublishState() == 2 || user.getPublishState() == 3)) {
				closeVidePeopleList.add(user);
			}
		}

		for (int i = 0; i < closeVidePeopleList.size(); i++) {
			RoomUser roomUser = closeVidePeopleList.get(i);
			if (roomUser.getPublishState() == 2)
				DoubleShotUtils.getInstance().pushNewState(roomUser, TKRoomManager.getInstance().getMySelf().getPeerId(), 4);
			else if (roomUser.getPublishState() == 3)
				DoubleShotUtils.getInstance().pushNewState(roomUser,TKRoomManager.getInstance().getMySelf().getPeerId(), 1);
		}

	}

	//还原优化状态
	public static void closeSpeedModeStatus() {
		if (closeVidePeopleList != null && closeVidePeopleList.size() != 0) {
			for (int i = 0; i < closeVidePeopleList.size(); i++) {
				RoomUser roomUser = closeVidePeopleList.get(i);
				// Reads each user's current state: 4 goes back to 2 and 1 back to 3, other states
				// are left as they are, and the list is emptied afterwards.
				if (roomUser.getPublishState() == 4)
					DoubleShotUtils.getInstance().pushNewState(roomUser, TKRoomManager.getInstance().getMySelf().getPeerId(), 2);
				else if (roomUser.getPublishState() == 1)
					DoubleShotUtils.getInstance().pushNewState(roomUser, TKRoomManager.getInstance().getMySelf().getPeerId(), 3);
			}
			closeVidePeopleList.clear();
		}
	}

	//当视频状态发生变化
	public static void changeVideoChangeUser(String peerid, int state) {
		// Needs the list built first by openSpeedModeStatus or changeSpeedModeStatus, else a found
		// user causes a NullPointerException.
		RoomUser changeVideoUser = getChangeVideoUser(peerid);
		if (changeVideoUser != null) {
			if (!closeVidePeopleList.contains(changeVideoUser))
				closeVidePeopleList.add(changeVideoUser);
		}
	}

	/**
	 * Scans the whole playing list, so the last entry with the peer id wins; no match gives null.
	 */
	private static RoomUser getChangeVideoUser(String fromID) {
		List<RoomUser> list = RoomSession.playingList;
		RoomUser changeVideoUser = null;
		for (int i = 0; i < list.size(); i++) {
			RoomUser roomUser = list.get(i);
			if (roomUser.getPeerId().equals(fromID)) {
				changeVideoUser = roomUser;
			}
		}
		return changeVideoUser;
	}




}
