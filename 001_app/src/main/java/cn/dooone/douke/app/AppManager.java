/*
 * A single static instance keeps every added activity in one list. finishAllActivity finishes each
 * one and empties the list, and nothing else removes an entry.
 */
package cn.dooone.douke.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** Keeps the started activities so logout can finish them all. */
public class AppManager {
    private static final AppManager instance = new AppManager();
    private final List<Activity> activities = new ArrayList<>();

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void finishAllActivity() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
