/*
 * Positions the video tiles of a classroom screen, together with the whiteboard, share-screen,
 * chat, message and control panels held by a root holder. Every reSetLayout overload forwards to
 * the fullest one. That one copies screen size, tile aspect ratio, margins and the caller's tile
 * list into fields, then runs the single layout routine chosen by VideoLayoutTransform. Most
 * routines follow the same steps: removeOtherGroupLayout strips old parent anchors, panels get new
 * anchors, the list is reordered in place by getSortPlayingList or getSortPlayingListBigRoom, tile
 * sizes are derived, and each tile gets margins before videoLayout sizes its inner views. Fields
 * such as uiType and the tile sizes carry results between steps, so reSetLayout must run before
 * onCreateDian or any direct routine call.
 */
package com.zalnotra.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalnotra.R;
import com.zalnotra.comparator.PeerIDComparator;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.TkVideoViewCatchUtils;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.activity.LargeClassRoomActivity;
import com.zalnotra.ui.activity.OneToManyActivity;
import com.zalnotra.ui.activity.OneToOneActivity;
import com.zalnotra.ui.activity.TKBaseActivity;
import com.zalnotra.ui.holder.OneToManyRootHolder;
import com.zalnotra.ui.holder.VideoItemToMany;
import com.zalnotra.ui.view.videoViewPage.VideoViewPagerManager;
import com.zalnotra.utils.DoubleShotUtils;
import com.zalnotra.utils.VideoProfileUtil;
import com.velmeren.room.TKRoomManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TKVideoGroup extends RelativeLayout {
	/**
	 * Tiles per page. onCreateDian divides the tile count by this to decide how many page dots to
	 * show.
	 */
	public static final int pageNumber = 6;
	/**
	 * The five parent-relative rules that removeRules strips. Without this, switching layouts
	 * could leave ALIGN_PARENT_LEFT set next to a new ALIGN_PARENT_RIGHT, and a view with both
	 * stretches between the two edges.
	 */
	private int[] mRemoveRules = new int[]{RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.CENTER_IN_PARENT};
	private Context context;
	private OneToManyRootHolder mRootHolder;
	/**
	 * The very list object the caller passed to reSetLayout. The sort methods clear and refill it,
	 * so every order change is also visible to the caller.
	 */
	private ArrayList<VideoItemToMany> notMoveVideoItems;
	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * Subtracted from vertical offsets in the pad layouts, and, doubled, from horizontal offsets
	 * in videoToRightPhone.
	 */
	private int heightStatusBar;
	/**
	 * Together with hid_ratio, the tile aspect ratio as width and height parts. Heights are
	 * derived as width * hid_ratio / wid_ratio and widths the other way round, so any routine that
	 * divides by them needs both to be non-zero.
	 */
	private int wid_ratio = 0;
	private int hid_ratio = 0;
	/**
	 * Border around each tile's picture. Most routines make the inner video area the tile size
	 * minus allMargin on each side.
	 */
	private int allMargin = 0;
	/**
	 * Live LayoutParams of the holder's panels, refetched by removeOtherGroupLayout on every pad
	 * or phone pass. Each edit is pushed back with setLayoutParams so the view lays out again.
	 */
	private RelativeLayout.LayoutParams videoParams;
	private RelativeLayout.LayoutParams vpVideolistLayoutParams;
	private RelativeLayout.LayoutParams dianPageparams;
	private RelativeLayout.LayoutParams linBottomChatLayoutParams;
	private RelativeLayout.LayoutParams relControlLayout;
	private RelativeLayout.LayoutParams rel_wb_layoutparams;
	private RelativeLayout.LayoutParams rel_wb_containerLayoutParams;
	private RelativeLayout.LayoutParams chat_bgLayoutParams;
	private RelativeLayout.LayoutParams rlMessageLayoutParams;
	/**
	 * Peer id that speakVideoDoLayout swaps to index 0 as the main tile. The value "only" counts
	 * as a match for any non-empty list.
	 */
	private String pID;
	/**
	 * Read only by setLiveSwitchDualVideo. When true, the main-camera tile is made full size and
	 * the vice tile small, whatever their current widths.
	 */
	private boolean isRefresh ;
	/**
	 * Used by setLiveSwitchDualVideo: 0 anchors teacher tiles in the right quarter of the screen,
	 * 1 at the left edge, and other values leave them unplaced.
	 */
	private int mLayoutState;
	/**
	 * Number of role-0 tiles, set by initVideoListData. A value of 2 makes the pad routines shift
	 * student slot indexes back by one.
	 */
	private int teacherVideoNum = 0;
	/**
	 * 0 表示没有老师 1 老师集体在第一个位置
	 */
	private int isContainTeacher = 0;
	/**
	 * Tile count from initVideoListData. The top and bottom strip routines read this field, not
	 * their local variable of the same name, when sharing width in uiTypes 1.
	 */
	private int videoSize = 0;
	/**
	 * Student tile size in the phone routines. onCreateDian also reads stuWidth to place its dots,
	 * and only the phone routines set it.
	 */
	private int stuWidth = 0;
	private int stuHeight = 0;
	/**
	 * Whether the placeholder speak_rl_zw should be shown. In the top and bottom strips it also
	 * takes the first slot, pushing every tile one place to the right.
	 */
	private boolean isShowZhanwei;
	/**
	 * Toolbar height, subtracted from the screen height by the phone routines and by the top and
	 * bottom strip routines.
	 */
	private int toolBarHeight=0;


	/**
	 * Every constructor reaches init, which only stores the context. Later code tests the context
	 * with instanceof to pick per-activity teacher placement, and casts it in onCreateDian.
	 */
	public TKVideoGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public TKVideoGroup(Context context) {
		this(context, null);
	}

	public TKVideoGroup(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init(Context context) {
		this.context = context;
	}


	/**
	 * Counts role-0 entries into teacherVideoNum, and sets isContainTeacher only when index 0 is
	 * role 0. Roles [0, 0, 2, 2] give teacherVideoNum 2, isContainTeacher 1 and videoSize 4; roles
	 * [2, 0] give 1, 0 and 2. A null list leaves all three at zero. Callers run it after sorting,
	 * so index 0 reflects the new order.
	 */
	private void initVideoListData(List<VideoItemToMany> videoItemToManies) {
		teacherVideoNum = 0;
		isContainTeacher = 0;
		videoSize = 0;
		if (videoItemToManies == null)
			return;
		videoSize = videoItemToManies.size();
		for (int i = 0; i < videoSize; i++) {
			if (videoItemToManies.get(i).role == 0) {
				teacherVideoNum++;
				if (i == 0) {
					isContainTeacher = 1;
				}
			}

		}
	}
	/**
	 * Removes each rule in mRemoveRules from the given params; a rule that was never set simply
	 * stays unset. Anchors tied to a sibling id, such as ALIGN_TOP, ALIGN_LEFT or ALIGN_BOTTOM,
	 * are not in the list and survive this call.
	 */
	public void removeRules(RelativeLayout.LayoutParams layoutParams){
		for (int i = 0; i < mRemoveRules.length; i++) {
			layoutParams.removeRule(mRemoveRules[i]);
		}
	}
	/**
	 * Hides the whiteboard area and lets the students container fill the given size. A null holder
	 * returns at once. The self video profile is reset last through VideoProfileUtil, just as
	 * ShowView does.
	 */
	public void hideView(OneToManyRootHolder holder,int screenWidth,int screenHeight){
		if (holder == null)
			return;
		 // The chat bar background is cleared except in room types 4 and 7, or when the local
		 // user's role is 4. In those cases it keeps its current background.
		 if (RoomInfo.getInstance().getRoomType() != 4 && RoomInfo.getInstance().getRoomType() != 7 && TKRoomManager.getInstance().getMySelf().getRole() != 4) {
				holder.lin_bottom_chat.setBackground(null);
		 }
		holder.rel_wb_container.setVisibility(View.INVISIBLE);
		holder.rel_wb.setVisibility(View.INVISIBLE);
		holder.speak_rl_zw.setVisibility(View.GONE);
		// Roles 2 and 6 lose the photo picker while the whiteboard is hidden.
		if(TKRoomManager.getInstance().getMySelf().getRole()==2||TKRoomManager.getInstance().getMySelf().getRole()==6){ // 学生
			holder.rel_tool_bar.cb_choose_photo.setVisibility(View.GONE);
		}
		// The students container is resized to the passed screen size. ShowView does not resize it
		// back.
		RelativeLayout.LayoutParams rel_students_lp = (RelativeLayout.LayoutParams)holder.rel_students.getLayoutParams();
		rel_students_lp.width = screenWidth;
		rel_students_lp.height = screenHeight;
		holder.rel_students.setLayoutParams(rel_students_lp);
		VideoProfileUtil.setSelfVideoChangeDefult();
	}

	/**
	 * Undoes hideView's visibility changes for the whiteboard and restores tool buttons by role
	 * and class state. Role 0 gets the media list, and gets the tool case only once the class has
	 * begun.
	 */
	public void ShowView(OneToManyRootHolder holder) {
		if (holder == null)
			return;
		if(TKRoomManager.getInstance().getMySelf().getRole()==0) {
			holder.rel_tool_bar.cb_file_person_media_list.setVisibility(View.VISIBLE);
			if (RoomSession.isClassBegin)
				holder.rel_tool_bar.cb_tool_case.setVisibility(View.VISIBLE);
		}
		// The placeholder shows for roles 6 or 4 only before the class begins; every other case
		// hides it.
		if((TKRoomManager.getInstance().getMySelf().getRole()==6&& !RoomSession.isClassBegin)||
		(TKRoomManager.getInstance().getMySelf().getRole()==4&&!RoomSession.isClassBegin))
			holder.speak_rl_zw.setVisibility(View.VISIBLE);
		else
			holder.speak_rl_zw.setVisibility(View.GONE);
			if(TKRoomManager.getInstance().getMySelf().getRole()==2){ // 学生
				// A per-user canupload property decides when the key is present. Only without that
				// key does the room-level setting from RoomControler apply. This method only ever
				// shows the button; hideView is what hides it.
				boolean canUpload = TKRoomManager.getInstance().getMySelf().getProperties().containsKey("canupload") ?
						Tools.isTure(TKRoomManager.getInstance().getMySelf().getProperties().get("canupload")): RoomControler.isShowUploadImageCourse();
				if (canUpload){
					holder.rel_tool_bar.cb_choose_photo.setVisibility(View.VISIBLE);
				}
			}
		holder.rel_wb_container.setVisibility(View.VISIBLE);
		holder.rel_wb.setVisibility(View.VISIBLE);
		VideoProfileUtil.setSelfVideoChangeDefult();
	}

	/**
	 * Each value is handled by one case of reSetLayout's switch. The cases are: normal and
	 * right-side phone and pad layouts, the speaker layout (LAYOUT_DOUBLE), the live swap of the
	 * teacher cameras, and strips above or below the whiteboard.
	 */
	public static enum VideoLayoutTransform {
		LAYOUT_PHONE_RIGHT,
		LAYOUT_PAD_RIGHT,
		LAYOUT_PHONE_NORMAL,
		LAYOUT_PAD_NORMAL,
		LAYOUT_DOUBLE,
		LAYOUT_LIVE_VIDEO,
		LAYOUT_VIDEO_TOP,
		LAYOUT_VIDEO_BOTTOM
	}

	/**
	 * Pad layout with the whiteboard on the left and the teacher tile at the top of the right
	 * quarter; students fill one or two rows along a bottom band. removeOtherGroupLayout must run
	 * first, because it loads the params fields used below and clears the old anchors.
	 */
	public void videoToRightPad() {
		removeOtherGroupLayout(mRootHolder,true);
		rel_wb_containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mRootHolder.rel_wb_container.setLayoutParams(rel_wb_containerLayoutParams);
		videoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mRootHolder.fl_share_screen.setLayoutParams(videoParams);
		rel_wb_layoutparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mRootHolder.rel_wb.setLayoutParams(rel_wb_layoutparams);
		relControlLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relControlLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mRootHolder.rel_control_layout.setLayoutParams(relControlLayout);
		vpVideolistLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		dianPageparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mRootHolder.vpVideolist.setLayoutParams(vpVideolistLayoutParams);
		mRootHolder.rl_banner_dian.setLayoutParams(dianPageparams);
		// The chat bar gets right and bottom margins only outside room types 4 and 7 and when the
		// local role is not 4. Otherwise it keeps the margins it already had.
		if (RoomInfo.getInstance().getRoomType() != 4 && RoomInfo.getInstance().getRoomType() != 7 && TKRoomManager.getInstance().getMySelf().getRole() != 4) {
			linBottomChatLayoutParams.rightMargin = allMargin;
			linBottomChatLayoutParams.bottomMargin = allMargin;
		}
		linBottomChatLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		linBottomChatLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mRootHolder.lin_bottom_chat.setLayoutParams(linBottomChatLayoutParams);
		chat_bgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		chat_bgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mRootHolder.rlyt_chat_bg.setLayoutParams(chat_bgLayoutParams);
		rlMessageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlMessageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mRootHolder.rl_message.setLayoutParams(rlMessageLayoutParams);

		// Posted so it runs after the current pass. addView with index -1 appends the control
		// panel as the last child, so it is drawn above its siblings. In room types 4 and 7 the
		// panel is removed and not added back.
		mRootHolder.rel_parent.post(new Runnable() {
			@Override
			public void run() {
				mRootHolder.rel_parent.removeView(mRootHolder.rel_control_layout);
				if (RoomInfo.getInstance().getRoomType() != 4 && RoomInfo.getInstance().getRoomType() != 7 ) {
					mRootHolder.rel_parent.addView(mRootHolder.rel_control_layout, -1);
				}
			}
		});

		// The teacher tile takes a quarter of the usable width. For screenWidth 1200, allMargin 10
		// and a 4:3 ratio: videoWidth = 1180 / 4 = 295, and videoHeight = (295 - 20) * 3 / 4 + 20
		// = 226.
		videoWidth = (screenWidth - allMargin * 2)/4;
		videoHeight = (videoWidth - allMargin * 2) * hid_ratio / wid_ratio + allMargin * 2;
		// Height of the student band, derived from a quarter of the whiteboard width. With a
		// whiteboard width of 880 and the values above: (900 / 4 - 20) * 3 / 4 + 20 = 205 * 3 / 4
		// + 20 = 173.
		studentsHeight = ((rel_wb_layoutparams.width + allMargin * 2)/4 - allMargin * 2) * hid_ratio / wid_ratio + allMargin * 2;
		stuVideoWidth = 0;
		stuvideoHeight = 0;
		margin = 0;
		// Gap between tiles in the denser modes: 8 when allMargin is at least 12, 0 when allMargin
		// is 0, otherwise 4. marginNewHid mirrors it.
		marginNewWid = allMargin >= 12 ? 8 : (allMargin == 0 ? 0 : 4);
		marginNewHid = marginNewWid;
		// The placeholder takes the size of the teacher tile's inner area, at the teacher slot's
		// left edge plus allMargin.
		RelativeLayout.LayoutParams speak_rl_zw_lp = new RelativeLayout.LayoutParams(videoWidth - allMargin * 2, videoHeight - allMargin * 2);
		speak_rl_zw_lp.leftMargin = (screenWidth - allMargin * 2) * 3 / 4 + allMargin;
		speak_rl_zw_lp.topMargin = allMargin;
		mRootHolder.speak_rl_zw.setLayoutParams(speak_rl_zw_lp);
		// Shown only when isShowZhanwei is set and the local role is neither 98 nor 6. Even with
		// the flag on, the inner test leaves visibility unchanged for role 4 in room types 4 or 7
		// before the class begins. With the flag off, or for roles 98 and 6, the placeholder is
		// hidden.
		if (isShowZhanwei && TKRoomManager.getInstance().getMySelf().getRole()!=98 && TKRoomManager.getInstance().getMySelf().getRole() != 6) {
			if ((RoomInfo.getInstance().getRoomType() != 4 && RoomInfo.getInstance().getRoomType() != 7) || TKRoomManager.getInstance().getMySelf().getRole() != 4 || RoomSession.isClassBegin) {
				mRootHolder.speak_rl_zw.setVisibility(View.VISIBLE);
			}
		} else {
			mRootHolder.speak_rl_zw.setVisibility(View.GONE);
		}
		// Either the student-sequence order, or the large-room order that pins the local student
		// right after the teacher tiles.
		if (RoomControler.isStudentVideoSequence()){
			getSortPlayingList();
		}else{
			getSortPlayingListBigRoom();
		}
		// With no tiles the panels are already placed, so nothing else is done.
		if (notMoveVideoItems.size() == 0)
			return;

		// initVideoListData must run before measureVideo. measureVideo reads teacherVideoNum,
		// isContainTeacher and videoSize, as well as videoWidth, studentsHeight and marginNewWid
		// set above.
		initVideoListData(notMoveVideoItems);
		measureVideo();
		for (int i = 0; i < notMoveVideoItems.size(); i++) {
			VideoItemToMany videoItem = notMoveVideoItems.get(i);
			if (videoItem.role != 0) { // 学生
				// x is the student's slot index. With two teacher tiles the second one occupies an
				// index, so x is shifted back by one. In [main, vice, S1, S2], S1 at i = 2 gets x
				// = 1, and x - isContainTeacher = 0 puts it in column 0.
				int x = i;
				if (teacherVideoNum == 2)
					x = i - 1;
				RelativeLayout.LayoutParams item = new RelativeLayout.LayoutParams(stuVideoWidth, stuvideoHeight);
				// The first two branches place one row in the bottom band. In uiType 0 the row
				// starts at half the leftover width, which centers a short row; other uiTypes
				// start allMargin - marginNewWid / 2 from the left.
				if ( x <= 4+isContainTeacher) {
					item.topMargin = screenHeight - heightStatusBar - studentsHeight - allMargin * 2;
					item.leftMargin = (stuVideoWidth) * (x -isContainTeacher)+1 + (uiType != 0 ? allMargin - marginNewWid / 2 : margin / 2);
				}else if ( x <= 7+isContainTeacher) {
					item.topMargin = screenHeight - heightStatusBar - studentsHeight - allMargin * 2;
					item.leftMargin = (stuVideoWidth) * (x -isContainTeacher)+ 1 + allMargin - marginNewWid / 2;
				}
				else if (x < 16+isContainTeacher) {
					if (uiType == 3) {
						item.topMargin = screenHeight - heightStatusBar - studentsHeight
								+ (x > (4 * 3) ?  stuvideoHeight : 0) - allMargin * 2;
						item.leftMargin = (stuVideoWidth) * (x -isContainTeacher- (x > (4 * 3) ?  (4 * 3) : 0)) + 1
								+ allMargin - marginNewWid / 2;
					}else {
						item.topMargin = screenHeight - heightStatusBar - studentsHeight + stuvideoHeight - allMargin * 2;
						item.leftMargin = (stuVideoWidth) * (x - isContainTeacher- (2 * 4))
								+ 1 + allMargin - marginNewWid / 2;
					}

				}else {
					// Remaining slots go to the second row from column x - isContainTeacher - 12.
					item.topMargin = screenHeight - heightStatusBar - studentsHeight + stuvideoHeight - allMargin * 2;
					item.leftMargin = (stuVideoWidth) * (x -isContainTeacher- (3 * 4)) + 1 + allMargin
							- marginNewWid / 2;
				}
				videoItem.parent.setLayoutParams(item);

				// The inner video shrinks by allMargin on each side in uiType 0, and only by the
				// smaller marginNewWid gap otherwise.
				videoLayout(videoItem, stuVideoWidth, stuvideoHeight, stuVideoWidth -(uiType == 0 ? allMargin * 2 : marginNewWid ),
						stuvideoHeight - (uiType == 0 ? allMargin *2 : marginNewHid));
			} else {
				// In OneToManyActivity the teacher tile fills the right-quarter slot. In
				// LargeClassRoomActivity, the static isRefresh flag decides which camera becomes a
				// small overlay when two teacher tiles exist: the vice camera when the flag is
				// set, the main camera otherwise.
				if (context instanceof OneToManyActivity) {
					RelativeLayout.LayoutParams teacher_lp = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
					teacher_lp.leftMargin = (screenWidth - allMargin * 2) * 3 / 4;
					videoItem.parent.setLayoutParams(teacher_lp);
					videoLayout(videoItem, videoWidth, videoHeight, videoWidth - allMargin * 2, videoHeight - allMargin * 2);
				} else if (context instanceof LargeClassRoomActivity) {
					LargeClassRoomActivity largeClassRoom = (LargeClassRoomActivity) context;
					if (LargeClassRoomActivity.isRefresh) {
						if (videoItem.tk_maincamera != null) {
							setTeacherLayout(videoItem, videoWidth, videoHeight, videoWidth, videoHeight, videoWidth - allMargin * 2,
									videoHeight - allMargin * 2, (screenWidth - allMargin * 2) * 3 / 4, false);
						} else if (videoItem.tk_vicecamera != null) {
							if (teacherVideoNum == 1) {
								// This offset is computed from screenWidth, like the other
								// branches.
								setTeacherLayout(videoItem, videoWidth, videoHeight, videoWidth, videoHeight, videoWidth - allMargin * 2,
										videoHeight - allMargin * 2, (screenWidth - allMargin * 2) * 3 / 4, false);
							}else {
								// The small tile is a third of the teacher tile, placed at the
								// slot's top right. With videoWidth 295 and allMargin 10 it is 98
								// wide at 885 + 196 = 1081, ending at 1179, next to the slot edge
								// at 1180. Passing true raises its surface above the full-size
								// one.
								setTeacherLayout(videoItem, videoWidth / 3, videoHeight / 3, videoWidth / 3, videoHeight / 3,
										(videoWidth - allMargin * 2) / 3, (videoHeight - allMargin * 2) / 3, (screenWidth - allMargin * 2) * 3 / 4 + (videoWidth)*2/3, true);
							}
						}else {
							setTeacherLayout(videoItem, videoWidth, videoHeight, videoWidth, videoHeight, videoWidth - allMargin * 2,
									videoHeight - allMargin * 2, (screenWidth - allMargin * 2) * 3 / 4, false);
						}
					} else {
						if (videoItem.tk_maincamera != null){
							if (teacherVideoNum == 1) {
								setTeacherLayout(videoItem, videoWidth, videoHeight, videoWidth, videoHeight, videoWidth - allMargin * 2,
										videoHeight - allMargin * 2, (screenWidth - allMargin * 2) * 3 / 4, false);
							}else {
								setTeacherLayout(videoItem, videoWidth / 3, videoHeight / 3, videoWidth / 3, videoHeight / 3,
										(videoWidth - allMargin * 2) / 3, (videoHeight - allMargin * 2) / 3, (screenWidth - allMargin * 2) * 3 / 4 + (videoWidth)*2/3, true);
							}
						}else if (videoItem.tk_vicecamera != null){
							setTeacherLayout(videoItem, videoWidth, videoHeight, videoWidth, videoHeight, videoWidth - allMargin * 2,
									videoHeight - allMargin * 2, (screenWidth - allMargin * 2) * 3 / 4, false);
						}else {
							setTeacherLayout(videoItem, videoWidth, videoHeight, videoWidth, videoHeight, videoWidth - allMargin * 2,
									videoHeight - allMargin * 2, (screenWidth - allMargin * 2) * 3 / 4, false);
						}
					}

				}

			}
		}
	}


	/**
	 * Pad sizes shared between videoToRightPad or videoToNormalPad and measureVideo. videoWidth
	 * and videoHeight are the teacher tile, stuVideoWidth and stuvideoHeight are a student tile,
	 * and studentsHeight is the bottom band.
	 */
	int videoWidth = 0;
	int videoHeight = 0;
	int stuVideoWidth = 0;
	int stuvideoHeight = 0;
	int studentsHeight = 0;
	/**
	 * Mode picked by the last size calculation. Each routine gives the numbers its own meaning, so
	 * a value left by one routine says nothing about another.
	 */
	int uiType = 0;
	int marginNewWid = 0;
	int marginNewHid = 0;
	/**
	 * Width left over in a short row. It is halved and used as the left offset that centers the
	 * row in uiType 0.
	 */
	int margin = 0;

	/**
	 * Loads the live params of the nine panels into fields and strips their parent anchors, so
	 * each routine starts from clean rules. The chat background params are cleared only when
	 * isShareScreen is true, which the pad left and right routines pass. In that case the chat bar
	 * also gets a drawable: one for one-to-one and one-to-many rooms, another elsewhere. Every
	 * panel must use RelativeLayout.LayoutParams, or the casts throw.
	 */
	private void removeOtherGroupLayout(OneToManyRootHolder mRootHolder,boolean isShareScreen) {
		rel_wb_containerLayoutParams = (RelativeLayout.LayoutParams) mRootHolder.rel_wb_container.getLayoutParams();
		rel_wb_layoutparams = (RelativeLayout.LayoutParams) mRootHolder.rel_wb.getLayoutParams();
		relControlLayout = (RelativeLayout.LayoutParams) mRootHolder.rel_control_layout.getLayoutParams();
		linBottomChatLayoutParams = (RelativeLayout.LayoutParams) mRootHolder.lin_bottom_chat.getLayoutParams();
		chat_bgLayoutParams = (RelativeLayout.LayoutParams) mRootHolder.rlyt_chat_bg.getLayoutParams();
		rlMessageLayoutParams = (RelativeLayout.LayoutParams) mRootHolder.rl_message.getLayoutParams();
		videoParams = (RelativeLayout.LayoutParams) mRootHolder.fl_share_screen.getLayoutParams();
		vpVideolistLayoutParams = (RelativeLayout.LayoutParams) mRootHolder.vpVideolist.getLayoutParams();
		dianPageparams = (RelativeLayout.LayoutParams) mRootHolder.rl_banner_dian.getLayoutParams();
		if (isShareScreen){
			if (context instanceof OneToOneActivity || context instanceof OneToManyActivity){
				mRootHolder.lin_bottom_chat.setBackgroundResource(R.drawable.bg_30_000_10);
			}else {
				mRootHolder.lin_bottom_chat.setBackgroundResource(R.drawable.bg_30_000_0);
			}
		}
		removeRules(rel_wb_containerLayoutParams);
		removeRules(rel_wb_layoutparams);
		removeRules(relControlLayout);
		removeRules(linBottomChatLayoutParams);
		removeRules(rlMessageLayoutParams);
		if (isShareScreen){
			removeRules(chat_bgLayoutParams);
		}
		removeRules(videoParams);
		removeRules(vpVideolistLayoutParams);
		removeRules(dianPageparams);
	}
	/**
	 * Picks the student tile size for the pad bottom band from the tile count. With two teacher
	 * tiles every threshold moves up by one, because the second teacher tile also counts in
	 * videoSize. uiType 0 keeps the full band height; 1 shares the width beside the teacher tile
	 * among the students; 2 and 3 fix the width at eight or twelve per row.
	 */
	private void measureVideo() {
		if (teacherVideoNum == 2) {
			if (videoSize <= 5 + isContainTeacher) {
				uiType = 0;
				stuVideoWidth = (studentsHeight - allMargin * 2)*wid_ratio/hid_ratio+allMargin *2;
				stuvideoHeight = studentsHeight;
			}else if (videoSize > 5 + isContainTeacher && videoSize <= 9+isContainTeacher) {
				uiType = 1;
				// The divisor leaves out both teacher slots: videoSize - isContainTeacher - 1.
				stuVideoWidth = (screenWidth - allMargin * 4 - videoWidth + marginNewWid) / (videoSize - isContainTeacher - 1);
				stuvideoHeight = (stuVideoWidth - marginNewWid) * hid_ratio / wid_ratio + marginNewHid;
			}else if (9<videoSize+isContainTeacher&&videoSize-isContainTeacher-1<18) {
				uiType = 2;
				stuVideoWidth = (screenWidth - allMargin * 4 - videoWidth + marginNewWid) / (2 * 4);
				stuvideoHeight = (stuVideoWidth - marginNewWid) * hid_ratio / wid_ratio + marginNewHid;
			}else {
				uiType = 3;
				stuVideoWidth = (screenWidth - allMargin * 4 - videoWidth + marginNewWid) / (3 * 4);
				stuvideoHeight = (stuVideoWidth - marginNewWid) * hid_ratio / wid_ratio + marginNewHid;
			}
			// In the two-teacher case the leftover width is computed only for up to six tiles,
			// with both teacher slots taken out of the count.
			if (videoSize<=(4+2)) {
				margin = screenWidth - ((videoSize - isContainTeacher - 1)) * stuVideoWidth - videoWidth - allMargin * 2;
			}
		}else {
			if (videoSize <= 4 + isContainTeacher) {
				uiType = 0;
				// In uiType 0 the tile width follows the band height. With studentsHeight 173 and
				// allMargin 10: (173 - 20) * 4 / 3 + 20 = 224.
				stuVideoWidth = (studentsHeight - allMargin * 2)*wid_ratio/hid_ratio+allMargin *2;
				stuvideoHeight = studentsHeight;
			}else if (videoSize > 4 + isContainTeacher && videoSize <= 8+isContainTeacher) {
				// Example: screenWidth 1200, allMargin 10, videoWidth 295, marginNewWid 4, 4:3,
				// and seven tiles led by the teacher. Since 7 is above 4 + 1 but not above 8 + 1,
				// uiType is 1. stuVideoWidth = (1200 - 40 - 295 + 4) / 6 = 144, and stuvideoHeight
				// = (144 - 4) * 3 / 4 + 4 = 109.
				uiType = 1;
				stuVideoWidth = (screenWidth - allMargin * 4 - videoWidth + marginNewWid) / (videoSize - isContainTeacher);
				stuvideoHeight = (stuVideoWidth - marginNewWid) * hid_ratio / wid_ratio + marginNewHid;
			}else if (8<videoSize+isContainTeacher&&videoSize-isContainTeacher<17) {
				uiType = 2;
				stuVideoWidth = (screenWidth - allMargin * 4 - videoWidth + marginNewWid) / (2 * 4);
				stuvideoHeight = (stuVideoWidth - marginNewWid) * hid_ratio / wid_ratio + marginNewHid;
			}else {
				uiType = 3;
				stuVideoWidth = (screenWidth - allMargin * 4 - videoWidth + marginNewWid) / (3 * 4);
				stuvideoHeight = (stuVideoWidth - marginNewWid) * hid_ratio / wid_ratio + marginNewHid;
			}
			// Leftover width used for centering. Three tiles led by the teacher, at 224 each,
			// leave 1200 - 448 - 295 - 20 = 437, so the row starts 218 in.
			if (videoSize - isContainTeacher<=4) {
				margin = screenWidth - (videoSize - isContainTeacher) * stuVideoWidth - videoWidth - allMargin * 2;
			}
		}
	}

	/**
	 * 普通右侧
	 */
	public void videoToNormalPad() {
		// Mirror of videoToRightPad: the whiteboard is on the right, the teacher tile at the
		// top-left corner, and student rows start one teacher width in from the left, with a
		// 2-pixel offset instead of 1.
		removeOtherGroupLayout(mRootHolder,true);
		rel_wb_containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mRootHolder.rel_wb_container.setLayoutParams(rel_wb_containerLayoutParams);
		videoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mRootHolder.fl_share_screen.setLayoutParams(videoParams);
		rel_wb_layoutparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mRootHolder.rel_wb.setLayoutParams(rel_wb_layoutparams);
		relControlLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		relControlLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mRootHolder.rel_control_layout.setLayoutParams(relControlLayout);

		linBottomChatLayoutParams.leftMargin = allMargin;
		linBottomChatLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		linBottomChatLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mRootHolder.lin_bottom_chat.setLayoutParams(linBottomChatLayoutParams);
		vpVideolistLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		dianPageparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		mRootHolder.vpVideolist.setLayoutParams(vpVideolistLayoutParams);
		mRootHolder.rl_banner_dian.setLayoutParams(dianPageparams);
		chat_bgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		chat_bgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mRootHolder.rlyt_chat_bg.setLayoutParams(chat_bgLayoutParams);
		rlMessageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlMessageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mRootHolder.rl_message.setLayoutParams(rlMessageLayoutParams);



		// The control panel is moved to child index 4 only when rel_parent is its current parent.
		// addView needs at least four other children there, or it throws.
		if (mRootHolder.rel_control_layout.getParent() ==  mRootHolder.rel_parent) {
			mRootHolder.rel_parent.removeView(mRootHolder.rel_control_layout);
			mRootHolder.rel_parent.addView(mRootHolder.rel_control_layout, 4);
		}

		// Same teacher and band sizes as videoToRightPad.
		videoWidth = (screenWidth - allMargin * 2)/4;
		videoHeight = (videoWidth - allMargin * 2) * hid_ratio / wid_ratio + allMargin * 2;
		studentsHeight = ((rel_wb_layoutparams.width + allMargin * 2)/4 - allMargin * 2) * hid_ratio / wid_ratio + allMargin * 2;
		stuVideoWidth = 0;
		stuvideoHeight = 0;
		margin = 0;
		marginNewWid = allMargin >= 12 ? 8 : (allMargin == 0 ? 0 : 4);
		marginNewHid = marginNewWid;
		if (RoomControler.isStudentVideoSequence()){
			getSortPlayingList();
		}else{
			getSortPlayingListBigRoom();
		}
		RelativeLayout.LayoutParams speak_rl_zw_lp = new RelativeLayout.LayoutParams(videoWidth - allMargin * 2, videoHeight - allMargin * 2);
		speak_rl_zw_lp.leftMargin = allMargin;
		speak_rl_zw_lp.topMargin = allMargin;
		mRootHolder.speak_rl_zw.setLayoutParams(speak_rl_zw_lp);
		// Unlike videoToRightPad, no role or room checks apply here; the flag alone decides.
		if (isShowZhanwei) {
			mRootHolder.speak_rl_zw.setVisibility(View.VISIBLE);
		} else {
			mRootHolder.speak_rl_zw.setVisibility(View.GONE);
		}

		if (notMoveVideoItems.size() == 0)
			return;

		initVideoListData(notMoveVideoItems);
		measureVideo();
		for (int i = 0; i < notMoveVideoItems.size(); i++) {
			VideoItemToMany videoItem = notMoveVideoItems.get(i);
			if (videoItem.role != 0) {// 表示学生

				RelativeLayout.LayoutParams item = new RelativeLayout.LayoutParams(stuVideoWidth, stuvideoHeight);

				// Same slot index and row rules as videoToRightPad, shifted right by videoWidth.
				int x = i;
				if (teacherVideoNum == 2)
					x = i - 1;
				if (x <= 4+isContainTeacher) {
					item.topMargin = screenHeight - heightStatusBar - studentsHeight - allMargin * 2;
					item.leftMargin = videoWidth + (stuVideoWidth) * (x -isContainTeacher)+2 + (uiType != 0 ? allMargin - marginNewWid / 2 : margin / 2);
				}else if ( x <= 7+isContainTeacher) {
					item.topMargin = screenHeight - heightStatusBar - studentsHeight - allMargin * 2;
					item.leftMargin = videoWidth + (stuVideoWidth) * (x -isContainTeacher)+ 2 + allMargin - marginNewWid / 2;
				}
				else if (x < 16+isContainTeacher) {
					if (uiType == 3) {
						item.topMargin = screenHeight - heightStatusBar - studentsHeight
								+ ( x > (4 * 3) ?  stuvideoHeight : 0) - allMargin * 2;
						item.leftMargin = videoWidth + (stuVideoWidth) * (x -isContainTeacher-(x > (4 * 3) ?  (4 * 3) : 0)) + 1
								+ allMargin - marginNewWid / 2;
					} else {
						item.topMargin = screenHeight - heightStatusBar - studentsHeight + stuvideoHeight - allMargin * 2;
						item.leftMargin = videoWidth + (stuVideoWidth) * (x - isContainTeacher- (2 * 4)) + 2
								+ allMargin - marginNewWid / 2;
					}
				} else {
					item.topMargin = screenHeight - heightStatusBar - studentsHeight + stuvideoHeight - allMargin * 2;
					item.leftMargin = videoWidth + (stuVideoWidth) * (x-isContainTeacher - (3 * 4)) + 2 + allMargin
							- marginNewWid / 2;
				}

				videoItem.parent.setLayoutParams(item);
				videoLayout(videoItem, stuVideoWidth, stuvideoHeight, stuVideoWidth - (uiType == 0 ? allMargin * 2 : marginNewWid ),
						stuvideoHeight - (uiType == 0 ? allMargin * 2 : marginNewHid));

			} else {
				// Here the teacher tile starts at the left edge. In LargeClassRoomActivity the
				// small overlay sits at the slot's top right, videoWidth * 2 / 3 in.
				if (context instanceof OneToManyActivity) {
					RelativeLayout.LayoutParams teacher_lp = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
					teacher_lp.leftMargin = 0;
					videoItem.parent.setLayoutParams(teacher_lp);
					videoLayout(videoItem, videoWidth, videoHeight, videoWidth - allMargin * 2, videoHeight - allMargin * 2);
				} else if (context instanceof LargeClassRoomActivity) {
					LargeClassRoomActivity largeClassRoom = (LargeClassRoomActivity) context;
					if (LargeClassRoomActivity.isRefresh) {
						if (videoItem.tk_maincamera != null) {
							setTeacherLayout(videoItem, videoWidth, videoHeight, videoWidth, videoHeight, videoWidth - allMargin * 2,
									videoHeight - allMargin * 2, 0, false);
						} else if (videoItem.tk_vicecamera != null) {
							// The third-size call comes first. When only one teacher tile exists,
							// the next call overrides it with a full-size tile at 0 and turns the
							// surface overlay off.
							setTeacherLayout(videoItem, videoWidth, videoHeight, videoWidth / 3, videoHeight / 3,
									(videoWidth - allMargin * 2) / 3, (videoHeight - allMargin * 2) / 3, videoWidth * 2 / 3, true);
							if (teacherVideoNum == 1) {
								setTeacherLayout(videoItem, videoWidth, videoHeight, videoWidth, videoHeight, videoWidth - allMargin * 2,
										videoHeight - allMargin * 2, 0, false);
							}
						} else {
							setTeacherLayout(videoItem, videoWidth, videoHeight, videoWidth, videoHeight, videoWidth - allMargin * 2,
									videoHeight - allMargin * 2, 0, false);
						}
					} else {
						if (videoItem.tk_maincamera != null) {
							// Same pattern for the main camera when the flag is not set: it
							// shrinks unless it is the only teacher tile.
							setTeacherLayout(videoItem, videoWidth, videoHeight, videoWidth / 3, videoHeight / 3,
									(videoWidth - allMargin * 2) / 3, (videoHeight - allMargin * 2) / 3, videoWidth * 2 / 3, true);
							if (teacherVideoNum == 1) {
								setTeacherLayout(videoItem, videoWidth, videoHeight, videoWidth, videoHeight, videoWidth - allMargin * 2,
										videoHeight - allMargin * 2, 0, false);
							}
						} else if (videoItem.tk_vicecamera != null) {
							setTeacherLayout(videoItem, videoWidth, videoHeight, videoWidth, videoHeight, videoWidth - allMargin * 2,
									videoHeight - allMargin * 2, 0, false);
						} else {
							setTeacherLayout(videoItem, videoWidth, videoHeight, videoWidth, videoHeight, videoWidth - allMargin * 2,
									videoHeight - allMargin * 2, 0, false);
						}
					}

				}
			}
		}
	}
	/**
	 * Places a teacher tile with a fresh params object at leftMargin x, so earlier rules and top
	 * margin are dropped. It sets whether the tile's surface draws above other surfaces, makes the
	 * tile visible, then calls videoLayout. videoLayout overwrites the parent's width and height
	 * with width1 and height1, so those set the final tile size, not width and height.
	 */
	private void setTeacherLayout(VideoItemToMany videoItem,int width,int height,int width1,int height1,
								  int width2,int height2,int x,boolean isTop){
		RelativeLayout.LayoutParams teacher_lp = new RelativeLayout.LayoutParams(width, height);
		teacher_lp.leftMargin = x;
		videoItem.parent.setLayoutParams(teacher_lp);
		if (videoItem.sf_video!= null) {
			videoItem.sf_video.setZOrderMediaOverlay(isTop);
			videoItem.sf_video.setVisibility(View.VISIBLE);
		}
		videoItem.parent.setVisibility(View.VISIBLE);
		videoLayout(videoItem, width1, height1, width2, height2);
	}

	/**
	 * Toggles which teacher camera is large in live dual video. It finds the main-camera and
	 * vice-camera role-0 tiles. When both exist, it removes them from the list and from
	 * rel_students and re-adds them at indexes 0 and 1, so the tile added second is drawn on top.
	 * A tile counts as full size only when its width equals teacherWidth exactly. The full tile
	 * then shrinks to a third and the other grows. With isRefresh, the main camera is full and the
	 * vice small.
	 */
	public void setLiveSwitchDualVideo() {
		// Same teacher size as the pad routines: with screenWidth 1200, allMargin 10 and 4:3 it is
		// 295 by 226.
		int teacherWidth = (screenWidth - allMargin * 2) / 4;
		int teacherHeight = (teacherWidth - allMargin * 2) * hid_ratio / wid_ratio + allMargin * 2;
		VideoItemToMany video = null;
		VideoItemToMany videoItem = null;
		for (int i = 0; i < notMoveVideoItems.size(); i++) {
			VideoItemToMany videoItem_t = notMoveVideoItems.get(i);
			if (videoItem_t.role == 0) {
				if (videoItem_t.tk_maincamera != null) {
					video = videoItem_t;
				}else if (videoItem_t.tk_vicecamera != null){
					videoItem = videoItem_t;
				}
			}
		}
		if (video != null && videoItem != null) {
			notMoveVideoItems.remove(video);
			notMoveVideoItems.remove(videoItem);
			mRootHolder.rel_students.removeView(video.parent);
			mRootHolder.rel_students.removeView(videoItem.parent);
			// The main tile is full now and will shrink, so it goes to index 1, above the vice
			// tile at index 0.
			if (video.parent.getLayoutParams().width == teacherWidth  && !isRefresh) {
				notMoveVideoItems.add(0,videoItem);
				notMoveVideoItems.add(1,video);
				mRootHolder.rel_students.addView(videoItem.parent,0);
				mRootHolder.rel_students.addView(video.parent,1);
			}
			// The vice tile is full now and will shrink, so it goes above the main tile.
			if (videoItem.parent.getLayoutParams().width == teacherWidth && !isRefresh) {
				notMoveVideoItems.add(0,video);
				notMoveVideoItems.add(1,videoItem);
				mRootHolder.rel_students.addView(video.parent,0);
				mRootHolder.rel_students.addView(videoItem.parent,1);
			}
			// On refresh the vice tile, which ends small, is placed above the main tile.
			if (isRefresh) {
				notMoveVideoItems.add(0,video);
				notMoveVideoItems.add(1,videoItem);
				mRootHolder.rel_students.addView(video.parent,0);
				mRootHolder.rel_students.addView(videoItem.parent,1);
			}


		}

		// Sizes each teacher tile by mLayoutState and by the width it had before this call.
		// Removing and re-adding views keeps their params, so those widths are still the old ones.
		for (int i = 0; i < notMoveVideoItems.size(); i++) {
			VideoItemToMany videoostMove = notMoveVideoItems.get(i);
			if (videoostMove.role == 0) {// 表示老师
				if (videoostMove.tk_maincamera!= null ) {
					if (mLayoutState == 0) {
						if (isRefresh){
							setTeacherLayout(videoostMove, teacherWidth, teacherHeight, teacherWidth, teacherHeight, teacherWidth - allMargin * 2,
									teacherHeight - allMargin * 2, (screenWidth - allMargin * 2) * 3 / 4, false);
						}else {
							if (video.parent.getLayoutParams().width == teacherWidth) {
								// With teacherWidth 295 and allMargin 10, the small tile is 98
								// wide. It is placed at 885 + 196 = 1081 with mLayoutState 0, or
								// at 196 with mLayoutState 1.
								setTeacherLayout(videoostMove, teacherWidth / 3, teacherHeight / 3, teacherWidth / 3, teacherHeight / 3,
										(teacherWidth - allMargin * 2) / 3, (teacherHeight - allMargin * 2) / 3, (screenWidth - allMargin * 2) * 3 / 4 +teacherWidth*2/3 , true);
							} else {
								setTeacherLayout(videoostMove, teacherWidth, teacherHeight, teacherWidth, teacherHeight, teacherWidth - allMargin * 2,
										teacherHeight - allMargin * 2, (screenWidth - allMargin * 2) * 3 / 4, false);
							}
						}
					} else if (mLayoutState == 1) {
						if (isRefresh){
							setTeacherLayout(videoostMove, teacherWidth, teacherHeight, teacherWidth, teacherHeight, teacherWidth - allMargin * 2,
									teacherHeight - allMargin * 2, 0, false);
						}else {
							if (video.parent.getLayoutParams().width == teacherWidth) {
								setTeacherLayout(video, teacherWidth / 3, teacherHeight / 3, teacherWidth / 3, teacherHeight / 3,
										(teacherWidth - allMargin * 2) / 3, (teacherHeight - allMargin * 2) / 3, teacherWidth * 2 / 3, true);
							} else {
								setTeacherLayout(video, teacherWidth, teacherHeight, teacherWidth, teacherHeight, teacherWidth - allMargin * 2,
										teacherHeight - allMargin * 2,  0, false);
							}
						}

					}
				}
				if (videoostMove.tk_vicecamera!= null ) {
					if (mLayoutState == 0) {
						if (isRefresh){
							setTeacherLayout(videoItem, teacherWidth/3, teacherHeight/3, teacherWidth / 3, teacherHeight / 3,
									(teacherWidth- allMargin * 2) / 3, (teacherHeight - allMargin * 2) / 3, (screenWidth - allMargin * 2) * 3 / 4+teacherWidth*2/3, true);
						}else {
							if (videoItem.parent.getLayoutParams().width == teacherWidth) {
								setTeacherLayout(videoItem, teacherWidth / 3, teacherHeight / 3, teacherWidth / 3, teacherHeight / 3,
										(teacherWidth - allMargin * 2) / 3, (teacherHeight - allMargin * 2) / 3, (screenWidth - allMargin * 2) * 3 / 4 +teacherWidth*2/3 , true);
							} else {
								setTeacherLayout(videoItem, teacherWidth, teacherHeight, teacherWidth, teacherHeight, teacherWidth - allMargin * 2,
										teacherHeight - allMargin * 2,(screenWidth - allMargin * 2) * 3 / 4,  false);
							}
						}
					} else if (mLayoutState == 1) {
						if (isRefresh){
							setTeacherLayout(videoItem, teacherWidth/3, teacherHeight/3, teacherWidth / 3, teacherHeight / 3,
									(teacherWidth- allMargin * 2) / 3, (teacherHeight - allMargin * 2) / 3,teacherWidth*2/3, true);
						}else {
							if (videoItem.parent.getLayoutParams().width == teacherWidth) {
								setTeacherLayout(videoItem, teacherWidth / 3, teacherHeight / 3, teacherWidth / 3, teacherHeight / 3,
										(teacherWidth - allMargin * 2) / 3, (teacherHeight - allMargin * 2) / 3,teacherWidth*2/3 ,true);
							} else {
								setTeacherLayout(videoItem, teacherWidth, teacherHeight, teacherWidth, teacherHeight, teacherWidth - allMargin * 2,
										teacherHeight - allMargin * 2, 0, false);
							}
						}

					}
				}
			}
		}

	}

	/**
	 * Speaker layout: one large main area, with a grid of small tiles to its right about half its
	 * width. The control, chat, chat background and message panels are pinned bottom-left with no
	 * left margin. When a teacher tile exists and pID matches, the first tile after sorting takes
	 * the main area. Otherwise the placeholder takes the main area and every tile goes into the
	 * grid. A null list returns before any panel changes.
	 */
	public void speakVideoDoLayout() {
		if (notMoveVideoItems == null)
			return;
		RelativeLayout.LayoutParams control_lp = (RelativeLayout.LayoutParams) mRootHolder.rel_control_layout.getLayoutParams();
		RelativeLayout.LayoutParams linBottom_lp = (RelativeLayout.LayoutParams) mRootHolder.lin_bottom_chat.getLayoutParams();
		RelativeLayout.LayoutParams chat_bg_lp = (RelativeLayout.LayoutParams) mRootHolder.rlyt_chat_bg.getLayoutParams();
		RelativeLayout.LayoutParams message_lp = (RelativeLayout.LayoutParams) mRootHolder.rl_message.getLayoutParams();
		removeRules(control_lp);
		removeRules(linBottom_lp);
		removeRules(chat_bg_lp);
		removeRules(message_lp);
		control_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		control_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		control_lp.leftMargin = 0;
		mRootHolder.rel_control_layout.setLayoutParams(control_lp);
		linBottom_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		linBottom_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		linBottom_lp.leftMargin = 0;
		mRootHolder.lin_bottom_chat.setLayoutParams(linBottom_lp);
		chat_bg_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		chat_bg_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		chat_bg_lp.leftMargin=0;
		mRootHolder.rlyt_chat_bg.setLayoutParams(chat_bg_lp);
		message_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		message_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		message_lp.leftMargin = 0;
		mRootHolder.rl_message.setLayoutParams(message_lp);
		boolean isTach = false;
		boolean isPeerId = false;
		for (int i = 0; i < notMoveVideoItems.size(); i++) {
			if (notMoveVideoItems.get(i).role == 0) {
				isTach = true;
			}
			// pID must be non-null here, since equals is called on it.
			if (notMoveVideoItems.get(i).peerid.equals(pID) || pID.equals("only")) {
				isPeerId = true;
			}
		}
		// After sorting, the tile whose peer id equals pID is swapped to index 0 and becomes the
		// main tile. The tile that was at index 0 takes its old position.
		if (RoomControler.isStudentVideoSequence()){
			getSortPlayingList();
			for (int j = 0; j < notMoveVideoItems.size(); j++) {
				if (notMoveVideoItems.get(j).peerid.equals(pID)) {
					Collections.swap(notMoveVideoItems, 0, j);
				}
			}
		}else{
			getSortPlayingListBigRoom();
			for (int j = 0; j < notMoveVideoItems.size(); j++) {
				if (notMoveVideoItems.get(j).peerid.equals(pID)) {
					Collections.swap(notMoveVideoItems, 0, j);
				}
			}
		}


		// The grid count leaves out one tile when any teacher tile is present.
		int videoSize = notMoveVideoItems.size() - (isTach ? 1 : 0);
		int rowNumber = 1;
		// The main area first takes two thirds of the usable width. isTwfr flags when that width's
		// height would not fit. Example: screenWidth 1200, screenHeight 700, allMargin 10, 4:3
		// gives 1180 * 2 * 3 / 3 / 4 = 590, which is at most 680, so isTwfr stays false.
		// widthMainLayout is 786, its height (786 - 20) * 3 / 4 + 20 = 594, and topMainLayout is
		// (700 - 594) / 2 = 53.
		int widthMainLayout = (screenWidth - allMargin * 2) * 2 / 3;
		int heightMainLayout = 0;
	    boolean isTwfr = (screenWidth - allMargin * 2) * 2 * hid_ratio / 3 / wid_ratio > screenHeight - allMargin * 2;
		if (isTwfr) {
			widthMainLayout = (screenWidth - 2) * wid_ratio / hid_ratio ;
		}
		heightMainLayout = (widthMainLayout - allMargin * 2) * hid_ratio / wid_ratio + allMargin * 2;
		// Height is capped at the usable height, and the width is derived back from that capped
		// height.
		if (heightMainLayout > screenHeight - allMargin * 2) {
			heightMainLayout = screenHeight - allMargin * 2;
			widthMainLayout = (heightMainLayout - allMargin * 2) * wid_ratio / hid_ratio + allMargin * 2;
		}

		// The main area is centered vertically, except when isTwfr is set; then it is centered
		// horizontally together with the half-width grid.
		int topMainLayout = isTwfr  ? 0 : (screenHeight - heightMainLayout) / 2  ;
		int leftMainLater = isTwfr  ? (screenWidth - widthMainLayout - (widthMainLayout / 2)) / 2  : 0;
		int topChile = 0;
		int leftChile = 0;
		int widthHeight = 0;
		int widthMianHeight = 0;
		// rowNumber is the number of grid columns. Each grid tile is the main size divided by 2 *
		// rowNumber, so the grid is about half the main width. Up to 2 tiles use 1 column, up to 8
		// use 2, up to 18 use 3, up to 24 use 4, and more use 5. With the sizes above and 2
		// columns, a grid tile is 786 / 4 = 196 by 594 / 4 = 148.
		if (videoSize <= 2) {
			rowNumber = 1;
			// A teacher with no students: the main area widens to the full usable width, or to the
			// width that fits the height, and is centered.
			if (isTach && videoSize == 0) {
				widthMainLayout = ((screenWidth - allMargin * 2) * hid_ratio / wid_ratio > screenHeight - allMargin * 2
						? ((screenHeight - allMargin * 2) * wid_ratio / hid_ratio + allMargin * 2) : (screenWidth - allMargin * 2));
				heightMainLayout = (widthMainLayout - allMargin * 2) * hid_ratio / wid_ratio + allMargin * 2;
				leftMainLater = (screenWidth - widthMainLayout) / 2 - allMargin;
				topMainLayout = (screenHeight - heightMainLayout) / 2 - allMargin;
			}
			widthHeight = widthMainLayout / (2 * rowNumber);
			widthMianHeight = heightMainLayout / (2 * rowNumber);

		} else if (videoSize <= 4 * 2) {
			rowNumber = 2;
			widthHeight = widthMainLayout / (2 * rowNumber);
			widthMianHeight = heightMainLayout / (2 * rowNumber);
		} else if (videoSize <= 4 * 4 + 2) {
			rowNumber = 3;
			widthHeight = widthMainLayout / (2 * rowNumber);
			widthMianHeight = heightMainLayout / (2 * rowNumber);
		} else if (videoSize <= 4 * 6) {
			rowNumber = 4;
			widthHeight = widthMainLayout / (2 * rowNumber);
			widthMianHeight = heightMainLayout / (2 * rowNumber);
		} else {
			rowNumber = 5;
			widthHeight = widthMainLayout / (2 * rowNumber);
			widthMianHeight = heightMainLayout / (2 * rowNumber);
		}



		if (isTach && isPeerId) {

			mRootHolder.speak_rl_zw.setVisibility(View.GONE);
			for (int i = 0; i < notMoveVideoItems.size(); i++) {
				int widthItem = i == 0 ? widthMainLayout : widthHeight;
				int heightItem = i == 0 ? heightMainLayout : widthMianHeight;
				RelativeLayout.LayoutParams video_lp = (RelativeLayout.LayoutParams) notMoveVideoItems.get(i).parent.getLayoutParams();
				video_lp.height = heightItem;
				video_lp.width = widthItem;
				video_lp.removeRule(RelativeLayout.CENTER_IN_PARENT);
				video_lp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
				video_lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				video_lp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
				int yh = 0;
				int sy = 0;
				if (i == 0) {
					// A lone tile is centered in the parent instead of being placed by margins.
					if (notMoveVideoItems.size() == 1) {
						video_lp.leftMargin = 0;
						video_lp.topMargin = 0;
						video_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
					} else {
						video_lp.leftMargin = ( leftMainLater);
						video_lp.topMargin = topMainLayout;
					}

				} else {
					// Grid tile i goes to row (i - 1) / rowNumber and column (i - 1) % rowNumber,
					// starting at the main area's width. For i = 3 with 2 columns: row 1, column
					// 0, so left 786 and top 148, before the main offsets are added.
					yh = (i - 1) / rowNumber;
					sy = rowNumber == 1 ? 0 : (i - 1) % rowNumber;
					if (sy > 0) {
						leftChile = widthMainLayout +  (sy * widthItem);
						topChile = yh * heightItem;
					} else {
						leftChile = widthMainLayout ;
						topChile = yh * heightItem;
					}
					video_lp.leftMargin = leftChile + ( leftMainLater);
					video_lp.topMargin = topChile + topMainLayout ;
				}
				notMoveVideoItems.get(i).parent.setLayoutParams(video_lp);


				videoLayout(notMoveVideoItems.get(i), widthItem, heightItem, widthItem - allMargin * 2, heightItem - allMargin * 2);
			}
		} else {
			// The placeholder becomes visible once the class has begun, or, outside room types 4
			// and 7, for a local role other than 4. Otherwise its visibility is left as it was.
			if (RoomSession.isClassBegin || (RoomInfo.getInstance().getRoomType() != 4 && RoomInfo.getInstance().getRoomType() != 7 && TKRoomManager.getInstance().getMySelf().getRole() != 4)) {
				mRootHolder.speak_rl_zw.setVisibility(View.VISIBLE);
			}
			RelativeLayout.LayoutParams tk_iv_zhanwei_lp = (RelativeLayout.LayoutParams) mRootHolder.speak_rl_zw.getLayoutParams();
			tk_iv_zhanwei_lp.height = heightMainLayout - allMargin * 2;
			tk_iv_zhanwei_lp.width = widthMainLayout - allMargin * 2;
			// With no tiles the placeholder is centered horizontally; otherwise it takes the main
			// area's left offset.
			if (notMoveVideoItems.size() == 0){
				tk_iv_zhanwei_lp.leftMargin = (screenWidth-widthMainLayout)/2;
			}else {
				tk_iv_zhanwei_lp.leftMargin = (leftMainLater);
			}
			tk_iv_zhanwei_lp.topMargin = allMargin + topMainLayout ;
			mRootHolder.speak_rl_zw.setLayoutParams(tk_iv_zhanwei_lp);
			for (int i = 0; i < notMoveVideoItems.size(); i++) {
				RelativeLayout.LayoutParams video_lp = (RelativeLayout.LayoutParams) notMoveVideoItems.get(i).parent.getLayoutParams();
				video_lp.width = widthHeight;
				video_lp.height = widthMianHeight;
				int yh = 0;
				int sy = 0;
				// Grid indexes start at 0 here, since no tile holds the main area.
				yh = (i ) / rowNumber;
				sy = rowNumber == 1 ? 0 : (i ) % rowNumber;
				if (sy > 0) {
					leftChile = widthMainLayout +  (sy * widthHeight);
					topChile = yh * widthMianHeight;
				} else {
					leftChile = widthMainLayout ;
					topChile = yh * widthMianHeight;
				}
				video_lp.leftMargin = leftChile +  (leftMainLater);
				video_lp.topMargin = topChile +  topMainLayout ;
				// Only CENTER_IN_PARENT and ALIGN_PARENT_BOTTOM are cleared in this branch; any
				// other rule on the tile stays.
				video_lp.removeRule(RelativeLayout.CENTER_IN_PARENT);
				video_lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				notMoveVideoItems.get(i).parent.setLayoutParams(video_lp);

				videoLayout(notMoveVideoItems.get(i), widthHeight, widthMianHeight, widthHeight - allMargin * 2, widthMianHeight - allMargin * 2);
			}
		}
	}

	/**
	 * Sizes a tile's nested views. The parent and the label container get widthItem by heightItem;
	 * the background, group, back colour and back image get width by height. The name label is
	 * forced visible. This edits the parent's current params, so a caller that set the parent's
	 * params afterwards would override these sizes.
	 */
	public void videoLayout(VideoItemToMany videoItem,int widthItem,int heightItem,int width,int height){
		if (videoItem.lin_name_label.getVisibility() == View.INVISIBLE  || videoItem.lin_name_label.getVisibility() == View.GONE )
			videoItem.lin_name_label.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams teacher_item = (RelativeLayout.LayoutParams) videoItem.parent.getLayoutParams();
		teacher_item.width = widthItem;
		teacher_item.height = heightItem;
		videoItem.parent.setLayoutParams(teacher_item);

		RelativeLayout.LayoutParams teacher_lp = (RelativeLayout.LayoutParams) videoItem.rel_video_label.getLayoutParams();
		teacher_lp.width = widthItem;
		teacher_lp.height = heightItem;
		videoItem.rel_video_label.setLayoutParams(teacher_lp);
		videoItem.rel_video_label.setBackground(null);

		ViewGroup.LayoutParams insideLayout = videoItem.re_background.getLayoutParams();
		insideLayout.width = width;
		insideLayout.height = height;
		videoItem.re_background.setLayoutParams(insideLayout);

		ViewGroup.LayoutParams rel_group = videoItem.rel_group.getLayoutParams();
		rel_group.width = width;
		rel_group.height = height;
		videoItem.rel_group.setLayoutParams(rel_group);

		// A renderer is used only when the room knows the user behind this tile. It is fetched
		// lazily from the renderer cache by peer id and sized to the inner area at offset 0,0. The
		// same params object is then given to re_background, so both views share one instance.
		if (TKRoomManager.getInstance().getUser(DoubleShotUtils.getInstance().getUserId(videoItem, true)) != null) {
			if (videoItem.sf_video == null) {
				videoItem.sf_video = TkVideoViewCatchUtils.getmInstance().getRenderer(context, videoItem.peerid);
			}
			RelativeLayout.LayoutParams teacherRender = (RelativeLayout.LayoutParams) videoItem.sf_video.getLayoutParams();
			teacherRender.width = width;
			teacherRender.height = height;
			teacherRender.topMargin = 0;
			teacherRender.leftMargin = 0;
			videoItem.sf_video.setLayoutParams(teacherRender);
			videoItem.re_background.setLayoutParams(teacherRender);
		}

		RelativeLayout.LayoutParams teacherBackItem = (RelativeLayout.LayoutParams) videoItem.bg_video_back.getLayoutParams();
		teacherBackItem.width = width;
		teacherBackItem.height = height;
		videoItem.bg_video_back.setLayoutParams(teacherBackItem);

		 RelativeLayout.LayoutParams teacherImageItem = (RelativeLayout.LayoutParams) videoItem.img_video_back.getLayoutParams();
		teacherImageItem.width = width;
		teacherImageItem.height = height;
		videoItem.img_video_back.setLayoutParams(teacherImageItem);
	}

	/**
	 * Phone layout with the whiteboard on the left and a tile column at the right edge. Tiles use
	 * a fixed 4:3 ratio instead of wid_ratio. Teacher counts are taken straight from the list
	 * (teacherVisual and isContainTeacher) rather than through initVideoListData, and videoSizes
	 * is read before sorting.
	 */
	public void videoToRightPhone() {
		removeOtherGroupLayout(mRootHolder,false);
		rel_wb_containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mRootHolder.rel_wb_container.setLayoutParams(rel_wb_containerLayoutParams);
		videoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mRootHolder.fl_share_screen.setLayoutParams(videoParams);
		rel_wb_layoutparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mRootHolder.rel_wb.setLayoutParams(rel_wb_layoutparams);
		// ALIGN_TOP tied to an id is not among the rules removeRules clears, so it stays on these
		// params across later layout passes.
		relControlLayout.addRule(RelativeLayout.ALIGN_TOP, mRootHolder.rel_parent.getId());
		relControlLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		relControlLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		relControlLayout.leftMargin = 0 + heightStatusBar;
		mRootHolder.rel_control_layout.setLayoutParams(relControlLayout);

		vpVideolistLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		vpVideolistLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		dianPageparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		dianPageparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		mRootHolder.vpVideolist.setLayoutParams(vpVideolistLayoutParams);
		mRootHolder.rl_banner_dian.setLayoutParams(dianPageparams);
		linBottomChatLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		linBottomChatLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mRootHolder.lin_bottom_chat.setLayoutParams(linBottomChatLayoutParams);

		rlMessageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlMessageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mRootHolder.rl_message.setLayoutParams(rlMessageLayoutParams);

		// The teacher tile takes half the height left after the toolbar. With screenHeight 720,
		// toolbar 80 and allMargin 4: teacherHeight = 640 / 2 - 8 = 312, and teacherWidth = (312 -
		// 8) * 4 / 3 + 8 = 413.
		int teacherHeight = (screenHeight - toolBarHeight ) / 2 - allMargin * 2;
		int teacherWidth = (teacherHeight - allMargin * 2) * 4 / 3 + allMargin * 2;
		stuWidth = 0;
		stuHeight = 0;
		int videoSizes = notMoveVideoItems.size();
		RelativeLayout.LayoutParams speak_rl_zw_lp = new RelativeLayout.LayoutParams(teacherWidth - allMargin* 2, teacherHeight - allMargin* 2);
		speak_rl_zw_lp.leftMargin = screenWidth - teacherWidth - allMargin -heightStatusBar*2;
		speak_rl_zw_lp.topMargin = allMargin;
		mRootHolder.speak_rl_zw.setLayoutParams(speak_rl_zw_lp);
		if (isShowZhanwei) {
			if (RoomInfo.getInstance().getRoomType() != 4 && RoomInfo.getInstance().getRoomType() != 7 && TKRoomManager.getInstance().getMySelf().getRole() != 4) {
				mRootHolder.speak_rl_zw.setVisibility(View.VISIBLE);
			}
		} else {
			mRootHolder.speak_rl_zw.setVisibility(View.GONE);
		}
		if (RoomControler.isStudentVideoSequence()){
			getSortPlayingList();
		}else{
			getSortPlayingListBigRoom();
		}
		if (notMoveVideoItems.size() == 0)
			return;

		int teacherVisual = 0;
		for (int i = 0; i < notMoveVideoItems.size(); i++) {
			if (notMoveVideoItems.get(i).role == 0) {
				teacherVisual++;
			}
		}
		// isContainTeacher is set directly from index 0 after sorting, while teacherVisual counts
		// every role-0 tile.
		isContainTeacher = notMoveVideoItems.get(0).role == 0 ? 1 : 0;

		// Tile gaps: item is 8, 4 or 0 by allMargin, as in the pad routines. itemHeight is 6 when
		// item is 8, and 3 otherwise, including when item is 0.
		int item = (allMargin >= 12 ? 8 : (allMargin == 0 ? 0 : 4));
		int itemHeight = (item == 8 ? 6 : 3);
		int videoLStudent = 0;

		// Modes by tile count: a single student beside the teacher slot matches the teacher size
		// (0); up to four students fill a 2-column grid under it (1). Above nine, the whole column
		// becomes a grid, 3 columns up to 18 tiles (3) or 4 beyond (4), and the teacher tile
		// shrinks to one cell. Other counts use 3 columns under the teacher (2). For mode 1 with
		// the sizes above and item 4: stuWidth = (413 - 8 - 4) / 2 + 4 = 204, and stuHeight = (312
		// - 8 - 3) / 2 + 3 = 153.
		if (videoSizes == (isContainTeacher + 1)) {
			stuWidth = teacherWidth;
			stuHeight = teacherHeight;
			videoLStudent = teacherWidth;
			uiType = 0;
		}else if (videoSizes <= (4 + isContainTeacher)) {
			stuWidth = (teacherWidth - allMargin * 2 - item) / 2 + item;
			stuHeight = (teacherHeight - allMargin * 2 - itemHeight) / 2 + itemHeight;
			videoLStudent = teacherWidth;
			uiType = 1;
		} else if ( videoSizes > 9+isContainTeacher) {
			if (videoSizes <= 18){
				// In modes 3 and 4, teacherHeight is reassigned to the cell height, so later code
				// reading it gets the cell height. teacherWidth keeps the full width and is still
				// used for the column's left edge.
				videoLStudent = (teacherWidth - allMargin * 2 - item * 3) / 3 + item;
				teacherHeight = (teacherHeight - allMargin * 2 - itemHeight * 3) / 3 + itemHeight;
				stuWidth = videoLStudent;
				stuHeight = teacherHeight;
				uiType = 3;
			}else {
				videoLStudent = (teacherWidth - allMargin * 2 - item * 4) / 4 + item;
				teacherHeight = (teacherHeight - allMargin * 2 - itemHeight * 4) / 4 + itemHeight;
				stuWidth = videoLStudent;
				stuHeight = teacherHeight;
				uiType = 4;
			}

		} else {
			stuWidth = (teacherWidth - allMargin * 2 - item * 2) / 3 + item;
			stuHeight = (teacherHeight - allMargin * 2 - itemHeight * 2) / 3 + itemHeight;
			videoLStudent = teacherWidth;
			uiType = 2;
		}
		for (int i = 0; i < notMoveVideoItems.size(); i++) {
			VideoItemToMany videoItem = notMoveVideoItems.get(i);

			if (videoItem.role == 0) {// 表示老师

				if (videoItem.tk_maincamera != null) {
					RelativeLayout.LayoutParams teacher_lp = new RelativeLayout.LayoutParams(videoLStudent, teacherHeight);
					// The main teacher tile starts at the column's left edge: screenWidth -
					// teacherWidth, minus two margins in modes up to 2 or half a gap plus one
					// margin in grid modes, minus twice heightStatusBar.
					teacher_lp.leftMargin = screenWidth - teacherWidth - (uiType <= 2 ? allMargin * 2 : (item / 2 + allMargin)) - heightStatusBar * 2;
					videoItem.parent.setLayoutParams(teacher_lp);
					videoLayout(videoItem, videoLStudent, teacherHeight, videoLStudent - (uiType <= 2 ? allMargin * 2 : item), teacherHeight -(uiType <= 2 ?  allMargin * 2 : itemHeight));
				}else if (videoItem.tk_vicecamera != null){
					// Vice camera with two teacher tiles: it goes below the main tile, or one cell
					// to its right in grid modes. With one teacher tile it takes the main slot.
					// With more, it sits at the column's right edge under the teacher row.
					if (teacherVisual == 2){
						RelativeLayout.LayoutParams teacher_lp = new RelativeLayout.LayoutParams(stuWidth, stuHeight);
						teacher_lp.topMargin = uiType <= 2 && (mRootHolder.speak_rl_zw.getVisibility() != View.GONE || isContainTeacher != 0) ? teacherHeight : 0;
						teacher_lp.leftMargin = screenWidth - teacherWidth - (uiType <= 2 ? allMargin * 2 : (item / 2 + allMargin)) - heightStatusBar * 2 + (uiType <= 2 ? 0 : stuWidth);
						videoItem.parent.setLayoutParams(teacher_lp);
						videoLayout(videoItem, stuWidth, stuHeight, stuWidth - (uiType == 0 ? allMargin * 2 : item), stuHeight - (uiType == 0 ? allMargin * 2 : itemHeight));
					}else if (teacherVisual == 1){
						RelativeLayout.LayoutParams teacher_lp = new RelativeLayout.LayoutParams(videoLStudent, teacherHeight);
						teacher_lp.leftMargin = screenWidth - teacherWidth - (uiType <= 2 ? allMargin * 2 : (item / 2 + allMargin)) - heightStatusBar * 2;
						videoItem.parent.setLayoutParams(teacher_lp);
						videoLayout(videoItem, videoLStudent, teacherHeight, videoLStudent - (uiType <= 2 ? allMargin * 2 : item), teacherHeight -( uiType <= 2 ? allMargin *2: itemHeight));
					}else {
						RelativeLayout.LayoutParams teacher_lp = new RelativeLayout.LayoutParams(stuWidth, stuHeight);
						int tp;
						if ( mRootHolder.speak_rl_zw.getVisibility() == View.GONE && isContainTeacher == 0){
							tp = 0;
						}else {
							tp =  teacherHeight;
						}
						teacher_lp.topMargin = tp;
						teacher_lp.leftMargin = screenWidth - stuWidth - allMargin * 2 - heightStatusBar * 2;
						videoItem.parent.setLayoutParams(teacher_lp);
						videoLayout(videoItem, stuWidth, stuHeight, stuWidth - (uiType == 0 ? allMargin * 2 : item), stuHeight - (uiType == 0 ? allMargin * 2 : itemHeight));
					}
				}else {
					RelativeLayout.LayoutParams teacher_lp = new RelativeLayout.LayoutParams(videoLStudent, teacherHeight);
					teacher_lp.leftMargin = screenWidth - teacherWidth - (uiType <= 2 ? allMargin * 2 : (item / 2 + allMargin)) - heightStatusBar * 2;
					videoItem.parent.setLayoutParams(teacher_lp);
					videoLayout(videoItem, videoLStudent, teacherHeight, videoLStudent - (uiType <= 2 ? allMargin * 2 : item), teacherHeight -( uiType <= 2 ? allMargin *2: itemHeight));
				}



			} else {
				RelativeLayout.LayoutParams student = new RelativeLayout.LayoutParams(stuWidth, stuHeight);
				// Student positions by mode. Modes 1 and 2 use i - isContainTeacher, which skips
				// the teacher slot, and start below the teacher row unless the placeholder is gone
				// and no teacher leads. Mode 1, teacher first, i = 3: row (3 - 1) / 2 = 1 and
				// column 0, so the top is teacherHeight + stuHeight.
				switch (uiType) {
					case 0:
						student.topMargin = mRootHolder.speak_rl_zw.getVisibility() == View.GONE && isContainTeacher == 0 ? 0 : teacherHeight;
						student.leftMargin =  screenWidth-videoLStudent- allMargin * 2 - heightStatusBar*2;
						break;
					case 1:
						student.topMargin = (mRootHolder.speak_rl_zw.getVisibility() == View.GONE && isContainTeacher == 0 ? 0 : teacherHeight) + (i - isContainTeacher) / 2 * stuHeight;
						student.leftMargin = screenWidth-videoLStudent+ (i - isContainTeacher) % 2 * stuWidth - allMargin - item / 2 -heightStatusBar*2;
						break;
					case 2:
						student.topMargin = (mRootHolder.speak_rl_zw.getVisibility() == View.GONE && isContainTeacher == 0 ? 0 : teacherHeight) + (i - isContainTeacher) / 3 * stuHeight;
						student.leftMargin = screenWidth-videoLStudent+ (i - isContainTeacher) % 3 * stuWidth - allMargin - item / 2 -heightStatusBar*2;
						break;
					case 3:
						// Grid modes count from i directly, so teacher tiles fill the first cells.
						student.topMargin = (i / 3) * stuHeight;
						student.leftMargin = (screenWidth-teacherWidth + i % 3 * stuWidth - allMargin - item / 2 -heightStatusBar*2);
						break;
					case 4:
						student.topMargin = (i / 4) * stuHeight;
						student.leftMargin = (screenWidth-teacherWidth + i % 4 * stuWidth - allMargin - item / 2 -heightStatusBar*2);
						break;
				}
				videoItem.parent.setLayoutParams(student);
				videoLayout(videoItem, stuWidth, stuHeight, stuWidth - (uiType == 0 ? allMargin * 2 : item), stuHeight - (uiType == 0 ? allMargin * 2 : itemHeight));
			}
		}
	}

	/**
	 * Phone layout mirrored from videoToRightPhone: whiteboard on the right, teacher tile
	 * top-left, students below it. Counts come from initVideoListData after sorting.
	 */
	public void videoToNormalPhone() {
		removeOtherGroupLayout(mRootHolder,false);
		rel_wb_containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mRootHolder.rel_wb_container.setLayoutParams(rel_wb_containerLayoutParams);
		videoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mRootHolder.fl_share_screen.setLayoutParams(videoParams);

		rel_wb_layoutparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mRootHolder.rel_wb.setLayoutParams(rel_wb_layoutparams);

		// Control panel left margin derived from the height. With screenHeight 720 and toolbar 80:
		// 640 / 2 / 3 = 106, times 4 gives 424, plus heightStatusBar.
		int controlHeight = (screenHeight - toolBarHeight) / 2/3;
		controlHeight = controlHeight * 4;
		relControlLayout.addRule(RelativeLayout.ALIGN_LEFT, mRootHolder.rel_wb_container.getId());
		relControlLayout.addRule(RelativeLayout.ALIGN_TOP, mRootHolder.rel_wb_container.getId());
		relControlLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		relControlLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		relControlLayout.leftMargin = controlHeight+heightStatusBar;
		mRootHolder.rel_control_layout.setLayoutParams(relControlLayout);

		vpVideolistLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		vpVideolistLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		dianPageparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		dianPageparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mRootHolder.vpVideolist.setLayoutParams(vpVideolistLayoutParams);
		mRootHolder.rl_banner_dian.setLayoutParams(dianPageparams);

		linBottomChatLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		linBottomChatLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mRootHolder.lin_bottom_chat.setLayoutParams(linBottomChatLayoutParams);

		rlMessageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlMessageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mRootHolder.rl_message.setLayoutParams(rlMessageLayoutParams);

		int teacherHeight = (screenHeight - toolBarHeight) / 2 - allMargin * 2;
		int teacherWidth = (teacherHeight - allMargin * 2) * 4 / 3 + allMargin * 2;

		stuWidth = 0;
		stuHeight = 0;
		RelativeLayout.LayoutParams speak_rl_zw_lp = new RelativeLayout.LayoutParams(teacherWidth - allMargin* 2, teacherHeight - allMargin* 2);
		speak_rl_zw_lp.leftMargin = allMargin;
		speak_rl_zw_lp.topMargin = allMargin;
		mRootHolder.speak_rl_zw.setLayoutParams(speak_rl_zw_lp);
		if (isShowZhanwei) {
			mRootHolder.speak_rl_zw.setVisibility(View.VISIBLE);
		} else {
			mRootHolder.speak_rl_zw.setVisibility(View.GONE);
		}
		if (RoomControler.isStudentVideoSequence()){
			getSortPlayingList();
		}else{
			getSortPlayingListBigRoom();
		}

		if (notMoveVideoItems.size() == 0)
			return;
		initVideoListData(notMoveVideoItems);
		int item = (allMargin >= 12 ? 8 : (allMargin == 0 ? 0 : 4));
		int itemHeight = (item == 8 ? 6 : 3);
		// Same modes as videoToRightPhone, but mode 2 is bounded at 9 + isContainTeacher tiles and
		// mode 3 at 18. In modes 3 and 4, teacherWidth shrinks to a grid cell as well as
		// teacherHeight.
		if (videoSize == (isContainTeacher + 1)) {
			stuWidth = teacherWidth;
			stuHeight = teacherHeight;
			uiType = 0;
		}else if (videoSize <= (4 + isContainTeacher)) {
			stuWidth = (teacherWidth - allMargin * 2 - item) / 2 + item;
			stuHeight = (teacherHeight - allMargin * 2 - itemHeight) / 2 + itemHeight;
			uiType = 1;
		} else if (videoSize <= (9 + isContainTeacher)) {
			stuWidth = (teacherWidth - allMargin * 2 - item * 2) / 3 + item;
			stuHeight = (teacherHeight - allMargin * 2 - itemHeight * 2) / 3 + itemHeight;
			uiType = 2;
		} else if (videoSize <= 18) {
			teacherWidth = (teacherWidth - allMargin * 2 - item * 3) / 3 + item;
			teacherHeight = (teacherHeight - allMargin * 2 - itemHeight * 3) / 3 + itemHeight;
			stuWidth = teacherWidth;
			stuHeight = teacherHeight;
			uiType = 3;
		}else {
			teacherWidth = (teacherWidth - allMargin * 2 - item * 4) / 4 + item;
			teacherHeight = (teacherHeight - allMargin * 2 - itemHeight * 4) / 4 + itemHeight;
			stuWidth = teacherWidth;
			stuHeight = teacherHeight;
			uiType = 4;
		}

		for (int i = 0; i < notMoveVideoItems.size(); i++) {
			VideoItemToMany videoItem = notMoveVideoItems.get(i);

			if (videoItem.role == 0) {// 表示老师

				if (videoItem.tk_maincamera != null) {
					RelativeLayout.LayoutParams teacher_lp = new RelativeLayout.LayoutParams(teacherWidth, teacherHeight);
					// In grid modes the teacher cell starts allMargin in; otherwise it starts at
					// 0.
					teacher_lp.leftMargin = (uiType <= 2 ? 0 : allMargin);
					videoItem.parent.setLayoutParams(teacher_lp);
					videoLayout(videoItem, teacherWidth, teacherHeight, teacherWidth - (uiType <= 2 ? allMargin * 2 : item), teacherHeight - (uiType <= 2 ? allMargin * 2 : itemHeight));
				}else if (videoItem.tk_vicecamera != null){
					// With two teacher tiles, the vice camera uses the 2-column slot formula below
					// the teacher, whatever the mode.
					if (teacherVideoNum == 2){
						RelativeLayout.LayoutParams teacher_lp = new RelativeLayout.LayoutParams(stuWidth, stuHeight);
						int tp;
						if ( mRootHolder.speak_rl_zw.getVisibility() == View.GONE && isContainTeacher == 0){
							tp = 0;
						}else {
							tp =  teacherHeight;
						}
						teacher_lp.topMargin = tp + (i - isContainTeacher) / 2 * stuHeight;
						teacher_lp.leftMargin = (i - isContainTeacher) % 2 * stuWidth + (allMargin - item / 2);
						videoItem.parent.setLayoutParams(teacher_lp);
						videoLayout(videoItem, stuWidth, stuHeight, stuWidth - (uiType == 0 ? allMargin * 2 : item), stuHeight - (uiType == 0 ? allMargin * 2 : itemHeight));
					}else if (teacherVideoNum == 1){
						RelativeLayout.LayoutParams teacher_lp = new RelativeLayout.LayoutParams(teacherWidth, teacherHeight);
						teacher_lp.leftMargin =  (uiType <= 2 ? 0 : allMargin);
						videoItem.parent.setLayoutParams(teacher_lp);
						videoLayout(videoItem, teacherWidth, teacherHeight, teacherWidth - (uiType <= 2 ? allMargin * 2 : item), teacherHeight - (uiType <= 2 ? allMargin * 2 : itemHeight));
					}else {
						RelativeLayout.LayoutParams teacher_lp = new RelativeLayout.LayoutParams(stuWidth, stuHeight);
						int tp;
						if ( mRootHolder.speak_rl_zw.getVisibility() == View.GONE && isContainTeacher == 0){
							tp = 0;
						}else {
							tp =  teacherHeight;
						}
						teacher_lp.topMargin = tp + (i - isContainTeacher) / 2 * stuHeight;
						teacher_lp.leftMargin = (i - isContainTeacher) % 2 * stuWidth + (allMargin - item / 2);
						videoItem.parent.setLayoutParams(teacher_lp);
						videoLayout(videoItem, stuWidth, stuHeight, stuWidth - (uiType == 0 ? allMargin * 2 : item), stuHeight - (uiType == 0 ? allMargin * 2 : itemHeight));
					}
				}else {
					RelativeLayout.LayoutParams teacher_lp = new RelativeLayout.LayoutParams(teacherWidth, teacherHeight);
					teacher_lp.leftMargin=(uiType <= 2 ? 0 : allMargin);
					videoItem.parent.setLayoutParams(teacher_lp);
					videoLayout(videoItem, teacherWidth, teacherHeight, teacherWidth - (uiType <= 2 ? allMargin * 2 : item), teacherHeight - (uiType <= 2 ? allMargin * 2 : itemHeight));
				}

			} else {
				RelativeLayout.LayoutParams student = new RelativeLayout.LayoutParams(stuWidth, stuHeight);
				switch (uiType) {
					case 0:
						// A lone student sits below the teacher tile, or at the top when the
						// placeholder is gone and no teacher leads.
						student.topMargin = mRootHolder.speak_rl_zw.getVisibility() == View.GONE && isContainTeacher == 0 ? 0 : teacherHeight;
						student.leftMargin = 0;
						break;
					case 1:
						student.topMargin = (mRootHolder.speak_rl_zw.getVisibility() == View.GONE && isContainTeacher == 0 ? 0 : teacherHeight) + (i - isContainTeacher) / 2 * stuHeight;
						student.leftMargin = (i - isContainTeacher) % 2 * stuWidth + (allMargin - item / 2);
						break;
					case 2:
						student.topMargin = (mRootHolder.speak_rl_zw.getVisibility() == View.GONE && isContainTeacher == 0 ? 0 : teacherHeight) + (i - isContainTeacher) / 3 * stuHeight;
						student.leftMargin = (i - isContainTeacher) % 3 * stuWidth + (allMargin - item / 2);
						break;
					case 3:
						// Grid modes: cell i sits at row i / 3 (or i / 4) and column i % 3 (or i %
						// 4), allMargin from the left.
						student.topMargin = (i / 3) * stuHeight;
						student.leftMargin = (i % 3 * stuWidth + allMargin);
						break;
					case 4:
						student.topMargin = (i / 4) * stuHeight;
						student.leftMargin = (i % 4 * stuWidth + allMargin);
						break;
				}
				videoItem.parent.setLayoutParams(student);
				videoLayout(videoItem, stuWidth, stuHeight, stuWidth - (uiType == 0 ? allMargin * 2 : item), stuHeight - (uiType == 0 ? allMargin * 2 : itemHeight));
			}
		}
	}
	/**
	 *  处理视频设置数据
    */
	public void getSortPlayingList() {
		// Rebuilds the list order: main teacher tile first, then the vice-camera teacher tile,
		// then all other tiles sorted by PeerIDComparator with setisUp(true). Peer ids containing
		// ":" are per-camera entries, so a role-0 one is sorted by which camera field is set;
		// without ":", any role-0 tile counts as main. Only the last teacher entry of each kind is
		// kept, and a ":" teacher with neither camera is left out. A null or empty list is left
		// untouched.
		if (notMoveVideoItems != null && notMoveVideoItems.size() > 0) {
			List<VideoItemToMany> videoItemToMany = Collections.synchronizedList(new ArrayList<VideoItemToMany>());
			VideoItemToMany  videoItem = null, videoItemViewPage = null;
			for (VideoItemToMany videoItem1 : notMoveVideoItems) {
				if (videoItem1.peerid.contains(":")) {
					if (videoItem1.role != 0) {
						videoItemToMany.add(videoItem1);
					}else {
						if (videoItem1.tk_maincamera != null)
							videoItem = videoItem1;
						if (videoItem1.tk_vicecamera != null)
							videoItemViewPage = videoItem1;
					}
				}else {
					if (videoItem1.role == 0) {
						videoItem = videoItem1;
					}else {
						videoItemToMany.add(videoItem1);
					}
				}
			}

			PeerIDComparator compare = new PeerIDComparator();
			compare.setisUp(true);
			Collections.sort(videoItemToMany, compare);

			if (videoItem != null)
				videoItemToMany.add(0,videoItem);
			if (videoItemViewPage != null)
				if (videoItemToMany.size() > 0 && videoItemToMany.get(0).role == 0){
					videoItemToMany.add(1,videoItemViewPage);
				}else {
					videoItemToMany.add(0,videoItemViewPage);
				}

			// The caller's list object is cleared and refilled, not replaced, so every holder of
			// the reference sees the new order. If the rebuilt list came out empty, the original
			// stays as it was.
			if (videoItemToMany != null && videoItemToMany.size() > 0) {
				notMoveVideoItems.clear();
				notMoveVideoItems.addAll(videoItemToMany);
				videoItemToMany.clear();
			}
		}
	}


	/**
	 * Same ordering as getSortPlayingList, except that the local user's own role-2 tile is pulled
	 * out and placed right after whichever teacher tiles exist. Main, vice, own tile and two other
	 * students give [main, vice, own, the others in comparator order]. With no teacher tiles the
	 * own tile leads.
	 */
	public void getSortPlayingListBigRoom() {
		if (notMoveVideoItems != null && notMoveVideoItems.size() > 0) {
			List<VideoItemToMany> videoItemToMany = Collections.synchronizedList(new ArrayList<VideoItemToMany>());
			VideoItemToMany  videoItem = null, videoItemViewPage = null,videoItemMe = null;
			for (VideoItemToMany videoItem1 : notMoveVideoItems) {
				if (videoItem1.peerid.contains(":")) {
					if (videoItem1.role != 0) {
						// The local user is recognised by a peer id equal to TKRoomManager's own
						// peer id.
						if (videoItem1.role == 2 && TextUtils.equals(videoItem1.peerid, TKRoomManager.getInstance().getMySelf().getPeerId())){
							videoItemMe = videoItem1;
						}else {
							videoItemToMany.add(videoItem1);
						}

					}else {
						if (videoItem1.tk_maincamera != null)
							videoItem = videoItem1;
						if (videoItem1.tk_vicecamera != null)
							videoItemViewPage = videoItem1;
					}
				}else {
					if (videoItem1.role == 0) {
						videoItem = videoItem1;
					}else {
						if (videoItem1.role == 2 && TextUtils.equals(videoItem1.peerid, TKRoomManager.getInstance().getMySelf().getPeerId())){
							videoItemMe = videoItem1;
						}else {
							videoItemToMany.add(videoItem1);
						}
					}
				}
			}

			PeerIDComparator compare = new PeerIDComparator();
			compare.setisUp(true);
			Collections.sort(videoItemToMany, compare);

			if (videoItem != null){
				videoItemToMany.add(0,videoItem);
				if (videoItemViewPage != null){
					videoItemToMany.add(1,videoItemViewPage);
					if (videoItemMe != null){
						videoItemToMany.add(2,videoItemMe);
					}
				}else {
					if (videoItemMe != null){
						videoItemToMany.add(1,videoItemMe);
					}
				}
			}else {
				if (videoItemViewPage != null){
					videoItemToMany.add(0,videoItemViewPage);
					if (videoItemMe != null){
						videoItemToMany.add(1,videoItemMe);
					}
				}else {
					if (videoItemMe != null){
						videoItemToMany.add(0,videoItemMe);
					}
				}
			}

			if (videoItemToMany != null && videoItemToMany.size() > 0) {
				notMoveVideoItems.clear();
				notMoveVideoItems.addAll(videoItemToMany);
				videoItemToMany.clear();
			}
		}
	}

	/**
	 * Pad layout with a video strip across the top and the whiteboard centered below it. The
	 * teacher tile height is the height left after the toolbar and six margins, divided by 5.5.
	 * With screenHeight 800, toolbar 60 and allMargin 10 that is 680 / 5.5 = 123, and 164 wide at
	 * 4:3.
	 */
	public void videoToTopPad() {
		removeOtherGroupLayout(mRootHolder,false);
		rel_wb_containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rel_wb_containerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mRootHolder.rel_wb_container.setLayoutParams(rel_wb_containerLayoutParams);
		vpVideolistLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		dianPageparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mRootHolder.vpVideolist.setLayoutParams(vpVideolistLayoutParams);
		mRootHolder.rl_banner_dian.setLayoutParams(dianPageparams);

		videoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		videoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mRootHolder.fl_share_screen.setLayoutParams(videoParams);


		rel_wb_layoutparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rel_wb_layoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mRootHolder.rel_wb.setLayoutParams(rel_wb_layoutparams);

		relControlLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		relControlLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		relControlLayout.leftMargin = 0;
		mRootHolder.rel_control_layout.setLayoutParams(relControlLayout);

		linBottomChatLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		linBottomChatLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mRootHolder.lin_bottom_chat.setLayoutParams(linBottomChatLayoutParams);

		rlMessageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mRootHolder.rl_message.setLayoutParams(rlMessageLayoutParams);

		int teachRows = 3;
		int teacherHeight = (int) ((screenHeight - toolBarHeight - allMargin * 3 * 2) / (teachRows + 2.5)) ;
		int teacherWidth = teacherHeight * wid_ratio / hid_ratio;
		RelativeLayout.LayoutParams tk_iv_zhanwei_lp = (RelativeLayout.LayoutParams) mRootHolder.speak_rl_zw.getLayoutParams();
		removeRules(tk_iv_zhanwei_lp);
		// The placeholder sits allMargin in when the own view pager is open; otherwise it is
		// centered.
		tk_iv_zhanwei_lp.leftMargin = (VideoViewPagerManager.getInstance().isOpenViewPagerSelf()?allMargin:(screenWidth - teacherWidth) / 2);
		tk_iv_zhanwei_lp.topMargin = allMargin;
		tk_iv_zhanwei_lp.width = teacherWidth ;
		tk_iv_zhanwei_lp.height = teacherHeight+allMargin/2;
		mRootHolder.speak_rl_zw.setLayoutParams(tk_iv_zhanwei_lp);
		// The container shows when the flag is set and either the class has not begun or, outside
		// room types 4 and 7, the local role is not 4. Its image tk_iv_zhanwei is hidden when the
		// first playing user is role 0 with a publish state above 0.
		if (isShowZhanwei) {
			if (!RoomSession.isClassBegin || (RoomInfo.getInstance().getRoomType() != 4 && RoomInfo.getInstance().getRoomType() != 7 && TKRoomManager.getInstance().getMySelf().getRole() != 4)) {
				if (RoomSession.playingList.size() > 0 && RoomSession.playingList.get(0).getRole() == 0){
					if (RoomSession.playingList.get(0).getPublishState() > 0){
						mRootHolder.tk_iv_zhanwei.setVisibility(View.GONE);
					}

				}
				mRootHolder.speak_rl_zw.setVisibility(View.VISIBLE);
			}

		} else {
			mRootHolder.speak_rl_zw.setVisibility(View.GONE);
		}

		tk_iv_zhanwei_lp = (RelativeLayout.LayoutParams) mRootHolder.speak_rl_zw.getLayoutParams();
		// With no tiles the placeholder is centered by rule, unless the own view pager is open,
		// and the routine stops before sorting.
		if (notMoveVideoItems.size() == 0) {
			if (!VideoViewPagerManager.getInstance().isOpenViewPagerSelf()){
				tk_iv_zhanwei_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				mRootHolder.speak_rl_zw.setLayoutParams(tk_iv_zhanwei_lp);
			}

			return;
		}else {
			tk_iv_zhanwei_lp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
			mRootHolder.speak_rl_zw.setLayoutParams(tk_iv_zhanwei_lp);
		}

		if (RoomControler.isStudentVideoSequence()){
			getSortPlayingList();
		}else{
			getSortPlayingListBigRoom();
		}
		
		initVideoListData(notMoveVideoItems);
		// Local slot count: the placeholder takes a slot when the first tile is not a teacher. It
		// shadows the videoSize field, which uiTypes 1 still reads.
		int videoSize = 0;
		if (notMoveVideoItems.size() > 0 && notMoveVideoItems.get(0).role == 0) {
			videoSize = notMoveVideoItems.size() ;
		}else if (isShowZhanwei){
			videoSize = notMoveVideoItems.size() + 1;
		} else {
			videoSize = notMoveVideoItems.size() ;
		}

		// rowNumber is how many teacher-size tiles fit in one row, and widthHeight how many
		// half-height tiles fit beside one teacher tile. With screenWidth 1280 and the sizes
		// above: 1260 / 168 = 7, and (1280 - 164 - 2 - 20) / (61 * 4 / 3 + 4) = 1094 / 85 = 12.
		int rowNumber = ((screenWidth - allMargin * 2) / (teacherWidth + 4));
		int widthHeight = (screenWidth - teacherWidth - 2 - allMargin * 2) / ((teacherHeight / 2) * wid_ratio / hid_ratio + 4);
		int uiTypes = 0, visionWidth = 0, visionHeight = 0;

		// Up to rowNumber slots, every tile is teacher size (0). Up to widthHeight slots, tiles
		// share the width beside the teacher (1). Beyond that: 12 per row when widthHeight is at
		// most 12 and the list holds more than twice widthHeight tiles (2), otherwise widthHeight
		// per row (3).
		if (videoSize <= rowNumber) {
			uiTypes = 0;
			visionWidth = teacherWidth;
			visionHeight = teacherHeight;
		} else if (videoSize > rowNumber && videoSize <= widthHeight) {
			uiTypes = 1;
			visionWidth = (screenWidth - teacherWidth - allMargin * 2 - 2 - (4 * (isShowZhanwei ? this.videoSize : this.videoSize - 1 ))) / this.videoSize;
			visionHeight = visionWidth * hid_ratio / wid_ratio;
		} else if (videoSize > widthHeight) {
			if (widthHeight <= 12 && notMoveVideoItems.size() > widthHeight*2) {
				uiTypes = 2;
				visionWidth = (screenWidth - teacherWidth - allMargin * 2 - 2) / 12 - 4;
				visionHeight = visionWidth * hid_ratio / wid_ratio;
			} else {
				uiTypes = 3;
				visionWidth = (screenWidth - teacherWidth - allMargin * 2 - 2) / widthHeight - 4;
				visionHeight = visionWidth * hid_ratio / wid_ratio;
			}
		}



		for (int j = 0; j < notMoveVideoItems.size(); j++) {
			boolean isTeach = false;
			// Teacher size applies only to a role-0 tile whose vice-camera field is empty; all
			// other tiles use the computed vision size.
			if (notMoveVideoItems.get(j).role == 0 && TextUtils.isEmpty(notMoveVideoItems.get(j).tk_vicecamera)) {
				isTeach = true;
			}

			int vWidth = (isTeach ? teacherWidth : visionWidth);
			int vHeight = (isTeach ? teacherHeight : visionHeight);
			if (notMoveVideoItems.get(j).peerid.contains(":") && isTeach && notMoveVideoItems.get(j).tk_vicecamera != null ){
				vWidth = visionWidth;
				vHeight = visionHeight;
			}
			RelativeLayout.LayoutParams video_lp = (RelativeLayout.LayoutParams) notMoveVideoItems.get(j).parent.getLayoutParams();
			// A tile without params ends the whole loop, leaving the later tiles as they were.
			if (video_lp ==null){
				return;
			}
			removeRules(video_lp);
			video_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			video_lp.width = vWidth;
			video_lp.height = vHeight;
			int item = allMargin;
			if (uiTypes == 0) {
				if (!isShowZhanwei) {
					// The row is centered, starting at (screenWidth - visionWidth * videoSize -
					// (videoSize - 1) * 4) / 2. For 1280 wide with three 164-wide tiles, the first
					// tile is at (1280 - 492 - 8) / 2 = 390 and the second at 4 * 2 + 164 + 390 =
					// 562.
					video_lp.leftMargin = (j == 0 ? (screenWidth - visionWidth * videoSize - (videoSize -1) * 4) / 2  : 4 * (j + 1) + visionWidth * j + (screenWidth - visionWidth * videoSize - (videoSize -1) * 4)/ 2);
					if (j == 0){
						// The leading teacher tile's surface is raised above other surfaces.
						if (notMoveVideoItems.get(j).role == 0 && notMoveVideoItems.get(j).sf_video != null){
							notMoveVideoItems.get(j).sf_video.setZOrderMediaOverlay(true);
						}
					}
					// With a view pager open, every tile in this mode gets leftMargin allMargin.
					if (VideoViewPagerManager.getInstance().isOpenViewPager()){
						video_lp.leftMargin = item;
					}

				} else {
					// The placeholder takes the first slot at the row start, and each tile moves
					// one slot right.
					RelativeLayout.LayoutParams tk_iv_zhanwei_lps = (RelativeLayout.LayoutParams) mRootHolder.speak_rl_zw.getLayoutParams();
					tk_iv_zhanwei_lps.leftMargin = ((screenWidth - visionWidth * videoSize - (videoSize - 1) * 4)/ 2);
					tk_iv_zhanwei_lps.topMargin = 6;
					mRootHolder.speak_rl_zw.setLayoutParams(tk_iv_zhanwei_lps);
					video_lp.leftMargin = 4 * (j + 2) + visionWidth * (j + 1) + (screenWidth - visionWidth * videoSize - (videoSize -1) * 4) / 2 - 4;
				}
				video_lp.topMargin =  item ;
			} else if (uiTypes == 1) {
				if (!isShowZhanwei) {
					int left = j - 1;
					video_lp.leftMargin = (j == 0 ? item : (teacherWidth + left * visionWidth + item + 4 * (left )+ 4));
				} else {
					int left = (j + 1) - 1;
					RelativeLayout.LayoutParams tk_iv_zhanwei_lps = (RelativeLayout.LayoutParams) mRootHolder.speak_rl_zw.getLayoutParams();
					tk_iv_zhanwei_lps.leftMargin = item;
					tk_iv_zhanwei_lps.topMargin = 6 ;
					mRootHolder.speak_rl_zw.setLayoutParams(tk_iv_zhanwei_lps);
					video_lp.leftMargin = (teacherWidth + left * visionWidth + item + 4 * (left ) + 4);

				}
				video_lp.topMargin =  item;
			} else if (uiTypes == 2) {
				// Indexes up to 12 share the first row after the teacher width. Later ones go to a
				// second row one visionHeight lower, from column j - 13.
				if (j <= 12) {
					if (!isShowZhanwei) {
						video_lp.leftMargin = (j == 0 ? item : item + (teacherWidth + (j - 1) * visionWidth + 4 * j));
					} else {
						int left = j + 1;
						RelativeLayout.LayoutParams tk_iv_zhanwei_lps = (RelativeLayout.LayoutParams) mRootHolder.speak_rl_zw.getLayoutParams();
						tk_iv_zhanwei_lps.leftMargin = (item);
						tk_iv_zhanwei_lps.topMargin = item /2;
						mRootHolder.speak_rl_zw.setLayoutParams(tk_iv_zhanwei_lps);
						video_lp.leftMargin = (item + (teacherWidth + (left - 1) * visionWidth + 4 * left));
					}
					video_lp.topMargin = item;
				} else {
					int left = j - 12-1;
					video_lp.leftMargin = item + (teacherWidth + left * visionWidth + 4 * left);
					video_lp.topMargin = item + visionHeight;
				}

			} else if (uiTypes == 3) {
				// Same split at widthHeight; the second row counts from left = j - widthHeight.
				if (j <= widthHeight) {
					if (!isShowZhanwei) {
						video_lp.leftMargin = (j == 0 ? item : item + (teacherWidth + (j - 1) * visionWidth) + 4 * j);
					} else {
						int left = j + 1;
						RelativeLayout.LayoutParams tk_iv_zhanwei_lps = (RelativeLayout.LayoutParams) mRootHolder.speak_rl_zw.getLayoutParams();
						tk_iv_zhanwei_lps.leftMargin = (item );
						tk_iv_zhanwei_lps.topMargin = 4;
						mRootHolder.speak_rl_zw.setLayoutParams(tk_iv_zhanwei_lps);
						video_lp.leftMargin = (item + (teacherWidth + (left - 1) * visionWidth + 4 * left ));
					}
					video_lp.topMargin = item;
				} else {
					int left = j - widthHeight;
					video_lp.leftMargin = (item + teacherWidth + 4 * left + (left - 1) * visionWidth);
					video_lp.topMargin = (item + visionHeight);
				}
			}
			notMoveVideoItems.get(j).parent.setLayoutParams(video_lp);
			// A tile with no parent view is added back into rel_students.
			if (notMoveVideoItems.get(j).parent.getParent() == null) {
				mRootHolder.rel_students.addView(notMoveVideoItems.get(j).parent);
			}
			// Inner views get the tile size plus 4 in width and 6 in height.
			videoLayout(notMoveVideoItems.get(j), (isTeach ? teacherWidth : visionWidth), (isTeach ? teacherHeight : visionHeight), (isTeach ? teacherWidth : visionWidth) + 4,(isTeach ? teacherHeight : visionHeight) + 6);
		}

	}

	/**
	 * Mirror of videoToTopPad with the strip along the bottom. Each tile's top is screenHeight -
	 * teacherHeight - toolBarHeight - 3 * allMargin: 800 - 123 - 60 - 30 = 587 with the earlier
	 * numbers. Tiles lose only ALIGN_PARENT_BOTTOM and CENTER_IN_PARENT before getting
	 * ALIGN_PARENT_TOP.
	 */
	public void videoToBottomPad() {
		removeOtherGroupLayout(mRootHolder,false);
		rel_wb_containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rel_wb_containerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mRootHolder.rel_wb_container.setLayoutParams(rel_wb_containerLayoutParams);
		vpVideolistLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mRootHolder.vpVideolist.setLayoutParams(vpVideolistLayoutParams);
		dianPageparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mRootHolder.rl_banner_dian.setLayoutParams(dianPageparams);
		videoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		videoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mRootHolder.fl_share_screen.setLayoutParams(videoParams);
		rel_wb_layoutparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rel_wb_layoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mRootHolder.rel_wb.setLayoutParams(rel_wb_layoutparams);
		// ALIGN_BOTTOM tied to the whiteboard container id is not cleared by removeRules.
		relControlLayout.addRule(RelativeLayout.ALIGN_BOTTOM, mRootHolder.rel_wb_container.getId());
		relControlLayout.leftMargin = 0;
		mRootHolder.rel_control_layout.setLayoutParams(relControlLayout);
		linBottomChatLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		linBottomChatLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mRootHolder.lin_bottom_chat.setLayoutParams(linBottomChatLayoutParams);

		rlMessageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mRootHolder.rl_message.setLayoutParams(rlMessageLayoutParams);

		int teachRows  = 3;
		int teacherHeight = ( int)((screenHeight - toolBarHeight - allMargin * 3 * 2)/ (teachRows + 2.5)) ;
		int teacherWidth= teacherHeight * wid_ratio / hid_ratio;
		RelativeLayout.LayoutParams tk_iv_zhanwei_lp = (RelativeLayout.LayoutParams) mRootHolder.speak_rl_zw.getLayoutParams();
		removeRules(tk_iv_zhanwei_lp);
		tk_iv_zhanwei_lp.leftMargin = (VideoViewPagerManager.getInstance().isOpenViewPagerSelf()?allMargin:(screenWidth - teacherWidth) / 2);
		// The placeholder starts one margin lower than the strip row, and is moved up to the row's
		// top in every branch that places it.
		tk_iv_zhanwei_lp.topMargin = (screenHeight - teacherHeight- toolBarHeight - allMargin * 2);
		tk_iv_zhanwei_lp.width = teacherWidth ;
		tk_iv_zhanwei_lp.height = teacherHeight;
		mRootHolder.speak_rl_zw.setLayoutParams(tk_iv_zhanwei_lp);
		if (isShowZhanwei) {
			if (!RoomSession.isClassBegin || (RoomInfo.getInstance().getRoomType() != 4 && RoomInfo.getInstance().getRoomType() != 7 && TKRoomManager.getInstance().getMySelf().getRole() != 4)) {
				if (RoomSession.playingList.size() > 0 && RoomSession.playingList.get(0).getRole() == 0){
					if (RoomSession.playingList.get(0).getPublishState() > 0){
						mRootHolder.tk_iv_zhanwei.setVisibility(View.GONE);
					}
				}
				mRootHolder.speak_rl_zw.setVisibility(View.VISIBLE);
			}
		} else {
			mRootHolder.speak_rl_zw.setVisibility(View.GONE);
		}



		tk_iv_zhanwei_lp = (RelativeLayout.LayoutParams) mRootHolder.speak_rl_zw.getLayoutParams();
		if (notMoveVideoItems.size() == 0){
			if (!VideoViewPagerManager.getInstance().isOpenViewPagerSelf()){
				tk_iv_zhanwei_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				mRootHolder.speak_rl_zw.setLayoutParams(tk_iv_zhanwei_lp);
			}
			return;
		}else {
			tk_iv_zhanwei_lp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
			mRootHolder.speak_rl_zw.setLayoutParams(tk_iv_zhanwei_lp);
		}

		if (RoomControler.isStudentVideoSequence()){
			getSortPlayingList();
		}else{
			getSortPlayingListBigRoom();
		}
		
		initVideoListData(notMoveVideoItems);
		int videoSize = 0;
		if (notMoveVideoItems.size() > 0 && notMoveVideoItems.get(0).role == 0) {
			videoSize = notMoveVideoItems.size();
		}else if (isShowZhanwei){
			videoSize = notMoveVideoItems.size() + 1;
		} else {
			videoSize = notMoveVideoItems.size();
		}

		int rowNumber = ((screenWidth - allMargin * 2) / (teacherWidth + 4));
		int widthHeight = (screenWidth - teacherWidth - 2 - allMargin * 2) / ((teacherHeight / 2) * wid_ratio / hid_ratio + 4);
		int uiTypes = 0, visionWidth = 0, visionHeight = 0;

		if (videoSize <= rowNumber) {
			uiTypes = 0;
			visionWidth = teacherWidth;
			visionHeight = teacherHeight;
		} else if (videoSize > rowNumber && videoSize <= widthHeight) {
			uiTypes = 1;
			visionWidth = (screenWidth - teacherWidth - allMargin * 2 - 2 - (4 * (isShowZhanwei ? this.videoSize : this.videoSize - 1 ))) / this.videoSize;
			visionHeight = visionWidth * hid_ratio / wid_ratio;
		} else if (videoSize > widthHeight) {
			if (widthHeight <= 12 && notMoveVideoItems.size() > widthHeight*2) {
				uiTypes = 2;
				visionWidth = (screenWidth - teacherWidth - allMargin * 2 - 2) / 12 - 4;
				visionHeight = visionWidth * hid_ratio / wid_ratio;
			} else {
				uiTypes = 3;
				visionWidth = (screenWidth - teacherWidth - allMargin * 2 - 2) / widthHeight - 4;
				visionHeight = visionWidth * hid_ratio / wid_ratio;
			}
		}



		for (int j = 0; j < notMoveVideoItems.size(); j++) {
			boolean isTeach = false;
			if (notMoveVideoItems.get(j).role == 0 && TextUtils.isEmpty(notMoveVideoItems.get(j).tk_vicecamera)) {
				isTeach = true;
			}
			int vWidth = (isTeach ? teacherWidth : visionWidth);
			int vHeight = (isTeach ? teacherHeight : visionHeight);
			if (notMoveVideoItems.get(j).peerid.contains(":") && isTeach && notMoveVideoItems.get(j).tk_vicecamera != null ){
				vWidth = visionWidth;
				vHeight = visionHeight;
			}
			RelativeLayout.LayoutParams videoLs = (RelativeLayout.LayoutParams) notMoveVideoItems.get(j).parent.getLayoutParams();
			videoLs.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			videoLs.removeRule(RelativeLayout.CENTER_IN_PARENT);
			videoLs.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			videoLs.width = vWidth;
			videoLs.height = vHeight;
			int item = allMargin;
			if (uiTypes == 0) {
				if (!isShowZhanwei) {
					if (VideoViewPagerManager.getInstance().isOpenViewPager()){
						videoLs.leftMargin = item;
					}else {
						videoLs.leftMargin = (j == 0 ? (screenWidth - visionWidth * videoSize - (videoSize -1) * 4) / 2 : 4 * (j + 1) + visionWidth * j + (screenWidth - visionWidth * videoSize  - (videoSize -1) * 4) / 2);
					}

				} else {
					RelativeLayout.LayoutParams rel_video_panel_lps = (RelativeLayout.LayoutParams) mRootHolder.speak_rl_zw.getLayoutParams();
					rel_video_panel_lps.leftMargin = ((screenWidth - visionWidth * videoSize - (videoSize - 1) * 4) / 2);
					rel_video_panel_lps.topMargin = ( screenHeight - teacherHeight- toolBarHeight - allMargin * 3);
					mRootHolder.speak_rl_zw.setLayoutParams(rel_video_panel_lps);
					videoLs.leftMargin = 4 * (j + 2) + visionWidth * (j + 1) + (screenWidth - visionWidth * videoSize  - (videoSize -1) * 4 ) / 2 - 4;
				}
				videoLs.topMargin = screenHeight - teacherHeight- toolBarHeight - allMargin * 3;
			} else if (uiTypes == 1) {
				if (!isShowZhanwei) {
					int left = j - 1;
					videoLs.leftMargin = (j == 0 ? item : (teacherWidth + left * visionWidth + item + 4 * (left)) + 4);
				} else {
					int left = (j + 1) - 1;
					RelativeLayout.LayoutParams rel_video_panel_lps = (RelativeLayout.LayoutParams) mRootHolder.speak_rl_zw.getLayoutParams();
					rel_video_panel_lps.leftMargin = (item);
					rel_video_panel_lps.topMargin = (screenHeight - teacherHeight- toolBarHeight - allMargin * 3);
					mRootHolder.speak_rl_zw.setLayoutParams(rel_video_panel_lps);
					videoLs.leftMargin = ((teacherWidth + left * visionWidth + item + 4 * (left )) + 4);
				}
				videoLs.topMargin = (screenHeight - teacherHeight- toolBarHeight - allMargin * 3);
			} else if (uiTypes == 2) {
				if (j <= 12) {
					if (!isShowZhanwei) {
						videoLs.leftMargin = (j == 0 ? item : item + (teacherWidth + (j - 1) * visionWidth + 4  * j));
					} else {
						int left = j + 1;
						RelativeLayout.LayoutParams rel_video_panel_lps = (RelativeLayout.LayoutParams) mRootHolder.speak_rl_zw.getLayoutParams();
						rel_video_panel_lps.leftMargin = (item);
						rel_video_panel_lps.topMargin = (screenHeight - teacherHeight- toolBarHeight - allMargin * 3);
						mRootHolder.speak_rl_zw.setLayoutParams(rel_video_panel_lps);
						videoLs.leftMargin = (item + (teacherWidth + (left - 1) * visionWidth + 4 * (left)));
					}
					videoLs.topMargin = (screenHeight - teacherHeight- toolBarHeight - allMargin * 3);
				} else {
					int left = j - 13;
					videoLs.leftMargin = (item + (teacherWidth + 4 * left + left * visionWidth));
					videoLs.topMargin = ( screenHeight - teacherHeight- toolBarHeight - allMargin * 3 + visionHeight);
				}

			} else if (uiTypes == 3) {
				if (j <= widthHeight ) {
					if (!isShowZhanwei) {
						videoLs.leftMargin = (j == 0 ? item : item + (teacherWidth + (j - 1) * visionWidth) + 4 * j );
					} else {
						int left = j + 1;
						RelativeLayout.LayoutParams rel_video_panel_lps = (RelativeLayout.LayoutParams) mRootHolder.speak_rl_zw.getLayoutParams();
						rel_video_panel_lps.leftMargin = (item);
						rel_video_panel_lps.topMargin = ( screenHeight - teacherHeight- toolBarHeight - allMargin * 3);
						mRootHolder.speak_rl_zw.setLayoutParams(rel_video_panel_lps);
						videoLs.leftMargin = (item + (teacherWidth + (left - 1) * visionWidth + 4 * left));
					}
					videoLs.topMargin = (screenHeight - teacherHeight- toolBarHeight-allMargin*3);
				} else {

					int left = j - widthHeight;
					videoLs.leftMargin = (item + (teacherWidth + 4 * left + (left - 1) * visionWidth));
					videoLs.topMargin = ( screenHeight - teacherHeight- toolBarHeight - allMargin * 3 + visionHeight);
				}
			}
			notMoveVideoItems.get(j).parent.setLayoutParams(videoLs);
			if (notMoveVideoItems.get(j).parent.getParent() == null) {
				mRootHolder.rel_students.addView(notMoveVideoItems.get(j).parent);
			}
			videoLayout(notMoveVideoItems.get(j), (isTeach ? teacherWidth : visionWidth), (isTeach ? teacherHeight : visionHeight), (isTeach ? teacherWidth : visionWidth) + 4, (isTeach ? teacherHeight : visionHeight) + 6);
		}
	}

	/**
	 * 设置占位视图的位置、大小和显示状态
	 */
	private void setSpeakRlZwLayout(OneToManyRootHolder holder, List<VideoItemToMany> videoItems, boolean showZhanwei,
									int leftMargin, int topMargin, int width, int height) {
		RelativeLayout.LayoutParams tk_iv_zhanwei_lp = (RelativeLayout.LayoutParams) holder.speak_rl_zw.getLayoutParams();
		removeRules(tk_iv_zhanwei_lp);
		tk_iv_zhanwei_lp.leftMargin = leftMargin;
		tk_iv_zhanwei_lp.topMargin = topMargin;
		tk_iv_zhanwei_lp.width = width;
		tk_iv_zhanwei_lp.height = height;
		holder.speak_rl_zw.setLayoutParams(tk_iv_zhanwei_lp);
		// Visibility follows the same rules as the top and bottom strips. The image is hidden when
		// the first playing user is a publishing role-0 user, while the container stays visible.
		if (showZhanwei) {
			if (!RoomSession.isClassBegin || (RoomInfo.getInstance().getRoomType() != 4 && RoomInfo.getInstance().getRoomType() != 7 && TKRoomManager.getInstance().getMySelf().getRole() != 4)) {
				if (RoomSession.playingList.size() > 0 && RoomSession.playingList.get(0).getRole() == 0
						&& RoomSession.playingList.get(0).getPublishState() > 0) {
					holder.tk_iv_zhanwei.setVisibility(View.GONE);
				}
				holder.speak_rl_zw.setVisibility(View.VISIBLE);
			}
		} else {
			holder.speak_rl_zw.setVisibility(View.GONE);
		}
		tk_iv_zhanwei_lp = (RelativeLayout.LayoutParams) holder.speak_rl_zw.getLayoutParams();
		// Horizontal centering is added only for an empty list with the own view pager closed;
		// otherwise the rule is removed.
		if (videoItems.size() == 0) {
			if (!VideoViewPagerManager.getInstance().isOpenViewPagerSelf()){
				tk_iv_zhanwei_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				holder.speak_rl_zw.setLayoutParams(tk_iv_zhanwei_lp);
			}
			return;
		}
		tk_iv_zhanwei_lp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
		holder.speak_rl_zw.setLayoutParams(tk_iv_zhanwei_lp);
	}

	public void reSetLayout(VideoLayoutTransform videoLayoutTransform, OneToManyRootHolder mRootHolder,
							ArrayList<VideoItemToMany> notMoveVideoItems, int screenWidth,
							int wid_ratio, int hid_ratio, int allMargin,
							boolean isRefresh, int mLayoutState) {
		// Overloads fill the parameters they lack with 0, "" or false and forward to the full
		// reSetLayout. This one passes zero screen height and status bar height.
		reSetLayout(videoLayoutTransform,false,mRootHolder,notMoveVideoItems,screenWidth,
				0,0,wid_ratio,hid_ratio,allMargin,"",isRefresh,mLayoutState,0);
	}
	public void reSetLayout(VideoLayoutTransform videoLayoutTransform, boolean isShowZhanwei,OneToManyRootHolder mRootHolder,
							ArrayList<VideoItemToMany> notMoveVideoItems, int screenWidth,
							int screenHeight, int heightStatusBar,
							int wid_ratio, int hid_ratio, int allMargin) {
		// Passes an empty pID, isRefresh false and mLayoutState 0.
		reSetLayout(videoLayoutTransform,isShowZhanwei,mRootHolder,notMoveVideoItems,screenWidth,
				screenHeight,heightStatusBar,wid_ratio,hid_ratio,allMargin,"",false,0,0);
	}
	public void reSetLayout(VideoLayoutTransform videoLayoutTransform, OneToManyRootHolder mRootHolder,
							ArrayList<VideoItemToMany> notMoveVideoItems, int screenWidth,
							int screenHeight, int wid_ratio, int hid_ratio, String pID, int allMargin) {
		// Carries pID, which the speaker layout uses.
		reSetLayout(videoLayoutTransform,false,mRootHolder,notMoveVideoItems,screenWidth,
				screenHeight,0,wid_ratio,hid_ratio,allMargin,pID,false,0,0);
	}

	public void reSetLayout(VideoLayoutTransform videoLayoutTransform, boolean isShowZhanwei, OneToManyRootHolder mRootHolder,
							int screenWidth, int screenHeight, ArrayList<VideoItemToMany> notMoveVideoItems,
							int height_toolbar, int allMargin, int heightStatusBar) {
		// Passes zero ratios, so any routine that divides by wid_ratio or hid_ratio would throw.
		// The phone routines use a fixed 4:3 and do not.
		reSetLayout(videoLayoutTransform,isShowZhanwei,mRootHolder,notMoveVideoItems,screenWidth,
				screenHeight,heightStatusBar,0,0,allMargin,"",false,0,height_toolbar);
	}
	public void reSetLayout(VideoLayoutTransform videoLayoutTransform, boolean isShowZhanwei, OneToManyRootHolder mRootHolder,
							ArrayList<VideoItemToMany> notMoveVideoItems, int screenHeight, int height_toolbar,
							int allMargin, int heightStatusBar) {
		// Also passes a zero screen width.
		reSetLayout(videoLayoutTransform,isShowZhanwei,mRootHolder,notMoveVideoItems,0,
				screenHeight,heightStatusBar,0,0,allMargin,"",false,0,height_toolbar);
	}

	public void reSetLayout(VideoLayoutTransform videoLayoutTransform, boolean isShowZhanwei, OneToManyRootHolder mRootHolder,
							ArrayList<VideoItemToMany> notMoveVideoItems, int screenWidth,
							int screenHeight, int heightStatusBar, int wid_ratio, int hid_ratio,
							int allMargin, String pID, boolean isRefresh, int mLayoutState, int height_toolbar) {

		// Every field is stored before dispatch, and the values persist, so later direct calls to
		// a routine or to onCreateDian use them.
		this.isShowZhanwei = isShowZhanwei;
		this.mRootHolder = mRootHolder;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.notMoveVideoItems = notMoveVideoItems;
		this.wid_ratio = wid_ratio;
		this.hid_ratio = hid_ratio;
		this.allMargin = allMargin;
		this.heightStatusBar = heightStatusBar;
		this.pID = pID;
		this.isRefresh = isRefresh;
		this.mLayoutState = mLayoutState;
		this.toolBarHeight = height_toolbar;
		switch (videoLayoutTransform) {
			case LAYOUT_PHONE_NORMAL:
				videoToNormalPhone();
				break;
			case LAYOUT_PAD_NORMAL:
				videoToNormalPad();
				break;
			case LAYOUT_PHONE_RIGHT:
				videoToRightPhone();
				break;
			case  LAYOUT_PAD_RIGHT:
				videoToRightPad();
				break;
			case LAYOUT_DOUBLE:
				speakVideoDoLayout();
				break;
			case LAYOUT_LIVE_VIDEO:
				setLiveSwitchDualVideo();
				break;
			case LAYOUT_VIDEO_TOP:
				videoToTopPad();
				break;
			case LAYOUT_VIDEO_BOTTOM:
				videoToBottomPad();
				break;
		}

	}

	/**
	 * onCreate 点
	 */

	public void onCreateDian(){
		// One page dot per page of pageNumber tiles, rounded up, and none when all tiles fit on
		// one page. 13 tiles give 13 / 6 + 1 = 3 dots; 6 tiles give 0.
		int dianNumber = 1;
		if (notMoveVideoItems.size() > pageNumber) {
			if (notMoveVideoItems.size() % pageNumber == 0) {
				dianNumber = notMoveVideoItems.size()  / pageNumber;
			} else {
				dianNumber = notMoveVideoItems.size()  / pageNumber + 1;
			}
		}
		if (dianNumber == 1)
			dianNumber = 0;

		// Extra dots are removed from the front, and missing ones are appended. Only a dot added
		// to an empty container gets the bg_9 drawable; later ones get bg_4.
		int childCount = mRootHolder.rl_banner_dian.getChildCount();
		if (childCount > dianNumber) {
			for (int i = 0; i < childCount - dianNumber; i++) {
				mRootHolder.rl_banner_dian.removeView( mRootHolder.rl_banner_dian.getChildAt(0));
			}

		} else {
			for (int i = 0; i < dianNumber - childCount; i++) {
				ImageView imageView = new ImageView(context);
				imageView.setImageResource(mRootHolder.rl_banner_dian.getChildCount() == 0 ? R.drawable.bg_9_fff_9 : R.drawable.bg_4_fff_9);
				mRootHolder.rl_banner_dian.addView(imageView);
				imageView.setScaleType(ImageView.ScaleType.CENTER);
				// The context must be a TKBaseActivity, or the cast throws. Layout states 5 and 6
				// use 10-unit dots, others use 28, both scaled by width through ScreenScale.
				if (((TKBaseActivity) context).mLayoutState != 5 && ((TKBaseActivity) context).mLayoutState != 6) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenScale.getScaleValueByWidth(28), ScreenScale.getScaleValueByWidth(28));
					// The top margin is stuWidth converted to a height, doubled on phones, plus 5.
					// With stuWidth 144 and 4:3 on a pad: 108 + 5 = 113.
					params.topMargin = (Tools.isPad(context) ? (stuWidth * hid_ratio / wid_ratio ) : (stuWidth * hid_ratio / wid_ratio * 2))+5;
					imageView.setLayoutParams(params);
				} else {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenScale.getScaleValueByWidth(10), ScreenScale.getScaleValueByWidth( 10));
					params.topMargin = (Tools.isPad(context) ? (stuWidth * hid_ratio / wid_ratio ) : (stuWidth * hid_ratio / wid_ratio * 2))+5;
					imageView.setLayoutParams(params);
				}
			}
		}
	}

}
