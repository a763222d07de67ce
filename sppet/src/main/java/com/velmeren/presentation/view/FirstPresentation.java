/*
 * Shows video on the Display given at construction by filling the root FrameLayout with a
 * SurfaceViewRenderer and handing it to TKRoomManager for playback. The renderer is created in
 * onCreate, bound to a fresh EGL context in onStart, and released with that context in onStop.
 * play and setMirror rely on onCreate having run, since mRenderer is null before it.
 */
package com.velmeren.presentation.view;

import android.app.Presentation;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.Display;
import android.widget.FrameLayout;

import com.velmeren.talmeno.R;
import com.velmeren.room.TKRoomManager;

import org.tkwebrtc.EglBase;
import org.tkwebrtc.RendererCommon;
import org.tkwebrtc.SurfaceViewRenderer;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
public class FirstPresentation extends Presentation {

    public SurfaceViewRenderer mRenderer;
    private FrameLayout mRootView;
    private EglBase mEgl;

    public FirstPresentation(Context outerContext, Display display) {
        super(outerContext, display);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.presentation_first);
        init();
    }

    private void init() {
        mRootView = (FrameLayout) findViewById(R.id.root);
        mRenderer = new SurfaceViewRenderer(getContext());
        // Places this surface on top of other SurfaceViews in the window while keeping it behind
        // the window itself.
        mRenderer.setZOrderMediaOverlay(true);
        mRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        mRootView.addView(mRenderer);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The renderer gets its own EGL context, released at onStop, and no renderer event listener.
        if (mEgl == null && mRenderer != null) {
            // Because onStop nulls mEgl, each onStart after a stop builds a new context and
            // re-initializes the released renderer.
            mEgl = EglBase.create();
            mRenderer.init(mEgl.getEglBaseContext(), null);
        }
    }

    @Override
    protected void onStop() {
        if (mRenderer != null) {
            mRenderer.release();
        }
        if (mEgl != null) {
            mEgl.release();
            mEgl = null;
        }
        super.onStop();
    }

    public void play(String videoUrl) {
        // Passes SCALE_ASPECT_BALANCED along with the renderer, unlike the SCALE_ASPECT_FIT set on
        // it in init.
        TKRoomManager.getInstance().playVideo(videoUrl, mRenderer, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
    }

    public void setMirror(boolean mirror) {
        mRenderer.setMirror(mirror);
    }
}
