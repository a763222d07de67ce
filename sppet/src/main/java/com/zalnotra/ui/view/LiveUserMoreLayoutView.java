/*
 * A popup panel for one room user with four controls: chat permission, upload permission, video
 * publish state and full authority. setUser reads the user's property map and publish state to set
 * each label and icon. It then attaches click listeners that send property changes for that user
 * to everyone through TKRoomManager. The video and authority actions read the shared static
 * RoomSession flags and refresh its publishState list before checking seat limits. Granting
 * authority first runs initStatue, which strips authority from every current holder in
 * RoomSession.memberList. A touch released outside the inner panel hides the whole view.
 */
package com.zalnotra.ui.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.tools.ScreenScale;
import com.zalnotra.R;
import com.zalnotra.interfaces.OnMultiClickListener;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.Tools;
import com.zalnotra.utils.DoubleShotUtils;
import com.zalnotra.utils.SharePreferenceUtil;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.util.HashMap;

/**
 * 直播用户列表更多操作布局
 */

public class LiveUserMoreLayoutView extends ConstraintLayout {

	private Context mContext;
	private ImageView ivSpeak;
	private ImageView ivUploadFile;
	private ImageView ivVideo;
	private ImageView ivSpeaker;
	private TextView tvSpeak;
	private TextView tvUploadFile;
	private TextView tvVideo;
	private TextView tvSpeaker;
	private TextView tvEquipment;
	private TextView tvUserName;
	/**
	 * Inner panel bounds used by dispatchTouchEvent; touches outside it dismiss the popup.
	 */
	private ConstraintLayout cllayout1;
	private View contentView;

	public LiveUserMoreLayoutView(Context context) {
		this(context, null);
	}

	public LiveUserMoreLayoutView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LiveUserMoreLayoutView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context mContext) {
		this.mContext = mContext;
		contentView = LayoutInflater.from(mContext).inflate(R.layout.tk_layout_user_more, this);
		ScreenScale.scaleView(contentView,"LiveUserMoreLayoutView");
		cllayout1 = (ConstraintLayout) contentView.findViewById(R.id.tk_cl_layout1);
		tvSpeak = (TextView) contentView.findViewById(R.id.tk_tv_speak);
		tvUploadFile = (TextView) contentView.findViewById(R.id.tk_tv_upload_file);
		tvVideo = (TextView) contentView.findViewById(R.id.tk_tv_video);
		tvSpeaker = (TextView) contentView.findViewById(R.id.tk_tv_speaker);
		tvEquipment = (TextView) contentView.findViewById(R.id.tv_student_equipment);
		tvUserName = (TextView) contentView.findViewById(R.id.tv_student_name);
		ivVideo = (ImageView) contentView.findViewById(R.id.tk_iv_video);
		ivSpeak = (ImageView) contentView.findViewById(R.id.tk_iv_speak);
		ivUploadFile = (ImageView) contentView.findViewById(R.id.tk_iv_upload_file);
		ivSpeaker = (ImageView) contentView.findViewById(R.id.tk_iv_speaker);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only ACTION_UP is checked, so a press that ends outside the panel hides the view. The
		// event is still passed to super, so children handle it normally.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (!Tools.isInView(event, cllayout1)) {
				LiveUserMoreLayoutView.this.setVisibility(GONE);
			}
		}
		return super.dispatchTouchEvent(event);
	}

	public void setUser(final RoomUser user) {

		// Labels, icons and listeners change only for users whose role is 2; for any other user
		// the views keep whatever an earlier call set.
		if (user.getRole() == 2) {

			tvUserName.setText(user.getNickName());

			// A String devicetype is shown as is. Any other type shows the giftnumber property
			// instead, cast to String.
			if (user.getProperties().containsKey("devicetype")){
				if (user.getProperties().get("devicetype") instanceof String){
					tvEquipment.setText((String) user.getProperties().get("devicetype"));
				}else {
					tvEquipment.setText((String) user.getProperties().get("giftnumber"));
				}
			}

			boolean disableChat = false;
			if (user.getProperties().containsKey("disablechat")) {
				 // The key is present here, so the value is unboxed straight to boolean for the
				 // initial icon.
				 disableChat = (boolean) user.getProperties().get("disablechat");
				ivSpeak.setImageResource(disableChat ? R.drawable.tk_button_not_speak : R.drawable.tk_button_can_speak);
				ivSpeak.setOnClickListener(new OnMultiClickListener() {

					@Override
					public void onMultiClick(View v) {
						boolean disableChat;
						// The listener reads the property again at click time instead of using the
						// captured value, so it sees changes made since setUser. A non-Boolean
						// value counts as not disabled.
						if (user.getProperties().containsKey("disablechat")) {
							if (user.getProperties().get("disablechat") instanceof Boolean) {
								disableChat = (boolean) user.getProperties().get("disablechat");
							} else {
								disableChat = false;
							}
						} else {
							disableChat = false;
						}

						// Sends the opposite value to all and stores it in preferences under
						// selfIsOrNotChat. If chat was disabled, false is sent and "yes" is
						// stored; otherwise true is sent and "no" is stored.
						if (disableChat) {
							TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "disablechat", false);
							SharePreferenceUtil.putString(mContext,"selfIsOrNotChat","yes");
						} else {
							TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "disablechat", true);
							SharePreferenceUtil.putString(mContext,"selfIsOrNotChat","no");
						}
						// The icon and label are updated at once from the pre-click value, without
						// waiting for the property change to come back from the room.
						ivSpeak.setImageResource(disableChat ? R.drawable.tk_button_can_speak : R.drawable.tk_button_not_speak);
						tvSpeak.setText(mContext.getString(!disableChat ? R.string.speak : R.string.popup_student_name_title_forbidden_speak));
					}
				});

			} else {
				// With no disablechat key, only the disabled-looking icon is set and no click
				// listener is attached in this branch.
				disableChat = false;
				ivSpeak.setImageResource(R.drawable.tk_button_speak_disable);
			}

			tvSpeak.setText(mContext.getString(disableChat ? R.string.speak : R.string.popup_student_name_title_forbidden_speak));

			boolean canUpload;
			if (user.getProperties().containsKey("canupload")) {
				// Tools.isTure decides the initial display, while the click handler accepts only a
				// real Boolean.
				canUpload = Tools.isTure(user.getProperties().get("canupload"));
			} else {
				canUpload = false;
			}

			tvUploadFile.setText(mContext.getString(canUpload ? R.string.up_file : R.string.not_up_file));
			ivUploadFile.setImageResource(canUpload ? R.drawable.tk_button_not_up_file : R.drawable.tk_button_up_file);
			// The listener is on the upload label, not the icon.
			tvUploadFile.setOnClickListener(new OnMultiClickListener() {
				@Override
				public void onMultiClick(View v) {
					boolean currentUpload;
					if (user.getProperties().containsKey("canupload")) {
						if (user.getProperties().get("canupload") instanceof Boolean) {
							currentUpload = (boolean) user.getProperties().get("canupload");
						} else {
							currentUpload = false;
						}
					} else {
						currentUpload = false;
					}

					if (currentUpload) {
						TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "canupload", false);
					} else {
						TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "canupload", true);
					}

					// Labels flip from the pre-click value: if uploading was off, true is sent and
					// the up_file text is shown.
					tvUploadFile.setText(mContext.getString(!currentUpload ? R.string.up_file : R.string.not_up_file));
					ivUploadFile.setImageResource(!currentUpload ? R.drawable.tk_button_not_up_file : R.drawable.tk_button_up_file);
				}
			});

			// Video control is disabled, with no listener, when class has not begun or the room is
			// audio-only.
			if ((user.getRole() == 1 && !RoomControler.isShowAssistantAV()) || !RoomSession.isClassBegin || RoomSession.isOnliyAudioRoom) {
				tvVideo.setText(mContext.getString(R.string.video_off));
				ivVideo.setImageResource(R.drawable.tk_button_close_video_disable);
				ivVideo.setEnabled(false);
			} else {
				// The label and icon show video as on only when the publish state is 2 or 3.
				tvVideo.setText(mContext.getString(user.getPublishState() == 2 || user.getPublishState() == 3 ? R.string.video_on : R.string.video_off));
				ivVideo.setImageResource(user.getPublishState() == 2 || user.getPublishState() == 3 ? R.drawable.tk_button_open_video : R.drawable.tk_button_close_video);
				tvVideo.setOnClickListener(new OnMultiClickListener() {
					@Override
					public void onMultiClick(View v) {
						if (RoomSession.isOnliyAudioRoom) {
							return;
						}
						// 限制上麦数
						RoomSession.getInstance().getUserPublishStateList();
						// getUserPublishStateList refreshes RoomSession.publishState first. The
						// change is refused with a toast only when the seats are full and this
						// user's state is 1 or lower. A user already above 1 can always be
						// toggled.
						if (RoomSession.publishState.size() >= RoomInfo.getInstance().getMaxVideo() && user.getPublishState() <= 1) {
							TKToast.showToast(mContext, R.string.member_overload, Toast.LENGTH_SHORT);
							return;
						}

						// Transitions sent through DoubleShotUtils: 0 or 4 go to 2, 1 goes to 3, 2
						// goes to 4, 3 goes to 1. Each check reads getPublishState again, after
						// any earlier push. raisehand is cleared on every click that passes the
						// seat check.
						if (user.getPublishState() == 0 || user.getPublishState() == 4) {
							DoubleShotUtils.getInstance().pushNewState(user, RoomPubMsgToIdUtil.getInstance().getToAll(), 2);
						}

						// 学生上台 举手去除
						TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "raisehand", false);
						if (user.getPublishState() == 1) {
							DoubleShotUtils.getInstance().pushNewState(user, RoomPubMsgToIdUtil.getInstance().getToAll(), 3);
						}

						if (user.getPublishState() == 2) {
							DoubleShotUtils.getInstance().pushNewState(user, RoomPubMsgToIdUtil.getInstance().getToAll(), 4);
						}

						if (user.getPublishState() == 3) {
							DoubleShotUtils.getInstance().pushNewState(user, RoomPubMsgToIdUtil.getInstance().getToAll(), 1);
						}

						// The label is computed after the pushes, again from getPublishState.
						tvVideo.setText(mContext.getString(user.getPublishState() == 2 || user.getPublishState() == 3 ? R.string.video_off : R.string.video_on));
						ivVideo.setImageResource(user.getPublishState() == 2 || user.getPublishState() == 3 ? R.drawable.tk_button_close_video : R.drawable.tk_button_open_video);
					}
				});

			}

			if (RoomSession.isClassBegin) {
				tvSpeaker.setEnabled(true);
				// The speaker icon is selected only when totalauthority is present and
				// Tools.isTure accepts it.
				if (user.getProperties().containsKey("totalauthority")) {
					boolean istrue = Tools.isTure(user.getProperties().get("totalauthority"));
					ivSpeaker.setImageResource(istrue ? R.drawable.tk_speaker_selected : R.drawable.tk_speaker_default);
				} else {
					ivSpeaker.setImageResource(R.drawable.tk_speaker_default);
				}
				tvSpeaker.setOnClickListener(new OnMultiClickListener() {
					@Override
					public void onMultiClick(View v) {
						// This check refreshes publishState first, and it blocks granting or
						// revoking authority when seats are full only for a user not on stage.
						RoomSession.getInstance().getUserPublishStateList();
						if (RoomSession.publishState.size() >= RoomInfo.getInstance().getMaxVideo() && user.getPublishState() <= 1) {
							TKToast.showToast(mContext, R.string.member_overload, Toast.LENGTH_SHORT);
							return;
						}
						// Properties go in one map, so each grant or revoke is a single
						// changeUserProperty call.
						HashMap<String, Object> map = new HashMap<>();
						if (user.getProperties().containsKey("totalauthority")) {
							if (Tools.isTure(user.getProperties().get("totalauthority"))) {
								// Revoking clears totalauthority, candraw and canupload together,
								// without changing the publish state.
								map.put("totalauthority", false);
								map.put("candraw", false);
								map.put("canupload", false);
								TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), map);
							} else {
								// Before granting, initStatue revokes authority from current
								// holders. The grant also sets publishstate 3 unless the user is
								// already at 3.
								initStatue();
								if (user.getPublishState() != 3) {
									map.put("totalauthority", true);
									map.put("candraw", true);
									map.put("canupload", true);
									map.put("publishstate", 3);
									TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), map);
								} else {
									map.put("totalauthority", true);
									map.put("candraw", true);
									map.put("canupload", true);
									TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), map);
								}
							}
						} else {
							RoomSession.getInstance().getUserPublishStateList();
							if (RoomSession.publishState.size() >= RoomInfo.getInstance().getMaxVideo() && user.getPublishState() <= 1) {
								TKToast.showToast(mContext, R.string.member_overload, Toast.LENGTH_SHORT);
								return;
							}
							initStatue();
							if (user.getPublishState() != 3) {
								map.put("totalauthority", true);
								map.put("candraw", true);
								map.put("canupload", true);
								map.put("publishstate", 3);
								TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), map);
							} else {
								map.put("totalauthority", true);
								map.put("candraw", true);
								map.put("canupload", true);
								TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), map);
							}
						}
					}
				});
			} else {
				tvSpeaker.setEnabled(false);
				ivSpeaker.setImageResource(R.drawable.tk_speaker_disable);
			}
		}
	}

	/**
	 * Scans RoomSession.memberList and sends one revoke map for each member whose totalauthority
	 * passes Tools.isTure. Members without the key are skipped.
	 */
	private void initStatue() {
		for (int i = 0; i < RoomSession.memberList.size(); i++) {
			RoomUser user = RoomSession.memberList.get(i);
			if (user.getProperties().containsKey("totalauthority") && Tools.isTure(user.getProperties().get("totalauthority"))) {
				HashMap<String, Object> map = new HashMap<>();
				map.put("totalauthority", false);
				map.put("candraw", false);
				map.put("canupload", false);
				TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), map);
			}
		}
	}
}
