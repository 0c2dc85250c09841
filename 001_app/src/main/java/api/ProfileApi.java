/*
 * Asks the server for a user's info, coin balance and profit. Each is one service call that
 * carries the uid and the login token, and its answer reaches the callback on the main thread
 * through HttpRequests.
 */
package api;

import com.zhy.http.okhttp.callback.StringCallback;

public class ProfileApi {
    public void requestUserInfo(int uid, String token, StringCallback callback) {
        HttpRequests.get("User.getUserInfo", callback, "uid", uid, "token", token);
    }

    public void requestCoin(int uid, String token, StringCallback callback) {
        HttpRequests.get("User.getCoin", callback, "uid", uid, "token", token);
    }

    public void requestProfit(int uid, String token, StringCallback callback) {
        HttpRequests.get("User.getProfit", callback, "uid", uid, "token", token);
    }
}
