/*
 * A process-wide singleton that passes a user to UserCardLauncher to show over the given activity;
 * it keeps no state of its own.
 */
package utils;

import android.app.Activity;

import cn.dooone.douke.bean.UserBean;

import ui.UserCardLauncher;

public class UserMenuHelper {
    private static final UserMenuHelper instance = new UserMenuHelper();

    public static UserMenuHelper getInstance() {
        return instance;
    }

    public void show(Activity activity, UserBean user) {
        UserCardLauncher.show(activity, user);
    }
}
