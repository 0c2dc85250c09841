package ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import cn.dooone.douke.R;
import cn.dooone.douke.app.AppContext;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.Base;
import monitor.CrashReporter;
import standin.StandInActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends Base {
    @Test
    public void startRunsEveryStepAndBuildsTheTabs() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter);
        assertEquals(1, activity.getSharedPreferences("statistics", 0).getInt("launches", 0));
        GridView grid = activity.findViewById(R.id.live_grid);
        await(() -> grid.getAdapter().getCount() == 1);
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        activity.presenter.showLoading();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        assertEquals(3, grid.getNumColumns());
        assertEquals(View.GONE, activity.findViewById(R.id.tab_mine).getVisibility());
        activity.findViewById(R.id.show_mine).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_mine).getVisibility());
        assertNotNull(activity.findViewById(R.id.start_live));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void staleTokenGoesToLoginAndNewerVersionIsOffered() throws Exception {
        AppContext.getInstance().saveLogin(user(1, "old"));
        server.stop();
        File data = File.createTempFile("users", ".json");
        Files.write(data.toPath(), new String(Files.readAllBytes(Paths.get("stubs/server/users.json")), "UTF-8").replace("\"version\": 1", "\"version\": 2").getBytes("UTF-8"));
        startServer(data.getPath());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> ShadowToast.showedToast("登陆过期,请重新登陆"));
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(StandInActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("login", login.getStringExtra("screen"));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("发现新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
