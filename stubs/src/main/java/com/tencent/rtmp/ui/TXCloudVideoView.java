/* Stand-in for the Tencent LiteAV live player (com.tencent.live2 / rtmp / liteav): no stream is decoded; a player
 * "plays" a URL by connecting and showing a placeholder in its TXCloudVideoView, and reports it to its observer. */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Where a live player shows its video: a solid dark-teal placeholder while it plays. */
public class TXCloudVideoView extends FrameLayout {
    private boolean showing;

    public TXCloudVideoView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
        invalidate();
    }

    public boolean isShowing() {
        return showing;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Paints one solid colour while showing, where Tencent's view renders the decoded video.
        if (showing) canvas.drawColor(Color.rgb(0x00, 0x5F, 0x6B));
    }
}
