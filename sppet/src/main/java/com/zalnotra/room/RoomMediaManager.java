/*
 * Routes room audio, video, file, media and screen-share playback to one of two engines: a
 * Tencent-based cache utility or TKRoomManager's renderer. A static flag, computed by initTxVideo
 * from the room type and the local user's role, picks the engine and is read by every dispatch
 * method. In Tencent mode, peer video and audio calls still go to TKRoomManager when the peer id
 * is the local user's own, while media and screen share go to Tencent for any peer. One lazily
 * created singleton serves all callers, and its constructor sets the flag on first access.
 */
package com.zalnotra.room;

import android.view.View;

import com.zalnotra.tools.TxVideoViewCatchUtils;
import com.zalnotra.ui.holder.VideoItemToMany;
import com.velmeren.room.TKRoomManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import org.tkwebrtc.RendererCommon;
import org.tkwebrtc.SurfaceViewRenderer;

public class RoomMediaManager {

    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly constructed
     * instance to another thread.
     */
    private volatile static RoomMediaManager mInstance;
    /**
     * Static and shared across calls; changes only when initTxVideo runs, so later role or room
     * changes need an explicit call to take effect.
     */
    private static boolean isTxVideo;

    private RoomMediaManager() {
        // 不能通过反射创建单例
        initTxVideo();
        // initTxVideo runs before this check, so a second construction (for example through
        // reflection) still recomputes the static flag before it throws.
        if (mInstance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    /**
     * 只能通过该方法，获取RoomMediaManager的唯一实例
     *
     * @return RoomMediaManager的实例
     */
    public static RoomMediaManager getInstance() {
        if (mInstance == null) {
            synchronized (RoomMediaManager.class) {
                // Second null check inside the lock stops two threads that both passed the first
                // check from each creating an instance.
                if (mInstance == null) {
                    mInstance = new RoomMediaManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 判断该使用哪个视频渲染引擎
     */
    public boolean initTxVideo() {
        // True only when room type is 8 and own role is 2 or 98; for example type 8 with role 0
        // gives false.
        isTxVideo = RoomInfo.getInstance().getRoomType() == 8
                && (TKRoomManager.getInstance().getMySelf().getRole() == 2 || TKRoomManager.getInstance().getMySelf().getRole() == 98);
        return isTxVideo;
    }

    /**
     * 播放用户视频
     */
    public void playVideo(String peerId, final VideoItemToMany video, RendererCommon.ScalingType type) {
        if (isTxVideo && !isMyVideo(peerId)) {
            TxVideoViewCatchUtils.getmInstance().onPlayVideo(video.parent.getContext(), video, peerId);
        } else
            TKRoomManager.getInstance().playVideo(peerId, video.sf_video, type);
    }

    public void playVideo(String peerId, VideoItemToMany video, RendererCommon.ScalingType type, String jsonString) {
        if (isTxVideo && !isMyVideo(peerId)) {
            TxVideoViewCatchUtils.getmInstance().onPlayVideo(video.parent.getContext(), video, peerId);
        } else {
            // Hides the Tencent view and shows the surface renderer so only one is visible; either
            // view may be null on the holder.
            if (video.txsf_video != null)
                video.txsf_video.setVisibility(View.GONE);
            if (video.sf_video != null)
                video.sf_video.setVisibility(View.VISIBLE);
            TKRoomManager.getInstance().playVideo(peerId, video.sf_video, type, jsonString);
        }
    }

    /**
     * 关闭用户视频
     */
    public void unPlayVideo(String peerId, String jsonString) {
        // In Tencent mode a remote peer's video is closed through the Tencent cache, as in the
        // single-argument overload.
        if (!isTxVideo || isMyVideo(peerId))
            TKRoomManager.getInstance().unPlayVideo(peerId, jsonString);
        else
            TxVideoViewCatchUtils.getmInstance().onCloseVideo(peerId);
    }

    public void unPlayVideo(String peerId) {
        if (isTxVideo && !isMyVideo(peerId)) {
            TxVideoViewCatchUtils.getmInstance().onCloseVideo(peerId);
        } else {
            TKRoomManager.getInstance().unPlayVideo(peerId);
        }
    }

    /**
     * 播放用户音频
     */
    public void playAudio(String peerId) {
        if (isTxVideo && !isMyVideo(peerId)) {
            TxVideoViewCatchUtils.getmInstance().onPlayAudio(peerId);
        } else {
            TKRoomManager.getInstance().playAudio(peerId);
        }
    }

    /**
     * 关闭音频
     */
    public void unPlayAudio(String peerId) {
        if (isTxVideo && !isMyVideo(peerId)) {
            TxVideoViewCatchUtils.getmInstance().onCloseAudio(peerId);
        } else {
            TKRoomManager.getInstance().unPlayAudio(peerId);
        }
    }


    /**
     * 播放文件
     */
    public void onPlayFile(String peerId, SurfaceViewRenderer video, TXCloudVideoView txsf_video) {
        // In Tencent mode this is a no-op and txsf_video is never used.
        if (!isTxVideo) {
            TKRoomManager.getInstance().playFile(peerId, video);
        }
    }

    /**
     * 播放媒体文件
     */
    public void onPlayMedia(String peerId, SurfaceViewRenderer video, TXCloudVideoView txsf_video) {
        if (isTxVideo) {
            // txsf_video must be non-null here, since its context is read.
            TxVideoViewCatchUtils.getmInstance().playMedia(txsf_video.getContext(), txsf_video, peerId);
        } else {
            // With no renderer, playMedia(true) is called instead of binding the peer to a view.
            if (video == null) {
                TKRoomManager.getInstance().playMedia(true);
            } else {
                TKRoomManager.getInstance().playMedia(peerId, video);
            }
        }
    }

    /**
     * 播放桌面共享
     */
    public void onplayScreen(String peerId, SurfaceViewRenderer sf_video, TXCloudVideoView txsf_video) {
        if (isTxVideo) {
            TxVideoViewCatchUtils.getmInstance().playScreen(txsf_video.getContext(), txsf_video, peerId);
        } else {
            TKRoomManager.getInstance().playScreen(peerId, sf_video);
        }
    }

    /**
     * 判断是不是自己的视频
     */
    private boolean isMyVideo(String peerId) {
        // peerId must be non-null, or equals throws NullPointerException.
        return peerId.equals(TKRoomManager.getInstance().getMySelf().getPeerId());
    }

    /**
     * 暂停腾讯视频
     */
    public void onPauseLive(String peerid) {
        // Does nothing outside Tencent mode.
        if (isTxVideo) {
            TxVideoViewCatchUtils.getmInstance().onPause(peerid);
        }
    }

    /**
     * 恢复腾讯视频
     */
    public void onResumeLive(String peerid) {
        if (isTxVideo) {
            TxVideoViewCatchUtils.getmInstance().onResumeLive(peerid);
        }
    }

    /**
     * Empty, so the singleton and the static flag stay as they are after calling it.
     */
    public void onRelease() {
    }


}
