/* Stand-in for the Tencent LiteAV live player (com.tencent.live2 / rtmp / liteav): no stream is decoded; a player
 * "plays" a URL by connecting and showing a placeholder in its TXCloudVideoView, and reports it to its observer. */
package com.tencent.live2;

public class V2TXLiveDef {
    public static class V2TXLivePlayerStatistics {
        public int width;
        public int height;
        public int fps;
        public int videoBitrate;
        public int audioBitrate;
    }

    public static class V2TXLiveVideoFrame {
        public int width;
        public int height;
        public byte[] data;
    }
}
