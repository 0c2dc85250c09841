/*
 * Runs an anchor's live broadcast: on start it checks asynchronously whether the user may go live,
 * builds a LiveStreamer for the stream URL, and registers receivers for logins elsewhere and
 * headset plugging. shareLive optionally shares to a platform and then starts the push. The SDK
 * reports back through eventHandler, where code 1000 leads to onSdkInitDone and then createRoom.
 * requestCreateLive asks the server to open the room, and a good reply creates the ChatSender
 * whose callbacks are marshalled onto the UI thread. closeLive sets detached, which silences the
 * callbacks, and tears down the stream, music timer and chat.
 */
package app.live;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.widget.RelativeLayout;

import cn.dooone.douke.app.AppContext;
import cn.dooone.douke.app.AppManager;
import cn.dooone.douke.bean.ChatBean;
import cn.dooone.douke.bean.SendGiftBean;
import cn.dooone.douke.bean.UserBean;
import cn.dooone.douke.mvp.view.liveShow.LiveShowView;
import cn.dooone.douke.widget.music.LyricLine;
import cn.dooone.douke.widget.music.LyricParser;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.zhy.http.okhttp.callback.StringCallback;

import api.HttpRequests;
import parser.ResponseParser;
import chat.ChatContract;
import files.LyricReader;
import ui.UserCardLauncher;
import chat.ChatSender;
import utils.LoginHelper;
import utils.Logger;
import utils.LevelEffectManager;
import utils.NetworkUtils;
import utils.ShareHelper;
import utils.UserMenuHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播推流控制器，负责处理推流的业务逻辑
 */
public class LivePlayPresenter extends LiveChatPresenter implements ChatContract, ScaleListener {
    /**
     * Tag passed to every Logger call in this class.
     */
    public static final String TAG = "LivePlayPresenter";

    RelativeLayout rootLayout;
    private HeadsetReceiver headsetReceiver;

    /**
     * Listens for the headset plug broadcast; a "state" extra of 1 means a headset is plugged in,
     * so the anchor hears themselves only with a headset, and any other value turns that off.
     */
    class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The headset action is sticky, so registering this receiver delivers the current
            // state right away; intents without the extra are ignored.
            if (intent.hasExtra("state")) {
                boolean enableEarMirror = (intent.getIntExtra("state", 0) == 1);
                // The streamer can already be gone after closeLive, onDestroy or failed permission
                // checks.
                if (null != streamer) {
                    Logger.d(TAG, "enableEarMirror:" + enableEarMirror);
                    streamer.setEarMirror(enableEarMirror);
                }
            }
        }
    }

    /**
     * Created in onStart or startPush and set to null by closeLive, onDestroy and failed checks in
     * onSdkInitDone; toggleMirror, switchCamera, setMicMuted and the scale callbacks use it
     * without a check, so they must only be called while it exists.
     */
    private LiveStreamer streamer;
    /**
     * Period in milliseconds between lyric progress updates in playMusic.
     */
    private int timerPeriod = 1000;
    private LyricReader lyricLoader;
    private LiveShowView view;
    /**
     * Counts calls to createRoom that got through; since it only grows, publish runs at most once
     * per presenter.
     */
    private int createAttempts = 0;
    private boolean mirrorOn = false;
    private String liveUrl;

    private TimerTask positionTask;
    /**
     * Stays false until checkLiveLimit gets a "0" code, so shareLive refuses to start before the
     * reply arrives.
     */
    private boolean canLive = false;
    /**
     * Text shown by shareLive while canLive is false; it starts as a "checking" notice and is
     * replaced by the server's info or a network message.
     */
    private String forbiddenMessage = "开播等级限制检测中";
    private Timer lyricTimer = null;
    private BroadcastReceiver loginReceiver;
    /**
     * Millisecond timestamp taken in onPause and compared in onResume.
     */
    private long pauseTime = 0;
    private boolean sdkReady = false;
    /**
     * Both start true and are only cleared by SDK error events; onSdkInitDone reads them when init
     * finishes and resets them for the next attempt.
     */
    private boolean cameraOk = true;
    private boolean micOk = true;
    private String shareContent = "";
    /**
     * Set by SDK event 0; until then onPause and onResume leave the streamer's pause state alone.
     */
    private boolean streamStarted = false;
    /**
     * Guards shareLive against a second tap while a start is under way; only a failed check in
     * onSdkInitDone clears it.
     */
    private boolean sharing = false;

    public LivePlayPresenter(LiveShowView view, Activity activity, RelativeLayout rootLayout) {
        super(view, activity);
        this.view = view;
        lyricLoader = new LyricReader();
        Logger.d(TAG, "LivePlayPresenter 被构造");
        this.rootLayout = rootLayout;
    }

    /**
     * Makes the logged-in user both anchor and target, starts the live-limit check, which answers
     * later, and creates the streamer early so SDK events can arrive before the anchor taps start.
     */
    @Override
    public void onStart() {
        super.onStart();
        anchorId = currentUser.getId();
        targetUser = currentUser;
        checkLiveLimit();
        view.showLiveInfo(currentUser);
        if (null == streamer) {
            streamer = new LiveStreamer(activity, eventHandler, rootLayout);
        }
        // The push URL ends in the user's id, e.g. id 123 gives ".../live/123".
        liveUrl = "rtmp://stream.example/live/" + currentUser.getId();
        Logger.d(TAG, "onViewCreate");
        registerReceivers();
        view.showCity(currentUser.getCity());
    }

    /**
     * Each receiver is created and registered only while its field is null, so repeated onStart
     * calls do not register twice; onDestroy unregisters both and clears the fields.
     */
    private void registerReceivers() {
        if (null == loginReceiver) {
            loginReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    AppContext.showToast(null, "您的帐号已在其它设备上登录了");
                    // Type 0 closes the live without the content-violation toast that type 1
                    // shows.
                    onLiveForbidden(0);
                }
            };
            IntentFilter filter = new IntentFilter("account.login.otherPlace");
            AppContext.getInstance().registerReceiver(loginReceiver, filter);
        }
        if (null == headsetReceiver) {
            headsetReceiver = new HeadsetReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            AppContext.getInstance().registerReceiver(headsetReceiver, filter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Acquired here and released in onPause, so the screen lock is held only while in the
        // foreground.
        wakeLock.acquire();
        if (null != streamer) {
            if (streamStarted) {
                streamer.resume();
            }
            if (paused) {
                paused = false;
                // 如果从分享到恢复的时间超出的一定的值，那么就直接退出直播
                if (new Date().getTime() - pauseTime > 30000L) {
                    AppContext.showToast("您离开时间过久,视频已中断上传,请重新开播", -80);
                    closeLive();
                } else {
                    if (null != chatSender) {
                        chatSender.resume();
                    }
                }
            }
        }
        Logger.d(TAG, "onResume");
    }

    @Override
    public void onPause() {
        Logger.d(TAG, "onPause");
        super.onPause();
        wakeLock.release();
        if (null != streamer) {
            if (streamStarted) {
                streamer.pause();
            }
            paused = true;
            // Recorded for every pause while a streamer exists, including pauses caused by leaving
            // to share.
            pauseTime = new Date().getTime();
            if (null != chatSender) {
                chatSender.pause();
            }
        }
    }

    @Override
    public void onStop() {
        Logger.d(TAG, "onStop");
        super.onStop();
    }

    /**
     * Tears down in order: chat connection, both receivers, the stream (stopped before release),
     * the lyric timer (cancelled and purged), and finally the base class.
     */
    @Override
    public void onDestroy() {
        if (chatSender != null) {
            chatSender.destroy();
            chatSender = null;
        }
        if (null != loginReceiver) {
            AppContext.getInstance().unregisterReceiver(loginReceiver);
            loginReceiver = null;
        }
        if (null != headsetReceiver) {
            AppContext.getInstance().unregisterReceiver(headsetReceiver);
            headsetReceiver = null;
        }
        view = null;
        lyricLoader = null;
        if (null != streamer) {
            streamer.stopStream();
            streamer.release();
        }
        streamer = null;
        positionTask = null;
        if (null != lyricTimer) {
            lyricTimer.cancel();
            lyricTimer.purge();
            lyricTimer = null;
        }
        super.onDestroy();
    }

    // 检测用户的开播状态
    private void checkLiveLimit() {
        HttpRequests.getLiveLimit(AppContext.getInstance().getLoginUid(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                forbiddenMessage = "网络连接不稳定";
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject apiObj = new JSONObject(response);
                    int ret = Integer.parseInt(apiObj.getString("ret"));
                    if (ret == 200) {
                        JSONObject data = apiObj.getJSONObject("data");
                        String code = data.getString("code");

                        if (code.equals("700")) {//令牌过期或失效
                            AppManager.getAppManager().finishAllActivity();
                            LoginHelper.toLogin(AppContext.getInstance());
                        } else if (!code.equals("0")) {
                            AppContext.showToast(data.get("info").toString(), -80);
                            canLive = false;
                            forbiddenMessage = data.get("info").toString();
                        } else {
                            canLive = true;
                        }
                    } else {
                        canLive = false;
                        forbiddenMessage = "网络连接不稳定";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 分享后开启直播
    public void shareLive(final int type, String content) {
        if (!canLive) {
            AppContext.showToast(forbiddenMessage, -80);
        } else if (!sharing) {
            sharing = true;
            shareContent = content;
            // 检测当前网络状态
            NetworkUtils.checkNetwork(activity);

            if (type != 7) {
                ShareHelper.share(activity, type, currentUser, new PlatformActionListener() {
                    @Override
                    public void onError(Platform arg0, int arg1, Throwable arg2) {
                        Logger.d(TAG, "play share error:" + arg1 + "|" + (arg2.getMessage()));
                        startPush();
                    }

                    @Override
                    public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                        Logger.d(TAG, "share-onComplete");
                        startPush();
                    }

                    @Override
                    public void onCancel(Platform arg0, int arg1) {
                        Logger.d(TAG, "share-onCancel");
                        startPush();
                    }
                }, currentUser.getId());
            } else {
                startPush();
            }
        }
    }

    /**
     * Runs on the UI thread and recreates the streamer if a failed check released it, then starts
     * pushing to liveUrl and resumes it; nothing happens once the live is closed.
     */
    private void startPush() {
        if (null != activity && !detached){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null == streamer) {
                        streamer = new LiveStreamer(activity, eventHandler, rootLayout);
                    }
                    streamer.start(liveUrl);
                    streamer.resume();
                }
            });
        }
    }

    /**
     * Called when event 1000 arrives, by which time earlier error events have already cleared
     * micOk or cameraOk; both toasts can show, and either failure releases the streamer instead of
     * creating the room.
     */
    private void onSdkInitDone() {
        boolean canStart = true;
        Logger.d(TAG, "onSdkInitDone:" + canLive + "|" + micOk + "|" + cameraOk);
        if (!micOk) {
            AppContext.showToast("请允许逗客使用麦克风权限，否则不能直播哦!", -80);
            canStart = false;
        }
        if (!cameraOk) {
            AppContext.showToast("请允许逗客使用摄像头权限，否则不能直播哦!", -80);
            canStart = false;
        }
        if (canStart) {
            createRoom();
        } else {
            if (null != streamer) {
                streamer.stopStream();
                cancelTimer();
                streamer.release();
                streamer = null;
            }
            // A later tap on start begins again with a new streamer and fresh checks.
            sharing = false;
            micOk = cameraOk = true;
            view.showLiveReady();
        }
    }

    /**
     * sdk准备好之后创建房间
     */
    public void createRoom() {
        if (createAttempts <= 0) {
            createAttempts++;
            Logger.d(TAG, "createLive 申请创建房间|" + System.currentTimeMillis());
            if (!streamer.publish()) {
                AppContext.showToast("推流失败,未知的异常", -80);
            }
        }
    }

    /**
     * Sends the user id, the share text saved by shareLive and the user's token; a network error
     * closes the live.
     */
    public void requestCreateLive() {
        String token = currentUser.getToken();
        HttpRequests.createLive(currentUser.getId(), shareContent, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // Replies that arrive after closeLive or detach are dropped.
                if (detached || activity == null) {
                    return;
                }
                Logger.d(TAG, "createLive error1-------------------------------" + System.currentTimeMillis());
                e.printStackTrace();
                Logger.d(TAG, "createLive error2------------------------------------");
                AppContext.showToast(activity, "开启直播失败,请退出重试!" + System.currentTimeMillis());
                closeLive();
            }

            @Override
            public void onResponse(String response) {
                if (detached || activity == null) {
                    return;
                }
                Logger.d(TAG, "createLive 开启直播返回 :" + System.currentTimeMillis());
                Logger.d(TAG, "createLive 开启直播返回 :" + response);

                handleCreateLiveResult(response);
            }
        }, token);
    }

    /**
     * ResponseParser returns null for an unusable reply, and then nothing happens; otherwise the
     * chat connection is set up and the audience list is seeded from the "robot" array. Any
     * exception is only printed, so a failure midway leaves the steps before it done.
     */
    private void handleCreateLiveResult(String response) {
        try {
            JSONObject jsonObj = ResponseParser.parseCreateLive(response, activity);
            if (jsonObj != null) {
                chatSender = new ChatSender(this, activity, currentUser.getId());
                chatSender.init(currentUser, currentUser.getId());
                view.showLiveStarted();
                addUsersFromJson(jsonObj.getJSONArray("robot"));
                // The count shown starts as the number of users in the list; onLiveCountChanged
                // later overwrites this shared static.
                ChatSender.userCount = sortedUsers.size();
                view.updateUserCount(ChatSender.userCount);
                refreshUserList();
                loadVotes();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChatMessage(final ChatBean chat) {
        if (chat.getId() == currentUser.getId()) {
            UserCardLauncher.show(activity, chat);
        } else {
            // The card gets the tapped user built from the chat, plus the current user.
            UserBean tappedUser = new UserBean();
            tappedUser.setId(chat.getId());
            tappedUser.setuType(chat.getuType());
            tappedUser.setLevel(chat.getLevel());
            tappedUser.setUser_nicename(chat.getUser_nicename());
            tappedUser.setAvatar(chat.getAvatar());
            tappedUser.setSex(chat.getSex());
            UserCardLauncher.show((AppCompatActivity) activity, tappedUser, currentUser, chatSender, this);
        }
    }

    @Override
    public void onSelfMessage(ChatBean chat) {
        postChat(chat);
    }

    /**
     * Chat arrives from non-UI threads, so it is added on the UI thread; messages after closeLive
     * are dropped.
     */
    @Override
    public void postChat(final ChatBean chat) {
        if (null != activity && !detached) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addChatMessage(chat);
                }
            });
        }
    }

    /**
     * 处理SDK事件的event handler
     */
    private Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Events that reach a released presenter or one without an activity are ignored.
            if (isReleased() || activity == null) {
                return;
            }
            if (msg != null) {
                switch (msg.what) {
                    case 0:
                        Logger.d(TAG, "sdk打开流成功，开始倒计时:" + msg.what);
                        streamStarted = true;
                        // The stream opened, so pause and resume now apply and a 3-second
                        // countdown starts.
                        view.startCountdown(3);
                        break;
                    case -1008:
                    case -2003:
                        Logger.d(TAG, "音频异常:" + msg.what);
                        // Only matters if it arrives before code 1000, when onSdkInitDone reads
                        // it.
                        micOk = false;
                        break;
                    case -2002:
                    case -2001:
                        Logger.d(TAG, "打开摄像头失败:" + msg.what);
                        cameraOk = false;
                        break;
                    case -1004:
                        Logger.d(TAG, "编码器初始化失败:" + msg.what);
                        break;
                    case -1007:
                    case -1006:
                        Logger.d(TAG, "无法建立连接或连接断开:" + msg.what);
                        break;
                    case -1009:
                        Logger.d(TAG, "DNS解析失败:" + msg.what);
                        break;
                    case -1010:
                        Logger.d(TAG, "上传视频失败:" + msg.what);
                        break;
                    case -1011:
                        Logger.d(TAG, "音频转码失败，不必关掉直播:" + msg.what);
                        break;
                    case -2004:
                    case -1003:
                        // These two codes always end the live, with a toast saying the device is
                        // unsuitable.
                        Logger.d(TAG, "严重异常，需要关掉直播:" + msg.what);
                        AppContext.showToast("您的手机不适合用来直播请更换设备", -80);
                        closeLive();
                        break;

                    case 3001:
                        AppContext.showToast("您的网络较拥堵,请安抚观众", 0);
                        break;
                    case 5001:
                    case 5002:
                        // 网络产生异常，但是没有达到需要退出直播的情况，直播可以继续进行
                        Logger.d(TAG, "严重异常，但是不必关掉直播:" + msg.what);
                        break;
                    case 1000:
                        sdkReady = true;
                        Logger.d(TAG, "sdk初始化完成:" + msg.what);
                        // The only path to onSdkInitDone and so to createRoom.
                        onSdkInitDone();
                        break;

                    case 100000:
                        Logger.d(TAG, "背景音乐播放完毕:" + msg.what);
                        // Background music ended, so lyric progress updates stop.
                        cancelTimer();
                        break;
                    case 100001:
                        Logger.d(TAG, "歌曲播放失败:" + msg.what);
                        AppContext.showToast("歌曲播放失败", -80);
                        break;
                    case 100002:
                        // This code is ignored without logging.
                        break;
                    case 100003:
                        AppContext.showToast("网络连接失败，请检查网络是否正常", -80);
                        // A network failure here ends the live.
                        closeLive();
                        break;
                    default:
                        if (msg.obj != null) {
                            Logger.d(TAG, "其它未处理情况:" + msg.obj.toString() + "|" + msg.what);
                        } else {
                            Logger.d(TAG, "其它未处理情况:" + msg.what);
                        }
                        break;
                }
            }
        }
    };

    /**
     * On success chat sending is enabled and chatSender starts; on failure only a toast shows and
     * the live continues.
     */
    @Override
    public void onSocketConnected(final boolean success) {
        if (activity != null && !detached) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        canSend = true;
                        chatSender.start();
                        Logger.d(TAG, "连接socket成功");
                    } else {
                        AppContext.showToast(activity, "网络响应延迟,连接服务器失败");
                    }
                }
            });
        }
    }

    @Override
    public void onRoomUsersUpdate(SparseArray<UserBean> sparseArray, String info) {
        if (!detached && activity == null) {

        }
    }

    @Override
    public void onUserStateChange(final UserBean user, final boolean isJoin) {
        if (activity != null && !detached) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.updateUserCount(ChatSender.userCount);
                    if (isJoin) {
                        if (user.getExperience() < 5) {
                            user.setExperience(5);
                        }
                        addUser(user);
                        if (user.getLevel() > 15) {
                            Logger.d(TAG, "onUserStateChange" + user.getId() + "|" + user.getUser_nicename());
                            LevelEffectManager.getInstance().show(activity, user);
                        }
                    } else {
                        removeUser(user);
                    }
                    refreshUserList();
                }
            });
        }
    }

    @Override
    public void onLiveForbidden(int type) {
        if (detached || activity == null) {
            return;
        }
        if (type == 1) {
            // Toast needs a Looper on the calling thread, so this worker prepares one before
            // showing the message and then loops until it quits after the toast's time.
            new Thread(new Runnable() {
                public void run() {
                    Looper.prepare();
                    AppContext.showToast(activity, "直播内容涉嫌违反逗客直播公约");
                    // After 4000 ms the looper quits safely, so loop returns and the worker thread
                    // ends.
                    new Handler().postDelayed(Looper.myLooper()::quitSafely, 4000);
                    Looper.loop();
                }
            }).start();
        }
        // Runs right after the toast thread starts, without waiting for it.
        closeLive();
    }

    @Override
    public void onJsonChat(JSONObject jsonObject, final ChatBean chat) {
        if (activity != null && !detached) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addChatMessage(chat);
                }
            });
        }
    }

    @Override
    public void onGiftReceived(final SendGiftBean gift, final ChatBean chat) {
        if (activity != null && !detached) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onGiftSent(gift);
                    addChatMessage(chat);
                }
            });
        }
    }

    @Override
    public void onChatWithJson(final ChatBean chat, JSONObject json) {
        if (activity != null && !detached) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addChatMessage(chat);
                }
            });
        }
    }

    @Override
    public void showRandomEffect() {
        if (activity != null && !detached) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.showEffect(random.nextInt(4));
                }
            });
        }
    }

    @Override
    public void onTextMessage(final String message) {
        if (activity != null && !detached) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logDebug(message);
                }
            });
        }
    }

    @Override
    public void onServerError() {
        if (activity != null && !detached) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppContext.showToast(activity, "服务器连接错误");
                }
            });
        }
    }

    @Override
    public void onUserJoined(final UserBean user) {
        if (activity != null && !detached) {
            view.showUser(user);
        }
    }

    @Override
    public void onRawMessage(JSONObject jsonObject, ChatBean bean) {
    }

    @Override
    public void onSceneIdle() {
    }

    @Override
    public void onSceneHidden() {
    }

    @Override
    public void onLiveCountChanged(int count) {
        if (activity != null && !detached) {
            ChatSender.userCount = count;
            view.updateUserCount(ChatSender.userCount);
        }
    }

    @Override
    public void onUserBadgeUpdate(final UserBean user) {
        if (activity != null && !detached) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UserMenuHelper.getInstance().show(activity, user);
                }
            });
        }
    }

    /**
     * 打开房间详情
     */
    public void openRoomDetail() {
        UserCardLauncher.show(activity, currentUser);
    }

    /**
     * 开关镜像功能
     */
    public void toggleMirror() {
        // The flag lives here, so each call flips the state the streamer was last given.
        mirrorOn = !mirrorOn;
        streamer.setMirror(mirrorOn);
    }

    /**
     * 切换前后置摄像头
     */
    public void switchCamera() {
        streamer.switchCamera();
    }

    /**
     * 关闭直播
     */
    public void closeLive() {
        if (!detached) {
            detached = true;
            if (null != chatSender) {
                chatSender.stop();
            }
            Logger.d(TAG, "发送关闭直播协议");
            HttpRequests.closeLive(currentUser.getId(), currentUser.getToken(), new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                }

                @Override
                public void onResponse(String s) {
                    Logger.d(TAG, "closeLive:" + s);
                }
            });
            stopPlayback();
            if (null != streamer) {
                streamer.stopStream();
                cancelTimer();
                streamer.release();
                streamer = null;
            }
            view.showLiveEnd(giftCoins);
        }
    }

    /**
     * 停止歌曲进度定时器
     */
    public void cancelTimer() {
        if (null != lyricTimer) {
            lyricTimer.cancel();
            lyricTimer = null;
        }
    }

    /**
     * Plays the chosen file and loads the lyrics file next to it, made by swapping the last three
     * characters for "lrc", e.g. "a.mp3" to "a.lrc". The progress timer starts at once and ticks
     * every timerPeriod ms; if one is already running it is reused for the new song.
     */
    public void playMusic(Intent data) {
        if (null != streamer) {
            String filepath = data.getStringExtra("filepath");
            streamer.setMusic(filepath);
            String lyricPath = filepath.substring(0, filepath.length() - 3) + "lrc";
            String txt = lyricLoader.readLyric(lyricPath);
            List<LyricLine> lyrics = new LyricParser().parse(txt);
            view.showLyrics(lyrics);
            if (null == lyricTimer) {
                lyricTimer = new Timer();
                positionTask = new PositionTask();
                lyricTimer.scheduleAtFixedRate(positionTask, 0, timerPeriod);
            }
        }
    }

    /**
     * 停止背景音乐播放
     */
    public void stopPlayback() {
        // Does nothing when no streamer exists, e.g. after the live closed.
        if (null != streamer) {
            streamer.stopMusic();
        }
    }

    /**
     * 设置混音麦克风声音
     */
    public void setMicMuted(boolean muted) {
        streamer.setMuted(muted);
    }

    @Override
    public void onOffsetChanged(float offset) {
        streamer.setOffset(offset);
    }

    @Override
    public void onScaleChanged(float value) {
        streamer.setScale(value);
    }

    /**
     * 更新歌曲进度的任务
     */
    class PositionTask extends TimerTask {
        long startTime = -1;

        @Override
        public void run() {
            // -1 marks the first tick, when the start time is taken.
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            }
            long position = 0;
            // closeLive can null the streamer while the timer still runs, so each tick checks it.
            if (null != streamer) {
                position = streamer.getPosition();
                view.updateProgress(position);
            }
        }
    }
}
