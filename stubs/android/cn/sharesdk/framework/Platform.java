package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/** Stand-in for the share service: no platform can be reached here, so every share reports cancel. */
public class Platform {
    public static final int ACTION_SHARE = 9;
    private final String name;
    private PlatformActionListener listener;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(HashMap<String, Object> params) {
        // Always cancels here; ShareSDK really shares, reporting complete, error or cancel.
        new Handler(Looper.getMainLooper()).post(() -> listener.onCancel(this, ACTION_SHARE));
    }
}
