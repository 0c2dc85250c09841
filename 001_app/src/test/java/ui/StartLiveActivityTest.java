/*
 * Runs StartLiveActivity through a whole broadcast against the server from Base. It covers the
 * ready panel, the level and permission gates, and the countdown. It also covers chat over a
 * socket on the HTTP port plus one, gifts, danmu paid from coins, music with lyrics, pause and
 * resume, and the prop layer driven through the Lua bridge. goLive() is the usual start: it grants
 * camera and microphone, waits for the presenter's private canLive flag, shares to QQ, and waits
 * for 2 people and 0 earnings. The checks read views, toasts, dialogs, started intents, the
 * server's own answers and private presenter fields through Base.field.
 */
package ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import cn.dooone.douke.R;
import cn.dooone.douke.app.AppContext;
import cn.dooone.douke.bean.ChatBean;
import cn.dooone.douke.bean.UserBean;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import api.HttpRequests;
import app.Base;
import chat.ChatSender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartLiveActivityTest extends Base {
    /**
     * Kept so tests can drive lifecycle steps such as pause, stop and destroy on the current
     * activity; open() replaces this and live together.
     */
    private ActivityController<StartLiveActivity> controller;
    private StartLiveActivity live;

    private void open() {
        controller = Robolectric.buildActivity(StartLiveActivity.class).setup();
        live = controller.get();
    }

    private View button(int panel, String label) {
        return find(live.findViewById(panel), label);
    }

    /** User 1 goes live through a QQ share, with camera and microphone allowed. */
    private void goLive() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        open();
        // Waiting on canLive keeps the share click from racing the presenter's start checks.
        await(() -> (boolean) field(live.presenter, "canLive"));
        button(R.id.live_ready, "分享到QQ并开播").performClick();
        // 2人 matches the two audience members the room starts with, who also fill the users row.
        await(() -> text(live, R.id.live_count).equals("2人") && text(live, R.id.live_votes).equals("收益 0"));
    }

    private String screen() {
        // Consumes the next started intent; throws NullPointerException when none was started.
        return shadowOf(live).getNextStartedActivity().getStringExtra("screen");
    }

    @Test
    public void liveGoesFromShareThroughTheStreamToTheEndScreen() throws Exception {
        goLive();
        assertEquals(View.GONE, live.findViewById(R.id.live_ready).getVisibility());
        assertEquals(2, live.<RecyclerView>findViewById(R.id.live_users).getAdapter().getItemCount());
        // Going live puts user 1 (逗小客) in the server's live list; closing removes it, which the
        // final await checks.
        assertTrue(server.answer("Live.getList", call()).contains("逗小客"));
        button(R.id.live_buttons, "关闭").performClick();
        // The end panel reports the session's earnings as soon as the live is closed.
        assertTrue(text(live, R.id.live_end).contains("本场收获 0"));
        await(() -> !server.answer("Live.getList", call()).contains("逗小客"));
    }

    @Test
    public void limitAndPermissionsKeepTheAnchorAtTheStart() throws Exception {
        // User 3 is below the level limit, so opening shows the limit toast and the direct-start
        // button repeats it.
        AppContext.getInstance().saveLogin(user(3, "t3"));
        open();
        await(() -> ShadowToast.showedToast("等级达到3级才能开播"));
        // Reset so the next check proves that the click itself showed the toast.
        ShadowToast.reset();
        button(R.id.live_ready, "直接开播").performClick();
        assertTrue(ShadowToast.showedToast("等级达到3级才能开播"));
        AppContext.getInstance().saveLogin(user(1, "t1"));
        // Only the microphone is granted, so the camera check refuses the start, the ready panel
        // stays, and no countdown appears.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        open();
        await(() -> (boolean) field(live.presenter, "canLive"));
        button(R.id.live_ready, "直接开播").performClick();
        await(() -> ShadowToast.showedToast("请允许逗客使用摄像头权限，否则不能直播哦!"));
        assertEquals(View.VISIBLE, live.findViewById(R.id.live_ready).getVisibility());
        assertEquals(View.GONE, live.findViewById(R.id.live_countdown).getVisibility());
        // With both permissions granted, the same button starts the countdown.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        button(R.id.live_ready, "直接开播").performClick();
        await(() -> live.findViewById(R.id.live_countdown).getVisibility() == View.VISIBLE);
        // On a fresh activity the camera preview is the root layout's first child, and destroy
        // must detach it.
        open();
        View preview = live.<RelativeLayout>findViewById(R.id.live_root).getChildAt(0);
        // A votes request is started just before destroy, so its reply lands after the activity is
        // gone. The waits below let the call end and then run whatever it posted.
        live.presenter.loadVotes();
        controller.destroy();
        assertNull(preview.getParent());
        await(() -> HttpRequests.client.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The server does not know this id and token, so opening sends the anchor to the login
        // screen.
        AppContext.getInstance().saveLogin(new Gson().fromJson("{\"id\":99,\"token\":\"x\"}", UserBean.class));
        open();
        await(() -> shadowOf(live).peekNextStartedActivity() != null);
        assertEquals("login", screen());
        // The broadcast for a login from another place then ends the live and shows the end panel.
        live.sendBroadcast(new Intent("account.login.otherPlace"));
        await(() -> live.findViewById(R.id.live_end).getVisibility() == View.VISIBLE);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void chatRelaysMessagesGiftsMembersAndNotices() throws Exception {
        goLive();
        // The socket acts as a viewer in the chat room on the HTTP port plus one; the 10 s read
        // timeout makes a missing line fail the test instead of hanging it.
        Socket socket = new Socket("127.0.0.1", server.port + 1);
        socket.setSoTimeout(10000);
        PrintWriter viewer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
        BufferedReader fromRoom = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        // User 3 joins room 1, which is user 1's room, at level 20.
        viewer.println("{\"type\":\"join\",\"room\":1,\"user\":{\"id\":3,\"user_nicename\":\"路过的风\",\"level\":20,\"experience\":50}}");
        await(() -> text(live, R.id.live_banner).equals("路过的风 进入直播间") && text(live, R.id.live_count).equals("3人"));
        List<UserBean> audience = (List<UserBean>) field(live.presenter, "sortedUsers");
        // The audience stays sorted, and the newcomer lands between the two users already there;
        // joining also shows a Lv.20 entrance view.
        assertEquals("阿黄 路过的风 小白", audience.get(0).getUser_nicename() + " " + audience.get(1).getUser_nicename() + " " + audience.get(2).getUser_nicename());
        assertTrue(find(live.getWindow().getDecorView(), "Lv.20 路过的风 驾到") != null);
        viewer.println("{\"type\":\"UserMsg\",\"id\":3,\"user_nicename\":\"路过的风\",\"content\":\"主播好\"}");
        ListView chat = live.findViewById(R.id.live_chat);
        await(() -> chat.getCount() == 1);
        // Clicking a chat row opens a card for its sender, and the card's positive button
        // pre-fills @name plus a space as the target.
        chat.getAdapter().getView(0, null, chat).performClick();
        AlertDialog card = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("路过的风", shadowOf(card).getTitle());
        card.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> text(live, R.id.live_text).equals("@路过的风 "));
        // The UserMsg relayed from user 1 carries tonick and touid for the target, and
        // targetNickname is cleared once the message is sent.
        button(R.id.live_input, "发送").performClick();
        String line;
        // Other traffic is skipped until user 1's own UserMsg comes back from the room.
        do {
            line = fromRoom.readLine();
        } while (!line.contains("UserMsg") || !line.contains("逗小客"));
        assertTrue(line.contains("\"tonick\":\"路过的风\"") && line.contains("\"touid\":3"));
        assertNull(ChatSender.targetNickname);
        await(() -> chat.getCount() == 2);
        // The viewer sends 35 more lines on top of 2, 37 in all, but the list keeps at most 31
        // rows and the newest ones, so position 30 holds "35".
        for (int i = 1; i <= 35; i++) {
            viewer.println("{\"type\":\"UserMsg\",\"id\":3,\"user_nicename\":\"路过的风\",\"content\":\"" + i + "\"}");
        }
        await(() -> chat.getCount() == 31 && ((ChatBean) chat.getItemAtPosition(30)).getContent().equals("35"));
        // Two gift 2s from user 3 raise earnings from 0 to 20 and put the gift notice in the last
        // row, while the count stays at the cap.
        server.answer("Gift.send", call("uid", 3, "token", "t3", "liveuid", 1, "giftid", 2, "count", 2));
        await(() -> text(live, R.id.live_votes).equals("收益 20") && ((ChatBean) chat.getItemAtPosition(30)).getContent().equals("送出2个礼物2"));
        // The effect message shows the effect view, the error message shows a connection-error
        // toast, and the badge message opens a dialog titled with the given nickname.
        viewer.println("{\"type\":\"effect\"}");
        viewer.println("{\"type\":\"error\"}");
        viewer.println("{\"type\":\"badge\",\"id\":3,\"user_nicename\":\"风\",\"level\":21}");
        await(() -> live.findViewById(R.id.live_effect).getVisibility() == View.VISIBLE && ShadowToast.showedToast("服务器连接错误"));
        await(() -> "风".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        // Closing the viewer's socket removes user 3, so the count and the sorted list both go
        // back to two.
        socket.close();
        await(() -> text(live, R.id.live_count).equals("2人") && audience.size() == 2);
        // The server forbidding user 1's live ends the broadcast from the server side.
        server.answer("Live.forbid", call("liveuid", 1));
        await(() -> live.findViewById(R.id.live_end).getVisibility() == View.VISIBLE);
    }

    @Test
    public void paidDanmuAsksToRechargeWhenCoinsRunOut() throws Exception {
        goLive();
        // After these 19 gift sends and one danmu, user 1's coin balance reads 0, so the second
        // danmu cannot be paid.
        server.answer("Gift.send", call("uid", 1, "token", "t1", "liveuid", 2, "giftid", 1, "count", 19));
        // The toggle label changes from 弹幕:关 to 弹幕:开 when danmu turns on, and sends from then on
        // are paid.
        button(R.id.live_input, "弹幕:关").performClick();
        assertTrue(find(live.findViewById(R.id.live_input), "弹幕:开") != null);
        ListView chat = live.findViewById(R.id.live_chat);
        live.<EditText>findViewById(R.id.live_text).setText("看我弹幕");
        button(R.id.live_input, "发送").performClick();
        await(() -> chat.getCount() == 2);
        assertTrue(server.answer("User.getCoin", call("uid", 1, "token", "t1")).contains("\"coin\":\"0\""));
        live.<EditText>findViewById(R.id.live_text).setText("再来");
        button(R.id.live_input, "发送").performClick();
        // With no coins left the second send asks for a recharge, and confirming opens the
        // recharge screen.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(live).peekNextStartedActivity() != null);
        Intent recharge = shadowOf(live).getNextStartedActivity();
        assertEquals("recharge", recharge.getStringExtra("screen"));
        assertEquals("20", recharge.getStringExtra("diamonds"));
    }

    @Test
    public void chatTargetMuteLinksAndRobotReply() throws Exception {
        goLive();
        ListView chat = live.findViewById(R.id.live_chat);
        live.<EditText>findViewById(R.id.live_text).setText("hi");
        // The robot button sends the typed text, and the reply quotes it back in the chat.
        button(R.id.live_input, "机器人").performClick();
        await(() -> chat.getCount() == 1 && ((ChatBean) chat.getItemAtPosition(0)).getContent().equals("你说的是“hi”吗？"));
        // Forces the private muted flag on; the chat button must clear it and show the input
        // panel.
        field(live.presenter, "muted", true);
        button(R.id.live_buttons, "聊天").performClick();
        await(() -> !(boolean) field(live.presenter, "muted") && live.findViewById(R.id.live_input).getVisibility() == View.VISIBLE);
        // A chat target set before pause is cleared by pause and resume.
        ChatSender.targetUserId = 3;
        controller.pause().resume();
        assertEquals(0, ChatSender.targetUserId);
        // The anchor's head opens the profile screen and the name opens the homepage.
        live.findViewById(R.id.live_head).performClick();
        assertEquals("profile", screen());
        live.findViewById(R.id.live_name).performClick();
        assertEquals("homepage", screen());
    }

    @Test
    public void controlsMusicAndPause() throws Exception {
        goLive();
        RelativeLayout root = live.findViewById(R.id.live_root);
        // Mirroring flips the preview horizontally, to a scaleX of -1.
        button(R.id.live_buttons, "镜像").performClick();
        assertEquals(-1f, root.getChildAt(0).getScaleX(), 0);
        // Progress 50 gives a preview scale of 1.5.
        live.<SeekBar>findViewById(R.id.live_scale).setProgress(50);
        assertEquals(1.5f, root.getChildAt(0).getScaleY(), 0);
        // A headset-plug broadcast with state 1 turns on the private earMirror flag in the
        // streamer's device.
        live.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        await(() -> (boolean) field(field(field(live.presenter, "streamer"), "device"), "earMirror"));
        // Puts a one-byte song in the app's external music folder with a matching .lrc file beside
        // it. ShadowMediaPlayer is told the song lasts 60000 ms so playback can run.
        File song = new File(live.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "song.mp3");
        Files.write(song.toPath(), new byte[1]);
        Files.write(new File(song.getParent(), "song.lrc").toPath(), "[00:00.50]第一句\n[00:01.50]第二句".getBytes("UTF-8"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        button(R.id.live_buttons, "音乐").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The first lyric line shows at once; after 1.5 s the second one shows, prefixed with a
        // time that ends in "s ".
        assertEquals("第一句", text(live, R.id.live_lyric));
        await(() -> text(live, R.id.live_lyric).endsWith("s 第二句"));
        // Stopping the music puts the streamer's position back to 0.
        button(R.id.live_buttons, "停止音乐").performClick();
        assertEquals(0, ((app.live.LiveStreamer) field(live.presenter, "streamer")).getPosition());
        // A wake lock is held while live, is kept through a full stop and restart, and is released
        // on pause.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        Object streamer = field(live.presenter, "streamer");
        // A full pause, stop, restart and resume keeps the same streamer object.
        controller.pause().stop().restart().resume();
        assertSame(streamer, field(live.presenter, "streamer"));
        controller.pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Backdating pauseTime by 31 s makes resume treat the absence as too long, so it shows the
        // toast and the end panel.
        field(live.presenter, "pauseTime", System.currentTimeMillis() - 31000);
        controller.resume();
        assertTrue(ShadowToast.showedToast("您离开时间过久,视频已中断上传,请重新开播"));
        assertEquals(View.VISIBLE, live.findViewById(R.id.live_end).getVisibility());
    }

    @Test
    public void propLayerPlaysGiftsAndFollowsTheScreen() throws Exception {
        goLive();
        // Cocos2dxLuaJavaBridge.calls records each Lua call as text, in the order made.
        List<String> lua = Cocos2dxLuaJavaBridge.calls;
        await(() -> lua.contains("ready_to_play_prop()"));
        server.answer("Gift.send", call("uid", 3, "token", "t3", "liveuid", 1, "giftid", 2, "count", 2));
        // A gift reaches the prop layer as the sender id, gift id, count, nickname and avatar file
        // name, here 3, 2, 2, 路过的风 and 3.png.
        await(() -> lua.contains("on_receive_prop_use_data(3,2,2,路过的风,3.png)"));
        int[] results = new int[1];
        // Activity results pass through Cocos2dxHelper's listeners; the listener stores the
        // request code, so 7 proves the result reached it.
        Cocos2dxHelper.addOnActivityResultListener((requestCode, resultCode, data) -> (results[0] = requestCode) > 0);
        live.startActivityForResult(new Intent("pick"), 7);
        shadowOf(live).receiveResult(new Intent("pick"), 0, null);
        assertEquals(7, results[0]);
        // Coming back to the screen reloads the Lua logic with the argument 1.
        controller.pause().stop().restart();
        await(() -> lua.contains("reloadLogic(1)"));
        // Closing the live ends prop playback and clears the props not yet played.
        live.presenter.closeLive();
        await(() -> lua.contains("end_to_play_prop()") && lua.contains("clean_unplay_prop_data()"));
    }
}
