/*
 * Drives the chat side of a live-show screen as an abstract presenter, leaving incoming chat and
 * the user's own messages to subclasses. It loads the audience list and the anchor's vote total
 * over HTTP, keeps the audience sorted by experience for a RecyclerView, and keeps recent chat
 * lines for a ListView. Messages go out as plain chat or, in private mode, as a paid danmu.
 * onStart must run before clicks or sends use currentUser. onDestroy sets the detached flag that
 * each response callback checks before touching the state it nulls.
 */
package app.live;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import cn.dooone.douke.R;
import cn.dooone.douke.app.AppContext;
import cn.dooone.douke.bean.ChatBean;
import cn.dooone.douke.bean.SendGiftBean;
import cn.dooone.douke.bean.UserBean;
import cn.dooone.douke.bean.UserHomePageBean;
import cn.dooone.douke.mvp.base.BasePresenter;
import cn.dooone.douke.mvp.view.liveShow.LiveShowView;

import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.StringCallback;

import adapter.ChatAdapter;
import adapter.UserAdapter;

import api.HttpRequests;
import parser.ResponseParser;

import chat.ChatContract;

import model.ChatApi;

import manager.UserManager;

import ui.UserCardLauncher;

import chat.ChatSender;

import utils.AppNavigator;
import utils.AvatarDialog;
import utils.Logger;
import utils.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LiveChatPresenter extends BasePresenter implements ChatContract {
    private static String TAG = "VideoBasePresenter";
    protected PowerManager.WakeLock wakeLock;
    /**
     * Never assigned in this class, so it must be set from outside before sendMessage, a danmu
     * reply or a user-card click uses it.
     */
    public ChatSender chatSender;
    /**
     * Anchor's vote total: loadVotes replaces it with the server value and onGiftSent adds each
     * gift's coins to it.
     */
    public int totalCoins = 0;
    /**
     * Sum of gift coins seen through onGiftSent only, unlike totalCoins, which also starts from
     * the server total.
     */
    public int giftCoins = 0;
    protected Gson gson = new Gson();
    protected UserBean currentUser;
    /**
     * sendMessage does nothing while this is false, and nothing in this class sets it to true.
     */
    protected boolean canSend = false;
    protected List<ChatBean> chatMessages = new ArrayList<>();
    protected ArrayList<UserBean> sortedUsers = new ArrayList<>();
    protected List<GridView> gridViews = new ArrayList<>();
    protected boolean privateMode = false;
    /**
     * Holds the text across the asynchronous danmu charge, so a second private send before the
     * reply arrives replaces the text that gets sent.
     */
    protected String pendingMessage = "";
    /**
     * Set only by onDestroy; response callbacks check it so they do not touch fields that
     * onDestroy has nulled.
     */
    protected boolean detached = false;
    protected ListView chatListView;
    protected ChatAdapter chatAdapter;
    /**
     * Only requestUnmute changes this here, and only from true to false.
     */
    protected boolean muted = false;
    protected Random random = new Random();
    protected boolean active = false;
    protected RecyclerView recyclerView;
    protected UserAdapter userAdapter;
    protected UserBean targetUser;
    /**
     * Compared with currentUser's id to tell whether the local user is the anchor; also sent with
     * the user-list, vote and danmu requests.
     */
    protected int anchorId;
    private LiveShowView liveView;
    private ChatApi chatApi;
    private BroadcastReceiver messageReceiver;

    public LiveChatPresenter(LiveShowView view, Activity context) {
        liveView = view;
        // activity is inherited and must be set before the adapters are built, because UserAdapter
        // needs its layout inflater.
        activity = context;
        chatApi = new ChatApi();
        chatAdapter = new ChatAdapter(this);
        userAdapter = new UserAdapter(activity.getLayoutInflater());
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "onDestroy");
        // Set first so callbacks still in flight stop before they reach the fields cleared below.
        detached = true;
        gson = null;
        wakeLock = null;
        random = null;
        chatApi = null;
        liveView = null;
        targetUser = null;
        chatSender = null;
        chatListView = null;
        if (chatAdapter != null) {
            chatAdapter.release();
            chatAdapter = null;
        }
        recyclerView = null;
        if (userAdapter != null) {
            userAdapter.release();
            userAdapter = null;
        }
        if (chatMessages != null) {
            chatMessages.clear();
            chatMessages = null;
        }
        if (gridViews != null) {
            gridViews.clear();
            gridViews = null;
        }
        if (sortedUsers != null) {
            sortedUsers.clear();
            sortedUsers = null;
        }

        // timer is inherited and created in onStart; cancel stops its pending tasks and purge
        // drops them from its queue.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        if (messageReceiver != null) {
            // Unregisters through the application context, matching the context used in onStart.
            activity.getApplicationContext().unregisterReceiver(messageReceiver);
            messageReceiver = null;
        }

        super.onDestroy();

    }


    @Override
    public void onStart() {
        // A daemon timer, so it does not keep the process alive on its own.
        timer = new Timer(true);
        // Creates a screen-bright wake lock but does not acquire it here.
        wakeLock = ((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MyTag");
        currentUser = UserManager.getInstance().getUser();

        final IntentFilter theFilter = new IntentFilter("cn.dooone.douke");
        // The receiver object is reused across onStart calls, but it is registered again on every
        // call.
        if (messageReceiver == null)
            this.messageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Any broadcast carrying the filter's action just tells the view, with no data
                    // taken from the intent.
                    liveView.onBroadcast(true);
                }
            };
        activity.getApplicationContext().registerReceiver(this.messageReceiver, theFilter);
    }

    /**
     * Attaches the adapters built in the constructor; the click handler reads currentUser, so
     * onStart must have run before the first click.
     */
    public void bindViews(RecyclerView recyclerView, ListView chatListView) {
        this.recyclerView = recyclerView;
        this.chatListView = chatListView;
        this.chatListView.setAdapter(chatAdapter);
        this.recyclerView.setAdapter(userAdapter);

        userAdapter.setOnUserClickListener(new UserAdapter.OnUserClickListener() {
            @Override
            public void onUserClick(View v, int position) {
                // Four cases, depending on whether the tapped user is the local user and whether
                // the local user is the anchor; cards for other users also receive chatSender and
                // this presenter.
                if (currentUser.getId() == sortedUsers.get(position).getId()) {
                    if (currentUser.getId() == anchorId) {
                        UserCardLauncher.show(activity, sortedUsers.get(position));
                    } else {
                        // A viewer tapping themselves passes the target user's id, so targetUser
                        // must be set by then.
                        UserCardLauncher.show(activity, sortedUsers.get(position), targetUser.getId());
                    }
                } else {
                    if (currentUser.getId() == anchorId) {
                        UserCardLauncher.show((AppCompatActivity) activity, sortedUsers.get(position), currentUser, chatSender, LiveChatPresenter.this);
                    } else {
                        UserCardLauncher.show((AppCompatActivity) activity, sortedUsers.get(position), currentUser, anchorId, chatSender, LiveChatPresenter.this);
                    }
                }
            }
        });
    }

    public void loadUsers() {
        // Passes the anchor id and the current number of sorted users; any error is silently
        // ignored.
        chatApi.getUserList(anchorId, sortedUsers.size(), new StringCallback() {
            @Override
            public void onError(okhttp3.Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                if (!isDetached()) {
                    String data = ResponseParser.parse(response, activity);
                    if (data != null) {
                        try {
                            JSONArray array = new JSONArray(data);
                            // New users are merged into the sorted list first, and only then
                            // pushed to the adapter.
                            addUsersFromJson(array);
                            refreshUserList();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        });
    }

    public void loadVotes() {
        StringCallback callback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // The toast reports that loading the anchor's info failed.
                AppContext.showToast(null, "获取主播信息失败");
            }

            @Override
            public void onResponse(String response) {
                if (!isDetached()) {
                    Logger.d("aaaaa", response);
                    response = ResponseParser.parse(response);
                    if (response != null) {
                        UserHomePageBean liveVotes = new Gson().fromJson(response, UserHomePageBean.class);
                        // Replaces the running total, discarding gift coins added locally before
                        // this response arrived.
                        totalCoins = Integer.parseInt(liveVotes.getVotestotal());
                        liveView.updateVotes(totalCoins);
                    }
                }
            }
        };
        HttpRequests.getUserHomePage(AppContext.getInstance().getLoginUid(), anchorId, callback);
    }


    // Keeps sortedUsers ordered by experience, highest first.
    public void addUser(UserBean user) {
        // Example: experiences [50, 30, 10] plus a new user with 40 stops at index 1, because 40 >
        // 30, giving [50, 40, 30, 10]. A user found by id before that point keeps its old place
        // even if their experience changed.
        boolean found = false;
        if (sortedUsers.size() >= 1) {
            for (int i = 0; i < sortedUsers.size(); i++) {
                UserBean current = sortedUsers.get(i);
                if (current.getId() == user.getId()) {
                    found = true;
                    break;
                } else if (user.getExperience() > current.getExperience()) {
                    // An older entry of this user can only stand below the insertion point.
                    removeUser(user);
                    sortedUsers.add(i, user);
                    found = true;
                    break;
                }
            }
            if (!found) {
                // No one ranks below the new user, so it goes at the end.
                sortedUsers.add(user);
                Logger.d("onUserStateChange", "add user to sortedUsders end,  userId:" + user.getId());
            }
        } else {
            // Empty list: the user simply becomes the only entry.
            sortedUsers.add(0, user);
        }
    }

    public void removeUser(UserBean user) {
        int userId = user.getId();
        // Matches by id, not by object, and removes only the first match.
        for (int i = 0; i < sortedUsers.size(); i++) {
            UserBean current = sortedUsers.get(i);
            if (current.getId() == userId) {
                sortedUsers.remove(i);
                break;
            }
        }
    }

    public void addUsersFromJson(JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            // Each array element is read as a JSON string and mapped with the shared Gson; null
            // results are skipped.
            UserBean user = gson.fromJson(array.getString(i), UserBean.class);
            if (user != null) {
                addUser(user);
            }
        }
    }

    protected void refreshUserList() {
        // Posts to the UI thread so the adapter is always updated there, whichever thread calls
        // this.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                userAdapter.setList(sortedUsers);
                userAdapter.notifyDataSetChanged();

                Logger.d("onUserStateChange refreshUserListView", "" + sortedUsers.size());
            }
        });
    }

    public void onResume(){
        // Each resume drops any @-target chosen earlier.
        resetChatTarget();
    }

    public void resetChatTarget() {
        // Without a network connection, the previous target and the view are left as they are.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            // These are static on ChatSender, so the target is shared by every presenter and user
            // card.
            ChatSender.targetUserId = 0;
            ChatSender.targetNickname = null;
            liveView.onChatTargetReset();
        }
    }

    public void selectChatTarget(UserBean user) {
        // A muted user gets the server check instead of the input box.
        if (muted) {
            requestUnmute();
        } else {
            ChatSender.targetUserId = user.getId();
            ChatSender.targetNickname = user.getUser_nicename();
            // Pre-fills the input with "@nickname " so the user sees who the message is addressed
            // to.
            liveView.setInputText("@" + user.getUser_nicename() + " ");
            liveView.showChatInput();
        }
    }

    public void requestUnmute() {
        if (muted) {
            // Asks the server whether the current user is still muted in targetUser's room; errors
            // are ignored and leave muted unchanged.
            HttpRequests.checkMuted(currentUser.getId(), targetUser.getId(), currentUser.getToken(), new StringCallback() {
                @Override
                public void onError(Call arg0, Exception arg1) {
                }

                public void onResponse(String response) {
                    if (!isDetached()) {
                        String result = ResponseParser.parse(response, activity);
                        if (result != null) {
                            // 0 lifts the local mute and opens input; any other value keeps it and
                            // shows a toast that an administrator muted the user.
                            int isBlack = Integer.parseInt(result);
                            if (isBlack == 0) {
                                muted = false;
                                liveView.showChatInput();
                            } else {
                                AppContext.showToast(activity, "您已被管理员禁言");
                            }
                        }
                    }
                }
            });
        }
    }

    public void onMuteClick() {
        if (muted) {
            requestUnmute();
        } else {
            liveView.showChatInput();
        }
    }

    public UserBean getCurrentUser() {
        return currentUser;
    }

    public ChatSender getChatSender() {
        return chatSender;
    }

    public boolean isDetached() {
        return detached;
    }

    /**
     * Flips the mode and mirrors it in the view; sendMessage reads it to choose between plain chat
     * and danmu.
     */
    public void togglePrivateMode() {
        privateMode = !privateMode;
        liveView.setPrivateMode(privateMode);
    }

    public void pollChat(String text) {
        if (text != null) {
            // Requests a reply for the given text and sends the "chat" field of the JSON answer as
            // an ordinary message.
            chatApi.getChatReply(text, new StringCallback() {
                @Override
                public void onError(Call arg0, Exception arg1) {
                }

                @Override
                public void onResponse(String response) {
                    if (!isDetached() && response != null) {
                        try {
                            JSONObject json = new JSONObject(response);
                            final String message = json.getString("chat");
                            if (message != null && message.length() > 0) {
                                // Goes through sendMessage, so the reply is subject to canSend and
                                // privateMode like typed text.
                                sendMessage(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    public void sendMessage(String toSend) {
        // Empty text is ignored; a null toSend would throw here, since equals is called on it.
        if (canSend && !toSend.equals("")) {
            liveView.clearInput();

            if (!privateMode) {
                // A nickname means an @-target was chosen through selectChatTarget.
                if (ChatSender.targetNickname == null) {
                    chatSender.sendMessage(toSend, currentUser, ChatSender.targetUserId, "UserMsg");
                } else {
                    chatSender.sendMessage(toSend, currentUser, ChatSender.targetUserId, ChatSender.targetNickname, "UserMsg");
                    // Only the nickname is cleared, so the @ label applies to one message while
                    // targetUserId stays for later sends.
                    ChatSender.targetNickname = null;
                }
            } else {
                pendingMessage = toSend;
                // Private mode first charges the danmu on the server; only a parsed success sends
                // the text, both as a chat line and as a danmu.
                chatApi.sendDanmu(currentUser, anchorId, new StringCallback() {
                    @Override
                    public void onError(okhttp3.Call arg0, Exception arg1) {
                        AppContext.showToast(activity, activity.getString(R.string.senderror));
                    }

                    @Override
                    public void onResponse(String response) {
                        if (!isDetached()) {
                            if (ResponseParser.parse(response) != null) {
                                chatSender.sendMessage(pendingMessage, currentUser, ChatSender.targetUserId, "UserMsg");
                                chatSender.sendDanmu(currentUser, pendingMessage);
                            } else {
                                try {
                                    JSONObject data = new JSONObject(response);
                                    int code = data.getJSONObject("data").getInt("code");
                                    // Code 1001 opens a confirm dialog about insufficient balance
                                    // whose confirm button opens recharge; other codes are only
                                    // logged.
                                    if (code == 1001) {
                                        AvatarDialog.createConfirm(activity, "余额不足,是否前往充值?", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Bundle bundle = new Bundle();

                                                        // Passes the user's current coin balance to the
                                                        // recharge screen.
                                                        bundle.putString("diamonds", currentUser.getCoin());

                                                        AppNavigator.showRecharge(activity, bundle);
                                                    }
                                                }
                                        ).show();
                                    } else {
                                        Logger.debug("sendDanMuResponse code:" + code);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    protected void addChatMessage(ChatBean msg) {
        if (!isDetached()) {

            // Removes the oldest line once the list exceeds 30, so it holds at most 31: at 31,
            // remove gives 30, then add gives 31.
            if (chatMessages.size() > 30) {
                chatMessages.remove(0);
            }
            chatMessages.add(msg);

            chatAdapter.setList(chatMessages);
            chatAdapter.notifyDataSetChanged();

            // Selecting the last row keeps the newest message in view.
            chatListView.setSelection(chatMessages.size() - 1); // scroll to end
            Logger.d(TAG, "mChatListView visible:" + chatListView.getVisibility());
        }
    }

    protected void logDebug(String logText) {
        Logger.d("僵尸粉丝", logText);
    }

    /**
     * Subclasses decide how incoming chat is handled, for example passing it to addChatMessage.
     */
    public abstract void onChatMessage(ChatBean msg);

    protected void onGiftSent(SendGiftBean giftUpdate) {
        // The same gift amount goes into both the running total and the gift-only count.
        totalCoins += giftUpdate.getTotalcoin();
        giftCoins += giftUpdate.getTotalcoin();
        liveView.updateVotes(totalCoins);
        liveView.showGift(giftUpdate);
        // Records the sender's avatar and uid through the chat API after the view has been
        // updated.
        chatApi.addGiftSender(giftUpdate.getAvatar(), giftUpdate.getUid());
    }

    public abstract void onSelfMessage(ChatBean msg);

    protected BitmapDrawable decodeRawDrawable(int resId) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha, so a 100×100 image takes
        // 20,000 bytes.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;

        InputStream in = activity.getResources().openRawResource(resId);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        // The stream is closed after decoding; a close failure is only printed and the bitmap is
        // still returned.
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new BitmapDrawable(activity.getResources(), bitmap);
    }

    public void showGiftPanel() {
        liveView.showGiftPanel();
    }

    public void openUserProfile() {
        // Opens the local user's own profile with a slide-in-from-right transition.
        AppNavigator.showProfile(activity, currentUser.getId());
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public void openAnchorProfile() {
        // Requires targetUser to be set; opens that user's home page.
        AppNavigator.showHomePage(activity, targetUser.getId());
    }
}
