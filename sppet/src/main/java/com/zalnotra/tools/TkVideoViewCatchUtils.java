/*
 * Keeps a process-wide pool of WebRTC SurfaceViewRenderer views, each mapped to the peer id whose
 * video it currently shows, so views are reused rather than recreated. A renderer mapped to an
 * empty string is free, and the local user's own peer id is stored as "main". Callers get a
 * renderer through getRenderer or getTeaRenderer, which detach it from any previous parent, make
 * it visible and optionally round its corners. They release it through onClearSurfaceViewPeerid or
 * onClearAllSurfaceViewPeerid. New renderers share one lazily created EGL context.
 */
package com.zalnotra.tools;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import com.zalnotra.ui.view.videoViewPage.VideoViewPagerManager;
import com.velmeren.room.TKRoomManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.tkwebrtc.EglBase;
import org.tkwebrtc.RendererCommon;
import org.tkwebrtc.SurfaceViewRenderer;

public class TkVideoViewCatchUtils {

    /**
     * Maps each renderer to a peer id: "" marks a free renderer and "main" the local user. HashMap
     * order is unspecified, so which free renderer gets picked is arbitrary.
     */
    private HashMap<SurfaceViewRenderer, String> rendererArrayList = new HashMap<SurfaceViewRenderer, String>();

    private static TkVideoViewCatchUtils mInstance;

    private EglBase rootEglBase;

    /**
     * Lazily creates the single instance under the class lock.
     */
    public static TkVideoViewCatchUtils getmInstance() {
        synchronized (TkVideoViewCatchUtils.class) {
            if (mInstance == null){
                mInstance = new TkVideoViewCatchUtils();
            }
            return mInstance;
        }
    }

    /**
     * Returns the first renderer that is free or already bound to this peer and rebinds it;
     * otherwise it creates and pools a new one. Example: with {A:"", B:"p2"}, a request for p2
     * returns A, now bound to p2, if A is iterated first, leaving two renderers bound to p2.
     */
    public SurfaceViewRenderer getRenderer(Context context, String peerid){
        synchronized (this) {
            //自己的peerid用main
            String peerId = peerid;
            // The local user's id becomes "main" before lookup, matching how onPutPerrid stores
            // it; the room manager must already have a self user here.
            if (peerId.equals(TKRoomManager.getInstance().getMySelf().getPeerId())) {
                peerId = "main";
            }
            if (rendererArrayList.size() > 0) {
                Set<SurfaceViewRenderer> keySet = rendererArrayList.keySet();
                for (SurfaceViewRenderer renderer : keySet) {
                    // put on an existing key does not structurally modify the map, and the method
                    // returns right after, so iterating keySet is not disturbed.
                    if (renderer != null && (TextUtils.isEmpty(rendererArrayList.get(renderer)) || peerId.equals(rendererArrayList.get(renderer)))) {
                        rendererArrayList.put(renderer, peerId);

                        // Detaching comes first because a view can have only one parent and the
                        // caller will add it to a new one.
                        removeSelfFromParent(renderer);

                        if (renderer.getVisibility() != View.VISIBLE) {
                            renderer.setVisibility(View.VISIBLE);

                        }
                        return renderer;

                    }
                }
                // No free or matching renderer was found, so a new one is created and bound.
                SurfaceViewRenderer rendererNew = onCreateSurfaceView(context);
                rendererArrayList.put(rendererNew, peerId);

                if( rendererNew.getVisibility() != View.VISIBLE){
                    rendererNew.setVisibility(View.VISIBLE);
                }

                return rendererNew;
            } else {
                SurfaceViewRenderer surfaceViewRenderer = onCreateSurfaceView(context);
                rendererArrayList.put(surfaceViewRenderer, peerId);
                if( surfaceViewRenderer.getVisibility() != View.VISIBLE){
                    surfaceViewRenderer.setVisibility(View.VISIBLE);
                }

                return surfaceViewRenderer;
            }
        }

    }

    /**
     * Unlike getRenderer, this reuses only a renderer already bound to exactly this peer id; free
     * renderers are ignored and the local user's id is not replaced by "main".
     */
    public SurfaceViewRenderer getTeaRenderer(Context context, String peerid, float radiu){
        //老师视频
        if (rendererArrayList.size() > 0){
            Set<SurfaceViewRenderer> keySet = rendererArrayList.keySet();
            for (SurfaceViewRenderer renderer: keySet) {
                if(renderer!=null && peerid.equals(rendererArrayList.get(renderer))) {
                    rendererArrayList.put(renderer, peerid);

                    removeSelfFromParent(renderer);

                    if (renderer.getVisibility() != View.VISIBLE){
                        renderer.setVisibility(View.VISIBLE);
                    }
                    onSetRadius(renderer, radiu);
                    return renderer;
                }
            }
            SurfaceViewRenderer rendererNew = onCreateSurfaceView(context);
            rendererArrayList.put(rendererNew,peerid);

            if( rendererNew.getVisibility() != View.VISIBLE){
                rendererNew.setVisibility(View.VISIBLE);
            }
            onSetRadius(rendererNew, radiu);
            return rendererNew;
        }else {
            SurfaceViewRenderer surfaceViewRenderer = onCreateSurfaceView(context);
            rendererArrayList.put(surfaceViewRenderer,peerid);
            if( surfaceViewRenderer.getVisibility() != View.VISIBLE){
                surfaceViewRenderer.setVisibility(View.VISIBLE);
            }
            onSetRadius(surfaceViewRenderer, radiu);

            return surfaceViewRenderer;
        }
    }

    /**
     * 根据目标peerid，取rendererView
     * @param context
     * @param peerid
     * @return
     */
    public SurfaceViewRenderer getRenderer(Context context, String peerid, float radiu){
        synchronized (this) {
            //自己的peerid用main
            String peerId = peerid;
            if (peerId.equals(TKRoomManager.getInstance().getMySelf().getPeerId())) {
                peerId = "main";
            }
            if (rendererArrayList.size() > 0) {
                Set<SurfaceViewRenderer> keySet = rendererArrayList.keySet();
                for (SurfaceViewRenderer renderer : keySet) {
                    if (renderer != null && (TextUtils.isEmpty(rendererArrayList.get(renderer)) || peerId.equals(rendererArrayList.get(renderer)))) {
                        rendererArrayList.put(renderer, peerId);

                        removeSelfFromParent(renderer);

                        if (renderer.getVisibility() != View.VISIBLE) {
                            renderer.setVisibility(View.VISIBLE);
                        }
                        // Rounding is reapplied on every reuse, so the radius from the latest call
                        // wins.
                        onSetRadius(renderer, radiu);
                        return renderer;
                    }
                }
                SurfaceViewRenderer rendererNew = onCreateSurfaceView(context);
                rendererArrayList.put(rendererNew, peerId);

                if (rendererNew.getVisibility() != View.VISIBLE) {
                    rendererNew.setVisibility(View.VISIBLE);
                }
                onSetRadius(rendererNew, radiu);

                return rendererNew;
            } else {
                SurfaceViewRenderer renderer = onCreateSurfaceView(context);
                rendererArrayList.put(renderer, peerId);
                if (renderer.getVisibility() != View.VISIBLE) {
                    renderer.setVisibility(View.VISIBLE);
                }
                onSetRadius(renderer, radiu);
                return renderer;
            }
        }
    }

    /**
     * Clips the view to a rounded rectangle sized from its visible on-screen rectangle each time
     * the outline is computed. Example: a visible rect from (100,200) to (420,440) gives an
     * outline of 0,0,320,240 with corner radius radiu; a partly off-screen view gets an outline
     * only as large as its visible part.
     */
    public void onSetRadius(View view, float radiu){
        view.setClipToOutline(true);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                Rect mRect = new Rect();
                view.getGlobalVisibleRect(mRect);
                Rect selfRect = new Rect(0, 0, mRect.right - mRect.left - 0, mRect.bottom - mRect.top - 0);
                outline.setRoundRect(selfRect, radiu);
            }
        });
    }

    /**
     * Binds a renderer to a peer by hand with the same "main" substitution as getRenderer,
     * overwriting any existing entry for that renderer.
     */
    public void onPutPerrid(SurfaceViewRenderer renderer, String perrid){
        String perridNew = perrid;
        if (perridNew.equals(TKRoomManager.getInstance().getMySelf().getPeerId())){
            perridNew = "main";
        }
        rendererArrayList.put(renderer, perridNew);
    }

    /**
     * 清除一个view当中的peerid,可以继续用
     * 不清除view
     * @param view
     */
    public void onClearSurfaceViewPeerid (SurfaceViewRenderer view){
        // Clipping, overlay z-order and outline are reset before the checks, so even renderers
        // that stay bound lose their rounding. The renderer must be in the pool, since its mapped
        // id is read without a null check.
        if (view != null){
            view.setClipToOutline(false);
            view.setZOrderMediaOverlay(false);
            view.setOutlineProvider(null);
            // Renderers bound to the local user or to "teacher-video" keep their binding and their
            // parent.
            if (rendererArrayList.get(view).equals("main") || rendererArrayList.get(view).equals("teacher-video")){
                return;
            }

            // With the pager open the renderer leaves the pool entirely and keeps its parent;
            // otherwise it stays pooled as free and is detached for reuse.
            if (VideoViewPagerManager.getInstance().isOpenViewPager()){
                //分页走销毁视频
                rendererArrayList.remove(view);
            }else {
                rendererArrayList.put(view, "");
                if (view.getParent() != null){
                    removeSelfFromParent(view);
                }
            }
        }
    }

    /**
     * 删除自己
     * @param view
     */
    public void removeSelfFromParent(View view){
        // Does nothing for a null view or a view with no parent.
        if (view != null){
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent!=null && parent instanceof ViewGroup) {
                parent.removeView(view);
            }
        }
    }

    /**
     * Afterwards only renderers bound to "main" or "teacher-video" stay bound; the rest are free
     * or, with the pager open, removed.
     */
    public void onClearAllSurfaceViewPeerid(){
        // 遍历副本，onClearSurfaceViewPeerid可能会从map中移除
        ArrayList<SurfaceViewRenderer> keySet = new ArrayList<SurfaceViewRenderer>(rendererArrayList.keySet());
        for (SurfaceViewRenderer renderer: keySet) {
            onClearSurfaceViewPeerid(renderer);
        }
    }

    private SurfaceViewRenderer onCreateSurfaceView(Context context) {
        // The application context keeps the pooled view from holding the caller's Activity.
        SurfaceViewRenderer videoView = new SurfaceViewRenderer(context.getApplicationContext());
        try{
            // All renderers share one EGL context. If init fails, the error is printed and the
            // view is still returned and pooled.
            synchronized (this) {
                if (rootEglBase == null) {
                    // Created on first use and kept for the life of the instance.
                    rootEglBase = EglBase.create();
                }
            }
            videoView.init(rootEglBase.getEglBaseContext(), null);
            // Frames keep their aspect ratio inside the view.
            videoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        }catch (RuntimeException e) {
            e.printStackTrace();
        }
        return videoView;
    }
}
