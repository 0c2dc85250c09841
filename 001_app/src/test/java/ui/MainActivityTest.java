/*
 * Drives MainActivity under Robolectric against the server that Base prepares, with user 1 logged
 * in. start() waits until server replies have filled the coin text, the follow text and the live
 * grid, by which point every start step has run. The tests click through the tabs, the live list,
 * the mine actions and the start-live flow. They read outcomes from started intents, dialogs,
 * toasts and some private or package fields. Some tests swap the server data or the login first,
 * to reach the update prompt, the expired-token path or the logged-out state.
 */
package ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import cn.dooone.douke.R;
import cn.dooone.douke.app.AppContext;
import cn.dooone.douke.bean.UserBean;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import api.LiveListApi;
import app.Base;
import manager.UserManager;
import monitor.CrashReporter;
import standin.StandInActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends Base {
    private MainActivity start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // All three must hold because they come from separate replies that can finish in any
        // order; waiting on only one would let the assertions race the others.
        await(() -> text(activity, R.id.mine_coin).length() > 0 && text(activity, R.id.mine_follow).length() > 0
                && activity.<GridView>findViewById(R.id.live_grid).getChildCount() > 0);
        return activity;
    }

    @Test
    public void startRunsEveryStepAndBuildsTheTabs() throws Exception {
        MainActivity activity = start();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter);
        // Exactly 1 shows that this fresh app counted the launch once.
        assertEquals(1, activity.getSharedPreferences("statistics", 0).getInt("launches", 0));
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        // The loading view is already hidden after start, so showLoading is called directly to
        // prove the presenter controls it.
        activity.presenter.showLoading();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tab_mine).getVisibility());
        activity.findViewById(R.id.show_mine).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_mine).getVisibility());
        // With the default data there is no update dialog, and a valid token causes no move to
        // another screen.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void newerVersionIsOfferedAndStaleTokenGoesToLogin() throws Exception {
        // Restarts the server on a copy of the data whose version field is raised from 1 to 2, so
        // it compares higher than the installed versionCode and the update dialog appears.
        server.stop();
        File data = File.createTempFile("users", ".json");
        // The replace needs the exact text "version": 1 with a single space; other spacing leaves
        // the copy unchanged and the dialog never comes.
        Files.write(data.toPath(), new String(Files.readAllBytes(Paths.get("stubs/server/users.json")), "UTF-8").replace("\"version\": 1", "\"version\": 2").getBytes("UTF-8"));
        startServer(data.getPath());
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("发现新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // The token "old" differs from the t1 the server accepted, so this start follows the
        // expired-login path.
        AppContext.getInstance().saveLogin(user(1, "old"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both the toast and finish() must happen; the login request is then the next started
        // intent.
        await(() -> ShadowToast.showedToast("登陆过期,请重新登陆") && activity.isFinishing());
        Intent login = shadowOf(activity).getNextStartedActivity();
        // A started StandInActivity names the requested screen in its screen extra, here "login".
        assertEquals(StandInActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("login", login.getStringExtra("screen"));
    }

    @Test
    public void startLiveChecksTheAvatar() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.start_live).performClick();
        // User 1's avatar passes the check, so StartLiveActivity starts with no dialog.
        assertEquals(StartLiveActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // User 3's avatar does not pass, so every click from now on shows a dialog first.
        AppContext.getInstance().saveLogin(user(3, "t3"));
        activity.findViewById(R.id.start_live).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and starts nothing.
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.start_live).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        // Confirm goes ahead and passes user 3's avatar URL in the avatar extra.
        assertEquals("http://img.example/3.png", shadowOf(activity).getNextStartedActivity().getStringExtra("avatar"));
    }

    @Test
    public void liveListShowsTheLivesAndOpensTheRoom() throws Exception {
        MainActivity activity = start();
        GridView grid = activity.findViewById(R.id.live_grid);
        // The server data holds one live, by user 2, whose user arrives as the USER_INFO extra.
        assertEquals(1, grid.getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent room = shadowOf(activity).getNextStartedActivity();
        assertEquals("liveroom", room.getStringExtra("screen"));
        assertEquals(2, ((UserBean) room.getSerializableExtra("USER_INFO")).getId());
        // A cover for user 2 is in the static covers map by this point.
        assertNotNull(LiveListApi.covers.get(2));
        // With the server down and more than the 1 s interval passed, refresh really loads, and
        // the failed load shows a toast.
        server.stop();
        Thread.sleep(1100);
        activity.liveTab.presenter.refresh();
        await(() -> ShadowToast.showedToast("获取最新直播失败"));
    }

    /** After 1 s a refresh loads; within 1 s, or before 5 s while a load is still out, it only re-shows the list. */
    @Test
    public void refreshKeepsItsInterval() throws Exception {
        MainActivity activity = start();
        // Reads the presenter's private model, whose last load time changes only when a refresh
        // actually loads.
        LiveListApi model = (LiveListApi) field(activity.liveTab.presenter, "model");
        long first = model.getLastLoadTime();
        // Sleeping 1.1 s puts the next refresh past the 1 s window, so it loads and the time moves
        // forward.
        Thread.sleep(1100);
        activity.liveTab.presenter.refresh();
        long second = model.getLastLoadTime();
        assertTrue(second > first);
        // A second refresh straight after falls inside 1 s, so the time stays the same.
        activity.liveTab.presenter.refresh();
        assertEquals(second, model.getLastLoadTime());
        // About 1.1 s after the second load, which is still outstanding and under 5 s old, the
        // refresh only re-shows the list.
        Thread.sleep(1100);
        activity.liveTab.presenter.refresh();
        assertEquals(second, model.getLastLoadTime());
    }

    @Test
    public void mineBindsTheUserAndItsValues() throws Exception {
        server.answer("Gift.send", call("uid", 3, "token", "t3", "liveuid", 1, "giftid", 2, "count", 1));
        // Saves the login again after the gift, because user() reads from the server and the
        // stored user should reflect the gift.
        AppContext.getInstance().saveLogin(user(1, "t1"));
        UserManager.getInstance().setUser(null);
        MainActivity activity = start();
        assertEquals("关注 3", text(activity, R.id.mine_follow));
        assertEquals("粉丝 8", text(activity, R.id.mine_fans));
        assertEquals("送出0", text(activity, R.id.mine_consumption));
        assertEquals("钻石 20", text(activity, R.id.mine_coin));
        // Earnings are awaited on their own because start() does not wait for them; one gift 2
        // gives 10 here, and two give 20 in StartLiveActivityTest.
        await(() -> text(activity, R.id.mine_votes).equals("收益 10"));
        assertEquals(2, activity.<ImageView>findViewById(R.id.top1_level).getDrawable().getLevel());
        assertEquals("逗小客", text(activity, R.id.mine_nickname));
        assertEquals(activity.getString(R.string.defaultsign), text(activity, R.id.mine_signature));
        assertEquals("逗客号:1", text(activity, R.id.mine_id));
        // Drawables are checked through the shadow's source resource id, since the drawable
        // objects cannot be compared.
        assertEquals(R.drawable.global_male, shadowOf(activity.<ImageView>findViewById(R.id.mine_sex).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.rank_12, shadowOf(activity.findViewById(R.id.mine_header).getBackground()).getCreatedFromResId());
        assertFalse(activity.mineTab.presenter.isRefreshed());
        // The broadcast with action cn.dooone.douke makes the mine presenter refresh; isRefreshed
        // turns true only after that.
        activity.sendBroadcast(new Intent("cn.dooone.douke"));
        await(() -> activity.mineTab.presenter.isRefreshed());
        // Removing uid from the login preferences makes the next MainActivity treat the user as
        // logged out. The mine tab then needs a login and leaves the coin text empty, while the
        // live grid still fills.
        AppContext.getInstance().getLoginPreferences().edit().remove("uid").apply();
        MainActivity loggedOut = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> loggedOut.<GridView>findViewById(R.id.live_grid).getChildCount() > 0);
        assertTrue(loggedOut.mineTab.presenter.isNeedsLogin());
        assertEquals("", text(loggedOut, R.id.mine_coin));
    }

    @Test
    public void mineOpensEachScreenWithItsData() throws Exception {
        MainActivity activity = start();
        View actions = activity.findViewById(R.id.mine_actions);
        // Each pair is an action label and the screen extra it must start; the label also serves
        // as the assertion message.
        String[][] screens = {{"个人资料", "profile"}, {"粉丝", "fans"}, {"关注", "following"}, {"足迹", "footprints"},
                {"收藏", "collection"}, {"设置", "settings"}, {"充值", "recharge"}, {"我的主页", "homepage"}, {"帮助", "help"},
                {"收益", "votes"}, {"头像", "avatar"}, {"切换账号", "login"}};
        for (String[] screen : screens) {
            find(actions, screen[0]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(screen[0], screen[1], intent.getStringExtra("screen"));
            // Screens tied to the user carry uid 1; the others have no uid extra.
            if (intent.hasExtra("uid")) {
                assertEquals(1, intent.getIntExtra("uid", 0));
            }
        }
        find(actions, "充值").performClick();
        // Recharge and earnings pass the current balances as strings: 20 diamonds and 0 earnings
        // for user 1.
        assertEquals("20", shadowOf(activity).getNextStartedActivity().getStringExtra("diamonds"));
        find(actions, "收益").performClick();
        assertEquals("0", shadowOf(activity).getNextStartedActivity().getStringExtra("votes"));
        // Certification opens WebViewActivity with a url ending in uid=1, and the page shows the
        // same label.
        find(actions, "申请认证").performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("uid=1"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertNotNull(find(page.getWindow().getDecorView(), "申请认证"));
        // Logging out starts the login screen and finishes MainActivity.
        find(actions, "退出登录").performClick();
        assertEquals("login", shadowOf(activity).getNextStartedActivity().getStringExtra("screen"));
        assertTrue(activity.isFinishing());
    }
}
