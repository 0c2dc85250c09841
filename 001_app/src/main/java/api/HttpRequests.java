/*
 * Sends every server call as a GET to the server's /api/public/ path. A "service" query parameter
 * names the call, and name/value pairs follow as further parameters. The typed helpers below only
 * fix the service name and the parameter names. The shared OkHttpClient runs each request off the
 * main thread, and a Handler on the main looper passes the body or the failure to the
 * StringCallback.
 */
package api;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Every call to the app's server; answers reach the callback on the main thread. */
public class HttpRequests {
    /**
     * Shared by every request here and by ChatApi's avatar downloads.
     */
    public static final OkHttpClient client = new OkHttpClient();

    /** The server's base address: the app's own host unless the "douke.server" setting names another. */
    public static String server() {
        // Read on every call, so a changed property applies to the next request. The value must
        // have no trailing slash, because "/api/public/" is appended to it.
        return System.getProperty("douke.server", "http://zhibo.app.example");
    }

    /** Calls a service with name/value pairs as its parameters. */
    public static void get(String service, final StringCallback callback, Object... params) {
        HttpUrl.Builder url = HttpUrl.parse(server() + "/api/public/").newBuilder().addQueryParameter("service", service);
        // Params are read two at a time as name and value: ("uid", 7, "token", t) gives
        // uid=7&token=t. An odd count throws ArrayIndexOutOfBoundsException at the last name, and
        // a null value is sent as "null".
        for (int i = 0; i < params.length; i += 2) {
            url.addQueryParameter(params[i].toString(), String.valueOf(params[i + 1]));
        }
        final Handler main = new Handler(Looper.getMainLooper());
        client.newCall(new Request.Builder().url(url.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                main.post(() -> callback.onError(call, e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's thread because reading may block. Every HTTP
                // status, 404 and 500 included, reaches onResponse; only transport failures reach
                // onError.
                final String body = response.body().string();
                main.post(() -> callback.onResponse(body));
            }
        });
    }

    public static void getLiveLimit(int uid, StringCallback callback) {
        get("Live.getLimit", callback, "uid", uid);
    }

    public static void createLive(int uid, String title, StringCallback callback, String token) {
        get("Live.create", callback, "uid", uid, "title", title, "token", token);
    }

    public static void closeLive(int uid, String token, StringCallback callback) {
        get("Live.close", callback, "uid", uid, "token", token);
    }

    public static void getUserHomePage(int uid, int touid, StringCallback callback) {
        get("User.getHomePage", callback, "uid", uid, "touid", touid);
    }

    public static void checkMuted(int uid, int liveuid, String token, StringCallback callback) {
        get("Live.checkMuted", callback, "uid", uid, "liveuid", liveuid, "token", token);
    }
}
