/*
 * The callbacks the chat connection makes into the live room, one for each kind of server message
 * or connection event. ChatSender calls the message callbacks on the main thread. It calls
 * onSocketConnected from its io thread.
 */
package chat;

import android.util.SparseArray;

import cn.dooone.douke.bean.ChatBean;
import cn.dooone.douke.bean.SendGiftBean;
import cn.dooone.douke.bean.UserBean;

import org.json.JSONObject;

/** What the chat connection reports to the live room. */
public interface ChatContract {
    void onSocketConnected(boolean success);

    void onRoomUsersUpdate(SparseArray<UserBean> users, String info);

    /**
     * isJoin is true for a join and false for a leave. For a join, ChatSender calls onUserJoined
     * as well.
     */
    void onUserStateChange(UserBean user, boolean isJoin);

    void onUserJoined(UserBean user);

    void onLiveCountChanged(int count);

    void onLiveForbidden(int type);

    void onJsonChat(JSONObject json, ChatBean chat);

    void onChatWithJson(ChatBean chat, JSONObject json);

    void onSelfMessage(ChatBean chat);

    void postChat(ChatBean chat);

    void onGiftReceived(SendGiftBean gift, ChatBean chat);

    void showRandomEffect();

    void onTextMessage(String message);

    void onServerError();

    void onUserBadgeUpdate(UserBean user);

    void onRawMessage(JSONObject json, ChatBean chat);

    void onSceneIdle();

    void onSceneHidden();
}
