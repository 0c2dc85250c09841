package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.LinkedHashSet;
import java.util.Set;

/** Stand-in for the cocos2d-x engine's helper: keeps the activity-result listeners. */
public class Cocos2dxHelper {
    public interface Cocos2dxHelperListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private static final Set<PreferenceManager.OnActivityResultListener> listeners = new LinkedHashSet<>();
    private static Activity activity;
    private static boolean paused;

    public static void init(Activity context) {
        // Only stored here; the engine's init also sets up native paths, assets and sound.
        activity = context;
    }

    public static void addOnActivityResultListener(PreferenceManager.OnActivityResultListener listener) {
        listeners.add(listener);
    }

    public static Set<PreferenceManager.OnActivityResultListener> getOnActivityResultListeners() {
        return listeners;
    }

    public static void onResume() {
        paused = false;
    }

    public static void onPause() {
        paused = true;
    }

    public static void reset() {
        activity = null;
        listeners.clear();
    }
}
