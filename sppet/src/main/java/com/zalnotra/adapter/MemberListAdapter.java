/*
 * Backs a room member list, drawing one row per RoomUser with a name, device type, status labels
 * and pen, audio, speaker and more buttons whose icons and enabled states follow the user's role,
 * publish state, properties and whether class has begun. getView binds each row from the sorted
 * userList and, when the local user may act, attaches click handlers that send property changes
 * and publish-state changes through TKRoomManager and DoubleShotUtils. The speaker handler shares
 * catchUser with initStatue so that granting a new speaker first revokes the previous one.
 * showPage and synchronizationShowPage broadcast the current whiteboard page after speaker or pen
 * grants, and searchKey drives name highlighting in onSetKeyColor.
 */
package com.zalnotra.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeno.bean.ShareDoc;
import com.talmeno.common.Packager;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.manage.WhiteBoradManager;
import com.talmeno.tools.ScreenScale;
import com.talmeno.tools.VersionJudgeUtil;
import com.zalnotra.R;
import com.zalnotra.TkStatisticsManager;
import com.zalnotra.interfaces.OnMultiClickListener;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.Tools;
import com.zalnotra.utils.AliYunBuryingPoint;
import com.zalnotra.utils.DoubleShotUtils;
import com.zalnotra.utils.MaxVideoUtil;
import com.zalnotra.utils.MemberRaiseHandutil;
import com.zalnotra.utils.StartGroupingDataUtil;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Rows are rebuilt from scratch in getView, so every visual state set there must be set on every
 * path, because recycled views keep what an earlier row left on them.
 */
public class MemberListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Always holds the list as reordered by MemberRaiseHandutil.orderList; the speaker handler
	 * also scans it to find the current speaker.
	 */
	public List<RoomUser> userList = new ArrayList<>();
	private boolean showKeynoteMode;
	/**
	 * Starts empty, so onSetKeyColor highlights nothing until setSearchKey is called.
	 */
	private String searchKey = "";
	private MoreClickListener mListener;

	/**
	 * The last user made speaker through initStatue; it is cleared when that speaker is revoked
	 * from its own row.
	 */
	private RoomUser catchUser;

	/**
	 * The incoming list is reordered before it is stored, so positions in getView refer to the
	 * ordered list, not the caller's.
	 */
	public MemberListAdapter(Context context, ArrayList<RoomUser> userList, MoreClickListener element, boolean showKeynoteMode) {
		this.context = context;
		this.userList = MemberRaiseHandutil.orderList(userList);
		this.mListener = element;
		this.showKeynoteMode = showKeynoteMode;
        
	}
	
	/**
	 * Only replaces the list; the caller still has to call notifyDataSetChanged for the rows to
	 * redraw.
	 */
	public void setUserList(ArrayList<RoomUser> userList) {
		this.userList = MemberRaiseHandutil.orderList(userList);
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever the list is reordered.
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows as a whole are never selectable; all interaction goes through the buttons inside
		// each row.
		return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row is inflated, its views are cached in a ViewHolder stored as the tag, and it is
		// scaled once here; recycled rows skip scaling because they were already scaled.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.tk_layout_member_list_item, null);
			viewHolder.tvStudentName = convertView.findViewById(R.id.tv_student_name);
			viewHolder.tvOpenvideoType = convertView.findViewById(R.id.tv_openvideo_type);
			viewHolder.tvStudentEquipment = convertView.findViewById(R.id.tv_student_equipment);
			viewHolder.tvAuditStudent = convertView.findViewById(R.id.tv_audit_student);
			viewHolder.ivStudentPen = convertView.findViewById(R.id.iv_student_pen);
			viewHolder.ivStudentAudio = convertView.findViewById(R.id.iv_student_audio);
			viewHolder.ivStudentSpeaker = convertView.findViewById(R.id.iv_student_speaker);
			viewHolder.ivStudentMore = convertView.findViewById(R.id.iv_student_more);
			viewHolder.iv_out_room = convertView.findViewById(R.id.iv_out_room);
			ScreenScale.scaleView(convertView, "MemberListAdapter");
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Returns the unbound row when the list is empty or the entry is null.
		if (userList.isEmpty()) {
			return convertView;
		}

		final RoomUser user = userList.get(position);
		if (user == null) {
			return convertView;
		}
		
		// The device label is only written when the property exists, so a recycled row can keep
		// the label of the user it showed before.
		if (user.getProperties().containsKey("devicetype")) {
			boolean instance = user.getProperties().get("devicetype") instanceof String;
			String deviceType = (String) user.getProperties().get("devicetype");
			viewHolder.tvStudentEquipment.setText(deviceType);
		}

        // The more button hands the row's user to the listener and logs a statistics event;
        // nothing happens when no listener was given.
        viewHolder.ivStudentMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.clickListener(v, user);
                    TkStatisticsManager.getInstance().onEventUserListClick("click_more", "更多");
                }
            }
        });
        viewHolder.ivStudentMore.setTag(position);

		// The open-video label is visible only when waitingPublish parses to 2 or 3; a missing
		// value hides it.
		if (user.getProperties().get("waitingPublish")!=null) {
			int waitingPublish = Integer.parseInt(user.getProperties().get("waitingPublish").toString());
			viewHolder.tvOpenvideoType.setVisibility(waitingPublish == 2 || waitingPublish == 3 ? View.VISIBLE : View.GONE);
		}else {
			viewHolder.tvOpenvideoType.setVisibility(View.GONE);
		}

		// Role 6 rows show only the name, the audit label and possibly the more button, then
		// return early, so none of the button state or click handlers below are applied to them.
		if (user.getRole() == 6) {
			viewHolder.ivStudentAudio.setVisibility(View.INVISIBLE);
			viewHolder.ivStudentPen.setVisibility(View.INVISIBLE);
			viewHolder.ivStudentSpeaker.setVisibility(View.INVISIBLE);
			viewHolder.iv_out_room.setVisibility(View.GONE);
			// More is hidden when kicking is hidden by room config or when the local user has role
			// 4.
			if (RoomControler.isHideKickPeople() || TKRoomManager.getInstance().getMySelf().getRole() == 4) {
				viewHolder.ivStudentMore.setVisibility(View.GONE);
			}else {
				viewHolder.ivStudentMore.setVisibility(View.VISIBLE);
			}
			viewHolder.tvAuditStudent.setVisibility(View.VISIBLE);
			viewHolder.tvStudentName.setText(onSetKeyColor(user.getNickName()));
			return convertView;
		} else {
			viewHolder.ivStudentAudio.setVisibility(View.VISIBLE);
			viewHolder.ivStudentPen.setVisibility(View.VISIBLE);
			// Only local roles 0 and 4 decide more visibility here; role 4 hides every action
			// again further down.
			if (TKRoomManager.getInstance().getMySelf().getRole() == 0) {
				viewHolder.ivStudentMore.setVisibility(View.VISIBLE);
			} else if (TKRoomManager.getInstance().getMySelf().getRole() == 4) {
				viewHolder.ivStudentMore.setVisibility(View.GONE);
			}
			viewHolder.tvAuditStudent.setVisibility(View.GONE);
			if (user.getNickName() != null) {
				viewHolder.tvStudentName.setText(onSetKeyColor(user.getNickName()));
			}
			if (showKeynoteMode) {
				viewHolder.ivStudentSpeaker.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ivStudentSpeaker.setVisibility(View.GONE);
			}
		}

        // The out-room icon is hidden for every row that reaches this point.
        viewHolder.iv_out_room.setVisibility(View.GONE);

		// Role 1 users always get a disabled pen, showing the open icon once class has begun and
		// the closed icon before.
		if (user.getRole() == 1) {
			viewHolder.ivStudentPen.setEnabled(false);
			if (RoomSession.isClassBegin) {
				viewHolder.ivStudentPen.setImageResource(R.drawable.tk_button_open_draw_disable);
			} else {
			  viewHolder.ivStudentPen.setImageResource(R.drawable.tk_button_close_draw_disable);
			}
		} else {
            // For other roles the pen is enabled only after class begins, and shows open only when
            // candraw is present and true.
            if (RoomSession.isClassBegin) {
                viewHolder.ivStudentPen.setEnabled(true);
                if (user.getProperties().containsKey("candraw")) {
                    if (Tools.isTure((user.getProperties().get("candraw")))) {
                        viewHolder.ivStudentPen.setImageResource(R.drawable.tk_button_open_draw);
                    } else {
                        viewHolder.ivStudentPen.setImageResource(R.drawable.tk_button_close_draw);
                    }
                } else {
                    viewHolder.ivStudentPen.setImageResource(R.drawable.tk_button_close_draw);
                }
            } else {
                viewHolder.ivStudentPen.setEnabled(false);
                viewHolder.ivStudentPen.setImageResource(R.drawable.tk_button_close_draw_disable);
            }
        }

		// Audio is disabled before class and for role 1 when assistant audio and video are not
		// shown; otherwise publish states 1 and 3 show the open icon and every other state the
		// closed one.
		if ((user.getRole() == 1 && !RoomControler.isShowAssistantAV()) || !RoomSession.isClassBegin) {
			  viewHolder.ivStudentAudio.setImageResource(R.drawable.tk_button_close_audio_disable);
			viewHolder.ivStudentAudio.setEnabled(false);
		} else {
			viewHolder.ivStudentAudio.setEnabled(true);
			if (user.getPublishState() == 1 || user.getPublishState() == 3) {
				viewHolder.ivStudentAudio.setImageResource(R.drawable.tk_button_open_audio);
			} else {
			  viewHolder.ivStudentAudio.setImageResource(R.drawable.tk_button_close_audio);
			}
		}

		// Runs after the pen block on purpose: a user holding totalauthority gets the selected
		// speaker icon and the pen is forced to a disabled open icon, overriding what was set
		// above.
		if (RoomSession.isClassBegin) {
			viewHolder.ivStudentSpeaker.setEnabled(true);
			if (user.getProperties().containsKey("totalauthority")) {
				if (Tools.isTure((user.getProperties().get("totalauthority")))) {
					viewHolder.ivStudentSpeaker.setImageResource(R.drawable.tk_speaker_selected);
					viewHolder.ivStudentPen.setImageResource(R.drawable.tk_button_open_draw_disable);
					viewHolder.ivStudentPen.setEnabled(false);
					viewHolder.ivStudentAudio.setEnabled(true);
                   	viewHolder.ivStudentMore.setImageResource(R.drawable.tk_button_more);
                	viewHolder.ivStudentMore.setEnabled(true);
				} else {
					viewHolder.ivStudentSpeaker.setImageResource(R.drawable.tk_speaker_default);
			        viewHolder.ivStudentMore.setImageResource(R.drawable.tk_button_more);
                	viewHolder.ivStudentMore.setEnabled(true);
				}
            } else {
                viewHolder.ivStudentSpeaker.setImageResource(R.drawable.tk_speaker_default);
                viewHolder.ivStudentMore.setImageResource(R.drawable.tk_button_more);
            viewHolder.ivStudentMore.setEnabled(true);
            }
		} else {
			viewHolder.ivStudentSpeaker.setEnabled(false);
			viewHolder.ivStudentSpeaker.setImageResource(R.drawable.tk_speaker_disable);
			viewHolder.ivStudentMore.setImageResource(R.drawable.tk_button_more);
			viewHolder.ivStudentMore.setEnabled(true);
		}

        // Roles 1, 31 and 30 can never be made speaker; their more button follows
        // isShowAssistantAV from com.talmeno.common.RoomControler, a different class from the
        // imported RoomControler.
        if (user.getRole() == 1 
        || user.getRole() == 31
        || user.getRole() == 30) {
            viewHolder.ivStudentSpeaker.setEnabled(false);
            viewHolder.ivStudentSpeaker.setImageResource(R.drawable.tk_speaker_disable);
			if(!com.talmeno.common.RoomControler.isShowAssistantAV()){
				viewHolder.ivStudentMore.setEnabled(false);
				viewHolder.ivStudentMore.setImageResource(R.drawable.tk_button_more_disable);
			}else{
				viewHolder.ivStudentMore.setEnabled(true);
				viewHolder.ivStudentMore.setImageResource(R.drawable.tk_button_more);
			}
        }

		// Click handlers are attached only when the local role is not 4, class has begun, and the
		// row is not a role 1 user with assistant audio and video hidden; otherwise the buttons
		// get no new handlers.
		if(TKRoomManager.getInstance().getMySelf().getRole()==4||(user.getRole() == 1 && !RoomControler.isShowAssistantAV())||!RoomSession.isClassBegin){
		}else{
			viewHolder.ivStudentPen.setOnClickListener(new OnMultiClickListener() {

				@Override
				public void onMultiClick(View v) {
					AliYunBuryingPoint.BuryingPointEvent("android_tool_025");
					// A true candraw toggles drawing off and clears raisehand; any other value
					// goes through the grant path below.
					if (user.getProperties().containsKey("candraw")) {
						if (Tools.isTure(user.getProperties().get("candraw"))) {
							TKRoomManager.getInstance().changeUserProperty(user.getPeerId(),
									RoomPubMsgToIdUtil.getInstance().getToAll(), "candraw", false);
							TkStatisticsManager.getInstance().onEventUserListClick("pencil_authorization","取消画笔授权");
							TKRoomManager.getInstance().changeUserProperty(user.getPeerId(),
									RoomPubMsgToIdUtil.getInstance().getToAll(), "raisehand", false);
						} else {
							// This runs before the size check so the check sees the publish-state
							// list as it stands after the call.
							RoomSession.getInstance().getUserPublishStateList();
							// Blocks granting when the publishing count has reached the room limit
							// and the user is at state 1 or below, for example a limit of 6 with 6
							// entries and a user at state 0 gets the overload toast and nothing is
							// sent.
							if (RoomSession.publishState.size() >= RoomInfo.getInstance().getMaxVideo()
									&& user.getPublishState() <= 1) {// 需要上台的人员超过了服务端数量提醒
								TKToast.showToast(context, R.string.member_overload, Toast.LENGTH_SHORT);
								return;
							}
							// A user at state 0 is moved to state 4 before drawing is granted.
							if (user.getPublishState() == 0) {
								DoubleShotUtils.getInstance().pushNewState(user, RoomPubMsgToIdUtil.getInstance().getToAll(),4);
								TKRoomManager.getInstance().changeUserProperty(user.getPeerId(),
										RoomPubMsgToIdUtil.getInstance().getToAll(), "raisehand", false);
							}
							// The version check only warns here; the grant still goes ahead.
							if (!VersionJudgeUtil.versionTip(user,"3")) {
								TKToast.showToast(context, R.string.old_version_up_and_page_tip, Toast.LENGTH_LONG);
							}
							// The page is broadcast before candraw is set on this path, while the
							// missing-key path below sets candraw first.
							synchronizationShowPage();
							TKRoomManager.getInstance().changeUserProperty(user.getPeerId(),
									RoomPubMsgToIdUtil.getInstance().getToAll(), "candraw", true);
							TkStatisticsManager.getInstance().onEventUserListClick("pencil_authorization","画笔授权");
							TKRoomManager.getInstance().changeUserProperty(user.getPeerId(),
									RoomPubMsgToIdUtil.getInstance().getToAll(), "raisehand", false);
						}
					} else {
						// Same grant as above for a user who has no candraw property yet.
						RoomSession.getInstance().getUserPublishStateList();
						if (RoomSession.publishState.size() >= RoomInfo.getInstance().getMaxVideo()
								&& user.getPublishState() <= 1) {// 需要上台的人员超过了服务端数量提醒
							TKToast.showToast(context, R.string.member_overload, Toast.LENGTH_SHORT);
							return;
						}
						if (user.getPublishState() == 0) {
							DoubleShotUtils.getInstance().pushNewState(user, RoomPubMsgToIdUtil.getInstance().getToAll(),4);
						}
						TKRoomManager.getInstance().changeUserProperty(user.getPeerId(),
								RoomPubMsgToIdUtil.getInstance().getToAll(), "raisehand", false);
						if (!VersionJudgeUtil.versionTip(user,"3")) {
							TKToast.showToast(context, R.string.old_version_up_and_page_tip, Toast.LENGTH_LONG);
						}
						TKRoomManager.getInstance().changeUserProperty(user.getPeerId(),
								RoomPubMsgToIdUtil.getInstance().getToAll(), "candraw", true);
						TkStatisticsManager.getInstance().onEventUserListClick("pencil_authorization","画笔授权");
						//画笔授权显示课件
						synchronizationShowPage();
					}
				}
			});

			viewHolder.ivStudentAudio.setOnClickListener(new OnMultiClickListener() {

				@Override
				public void onMultiClick(View v) {
					// Publish state moves 0 to 1, 4 to 1, 1 to 4, 2 to 3 and 3 to 2; moves into
					// states 1 and 3 also clear raisehand.
					AliYunBuryingPoint.BuryingPointEvent("android_tool_027");
					RoomSession.getInstance().getUserPublishStateList();
					// Only a user at state 0 is stopped by the limit, because the other states are
					// already publishing.
					if (MaxVideoUtil.isAchieveMaxVideo(user)&& user.getPublishState() < 1) {// 需要上台的人超过了服务端数量，不操作
						TKToast.showToast(context, R.string.member_overload, Toast.LENGTH_SHORT);
						return;
					}

					// Each branch reads the user's current publish state separately rather than
					// switching on one saved value.
					if (user.getPublishState() == 0) {
						DoubleShotUtils.getInstance().pushNewState(user, RoomPubMsgToIdUtil.getInstance().getToAll(),1);
						TKRoomManager.getInstance().changeUserProperty(user.getPeerId(),
								RoomPubMsgToIdUtil.getInstance().getToAll(), "raisehand", false);
						TkStatisticsManager.getInstance().onEventUserListClick("click_video_mic_authorizatio","打开麦克风");
					}
					if (user.getPublishState() == 4) {
						DoubleShotUtils.getInstance().pushNewState(user, RoomPubMsgToIdUtil.getInstance().getToAll(),1);
						TKRoomManager.getInstance().changeUserProperty(user.getPeerId(),
								RoomPubMsgToIdUtil.getInstance().getToAll(), "raisehand", false);
						TkStatisticsManager.getInstance().onEventUserListClick("click_video_mic_authorizatio","打开麦克风");
					}
					if (user.getPublishState() == 1) {
						DoubleShotUtils.getInstance().pushNewState(user, RoomPubMsgToIdUtil.getInstance().getToAll(),4);
						TkStatisticsManager.getInstance().onEventUserListClick("click_video_mic_authorizatio","关闭麦克风");
					}
					if (user.getPublishState() == 2) {
						DoubleShotUtils.getInstance().pushNewState(user, RoomPubMsgToIdUtil.getInstance().getToAll(),3);
						TKRoomManager.getInstance().changeUserProperty(user.getPeerId(),
								RoomPubMsgToIdUtil.getInstance().getToAll(), "raisehand", false);
						TkStatisticsManager.getInstance().onEventUserListClick("click_video_mic_authorizatio","打开麦克风");
					}
					if (user.getPublishState() == 3) {
						DoubleShotUtils.getInstance().pushNewState(user, RoomPubMsgToIdUtil.getInstance().getToAll(),2);
						TkStatisticsManager.getInstance().onEventUserListClick("click_video_mic_authorizatio","关闭麦克风");
					}
				}
			});

			viewHolder.ivStudentSpeaker.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Unlike the pen grant, an outdated client version stops the speaker toggle
					// entirely.
					if (!VersionJudgeUtil.versionTip(user,"3")) {
						TKToast.showToast(context, R.string.old_version_speaker_tip, Toast.LENGTH_LONG);
						return;
					}
					// One map is reused for every send in this handler, so later puts overwrite
					// earlier values for the same key before each changeUserProperty call.
					HashMap<String, Object> keyMap = new HashMap<String, Object>();
					if (user.getProperties().containsKey("totalauthority")) {
						// Clicking the current speaker revokes totalauthority, candraw and
						// canupload, and forgets catchUser so a later grant does not revoke anyone
						// twice.
						if (Tools.isTure(user.getProperties().get("totalauthority"))) {
							catchUser = null;
							keyMap.put("totalauthority", false);
							keyMap.put("candraw", false);
							keyMap.put("canupload", false);
							TKRoomManager.getInstance().changeUserProperty(user.getPeerId(),
									RoomPubMsgToIdUtil.getInstance().getToAll(), keyMap);
							TkStatisticsManager.getInstance().onEventUserListClick("click_compere_authorizatio", "取消主讲人");
						} else {
							// This branch checks the limit without first calling
							// getUserPublishStateList, unlike the missing-key branch below.
							if (MaxVideoUtil.isAchieveMaxVideo(user)&&user.getPublishState() < 1) {// 需要上台的人超过了服务端数量提醒
								TKToast.showToast(context, R.string.unable_to_set_speaker, Toast.LENGTH_SHORT);
								return;
							}
							// initStatue returns false when this user is already the speaker
							// recorded in catchUser, so a repeated click sends nothing.
							if (!initStatue(user)) {
								return;
							}

							// Any other user in the list who still has totalauthority is revoked,
							// so at most one speaker remains after the grant.
							for (int i = 0; i < userList.size(); i++) {
								if (userList.get(i).getProperties().containsKey("totalauthority")) {
									if (Tools.isTure(userList.get(i).getProperties().get("totalauthority"))) {
										keyMap.put("totalauthority", false);
										keyMap.put("candraw", false);
										keyMap.put("canupload", false);
										TKRoomManager.getInstance().changeUserProperty(userList.get(i).getPeerId(),
												RoomPubMsgToIdUtil.getInstance().getToAll(), keyMap);
									}
								}
							}
							// State 0 and states 1, 2, 4 and 5 also get pushed to state 3 with the
							// grant, for example a user at state 2 ends at 3; a user at 3 or any
							// other state only gets the properties.
							if (user.getPublishState() == 0) {
								keyMap.put("totalauthority", true);
								keyMap.put("candraw", true);
								keyMap.put("canupload", true);
								keyMap.put("raisehand", false);
								TKRoomManager.getInstance().changeUserProperty(user.getPeerId(),
										RoomPubMsgToIdUtil.getInstance().getToAll(), keyMap);
								DoubleShotUtils.getInstance().pushNewState(user, RoomPubMsgToIdUtil.getInstance().getToAll(),3);
							} else if (user.getPublishState() != 1
									&& user.getPublishState() != 2
									&& user.getPublishState() != 4
									&& user.getPublishState() != 5) {
								keyMap.put("totalauthority", true);
								keyMap.put("candraw", true);
								keyMap.put("canupload", true);
								keyMap.put("raisehand", false);
								TKRoomManager.getInstance().changeUserProperty(user.getPeerId(),
										RoomPubMsgToIdUtil.getInstance().getToAll(), keyMap);
							} else {
								keyMap.put("totalauthority", true);
								keyMap.put("candraw", true);
								keyMap.put("canupload", true);
								keyMap.put("raisehand", false);
								TKRoomManager.getInstance().changeUserProperty(user.getPeerId(),
										RoomPubMsgToIdUtil.getInstance().getToAll(), keyMap);
								DoubleShotUtils.getInstance().pushNewState(user, RoomPubMsgToIdUtil.getInstance().getToAll(),3);
							}
							TkStatisticsManager.getInstance().onEventUserListClick("click_compere_authorizatio","设为主讲人");
							// The speaker grant broadcasts the page through showPage, to the
							// recipient from getToExauditor rather than to all.
							showPage();
						}
					} else {
						// A user without a totalauthority property follows the same grant path,
						// pushed to state 3 unless already there.
						RoomSession.getInstance().getUserPublishStateList();
						if (MaxVideoUtil.isAchieveMaxVideo(user) && user.getPublishState() < 1) {// 需要上台的人超过了服务端数量提醒
							TKToast.showToast(context, R.string.member_overload, Toast.LENGTH_SHORT);
							return;
						}
						if (!initStatue(user)) {
							return;
						}

						for (int i = 0; i < userList.size(); i++) {
							if (userList.get(i).getProperties().containsKey("totalauthority")) {
								if (Tools.isTure(userList.get(i).getProperties().get("totalauthority"))) {
									keyMap.put("totalauthority", false);
									keyMap.put("candraw", false);
									keyMap.put("canupload", false);
									TKRoomManager.getInstance().changeUserProperty(userList.get(i).getPeerId(),
											RoomPubMsgToIdUtil.getInstance().getToAll(), keyMap);
								}
							}
						}
						if (user.getPublishState() != 3) {
							keyMap.put("totalauthority", true);
							keyMap.put("candraw", true);
							keyMap.put("canupload", true);
							keyMap.put("raisehand", false);
							TKRoomManager.getInstance().changeUserProperty(user.getPeerId(),
									RoomPubMsgToIdUtil.getInstance().getToAll(), keyMap);
							DoubleShotUtils.getInstance().pushNewState(user, RoomPubMsgToIdUtil.getInstance().getToAll(),3);
						} else {
							keyMap.put("totalauthority", true);
							keyMap.put("candraw", true);
							keyMap.put("canupload", true);
							keyMap.put("raisehand", false);
							TKRoomManager.getInstance().changeUserProperty(user.getPeerId(),
									RoomPubMsgToIdUtil.getInstance().getToAll(), keyMap);
						}
						TkStatisticsManager.getInstance().onEventUserListClick("click_compere_authorizatio","设为主讲人");
						showPage();
					}
				}
			});
		}

		// A local role 4 sees the name only; INVISIBLE keeps the buttons' space so rows stay
		// aligned.
		if (TKRoomManager.getInstance().getMySelf().getRole() == 4){
			viewHolder.ivStudentAudio.setVisibility(View.INVISIBLE);
			viewHolder.ivStudentPen.setVisibility(View.INVISIBLE);
			viewHolder.ivStudentSpeaker.setVisibility(View.INVISIBLE);
			viewHolder.iv_out_room.setVisibility(View.INVISIBLE);
			viewHolder.ivStudentMore.setVisibility(View.INVISIBLE);
		}

		// While grouping discussion is running and any member has role 2, pen, speaker and audio
		// are shown disabled, the audio icon still reflecting states 1 and 3 as open.
		if(StartGroupingDataUtil.isDiscussioning){
			for (int i=0; i<RoomSession.memberList.size(); i++) {
				if (RoomSession.memberList.get(i).getRole()==2) {
					viewHolder.ivStudentPen.setImageResource(R.drawable.tk_button_close_draw_disable);
					viewHolder.ivStudentPen.setEnabled(false);
					viewHolder.ivStudentSpeaker.setImageResource(R.drawable.tk_speaker_disable);
					viewHolder.ivStudentSpeaker.setEnabled(false);
					if (user.getPublishState() == 1 ||
							user.getPublishState() == 3) {
						viewHolder.ivStudentAudio.setImageResource(R.drawable.tk_button_open_audio_disable);
					} else {
						viewHolder.ivStudentAudio.setImageResource(R.drawable.tk_button_close_audio_disable);
					}
					viewHolder.ivStudentAudio.setEnabled(false);
				}
			}
		}

		return convertView;
	}

	//有共同的关键字变色
	public SpannableString onSetKeyColor(String name) {
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(searchKey) && name.contains(searchKey)) {
			SpannableString spannableString = new SpannableString(name);
			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.tk_course_state));
			spannableString.setSpan(foregroundColorSpan, name.indexOf(searchKey), name.indexOf(searchKey) + searchKey.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			return spannableString;
		} else {
			return new SpannableString(name);
		}
	}

	/**
	 * Does not redraw; rows pick up the new key on their next getView.
	 */
	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	/**
	 * Implemented by the list's owner to open the per-user menu from the more button.
	 */
	public interface MoreClickListener {
		void clickListener(View view, RoomUser user);
	}

	/**
	 * Sends nothing when no document is open; the page message goes to the getToExauditor
	 * recipient.
	 */
	private void showPage() {

		ShareDoc shareDoc = WhiteBoradManager.getInstance().getCurrentFileDoc();
		if(shareDoc != null){
			JSONObject object = Packager.pageSendData(shareDoc);
			TKRoomManager.getInstance().pubMsg("ShowPage", "DocumentFilePage_ShowPage", RoomPubMsgToIdUtil.getInstance().getToExauditor(),
					object.toString(), true, null,null);
		}
	}

	public static void changStuButtonState() {
        
	}
	
	/**
	 * Returns true when the caller may grant speaker to user, after revoking totalauthority,
	 * candraw and canupload from the previously recorded speaker and recording user in its place;
	 * a null user gives false.
	 */
	private boolean initStatue(RoomUser user) {
		if (user == null) {
			return false;
		} else {
			//说明是当前点中的学生
			if (catchUser != null && catchUser.getPeerId().equals(user.getPeerId())) {
				return false;
			} else {
				if (catchUser != null) {
					HashMap<String, Object> keyMap = new HashMap<String, Object>();
					keyMap.put("totalauthority", false);
					keyMap.put("candraw", false);
					keyMap.put("canupload", false);
					TKRoomManager.getInstance().changeUserProperty(catchUser.getPeerId(),RoomPubMsgToIdUtil.getInstance().getToAll(), keyMap);
				}
				catchUser = user;
				return true;
			}
		}
	}
    /**
     * Same page message as showPage but addressed to everyone, and sent only when a document is
     * open.
     */
    public void synchronizationShowPage() {

		ShareDoc shareDoc = WhiteBoradManager.getInstance().getCurrentFileDoc();
		if(shareDoc != null){
			JSONObject object = Packager.pageSendData(shareDoc);
			TKRoomManager.getInstance().pubMsg("ShowPage", "DocumentFilePage_ShowPage", RoomPubMsgToIdUtil.getInstance().getToAll(),
					object.toString(), true, null,null);
		}

	}


	/**
	 * Holds the row's views found once at inflate time so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		TextView tvStudentName;
		TextView tvOpenvideoType;
		TextView tvStudentEquipment;
		TextView tvAuditStudent;
		ImageView ivStudentPen;
		ImageView ivStudentAudio;
		ImageView ivStudentSpeaker;
		ImageView ivStudentMore;
		ImageView iv_out_room;
	}

}
