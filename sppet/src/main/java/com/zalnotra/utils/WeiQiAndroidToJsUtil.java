/*
 * Connects a web page to the room. The page calls webFormAction with a JSON type and data, and the
 * call publishes or deletes the matching room message. remoteMsg pushes received messages back
 * into the page by calling nativeToWebFormAction.
 */
package com.zalnotra.utils;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.zalnotra.room.RoomSession;
import com.velmeren.room.TKRoomManager;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiQiAndroidToJsUtil {

	Context context;
	/**
	 * Static, so remoteMsg reaches the WebView of the most recently constructed bridge.
	 */
	private static WebView webView;
	/**
	 * Counts published plays; the first play gets id 0, and back deletes the latest play's id.
	 */
	private int number = -1;

	public WeiQiAndroidToJsUtil(Context context, WebView webView) {

		this.context = context;
		WeiQiAndroidToJsUtil.webView = webView;

	}


	@JavascriptInterface
	public void webFormAction(String dataJson) {
		try {
			JSONObject dataJsonStr = new JSONObject(dataJson);
			// A missing type throws JSONException, which is caught below; unknown types are
			// ignored.
			if (!TextUtils.isEmpty((String) dataJsonStr.get("type"))) {
				if (((String) dataJsonStr.get("type")).equals("webFormAction_play")) {
					number++;
					String id = "WeiQi_playId_" + number;
					// During class the message goes to getToExauditor's target; otherwise it goes
					// to the local peer id.
					TKRoomManager.getInstance().pubMsg("WeiQi_play", id, RoomSession.isClassBegin ? RoomPubMsgToIdUtil.getInstance().getToExauditor() : TKRoomManager.getInstance().getMySelf().getPeerId(), dataJsonStr.get("data").toString(), true, "ClassBegin", "");
				} else if (((String) dataJsonStr.get("type")).equals("webFormAction_back")) {
					// With no play left (number -1), back does nothing; otherwise it deletes the
					// latest id, then steps back, e.g. after two plays it deletes WeiQi_playId_1.
					if (number < 0) {
						return;
					}
					String id = "WeiQi_playId_" + number;
					number--;
					TKRoomManager.getInstance().delMsg("WeiQi_play", id, RoomSession.isClassBegin ? RoomPubMsgToIdUtil.getInstance().getToExauditor() : TKRoomManager.getInstance().getMySelf().getPeerId(), dataJsonStr.get("data").toString());
				} else if (((String) dataJsonStr.get("type")).equals("webFormAction_step")) {
					// Step and liberty each reuse one fixed id instead of a counter.
					TKRoomManager.getInstance().pubMsg("WeiQi_step", "WeiQi_step", RoomSession.isClassBegin ? RoomPubMsgToIdUtil.getInstance().getToExauditor() : TKRoomManager.getInstance().getMySelf().getPeerId(), dataJsonStr.get("data").toString(), true, "ClassBegin", "");
				} else if (((String) dataJsonStr.get("type")).equals("webFormAction_liberty")) {
					TKRoomManager.getInstance().pubMsg("WeiQi_liberty", "WeiQi_liberty", RoomSession.isClassBegin ? RoomPubMsgToIdUtil.getInstance().getToExauditor() : TKRoomManager.getInstance().getMySelf().getPeerId(), dataJsonStr.get("data").toString(), true, "ClassBegin", "");
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public static void remoteMsg(Object dataJson, String pMsg, boolean IsPMsg) {

		if (!TextUtils.isEmpty(pMsg)) {
			try {
				JSONObject json = new JSONObject();
				if (IsPMsg) {
					json.put("type", pMsg);
				} else {
					json.put("type", "WeiQi_back");
				}

				// dataJson must be a String holding a JSON object; an empty pMsg skips everything,
				// and when IsPMsg is false the type sent is WeiQi_back.
				json.put("data", new JSONObject((String) dataJson));
				if (webView != null) {
					// Passes the JSON straight in as a JavaScript object literal, not percent-decoded as a URL.
					webView.evaluateJavascript("nativeToWebFormAction(" + json + ")", null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}


	}

}
