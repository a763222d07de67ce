/*
 * Binds Tencent V2TXLivePlayerImpl players to room peer IDs and plays each peer's stream into a
 * TXCloudVideoView, all through one shared instance. A caller first registers a stream URL with
 * setRoomTxVideoUrl. onPlayVideo, playMedia or playScreen then go through playLive, which takes a
 * player from getRenderer, attaches an observer that retries the stream 1.5 seconds after an
 * error, and starts playback. The maps are linked only by peer ID strings. Pause, resume, audio
 * and close calls find a player by scanning for its peer ID, and onRelease stops every player and
 * drops the instance.
 */
package com.zalnotra.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zalnotra.ui.holder.VideoItemToMany;
import com.velmeren.room.TKRoomManager;
import com.tencent.liteav.basic.log.TXCLog;
import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePlayer;
import com.tencent.live2.V2TXLivePlayerObserver;
import com.tencent.live2.impl.V2TXLivePlayerImpl;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * 文件说明：整合腾讯房间内视频播放
 */
public class TxVideoViewCatchUtils {
    /**
     * The shared instance, created by getmInstance and set back to null by onRelease so the next
     * getmInstance builds fresh maps.
     */
    private static TxVideoViewCatchUtils mInstance = null;
    /**
     * Player to the peer ID it plays; the value "" marks a stopped player that getRenderer may
     * hand out again. Entries leave this map only when onRelease clears it.
     */
    private HashMap<V2TXLivePlayerImpl, String> playerArrayList;//v2TXLivePlayer
    /**
     * Peer ID to the list item showing that peer; while an entry exists, onPlayVideo will not
     * start the same peer again.
     */
    private HashMap<String, VideoItemToMany> rendererArrayList;//item界面 VideoItemToMany 对应 用户peerID
    /**
     * Peer ID to the view the stream renders into; the error observer posts its delayed retry on
     * this view.
     */
    private HashMap<String, TXCloudVideoView> videoViewArrayList;//每个人的TXCloudVideoView 对应 用户peerID
    /**
     * Peer ID to stream URL, stored as Object and turned into a string with toString when playback
     * starts.
     */
    private HashMap<String, Object> urlArrayList;//流对应的url
    /**
     * Options stored per peer by setMediaOptions; this class only stores, returns and clears them.
     */
    private HashMap<String, JSONObject> mediaOptions;//mediaoptions

    /**
     * Throws if an instance already exists, so only getmInstance should create one; it also turns
     * on Tencent console logging before the maps are built.
     */
    private TxVideoViewCatchUtils() {
        if (mInstance != null) {
            throw new RuntimeException("instance is exist!");
        }
        TXCLog.init();
        TXCLog.setConsoleEnabled(true);

        if (null == urlArrayList) {
            urlArrayList = new HashMap<>();
        }
        if (null == rendererArrayList) {
            rendererArrayList = new HashMap<>();
        }
        if (null == playerArrayList) {
            playerArrayList = new HashMap<>();
        }
        if (null == videoViewArrayList) {
            videoViewArrayList = new HashMap<>();
        }
        if (null == mediaOptions) {
            mediaOptions = new HashMap<>();
        }
    }

    /**
     * Creation runs under the class lock, so concurrent first calls receive the same instance.
     */
    public static TxVideoViewCatchUtils getmInstance() {
        synchronized (TxVideoViewCatchUtils.class) {
            if (mInstance == null) {
                mInstance = new TxVideoViewCatchUtils();
            }
            return mInstance;
        }
    }

    /**
     * Returns the first player whose value is "" or already peerID, and claims it for peerID;
     * otherwise it makes a new player that playLive then adds to the map. Example: with {A:"p1",
     * B:""} and peerID "p2" it returns B and sets it to "p2"; with {A:"p1"} it returns a new
     * player.
     */
    public V2TXLivePlayerImpl getRenderer(Context context, String peerID) {
        synchronized (this) {
            if (playerArrayList.size() > 0) {
                for (V2TXLivePlayerImpl key : playerArrayList.keySet()) {
                    if (null == key) {
                        continue;
                    }
                    // The empty check reuses a player freed by onCloseVideo, and the equals check
                    // reuses the one already serving this peer instead of making a second player.
                    if (TextUtils.isEmpty(playerArrayList.get(key)) || peerID.equals(playerArrayList.get(key))) {
                        playerArrayList.put(key, peerID);
                        return key;
                    }
                }
                return onCreatePlayer(context);
            } else {
                return onCreatePlayer(context);
            }
        }
    }

    private V2TXLivePlayerImpl onCreatePlayer(Context context) {
        V2TXLivePlayerImpl player = new V2TXLivePlayerImpl(context);
        return player;
    }

    /**
     * Starts only when a URL is registered for the peer and the peer has no list item yet, so
     * repeated binds do nothing until onCloseVideo removes the entry.
     */
    public void onPlayVideo(Context context, VideoItemToMany holder, String peerID) {
        if (!urlArrayList.containsKey(peerID)) {
            return;
        }
        if (rendererArrayList.containsKey(peerID)) {
            return;
        }

        // Shows the Tencent view in place of the other view; onCloseVideo swaps them back.
        holder.sf_video.setVisibility(View.GONE);
        holder.txsf_video.setVisibility(View.VISIBLE);
        // Keyed by holder.peerid while the guard above and onCloseVideo look up by peerID, so both
        // must name the same peer for the item to be found again.
        rendererArrayList.put(holder.peerid, holder);
        playLive(context, holder.txsf_video, peerID);
    }

    /**
     * The view is recorded before the URL check, so it is stored even when playback does not
     * start.
     */
    private void playLive(Context context, TXCloudVideoView holder, String peerID) {
        videoViewArrayList.put(peerID, holder);
        if (!urlArrayList.containsKey(peerID)) {
            return;
        }
        final V2TXLivePlayerImpl renderer = getRenderer(context, peerID);
        // Adds a newly created player to the map, or writes the same peer again for a reused one.
        playerArrayList.put(renderer, peerID);
        //设置显示视频的 view
        renderer.setRenderView(holder);
        // Sets both cache time bounds to 1.
        renderer.setCacheParams(1, 1);
        //监听直播相关事件
        renderer.setObserver(new V2TXLivePlayerObserver() {
            // Only errors are handled; every other callback just calls the default. On any code
            // other than 8 the failed player's peer is found and its stream is restarted from the
            // stored URL after 1500 ms.
            @Override
            public void onError(V2TXLivePlayer player, int code, String msg, Bundle extraInfo) {
                super.onError(player, code, msg, extraInfo);
                // After onRelease these maps are null, so errors that arrive late are ignored.
                if (null == playerArrayList || null == urlArrayList) {
                    return;
                }
                //错误码8不重新拉流
                if (code == 8) {
                    return;
                }
                // The callback only gives the player, so its peer ID is found by scanning for the
                // same player object.
                for (Map.Entry<V2TXLivePlayerImpl, String> entry : playerArrayList.entrySet()) {
                    if (entry.getKey() != player) {
                        continue;
                    }
                    // Peer IDs containing "media", "screen" or "file" are retried with no further
                    // check; other peers are retried only while still publishing.
                    if (entry.getValue().toString().contains("media") ||
                            entry.getValue().toString().contains("screen") ||
                            entry.getValue().toString().contains("file")) {
                        // The runnable checks again that the URL map and this peer's URL exist,
                        // since onRelease may have cleared them during the delay.
                        videoViewArrayList.get(entry.getValue().toString()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (null != entry.getValue() && null != player && null != urlArrayList) {
                                    if (null != urlArrayList.get(entry.getValue().toString())) {
                                        player.startPlay(urlArrayList.get(entry.getValue().toString()).toString());
                                    }
                                }
                            }
                        }, 1500);
                    } else {
                        // A freed player with value "" gets no retry.
                        if (!StringUtils.isEmpty(entry.getValue().toString())) {
                            //判断该用户如果已经下讲台，就不再去进行播放
                            if (TKRoomManager.getInstance().getUser(entry.getValue().toString()) != null &&
                                    TKRoomManager.getInstance().getUser(entry.getValue().toString()).getPublishState() > 0 &&
                                    TKRoomManager.getInstance().getUser(entry.getValue().toString()).getPublishState() < 4) {
                                // The user must exist and report a publish state from 1 to 3; for
                                // example, state 0 or 4 skips the retry.
                                videoViewArrayList.get(entry.getValue().toString()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null != player && null != urlArrayList) {
                                            if (null != entry.getValue() && null != urlArrayList.get(entry.getValue().toString())) {
                                                player.startPlay(urlArrayList.get(entry.getValue().toString()).toString());
                                            }
                                        }
                                    }
                                }, 1500);
                            }
                        }
                    }
                    // Stops at the matching player, since a player appears only once as a key.
                    break;
                }
            }

            @Override
            public void onWarning(V2TXLivePlayer player, int code, String msg, Bundle extraInfo) {
                super.onWarning(player, code, msg, extraInfo);
            }

            @Override
            public void onConnected(V2TXLivePlayer player, Bundle extraInfo) {
                super.onConnected(player, extraInfo);
            }

            @Override
            public void onVideoLoading(V2TXLivePlayer player, Bundle extraInfo) {
                super.onVideoLoading(player, extraInfo);
            }

            @Override
            public void onVideoPlaying(V2TXLivePlayer player, boolean firstPlay, Bundle extraInfo) {
                super.onVideoPlaying(player, firstPlay, extraInfo);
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
        // 启动播放
        if (urlArrayList.containsKey(peerID)) {
            // Uses the registered URL; without one, the peer ID string itself is passed to
            // startPlay.
            renderer.startPlay(urlArrayList.get(peerID).toString());
        } else {
            renderer.startPlay(peerID);
        }
    }

    //暂停音视频
    public void onPause(String peerID) {
        // Pauses video and audio on the first player mapped to peerID and does nothing when none
        // matches; onResumeLive undoes this.
        for (V2TXLivePlayerImpl key : playerArrayList.keySet()) {
            if (playerArrayList.get(key).equals(peerID)) {
                key.pauseVideo();
                key.pauseAudio();
                break;
            }
        }
    }

    //恢复音视频
    public void onResumeLive(String peerID) {
        // Uses the same lookup as onPause and resumes both video and audio.
        for (V2TXLivePlayerImpl key : playerArrayList.keySet()) {
            if (playerArrayList.get(key).equals(peerID)) {
                key.resumeVideo();
                key.resumeAudio();
                break;
            }
        }
    }

    /**
     * Closes every peer that holds a player; freed players marked "" are skipped.
     */
    public void onCloseAllVideo() {
        for (String peerID : playerArrayList.values()) {
            if (StringUtils.isEmpty(peerID)) {
                continue;
            }
            onCloseVideo(peerID);
        }
    }

    //停止拉流并重置界面
    public void onCloseVideo(String peerID) {
        // Only the first player mapped to peerID is closed.
        for (Map.Entry<V2TXLivePlayerImpl, String> entry : playerArrayList.entrySet()) {
            if (null == entry.getKey() || StringUtils.isEmpty(entry.getValue().toString()) || !peerID.equals(entry.getValue().toString())) {
                continue;
            }
            // Removing the observer after stopping means later errors on this player trigger no
            // retry.
            entry.getKey().stopPlay();
            entry.getKey().setObserver(null);
            // Marks the player free rather than removing it, so getRenderer can give it to the
            // next peer.
            playerArrayList.put(entry.getKey(), "");
            // Restores the list item's original view and removes the entry so onPlayVideo can
            // start this peer again.
            if (rendererArrayList.get(peerID) != null) {
                rendererArrayList.get(peerID).txsf_video.setVisibility(View.GONE);
                if (rendererArrayList.get(peerID).sf_video != null) {
                    rendererArrayList.get(peerID).sf_video.setVisibility(View.VISIBLE);
                }
                rendererArrayList.remove(peerID);
            }
            videoViewArrayList.remove(peerID);
            break;
        }
    }

    /**
     * Pauses audio on every player, including freed ones; onPlayAudio resumes one peer at a time.
     */
    public void onCloseAllAudio() {
        for (Map.Entry<V2TXLivePlayerImpl, String> entry : playerArrayList.entrySet()) {
            if (null == entry.getKey()) {
                continue;
            }
            entry.getKey().pauseAudio();
        }
    }

    /**
     * Pauses only the audio of the player mapped to peerID; video keeps playing.
     */
    public void onCloseAudio(String peerID) {
        for (Map.Entry<V2TXLivePlayerImpl, String> entry : playerArrayList.entrySet()) {
            if (null == entry.getKey() || StringUtils.isEmpty(entry.getValue().toString()) || !peerID.equals(entry.getValue().toString())) {
                continue;
            }
            entry.getKey().pauseAudio();
            break;
        }
    }

    /**
     * Finds the player the same way onCloseAudio does and undoes its audio pause.
     */
    public void onPlayAudio(String peerID) {
        for (Map.Entry<V2TXLivePlayerImpl, String> entry : playerArrayList.entrySet()) {
            if (null == entry.getKey() || StringUtils.isEmpty(entry.getValue().toString()) || !peerID.equals(entry.getValue().toString())) {
                continue;
            }
            // Resumes audio whether or not the stream is playing.
            entry.getKey().resumeAudio();
            break;
        }
    }

    //播放媒体文件
    public void playMedia(Context context, TXCloudVideoView videoView, String peerID) {
        // Goes straight to playLive, so unlike onPlayVideo it neither checks rendererArrayList nor
        // swaps item views.
        playLive(context, videoView, peerID);
    }

    //播放桌面共享
    public void playScreen(Context context, TXCloudVideoView videoView, String peerID) {
        // Same path as playMedia; the two differ only in name.
        playLive(context, videoView, peerID);
    }

    /**
     * Must be called before playback, since onPlayVideo and playLive skip peers without a URL; a
     * later call changes the URL used by the next start or error retry.
     */
    public void setRoomTxVideoUrl(String peerID, String url) {
        urlArrayList.put(peerID, url);
    }

    public void setMediaOptions(String peerID, JSONObject options) {
        mediaOptions.put(peerID, options);
    }

    /**
     * Returns the map this class uses, so changes made by callers affect its lookups.
     */
    public HashMap<V2TXLivePlayerImpl, String> getPlayerArrayList() {
        return playerArrayList;
    }

    public HashMap<String, VideoItemToMany> getRendererArrayList() {
        return rendererArrayList;
    }

    public HashMap<String, Object> getUrlArrayList() {
        return urlArrayList;
    }

    public HashMap<String, JSONObject> getMediaOptions() {
        return mediaOptions;
    }

    /**
     * Stops every player, then clears and nulls the maps and the instance; any code still holding
     * the old instance would meet null maps, and getmInstance then builds a new one.
     */
    public void onRelease() {
        for (Map.Entry<V2TXLivePlayerImpl, String> entry : playerArrayList.entrySet()) {
            if (null == entry.getKey()) {
                continue;
            }
            entry.getKey().stopPlay();
        }
        playerArrayList.clear();
        playerArrayList = null;
        urlArrayList.clear();
        urlArrayList = null;
        mediaOptions.clear();
        mediaOptions = null;
        rendererArrayList.clear();
        rendererArrayList = null;
        mInstance = null;
    }
}
