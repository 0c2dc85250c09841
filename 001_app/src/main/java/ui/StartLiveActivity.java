/*
 * Broadcaster's live screen for a LivePlayPresenter that calls back through LiveShowView. onCreate
 * builds the layout in code: a Cocos2dx prop layer beneath everything, a horizontal audience list
 * that loads more at its right end, share-and-start buttons, chat input and control buttons, and
 * two sliders. Flow goes from the ready panel to share, then countdown, then requestCreateLive,
 * then live, then the end panel. Activity lifecycle events go to both the presenter and the prop
 * layer, in a set order. Lyric state is written on the UI thread and read by a timer through
 * runOnUiThread.
 */
package ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.dooone.douke.R;
import cn.dooone.douke.app.AppContext;
import cn.dooone.douke.bean.SendGiftBean;
import cn.dooone.douke.bean.UserBean;
import cn.dooone.douke.mvp.view.liveShow.LiveShowView;
import cn.dooone.douke.widget.AvatarView;
import cn.dooone.douke.widget.music.LyricLine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxFrameLayout;

import app.live.LivePlayPresenter;

/** The anchor's live: title and share, the stream's countdown, chat, audience, controls and props. */
public class StartLiveActivity extends AppCompatActivity implements LiveShowView, SeekBar.OnSeekBarChangeListener {
    /**
     * Indexed by showEffect's effect argument, so valid effects are 0 to 3.
     */
    private static final int[] EFFECT_COLORS = {0xFFE91E63, 0xFFFFC107, 0xFF4CAF50, 0xFF03A9F4};
    LivePlayPresenter presenter;
    Cocos2dxFrameLayout propLayer;
    /**
     * Starts empty so updateProgress can run before any lyrics arrive. showLyrics replaces it.
     */
    private List<LyricLine> lyrics = new ArrayList<>();
    private Button privateButton;
    /**
     * Toggled only here, so the mute button's label and the presenter's mic state stay in step.
     */
    private boolean micMuted;

    private TextView text(int id) {
        return findViewById(id);
    }

    private void show(int id, boolean visible) {
        findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        RelativeLayout root = findViewById(R.id.live_root);
        // The presenter is created before the views that call it.
        presenter = new LivePlayPresenter(this, this, root);
        propLayer = new Cocos2dxFrameLayout(this);
        // Index 0 places the prop layer as the first child, so it draws beneath the rest of the
        // live UI.
        root.addView(propLayer, 0);
        RecyclerView users = findViewById(R.id.live_users);
        users.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        users.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Fires while scrolling right once the list can scroll no further right, and may
                // fire more than once at the end.
                if (dx > 0 && !view.canScrollHorizontally(1)) {
                    presenter.loadUsers();
                }
            }
        });
        presenter.bindViews(users, findViewById(R.id.live_chat));
        ViewGroup ready = findViewById(R.id.live_ready);
        // Each start button passes its own type code to shareLive along with the typed title.
        Controls.add(ready, "分享到QQ并开播", v -> share(1));
        Controls.add(ready, "分享到微信并开播", v -> share(3));
        Controls.add(ready, "直接开播", v -> share(7));
        ViewGroup input = findViewById(R.id.live_input);
        Controls.add(input, "发送", v -> presenter.sendMessage(text(R.id.live_text).getText().toString()));
        Controls.add(input, "机器人", v -> presenter.pollChat(text(R.id.live_text).getText().toString()));
        // The button is kept so setPrivateMode can change its label later.
        privateButton = Controls.add(input, "弹幕:关", v -> presenter.togglePrivateMode());
        ViewGroup buttons = findViewById(R.id.live_buttons);
        Controls.add(buttons, "聊天", v -> presenter.onMuteClick());
        Controls.add(buttons, "镜像", v -> presenter.toggleMirror());
        Controls.add(buttons, "翻转", v -> presenter.switchCamera());
        Controls.add(buttons, "静音", v -> {
            // Flips the flag first, then passes the new state and matches the button text to it.
            micMuted = !micMuted;
            presenter.setMicMuted(micMuted);
            ((Button) v).setText(micMuted ? "取消静音" : "静音");
        });
        Controls.add(buttons, "音乐", v -> chooseMusic());
        Controls.add(buttons, "停止音乐", v -> presenter.stopPlayback());
        Controls.add(buttons, "礼物", v -> presenter.showGiftPanel());
        Controls.add(buttons, "关闭", v -> presenter.closeLive());
        ((SeekBar) findViewById(R.id.live_scale)).setOnSeekBarChangeListener(this);
        ((SeekBar) findViewById(R.id.live_offset)).setOnSeekBarChangeListener(this);
        findViewById(R.id.live_head).setOnClickListener(v -> presenter.openUserProfile());
        findViewById(R.id.live_name).setOnClickListener(v -> presenter.openAnchorProfile());
        findViewById(R.id.live_city).setOnClickListener(v -> presenter.openRoomDetail());
        findViewById(R.id.live_end).setOnClickListener(v -> finish());
    }

    private void share(int type) {
        presenter.shareLive(type, text(R.id.live_title).getText().toString());
    }

    /** Lists the songs in the app's music folder; the chosen one plays with its lyrics. */
    private void chooseMusic() {
        // Lists only .mp3 files. listFiles returns null when the folder cannot be read, and that
        // is handled below.
        final File[] songs = getExternalFilesDir(Environment.DIRECTORY_MUSIC).listFiles((dir, name) -> name.endsWith(".mp3"));
        if (songs == null || songs.length == 0) {
            AppContext.showToast(this, "没有找到音乐");
            return;
        }
        String[] names = new String[songs.length];
        for (int i = 0; i < songs.length; i++) {
            names[i] = songs[i].getName();
        }
        // songs is final so the click lambda can map the chosen row index back to its file path,
        // which goes in the "filepath" extra.
        new AlertDialog.Builder(this).setItems(names, (dialog, which) -> presenter.playMusic(new Intent().putExtra("filepath", songs[which].getPath()))).show();
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (bar.getId() == R.id.live_scale) {
            // Scale runs from 1 upward, for example progress 50 gives 1.5. Offset is progress/100,
            // so progress 50 gives 0.5.
            presenter.onScaleChanged(1 + progress / 100f);
        } else {
            presenter.onOffsetChanged(progress / 100f);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The prop layer reloads its logic after the activity returns from being stopped.
        propLayer.reloadLogic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
        propLayer.onResume();
    }

    @Override
    protected void onPause() {
        // On pause the prop layer goes first, and on resume it goes last, so it runs only while
        // the presenter is active.
        propLayer.onPause();
        presenter.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        presenter.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        // The presenter is torn down before the Cocos layer is released.
        propLayer.releaseCocos();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the prop layer gets results of activities it started.
        propLayer.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showLiveInfo(UserBean user) {
        ((AvatarView) findViewById(R.id.live_head)).setAvatarUrl(user.getAvatar());
        text(R.id.live_name).setText(user.getUser_nicename());
    }

    @Override
    public void showCity(String city) {
        text(R.id.live_city).setText(city);
    }

    @Override
    public void showLiveReady() {
        show(R.id.live_ready, true);
        show(R.id.live_bottom, false);
    }

    @Override
    public void showLiveStarted() {
        show(R.id.live_ready, false);
        show(R.id.live_bottom, true);
        // Tells the prop layer to get ready for gifts once the stream is live.
        propLayer.redayToPlay();
    }

    @Override
    public void startCountdown(final int seconds) {
        show(R.id.live_ready, false);
        // Starting at 3, it shows 3, 2 and 1 one second apart. At 0 it hides the counter and asks
        // the presenter to create the live. seconds must be at least 0 for the chain to reach 0.
        show(R.id.live_countdown, seconds > 0);
        text(R.id.live_countdown).setText(String.valueOf(seconds));
        if (seconds == 0) {
            presenter.requestCreateLive();
        } else {
            findViewById(R.id.live_countdown).postDelayed(() -> startCountdown(seconds - 1), 1000);
        }
    }

    @Override
    public void showLiveEnd(int coins) {
        show(R.id.live_ready, false);
        show(R.id.live_bottom, false);
        text(R.id.live_end).setText("直播已结束\n本场收获 " + coins + "\n点击返回");
        show(R.id.live_end, true);
        // Stops any prop animation and clears its queued data so nothing plays over the end panel.
        propLayer.stopPropPlay();
        propLayer.cleanPropPlayData();
    }

    @Override
    public void updateUserCount(int count) {
        text(R.id.live_count).setText(count + "人");
    }

    @Override
    public void updateVotes(int votes) {
        text(R.id.live_votes).setText("收益 " + votes);
    }

    @Override
    public void showUser(UserBean user) {
        text(R.id.live_banner).setText(user.getUser_nicename() + " 进入直播间");
    }

    @Override
    public void showEffect(int effect) {
        text(R.id.live_effect).setTextColor(EFFECT_COLORS[effect]);
        show(R.id.live_effect, true);
        // Each call schedules its own hide, so an earlier call's timer can hide a later effect
        // before its 1.5 seconds are up.
        findViewById(R.id.live_effect).postDelayed(() -> show(R.id.live_effect, false), 1500);
    }

    @Override
    public void showGift(SendGiftBean gift) {
        // Each gift both plays in the prop layer and adds a line to the gift log.
        propLayer.onReceivedPropUseData(gift.getUid(), gift.getNicename(), gift.getGiftid(), gift.getGiftcount(), gift.getAvatar());
        text(R.id.live_gifts).append(gift.getNicename() + " 送出 " + gift.getGiftcount() + " 个礼物" + gift.getGiftid() + "\n");
    }

    @Override
    public void showGiftPanel() {
        // Calling this flips the gift log between shown and hidden.
        show(R.id.live_gifts, findViewById(R.id.live_gifts).getVisibility() != View.VISIBLE);
    }

    @Override
    public void showLyrics(List<LyricLine> lyrics) {
        this.lyrics = lyrics;
        // Shows the first line right away, or blank for an empty list.
        text(R.id.live_lyric).setText(lyrics.isEmpty() ? "" : lyrics.get(0).text);
    }

    /** Called every second from the timer's thread. */
    @Override
    public void updateProgress(final long position) {
        // Work moves to the UI thread because views and the lyrics field must not be touched from
        // the timer's thread.
        runOnUiThread(() -> {
            String line = "";
            for (LyricLine lyric : lyrics) {
                // Keeps the last line in list order whose time has passed. With lines at 0, 5000
                // and 9000 ms and position 6000 it shows "6s " and the 5000 line, which assumes
                // the list is sorted by time.
                if (lyric.time <= position) {
                    line = lyric.text;
                }
            }
            text(R.id.live_lyric).setText(position / 1000 + "s " + line);
        });
    }

    @Override
    public void onBroadcast(boolean refresh) {
        if (refresh) {
            // Only broadcasts flagged as refreshes reload the vote total.
            presenter.loadVotes();
        }
    }

    @Override
    public void onChatTargetReset() {
        clearInput();
    }

    @Override
    public void setInputText(String text) {
        EditText input = findViewById(R.id.live_text);
        input.setText(text);
        // Puts the cursor after the inserted text so typing continues from there.
        input.setSelection(text.length());
    }

    @Override
    public void showChatInput() {
        show(R.id.live_input, true);
        findViewById(R.id.live_text).requestFocus();
    }

    @Override
    public void clearInput() {
        text(R.id.live_text).setText("");
    }

    @Override
    public void setPrivateMode(boolean on) {
        privateButton.setText(on ? "弹幕:开" : "弹幕:关");
    }
}
