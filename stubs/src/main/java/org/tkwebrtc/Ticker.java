/* Stand-in for the room SDK's WebRTC build (org.tkwebrtc): no real media. Streams carry placeholder frames and
 * silent audio between stand-in peer connections; renderers show a solid placeholder. */
package org.tkwebrtc;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** The clock that drives the stand-in's frame and audio sources. */
final class Ticker {
    private static final ScheduledExecutorService CLOCK = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "tkwebrtc-media");
        t.setDaemon(true);
        return t;
    });

    private Ticker() {
    }

    static ScheduledFuture<?> every(long periodMs, Runnable task) {
        return CLOCK.scheduleAtFixedRate(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                android.util.Log.w("tkwebrtc", e);
            }
        }, 0, periodMs, TimeUnit.MILLISECONDS);
    }
}
