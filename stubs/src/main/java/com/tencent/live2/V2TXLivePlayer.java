/* Stand-in for the Tencent LiteAV live player (com.tencent.live2 / rtmp / liteav): no stream is decoded; a player
 * "plays" a URL by connecting and showing a placeholder in its TXCloudVideoView, and reports it to its observer. */
package com.tencent.live2;

import com.tencent.rtmp.ui.TXCloudVideoView;

public interface V2TXLivePlayer {
    void setObserver(V2TXLivePlayerObserver observer);

    int setRenderView(TXCloudVideoView view);

    int setCacheParams(float minTime, float maxTime);

    int startPlay(String url);

    int stopPlay();

    int isPlaying();

    int pauseAudio();

    int resumeAudio();

    int pauseVideo();

    int resumeVideo();
}
