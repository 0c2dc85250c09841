package org.cocos2dx.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

/** Stand-in for the engine's GL view: no GL here; queued events run in turn on the main thread. */
public class Cocos2dxGLSurfaceView extends SurfaceView {
    private final Handler queue = new Handler(Looper.getMainLooper());
    private Cocos2dxRenderer renderer;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public void queueEvent(Runnable event) {
        // Runs on the main thread here; GLSurfaceView runs queued events on its GL thread.
        queue.post(event);
    }

    public void setEGLConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil) {
    }

    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
        this.renderer = renderer;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void reset() {
        queue.removeCallbacksAndMessages(null);
        renderer = null;
    }
}
