/* Stand-in for the Tencent LiteAV live player (com.tencent.live2 / rtmp / liteav): no stream is decoded; a player
 * "plays" a URL by connecting and showing a placeholder in its TXCloudVideoView, and reports it to its observer. */
package com.tencent.live2.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.live2.V2TXLivePlayer;
import com.tencent.live2.V2TXLivePlayerObserver;
import com.tencent.rtmp.ui.TXCloudVideoView;

/** Plays a URL: an rtmp/http(s)/webrtc address connects and plays; anything else fails with -2 (invalid parameter). */
public class V2TXLivePlayerImpl implements V2TXLivePlayer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private V2TXLivePlayerObserver observer;
    private TXCloudVideoView view;
    private String url;
    private boolean playing;
    private boolean audioPaused;
    private boolean videoPaused;

    public V2TXLivePlayerImpl(Context context) {
    }

    @Override
    public void setObserver(V2TXLivePlayerObserver observer) {
        this.observer = observer;
    }

    @Override
    public int setRenderView(TXCloudVideoView view) {
        this.view = view;
        return 0;
    }

    @Override
    public int setCacheParams(float minTime, float maxTime) {
        // Only checks the two times and keeps neither, because nothing is buffered here. The
        // library's player uses them as the bounds of its stream cache.
        return minTime >= 0 && maxTime >= minTime ? 0 : -2;
    }

    /** The URL played, or null. */
    public String getUrl() {
        return url;
    }

    @Override
    public int startPlay(final String url) {
        if (url == null || !url.matches("(rtmp|https?|webrtc|trtc)://.+")) {
            final V2TXLivePlayerObserver o = observer;
            if (o != null) main.post(() -> o.onError(this, -2, "invalid url: " + url, null));
            return -2;
        }
        this.url = url;
        playing = true;
        main.post(() -> {
            if (!playing || !url.equals(this.url)) return;
            if (view != null) view.setShowing(true);
            if (observer != null) {
                observer.onConnected(this, null);
                observer.onVideoPlaying(this, true, null);
            }
        });
        return 0;
    }

    @Override
    public int stopPlay() {
        playing = false;
        url = null;
        if (view != null) view.setShowing(false);
        return 0;
    }

    @Override
    public int isPlaying() {
        return playing ? 1 : 0;
    }

    @Override
    public int pauseAudio() {
        // Only records the flag, because no sound is played here. The library's player mutes the
        // stream's audio.
        audioPaused = true;
        return 0;
    }

    @Override
    public int resumeAudio() {
        audioPaused = false;
        return 0;
    }

    @Override
    public int pauseVideo() {
        videoPaused = true;
        if (view != null) view.setShowing(false);
        return 0;
    }

    @Override
    public int resumeVideo() {
        videoPaused = false;
        if (view != null && playing) view.setShowing(true);
        return 0;
    }

    public boolean isAudioPaused() {
        return audioPaused;
    }

    public boolean isVideoPaused() {
        return videoPaused;
    }
}
