/*
 * Hosts a classroom live-stream view: it fits a 16:9 video area inside the parent and places a
 * chat panel, a teacher block, a loading indicator and a status label around it. setActivity must
 * run first, because it inflates the layout and binds every child view. Sizing runs in posted
 * runnables once the parent is measured, and runs again if the real width drifts. Playback goes
 * through onPlayLive, while the pause, resume, release and class-over calls set shared flags that
 * the player observer reads to choose between retrying, showing loading or ending the class. In
 * layout state 13 for role 98 it also shows the user's own camera in a small tile.
 */
package com.zalnotra.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeno.Constant;
import com.talmeno.tools.ScreenScale;
import com.zalnotra.R;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.tools.SkinTool;
import com.zalnotra.tools.TkVideoViewCatchUtils;
import com.zalnotra.ui.activity.LargeClassRoomActivity;
import com.zalnotra.ui.activity.LiveClassActivity;
import com.zalnotra.ui.holder.VideoItemToMany;
import com.zalnotra.ui.live.TKLiveChatQAContainer;
import com.velmeren.room.TKRoomManager;
import com.tencent.liteav.basic.log.TXCLog;
import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePlayer;
import com.tencent.live2.V2TXLivePlayerObserver;
import com.tencent.live2.impl.V2TXLivePlayerImpl;
import com.tencent.rtmp.ui.TXCloudVideoView;

import org.json.JSONObject;
import org.tkwebrtc.RendererCommon;

public class LargeClassLiveView extends RelativeLayout {
	private Context mContext;

	/**
	 * Layout mode passed to setActivity; it is compared with 1, 3, 4 and 13 to choose the
	 * placement branch in initView and the matching centring and visibility rules.
	 */
	private int mLayoutState;
	private LargeClassRoomActivity largeClassRoomActivity;
	private V2TXLivePlayerImpl mLivePlayer;
	private TXCloudVideoView txCloudVideoView;
	private ImageView ivTeaBg;
	private RelativeLayout rlLiveTeabg, rlLiveVideobg;
	private LinearLayout llLiveStatus;
	private TextView tvLiveStatus;
	private View contentView, v_bg;
	/**
	 * Geometry filled by initWH and initView: hid is the parent's measured height, and mVideoWid,
	 * mVideoLeft and mVideoTop give the fitted 16:9 video rectangle in pixels.
	 */
	private int wid, hid, mVideoWid, mVideoTop, mVideoLeft, imWidth, imHeight, toolBarHeight, xmHei, heightStatusBar;
	private ImageView loadingImageView;
	private int delayMillis = 1000;
	private TextView tv_load;
	RelativeLayout.LayoutParams videoParams;
	private RelativeLayout.LayoutParams rlImParams;
	/**
	 * Size of the user's own video tile, set only in the layout-state-13, role-98 branch.
	 */
	private float myVideoWid, myVideoHid;
	/**
	 * Blocks a second onPlayLive while a stream is starting or playing; it is cleared by
	 * buffering, pause and release.
	 */
	private boolean isPlay;
	private boolean isPause;
	private RelativeLayout rlIm;

	private boolean isTeaClassBegin;
	/**
	 * While true, player errors schedule a restart; the first onVideoPlaying callback clears it.
	 */
	private boolean isClickClassbegin;
	/**
	 * Latch: once onStatus(false) sets it, later onStatus calls return early until onPlayLive
	 * clears it.
	 */
	private boolean isDelClassBegin;
	private boolean isClassOver;
	private TKLiveChatQAContainer container;
	private boolean isHaiping;
	/**
	 * Counts error restarts; its value modulo 3 cycles the retry delay through 1, 2 and 3 seconds.
	 */
	private int reStartCount;
	private int connectionCount;
	private RelativeLayout rl_loadding;

	public enum LiveState {
		start, pause, resume, release
	};

	/**
	 * Marks the room as joined and starts rendering the user's own camera into the tile once;
	 * playvideo stops a repeat call from starting it twice, and the call is skipped if no tile
	 * exists yet.
	 */
	public void onRoomJoin() {
		roomjoin = true;
		if (!playvideo && videoItem != null && videoItem.sf_video != null) {
			playvideo = true;
			videoItem.sf_video.post(() -> TKRoomManager.getInstance().playVideo(TKRoomManager.getInstance().getMySelf().getPeerId(), videoItem.sf_video, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED));
		}

	}

	public LargeClassLiveView(Context context) {
		this(context, null);

	}

	public LargeClassLiveView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Only forces match-parent size here; no children exist until setActivity inflates the layout.
	 */
	public LargeClassLiveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.mContext = context;

	}

	/**
	 * Must be called once before any other method, since the other methods use views bound in
	 * initView; a second call would inflate another copy of the layout into this view.
	 */
	public void setActivity(LargeClassRoomActivity largeClassRoomActivity, int layoutstate, int heightStatusBar) {
		this.largeClassRoomActivity = largeClassRoomActivity;
		this.mLayoutState = layoutstate;
		this.heightStatusBar = heightStatusBar;
		initView(mContext);
	}

	private void initView(Context context) {
		// Passing this as the root attaches the inflated children directly to this RelativeLayout.
		contentView = LayoutInflater.from(context).inflate(R.layout.tk_layout_large_class_live, this);
		txCloudVideoView = (TXCloudVideoView) contentView.findViewById(R.id.sv_live);
		v_bg = contentView.findViewById(R.id.v_bg);
		ivTeaBg = (ImageView) contentView.findViewById(R.id.iv_live_teabg);
		rlLiveTeabg = (RelativeLayout) contentView.findViewById(R.id.rl_live_teabg);
		rlLiveVideobg = (RelativeLayout) contentView.findViewById(R.id.rl_live_videobg);
		llLiveStatus = (LinearLayout) contentView.findViewById(R.id.ll_live_status);
		tvLiveStatus = (TextView) contentView.findViewById(R.id.tv_live_status);
		loadingImageView = (ImageView) contentView.findViewById(R.id.loadingImageView);
		SkinTool.getmInstance().setLoadingSkin(mContext, loadingImageView);
		tv_load = (TextView) contentView.findViewById(R.id.tv_load);
		rlIm = (RelativeLayout) contentView.findViewById(R.id.rl_im);
		rl_loadding = (RelativeLayout) contentView.findViewById(R.id.rl_loadding);
		// Posted so the parent has been measured before initWH reads its height; with isHaiping
		// unset, the screen width is the starting width.
		rl_loadding.post(new Runnable() {
			@Override
			public void run() {
				initView(isHaiping ? heightStatusBar : ScreenScale.getScreenWidth() + 0);
			}
		});

		// Start in the "not live yet" state with the player hidden and the placeholders shown.
		onStatus(true);
		onLiveViewState(false);
	}

	/**
	 * Height of the teacher block: a quarter of the video width scaled by the room's height and
	 * width ratio.
	 */
	int mTeaVideoHid;

	/**
	 * Computes every child's placement from a trial width. The video view is resized at once, but
	 * the panel, teacher block and background params are only edited here and are applied later in
	 * the posted runnable, after measured sizes are known.
	 */
	private void initView(int wids) {
		initWH(wids);
		videoParams = (RelativeLayout.LayoutParams) txCloudVideoView.getLayoutParams();
		videoParams.width = mVideoWid;
		// Keeps 16:9, for example a width of 1280 gives a height of 720.
		videoParams.height = videoParams.width * 9 / 16;
		videoParams.topMargin = mVideoTop;
		videoParams.leftMargin = mVideoLeft;
		txCloudVideoView.setLayoutParams(videoParams);

		// The chat panel fills the video height below the teacher block; with a 1280 width and a
		// 3:4 ratio, 720 - 240 = 480.
		imHeight = videoParams.height - mTeaVideoHid;
		rlImParams = (RelativeLayout.LayoutParams) rlIm.getLayoutParams();
		rlImParams.width = imWidth;
		rlImParams.height = imHeight;
		rlImParams.topMargin = mTeaVideoHid + mVideoTop;

		// Builds the own-camera tile before the branch below, which uses videoItem.
		if (mLayoutState == 13 && TKRoomManager.getInstance().getMySelf().getRole() == 98) {
			on1v1LayoutInit();
		}

		RelativeLayout.LayoutParams rlTeaBgParams = (RelativeLayout.LayoutParams) rlLiveTeabg.getLayoutParams();
		rlTeaBgParams.width = rlImParams.width;
		rlTeaBgParams.height = mTeaVideoHid;

		RelativeLayout.LayoutParams v_bgParam = (RelativeLayout.LayoutParams) v_bg.getLayoutParams();

		// && binds tighter than ||, so this branch covers role 4 with old layout 8, or layout
		// state 4, or layout state 3. The panel goes left without a background and the teacher
		// block is hidden.
		if (TKRoomManager.getInstance().getMySelf().getRole() == 4 && RoomInfo.getInstance().getOldRoomLayout() == 8 || mLayoutState == 4 || mLayoutState == 3) {
			rlIm.setBackground(null);
			rlLiveTeabg.setVisibility(View.GONE);
			rlImParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else if (mLayoutState == 1) {
			v_bgParam.width = mVideoWid - rlImParams.width;
			v_bgParam.height = mVideoWid * 9 / 16;
			v_bgParam.leftMargin = mVideoLeft + imWidth;
			v_bgParam.topMargin = mVideoTop;
			rlImParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rlImParams.leftMargin = mVideoLeft;

			rlTeaBgParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rlTeaBgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rlTeaBgParams.leftMargin = mVideoLeft;
			rlTeaBgParams.topMargin = mVideoTop;
		} else if (mLayoutState == 13 && TKRoomManager.getInstance().getMySelf().getRole() == 98) {

			// The tile width is 3/11 of the video width, computed in integer maths; 1280 * 3 / 11
			// = 349, and with a 3:4 ratio the height is 349 * 3 / 4 = 261.75.
			myVideoWid = (mVideoWid * 3 / 11);
			myVideoHid = (myVideoWid * RoomInfo.getInstance().getHid_ratio() / RoomInfo.getInstance().getWid_ratio());

			// Vertically centres a stack of two tiles, the teacher block and the own tile below
			// it, inside the video height.
			rlTeaBgParams.topMargin = (int) ((videoParams.height - 2 * myVideoHid) / 2) + mVideoTop;

			v_bgParam.width = (int) (mVideoWid - myVideoWid);
			v_bgParam.height = (int) (myVideoHid * 2);
			v_bgParam.leftMargin = mVideoLeft;
			v_bgParam.addRule(RelativeLayout.CENTER_VERTICAL);

			rlImParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rlImParams.leftMargin = mVideoLeft;

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) myVideoWid, (int) myVideoHid);
			params.addRule(ALIGN_PARENT_RIGHT);

			rlTeaBgParams.removeRule(ALIGN_PARENT_LEFT);
			rlTeaBgParams.addRule(ALIGN_PARENT_RIGHT);

			params.width = rlTeaBgParams.width = (int) myVideoWid;
			params.height = rlTeaBgParams.height = (int) myVideoHid;
			// Puts the own tile directly under the teacher block at the same right margin.
			params.topMargin = (int) (rlTeaBgParams.topMargin + myVideoHid);
			params.rightMargin = rlTeaBgParams.rightMargin = mVideoLeft;

			// Relies on videoItem, which on1v1LayoutInit created earlier in this call.
			videoItem.parent.setLayoutParams(params);

			// Posted so it runs after the tile is laid out; a disabled camera shows the
			// placeholder icon instead of the stream.
			videoItem.sf_video.post(() -> {
				if (TKRoomManager.getInstance().getMySelf().isDisableVideo()) {
					videoItem.sf_video.setVisibility(GONE);
					videoItem.img_video_back.setVisibility(VISIBLE);
					videoItem.img_video_back.setImageResource(R.drawable.tk_icon_disable_camera);
				} else {
					TKRoomManager.getInstance().playVideo(TKRoomManager.getInstance().getMySelf().getPeerId(), videoItem.sf_video, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
				}
			});
		} else {
			// Default branch: the panel is on the right, and v_bg covers the area to its left.
			rlImParams.rightMargin = mVideoLeft;
			rlImParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			v_bgParam.width = mVideoWid - rlImParams.width;
			v_bgParam.height = mVideoWid * 9 / 16;
			v_bgParam.leftMargin = mVideoLeft;
			v_bgParam.topMargin = mVideoTop;

			rlTeaBgParams.removeRule(ALIGN_PARENT_LEFT);
			rlTeaBgParams.addRule(ALIGN_PARENT_RIGHT);
			rlTeaBgParams.rightMargin = mVideoLeft;
			rlTeaBgParams.leftMargin = mVideoLeft + rlImParams.width * 3;
			rlTeaBgParams.topMargin = mVideoTop;
		}
		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) ivTeaBg.getLayoutParams();
		layoutParams1.width = rlImParams.width;
		// The teacher background image is as wide as the panel and 3/5 of the block's height.
		layoutParams1.height = mTeaVideoHid * 3 / 5;

		// Posted so the measured widths of the status label and loading box exist for the centring
		// below.
		llLiveStatus.post(new Runnable() {
			@Override
			public void run() {
				rlIm.setLayoutParams(rlImParams);
				rlLiveTeabg.setLayoutParams(rlTeaBgParams);
				v_bg.setLayoutParams(v_bgParam);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llLiveStatus.getLayoutParams();
				RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) rl_loadding.getLayoutParams();
				if (TKRoomManager.getInstance().getMySelf().getRole() == 4 && RoomInfo.getInstance().getOldRoomLayout() == 8 || mLayoutState == 4 || mLayoutState == 3) {
					// Centres on the whole video; for example 0 + 1280 / 2 - 200 / 2 = 540 for a
					// 200-pixel label.
					layoutParams.leftMargin = mVideoLeft + mVideoWid / 2 - llLiveStatus.getMeasuredWidth() / 2;
					layoutParams1.leftMargin = mVideoLeft + mVideoWid / 2 - rl_loadding.getMeasuredWidth() / 2;
				} else if (mLayoutState == 1) {
					// 5/8 of the width is the middle of the area right of a quarter-width left
					// panel, midway between 1/4 and 1.
					layoutParams1.leftMargin = mVideoLeft + mVideoWid / 8 * 5 - rl_loadding.getMeasuredWidth() / 2;
					layoutParams.leftMargin = mVideoLeft + mVideoWid / 8 * 5 - llLiveStatus.getMeasuredWidth() / 2;
				} else if (mLayoutState == 13 && TKRoomManager.getInstance().getMySelf().getRole() == 98) {
					// Centres in the area left of the 3/11-width tile column.
					layoutParams1.leftMargin = mVideoLeft + ((mVideoWid - mVideoWid / 11 * 3) - rl_loadding.getMeasuredWidth()) / 2;
					layoutParams.leftMargin = mVideoLeft + ((mVideoWid - mVideoWid / 11 * 3) - llLiveStatus.getMeasuredWidth()) / 2;
				} else {
					// 3/8 of the width is the middle of the area left of a quarter-width right
					// panel.
					layoutParams1.leftMargin = mVideoLeft + mVideoWid / 8 * 3 - rl_loadding.getMeasuredWidth() / 2;
					layoutParams.leftMargin = mVideoLeft + mVideoWid / 8 * 3 - llLiveStatus.getMeasuredWidth() / 2;
				}
				llLiveStatus.setLayoutParams(layoutParams);
				rl_loadding.setLayoutParams(layoutParams1);
				// If the real width is known (over 100) and differs from the trial width by more
				// than 10 pixels, the layout is redone with it; this repeats until the two agree
				// within that tolerance.
				if (contentView.getWidth() > 100) {
					if (Math.abs(wids - contentView.getWidth()) > 10) {
						initView(contentView.getWidth());
					}
				}
			}
		});
	}

	private VideoItemToMany videoItem;

	/**
	 * Creates the own-camera tile only once and reuses it; only the renderer's match-parent params
	 * are reset on every call.
	 */
	private void on1v1LayoutInit() {
		rlIm.setBackground(null);
		if (null == videoItem) {
			videoItem = new VideoItemToMany((Activity) mContext);
			videoItem.lin_gift.setVisibility(GONE);
			videoItem.img_video_back.setVisibility(GONE);
			videoItem.bg_img_pen.setVisibility(GONE);
			videoItem.rlyt_video_back.setVisibility(View.GONE);
			rlLiveVideobg.setVisibility(View.VISIBLE);
			// Gets the renderer for the user's own peer id and inserts it at index 1 of the tile's
			// group.
			videoItem.sf_video = TkVideoViewCatchUtils.getmInstance().getRenderer(mContext, TKRoomManager.getInstance().getMySelf().getPeerId(), 0);
			videoItem.rel_group.addView(videoItem.sf_video, 1);
			videoItem.sf_video.setZOrderMediaOverlay(true);
			videoItem.sf_video.setVisibility(View.VISIBLE);
			videoItem.txt_name.setText(TKRoomManager.getInstance().getMySelf().getNickName());
			rlLiveVideobg.addView(videoItem.parent);
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		videoItem.sf_video.setLayoutParams(params);
	}

	/**
	 * Fits 16:9 into the width and the height less the toolbar. With an available height of 720: a
	 * 1280 width gives 1280 x 720 at (0, 0); a 2000 width gives 1280 wide at left 360; a 1000
	 * width gives 1000 wide at top (720 - 562) / 2 = 79.
	 */
	private void initWH(int wid) {
		this.wid = wid;
		// Needs the view to be attached to a View parent that has already been measured.
		hid = ((View) getParent()).getMeasuredHeight();
		toolBarHeight = Constant.toolBarHeight + ScreenScale.getScaleValueByWidth(10);
		mVideoWid = (hid - toolBarHeight) * 16 / 9 > this.wid ? this.wid : (hid - toolBarHeight) * 16 / 9;
		mVideoLeft = (hid - toolBarHeight) * 16 / 9 > this.wid ? 0 : (this.wid - (hid - toolBarHeight) * 16 / 9) / 2;
		mVideoTop = (hid - toolBarHeight) * 16 / 9 > this.wid ? (hid - toolBarHeight - mVideoWid * 9 / 16) / 2 : 0;
		mTeaVideoHid = mVideoWid / 4 * RoomInfo.getInstance().getHid_ratio() / RoomInfo.getInstance().getWid_ratio();
		imWidth = mVideoWid / 4;
	}

	/**
	 * Places the chat view inside this view's own panel.
	 */
	public void setImView(RelativeLayout imLayout) {
		setUpStageChatQaView(rlIm, imLayout);
	}

	/* 设置图文聊 */
	public void setUpStageChatQaView(RelativeLayout imLayout, RelativeLayout chatView) {
		if (RoomControler.isShowImList()) {
			// A view can have only one parent, so the chat view is detached before it is added
			// again.
			ViewParent parent = chatView.getParent();
			if (parent != null && parent instanceof ViewGroup) {
				ViewGroup viewGroup = (ViewGroup) parent;
				viewGroup.removeView(chatView);
			}
			JSONObject roomProper = TKRoomManager.getInstance().getRoomProperties();
			// Missing room properties give 0, which leads to the plain add branch.
			int roomlayout = roomProper != null ? roomProper.optInt("roomlayout") : 0;
			if (roomProper != null && (3 == roomlayout || 12 == roomlayout)) {
				if (null == container) {
					container = new TKLiveChatQAContainer(mContext);
				}
				if (RoomControler.isShowChatList()) {
					container.setChatView(chatView);
				}
				// The container is reused across calls, so it is detached from any earlier host
				// first.
				ViewParent containerParent = container.getParent();
				if (containerParent instanceof ViewGroup) {
					((ViewGroup) containerParent).removeView(container);
				}
				// rlImParams stays null until initView has run; before that the sizes are left
				// alone and only the container is added.
				if (rlImParams != null) {
					if (3 == roomlayout) {
						// When publishing, the outer margin drops to 0 so the panel reaches the
						// edge.
						rlImParams.rightMargin = TKRoomManager.getInstance().getMySelf().getPublishState() <= 0 ? mVideoLeft : 0;
					} else {
						rlImParams.leftMargin = TKRoomManager.getInstance().getMySelf().getAudioPublished() <= 0 ? mVideoLeft : 0;
					}
					// When publishing, the panel widens by half the side margin and shrinks in
					// height by the extra tile height; for example imWidth 320 and margin 360 give
					// width 500, tile 375, and height 480 - 135 = 345.
					rlImParams.width = TKRoomManager.getInstance().getMySelf().getPublishState() > 0 ? imWidth + mVideoLeft / 2 : imWidth;
					int videoHeight = (imWidth + mVideoLeft / 2) * RoomInfo.getInstance().getHid_ratio() / RoomInfo.getInstance().getWid_ratio();
					int compensationHed = videoHeight - mTeaVideoHid;
					rlImParams.height = TKRoomManager.getInstance().getMySelf().getPublishState() > 0 ? imHeight - compensationHed : imHeight;
					imLayout.setLayoutParams(rlImParams);
				}

				imLayout.addView(container);
			} else {
				if (RoomControler.isShowChatList()) {
					imLayout.addView(chatView);
				}
			}
		}
	}

	public void onLiveViewState(boolean show) {
		txCloudVideoView.setVisibility(show ? View.VISIBLE : View.GONE);
		rlLiveTeabg.setVisibility(!show && (TKRoomManager.getInstance().getMySelf().getRole() != 4 || RoomInfo.getInstance().getOldRoomLayout() != 8) && mLayoutState != 4 && mLayoutState != 3 ? View.VISIBLE : View.GONE);
		ivTeaBg.setVisibility(show ? View.GONE : View.VISIBLE);
		v_bg.setVisibility(show ? View.GONE : View.VISIBLE);
		llLiveStatus.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	/**
	 * Sets the status text; false also hides the player and latches until the next onPlayLive.
	 */
	public void onStatus(boolean state) {
		if (isDelClassBegin) {
			return;
		}
		isDelClassBegin = !state;
		if (isDelClassBegin) {
			txCloudVideoView.setVisibility(View.GONE);
		}
		tvLiveStatus.setText(mContext.getString(state ? R.string.live_statue1 : R.string.live_statue2));
	}

	/**
	 * Ignores an empty URL or a second start while isPlay is set, then shows loading with text
	 * chosen by isPlaying.
	 */
	public void onPlayLive(String playUrl, boolean isPlaying) {//开始播放直播
		if (TextUtils.isEmpty(playUrl)) {
			return;
		}
		if (isPlay)
			return;
		isDelClassBegin = false;
		isPlay = true;
		tv_load.setText(mContext.getResources().getString(isPlaying ? R.string.help_loading : R.string.please_be_patient));
		isVideoLoadding(true);
		llLiveStatus.setVisibility(View.GONE);
		onPlayLive(playUrl);
	}

	/**
	 * Builds a new player on each call; callers restarting a stream go through onRelease first, as
	 * onResumeLive does.
	 */
	private void onPlayLive(final String playUrl) {
		// Sends the library's internal log lines to Logcat under the tag "TXCLog".
		TXCLog.setListener(new TXCLog.a() {
			@Override
			public void a(int i, String s, String s1) {
				Log.i("TXCLog", s + s1);
			}
		});
		// URLs starting with "webrtc" keep the player's default cache; other URLs get cache
		// parameters 1.0 and 5.0.
		boolean isWebRTC = playUrl.startsWith("webrtc");
		mLivePlayer = new V2TXLivePlayerImpl(mContext);
		mLivePlayer.setRenderView(txCloudVideoView);
		if (isWebRTC) {
			//do nothing
		} else {
			mLivePlayer.setCacheParams(1.0f, 5.0f); // 客户自定义缓存策略
		}
		mLivePlayer.setObserver(new V2TXLivePlayerObserver() {
			@Override
			public void onError(V2TXLivePlayer player, int error, String msg, Bundle extraInfo) {
				super.onError(player, error, msg, extraInfo);
				// Retries only while a class-begin click is pending and the class is not over. The
				// delay is (count % 3 + 1) seconds: 0 gives 1 s, 1 gives 2 s, 2 gives 3 s, 3 gives
				// 1 s again.
				if (isClickClassbegin) {
					if (!isClassOver)
						postDelayed(new Runnable() {
							@Override
							public void run() {
								reStartCount++;
								// The player may have been released before the delay ends; then
								// the retry does nothing.
								if (mLivePlayer != null)
									mLivePlayer.startPlay(playUrl);
							}
						}, (reStartCount % 3 + 1) * 1000);
				}
			}

			@Override
			public void onWarning(V2TXLivePlayer player, int warningCode, String warningMsg, Bundle extraInfo) {
				super.onWarning(player, warningCode, warningMsg, extraInfo);
			}

			@Override
			public void onConnected(V2TXLivePlayer player, Bundle extraInfo) {
				super.onConnected(player, extraInfo);
			}

			@Override
			public void onVideoLoading(V2TXLivePlayer player, Bundle extraInfo) {
				// Buffering: after class over, it tells the activity and latches the status;
				// otherwise it shows loading and clears isPlay so a later onPlayLive can start
				// again.
				super.onVideoLoading(player, extraInfo);
				//缓冲中
				if (isClassOver) {
					((LiveClassActivity) mContext).acceptSignalingClassOver();
					onStatus(false);
				} else {
					isVideoLoadding(true);
					onLiveViewState(false);
					isPlay = false;
				}
			}

			@Override
			public void onVideoPlaying(V2TXLivePlayer player, boolean firstPlay, Bundle extraInfo) {
				// The first frame clears the pending click so later errors stop triggering
				// restarts.
				super.onVideoPlaying(player, firstPlay, extraInfo);
				isClickClassbegin = false;
				isVideoLoadding(false);
				onLiveViewState(true);
				isPlay = true;
			}

			@Override
			public void onPlayoutVolumeUpdate(V2TXLivePlayer player, int volume) {
				super.onPlayoutVolumeUpdate(player, volume);
			}

			@Override
			public void onStatisticsUpdate(V2TXLivePlayer player, V2TXLiveDef.V2TXLivePlayerStatistics statistics) {
				super.onStatisticsUpdate(player, statistics);
			}

			@Override
			public void onSnapshotComplete(V2TXLivePlayer player, Bitmap image) {
				super.onSnapshotComplete(player, image);
			}

			@Override
			public void onRenderVideoFrame(V2TXLivePlayer player, V2TXLiveDef.V2TXLiveVideoFrame frame) {
				super.onRenderVideoFrame(player, frame);
			}

			@Override
			public void onReceiveSeiMessage(V2TXLivePlayer player, int payloadType, byte[] data) {
				super.onReceiveSeiMessage(player, payloadType, data);
			}

		});
		mLivePlayer.startPlay(playUrl);
	}

	/**
	 * Stops the player and removes its observer so no more callbacks reach this view; nulling it
	 * also turns any pending retry into a no-op.
	 */
	public void onRelease() {
		if (mLivePlayer != null) {
			mLivePlayer.stopPlay();
			mLivePlayer.setObserver(null);
			mLivePlayer = null;
		}
		isPlay = false;
		isVideoLoadding(false);
	}

	/**
	 * isPause makes the next onResumeLive rebuild the player, and clearing isPlay lets that
	 * onPlayLive go ahead.
	 */
	public void onPauseLive() {//暂停直播
		isPause = true;
		isPlay = false;
		if (mLivePlayer != null) {
			mLivePlayer.pauseAudio();
			mLivePlayer.pauseVideo();
		}
		txCloudVideoView.setVisibility(View.GONE);
	}

	/**
	 * After a pause, it releases and restarts from the room's stored URL; with an empty URL,
	 * onPlayLive returns and the existing player, if any, is resumed below.
	 */
	public void onResumeLive() {//恢复直播
		if (isPause) {
			String liveUrl = RoomInfo.getInstance().getLiveRtmp();
			if (!TextUtils.isEmpty(liveUrl)) {
				onRelease();
			}
			onPlayLive(liveUrl, false);
		}
		txCloudVideoView.setVisibility(View.VISIBLE);
		if (mLivePlayer != null) {
			mLivePlayer.resumeVideo();
			mLivePlayer.resumeAudio();
		}
		isPause = false;
	}

	//直播加载视频
	public void isVideoLoadding(boolean isLoadding) {
		rl_loadding.setVisibility(isLoadding ? View.VISIBLE : View.GONE);
		rlLiveTeabg.setVisibility(isLoadding && mLayoutState != 4 ? View.VISIBLE : View.GONE);
		tvLiveStatus.setVisibility(!isLoadding ? View.VISIBLE : View.GONE);
	}

	/**
	 * Set before starting a stream so that player errors trigger timed restarts.
	 */
	public void setOnClickClassBegin(boolean bb) {
		isClickClassbegin = bb;
	}

	/**
	 * The flag is also read by the observer on later buffering. The activity is notified here only
	 * when the context is a LiveClassActivity.
	 */
	public void onClassOver(boolean classOver) {
		isClassOver = classOver;
		if (isClassOver) {
			if (mContext instanceof LiveClassActivity) {
				((LiveClassActivity) mContext).acceptSignalingClassOver();
				onStatus(false);
			}
		}

	}

	/**
	 * playvideo makes onRoomJoin start the own video only once; roomjoin just records the join.
	 */
	boolean playvideo, roomjoin;

	/**
	 * Expects the tile built by on1v1LayoutInit. true stops rendering the user's own peer and
	 * shows the disabled-camera icon; false hides the placeholder and renders the camera.
	 */
	public void openMyVideo(boolean isClose) {
		if (isClose) {
			TKRoomManager.getInstance().unPlayVideo(TKRoomManager.getInstance().getMySelf().getPeerId());
			videoItem.sf_video.setVisibility(GONE);
			videoItem.img_video_back.setVisibility(VISIBLE);
			videoItem.img_video_back.setImageResource(R.drawable.tk_icon_disable_camera);
		} else {
			videoItem.img_video_back.setVisibility(GONE);
			videoItem.img_video_back.setImageResource(R.drawable.tk_icon_camera_close);
			TKRoomManager.getInstance().playVideo(TKRoomManager.getInstance().getMySelf().getPeerId(), videoItem.sf_video, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
			videoItem.sf_video.setVisibility(VISIBLE);
		}

	}
}
