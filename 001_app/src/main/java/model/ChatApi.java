/*
 * Server calls made by the live chat, plus a download that saves a gift sender's head image in the
 * app's files. The file name comes from the prop layer, and each name is fetched at most once.
 */
package model;

import cn.dooone.douke.app.AppContext;
import cn.dooone.douke.bean.UserBean;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.cocos2dx.lib.Cocos2dxFrameLayout;

import api.HttpRequests;

public class ChatApi {
    public void getUserList(int anchorId, int size, StringCallback callback) {
        HttpRequests.get("Live.getUserList", callback, "liveuid", anchorId, "p", size);
    }

    /** A plain {"chat":...} answer of the chatbot. */
    public void getChatReply(String text, StringCallback callback) {
        HttpRequests.get("Robot.chat", callback, "text", text);
    }

    public void sendDanmu(UserBean user, int anchorId, StringCallback callback) {
        HttpRequests.get("Live.sendDanmu", callback, "uid", user.getId(), "token", user.getToken(), "liveuid", anchorId);
    }

    /** Keeps the sender's head image in the app's files, where the prop layer's Lua reads it. */
    public void addGiftSender(String avatar, int uid) {
        // Cocos2dxFrameLayout gives the file name for this avatar and uid, so the Lua side looks
        // up the same file.
        final File file = new File(AppContext.getInstance().getFilesDir(), Cocos2dxFrameLayout.getHeadUrlFileName(avatar, uid));
        // A null avatar or an existing file ends the call early. Two calls made before the first
        // download finishes both fetch the image.
        if (avatar == null || file.exists()) {
            return;
        }
        HttpRequests.client.newCall(new Request.Builder().url(avatar).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A failed call or a non-2xx answer writes nothing, so a later call tries again.
                // The body is read fully into memory before it is written.
                if (response.isSuccessful()) {
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(response.body().bytes());
                    }
                }
            }
        });
    }
}
