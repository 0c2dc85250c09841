/*
 * Shares a live room through ShareSDK. It chooses the platform by index and sends a title, a link
 * to the live and the user's avatar to the given listener.
 */
package utils;

import android.app.Activity;

import cn.dooone.douke.bean.UserBean;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

import api.HttpRequests;

public class ShareHelper {
    /**
     * Indexed by type: 1 is "QQ", 3 is "Wechat", 5 is "SinaWeibo".
     */
    private static final String[] PLATFORMS = {"", "QQ", "QZone", "Wechat", "WechatMoments", "SinaWeibo"};

    /** Shares the live of uid on the platform of type (1 to 5). */
    public static void share(Activity activity, int type, UserBean user, PlatformActionListener listener, int uid) {
        Platform platform = new Platform(PLATFORMS[type]);
        platform.setPlatformActionListener(listener);
        HashMap<String, Object> params = new HashMap<>();
        params.put("title", user.getUser_nicename() + "正在直播");
        // Joins the server base with the uid, for example uid 42 gives server() + "/live/42".
        params.put("url", HttpRequests.server() + "/live/" + uid);
        params.put("imageUrl", user.getAvatar());
        platform.share(params);
    }
}
