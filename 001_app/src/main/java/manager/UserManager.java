/*
 * Holds the current user in memory and mirrors it as JSON in the login preferences. getUser loads
 * the saved copy on first use, and returns null when nothing was saved.
 */
package manager;

import cn.dooone.douke.app.AppContext;
import cn.dooone.douke.bean.UserBean;

import com.google.gson.Gson;

/** The current user, saved beside the login so it is there after a restart. */
public class UserManager {
    private static final UserManager instance = new UserManager();
    private UserBean user;

    public static UserManager getInstance() {
        return instance;
    }

    public UserBean getUser() {
        if (user == null) {
            // The default "null" parses to null, so with nothing saved the preferences are read
            // again on every call.
            user = new Gson().fromJson(AppContext.getInstance().getLoginPreferences().getString("user", "null"), UserBean.class);
        }
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
        AppContext.getInstance().getLoginPreferences().edit().putString("user", new Gson().toJson(user)).apply();
    }
}
