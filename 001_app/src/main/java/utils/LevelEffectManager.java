/*
 * Shows a temporary "Lv.N name 驾到" banner over the activity's content root, through one shared
 * instance.
 */
package utils;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dooone.douke.bean.UserBean;

/** The entrance banner of a high-level user, shown for three seconds. */
public class LevelEffectManager {
    private static final LevelEffectManager instance = new LevelEffectManager();

    public static LevelEffectManager getInstance() {
        return instance;
    }

    public void show(Activity activity, UserBean user) {
        final ViewGroup root = activity.findViewById(android.R.id.content);
        final TextView banner = new TextView(activity);
        banner.setText("Lv." + user.getLevel() + " " + user.getUser_nicename() + " 驾到");
        banner.setBackgroundColor(0xCCFF6F00);
        banner.setTextColor(0xFFFFFFFF);
        // Added to the content root as a new child on every call, so banners from several users
        // can be on screen together.
        root.addView(banner);
        // Each banner removes itself after 3000 ms.
        banner.postDelayed(() -> root.removeView(banner), 3000);
    }
}
