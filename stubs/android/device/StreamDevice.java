package device;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the streaming device (camera, encoder, RTMP push), which can't be had here. It
 * reports the SDK's event codes to the handler: -2001 / -2003 when the camera / record-audio
 * permission is missing, 1000 when ready after start, 0 when publish opens the stream. Its preview
 * is a plain view that shows mirror, camera, scale and offset.
 */
public class StreamDevice {
    private final Activity activity;
    private final Handler handler;
    private final View preview;
    private String url;
    private boolean mirror, earMirror, muted, frontCamera = true;
    private float scale = 1;

    public StreamDevice(Activity activity, Handler handler, ViewGroup root) {
        this.activity = activity;
        this.handler = handler;
        preview = new View(activity);
        preview.setBackgroundColor(0xFF37474F);
        root.addView(preview, 0, new ViewGroup.LayoutParams(-1, -1));
    }

    public void start(String url) {
        this.url = url;
        if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            handler.sendEmptyMessage(-2001);
        }
        if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            handler.sendEmptyMessage(-2003);
        }
        handler.sendEmptyMessage(1000);
    }

    public boolean publish() {
        if (url == null) {
            return false;
        }
        handler.sendEmptyMessage(0);
        return true;
    }

    public void resume() {
    }

    public void pause() {
    }

    public void stop() {
        url = null;
    }

    public void release() {
        ((ViewGroup) preview.getParent()).removeView(preview);
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        preview.setScaleX(mirror ? -scale : scale);
    }

    public void setEarMirror(boolean earMirror) {
        this.earMirror = earMirror;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
        preview.setBackgroundColor(frontCamera ? 0xFF37474F : 0xFF4E342E);
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setScale(float scale) {
        this.scale = scale;
        preview.setScaleX(mirror ? -scale : scale);
        preview.setScaleY(scale);
    }

    public void setOffset(float offset) {
        preview.setTranslationY(offset * preview.getHeight());
    }
}
