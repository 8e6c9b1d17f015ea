/*
 * Stand-in for the GL renderer host (the device's GLSurfaceView GL thread, which Robolectric can't
 * run): a Robolectric shadow of android.opengl.GLSurfaceView that drives the app's Renderer on the
 * main looper. Once the view is attached it calls onSurfaceCreated and onSurfaceChanged (with the
 * view's laid-out or fixed size), then onDrawFrame every 17 ms while the render mode is continuous
 * and the view is resumed; queueEvent runs events in that same place. Nothing is drawn.
 */
package com.fenrovio.fox.standin;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGameGLSurfaceView extends ShadowGLSurfaceView {
    /** A frame a little longer than 1/60 s, so the game's own 60 fps limiter never has to wait. */
    private static final long FRAME_MS = 17;

    @RealObject private GLSurfaceView realView;
    private final Handler glThread = new Handler(Looper.getMainLooper());
    private GLSurfaceView.Renderer renderer;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private boolean surface;
    private boolean paused;
    private int frames;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            drawFrame();
            if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY && !paused && surface)
                glThread.postDelayed(this, FRAME_MS);
        }
    };

    /**
     * A second call is allowed here; GLSurfaceView throws IllegalStateException.
     */
    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
        schedule();
    }

    @Implementation
    protected int getRenderMode() {
        return renderMode;
    }

    @Implementation
    protected void requestRender() {
        glThread.post(this::drawFrame);
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        glThread.post(r);
    }

    @Implementation
    protected void onPause() {
        paused = true;
        glThread.removeCallbacks(frame);
    }

    @Implementation
    protected void onResume() {
        paused = false;
        schedule();
    }

    @Implementation
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        glThread.post(() -> {
            if (renderer == null || surface)
                return;
            surface = true;
            ViewGroup.LayoutParams params = realView.getLayoutParams();
            // Unlike a device, which reports the surface's real size, a view not yet laid out
            // gives its layout params here, so MATCH_PARENT passes -1.
            int width = realView.getWidth() > 0 ? realView.getWidth() : params == null ? 0 : params.width;
            int height = realView.getHeight() > 0 ? realView.getHeight() : params == null ? 0 : params.height;
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, width, height);
            schedule();
        });
    }

    @Implementation
    protected void onDetachedFromWindow() {
        surface = false;
        glThread.removeCallbacks(frame);
    }

    /** Frames drawn so far. */
    public int getFrames() {
        return frames;
    }

    private void schedule() {
        glThread.removeCallbacks(frame);
        if (surface && !paused && renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY)
            glThread.post(frame);
    }

    private void drawFrame() {
        if (surface && renderer != null) {
            frames++;
            renderer.onDrawFrame(null);
        }
    }
}
