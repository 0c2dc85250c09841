/*
 * Loads the live list and remembers when it last asked. It also keeps the cover drawable of a
 * tapped entry in a static map keyed by uid, so a later screen can show it at once.
 */
package api;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.widget.ImageView;

import com.zhy.http.okhttp.callback.StringCallback;

public class LiveListApi {
    /** Covers tapped in the list, kept by uid for the live room. */
    public static final SparseArray<Drawable> covers = new SparseArray<>();
    private long lastLoadTime;

    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public long getLastLoadTime() {
        return lastLoadTime;
    }

    public void requestLiveList(StringCallback callback) {
        // The stamp is taken before the request goes out, so it records when loading started, not
        // when the answer came back.
        lastLoadTime = getCurrentTime();
        HttpRequests.get("Live.getList", callback);
    }

    public void cacheCover(int uid, ImageView cover) {
        covers.put(uid, cover.getDrawable());
    }
}
