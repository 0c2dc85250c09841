/*
 * The application object. It stores itself in a static field when created, sets up the image
 * loader with default options, and keeps the login uid, token and user in the private "login"
 * preferences. A login counts as present while the stored uid is nonzero, so a uid of 0 reads as
 * logged out.
 */
package cn.dooone.douke.app;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.widget.Toast;

import cn.dooone.douke.bean.UserBean;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import manager.UserManager;

/**
 * The application: keeps the login where a restart finds it and shows the app's toasts.
 */
public class AppContext extends Application {
    /**
     * Set in onCreate, so getInstance returns null until the application has been created.
     */
    private static AppContext instance;

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public SharedPreferences getLoginPreferences() {
        return getSharedPreferences("login", MODE_PRIVATE);
    }

    /** Saves the logged-in user and its token; the login screen hands them in. */
    public void saveLogin(UserBean user) {
        // apply writes to disk in the background, but reads in this process see the values at
        // once. The user object goes to UserManager, which stores it in the same preferences.
        getLoginPreferences().edit().putInt("uid", user.getId()).putString("token", user.getToken()).apply();
        UserManager.getInstance().setUser(user);
    }

    public boolean isLogin() {
        return getLoginUid() != 0;
    }

    public int getLoginUid() {
        return getLoginPreferences().getInt("uid", 0);
    }

    public String getToken() {
        return getLoginPreferences().getString("token", "");
    }

    public static void showToast(Activity activity, String text) {
        // With no activity, the toast is shown from the application context.
        Toast.makeText(activity != null ? activity : instance, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String text, int yOffset) {
        Toast toast = Toast.makeText(instance, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, yOffset);
        toast.show();
    }
}
