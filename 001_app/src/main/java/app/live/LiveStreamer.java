/*
 * Wraps the StreamDevice, which handles the camera, the preview in the root layout and the push,
 * and passes each control straight through to it. It adds background music on its own MediaPlayer,
 * which is replaced by each setMusic call and freed by stopMusic. release stops the music before
 * it releases the device.
 */
package app.live;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.RelativeLayout;

import java.io.IOException;

import device.StreamDevice;

/**
 * The anchor's stream: the camera, encoder and push device report their events to the handler;
 * the background music (MediaPlayer) reports 100000 at its end and 100001 when it fails.
 */
public class LiveStreamer {
    private final Handler handler;
    private final StreamDevice device;
    private MediaPlayer player;

    public LiveStreamer(Activity activity, Handler handler, RelativeLayout rootLayout) {
        this.handler = handler;
        device = new StreamDevice(activity, handler, rootLayout);
    }

    public void start(String url) {
        device.start(url);
    }

    public boolean publish() {
        return device.publish();
    }

    public void resume() {
        device.resume();
    }

    public void pause() {
        device.pause();
    }

    public void stopStream() {
        device.stop();
    }

    public void release() {
        stopMusic();
        device.release();
    }

    public void setMirror(boolean mirror) {
        device.setMirror(mirror);
    }

    public void setEarMirror(boolean earMirror) {
        device.setEarMirror(earMirror);
    }

    public void switchCamera() {
        device.switchCamera();
    }

    public void setMuted(boolean muted) {
        device.setMuted(muted);
    }

    public void setScale(float scale) {
        device.setScale(scale);
    }

    public void setOffset(float offset) {
        device.setOffset(offset);
    }

    public void setMusic(String path) {
        stopMusic();
        player = new MediaPlayer();
        // Completion and errors go to the same handler as the device's events, as messages 100000
        // and 100001, so one handler reacts to the track ending or failing.
        player.setOnCompletionListener(mp -> handler.sendEmptyMessage(100000));
        player.setOnErrorListener((mp, what, extra) -> handler.sendEmptyMessage(100001));
        // prepare blocks the calling thread while the file is opened. A bad path or an unreadable
        // file lands in the catch and reports 100001 instead of throwing.
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            handler.sendEmptyMessage(100001);
        }
    }

    public void stopMusic() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public long getPosition() {
        // The field is read into a local once, so the null check and the call use the same player.
        // With no music set, the position is 0.
        MediaPlayer current = player;
        return current == null ? 0 : current.getCurrentPosition();
    }
}
