/* Stand-in for the room SDK's WebRTC build (org.tkwebrtc): no real media. Streams carry placeholder frames and
 * silent audio between stand-in peer connections; renderers show a solid placeholder. */
package org.tkwebrtc;

/** A rendering context; the stand-in draws with the platform's canvas, so it holds nothing. */
public class EglBase {
    public interface Context {
    }

    private final Context context = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    /**
     * Frees nothing; WebRTC's release destroys its EGL context.
     */
    public void release() {
    }
}
