/*
 * Asks the server's User.isLogin call whether the stored uid and token still form a valid login,
 * with the reply going straight to the caller's callback.
 */
package model;

import cn.dooone.douke.app.AppContext;

import com.zhy.http.okhttp.callback.StringCallback;

import api.HttpRequests;

public class UserModel {
    /** Answers "700" when the saved token is no longer the user's. */
    public void checkLoginState(StringCallback callback) {
        AppContext app = AppContext.getInstance();
        HttpRequests.get("User.isLogin", callback, "uid", app.getLoginUid(), "token", app.getToken());
    }
}
