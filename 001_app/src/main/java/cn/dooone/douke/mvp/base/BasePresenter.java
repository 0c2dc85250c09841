/*
 * Lifecycle hooks that a screen forwards to its presenter, all empty by default. onDestroy
 * detaches the presenter, and from then on isReleased returns true, so subclasses can check it
 * before they use a screen that is gone.
 */
package cn.dooone.douke.mvp.base;

import android.app.Activity;

import java.util.Timer;

/** Lifecycle every presenter shares; a screen calls these from its own. */
public abstract class BasePresenter {
    protected Activity activity;
    protected Timer timer;
    protected boolean attached = true, paused;

    public void init() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        detach();
    }

    public void detach() {
        attached = false;
    }

    public boolean isReleased() {
        return !attached;
    }
}
