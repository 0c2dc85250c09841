/*
 * Main screen that switches between the live list and the mine tab and starts the live flow
 * through MainPresenter's avatar check. onCreate builds the presenter and calls init, and the tabs
 * are created in initView. Lifecycle calls pass on to the tab presenters, and on destroy the tabs'
 * presenters are released before the main one.
 */
package ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import cn.dooone.douke.R;
import cn.dooone.douke.mvp.view.main.MainView;

import app.presenter.MainPresenter;

/** The launcher: the live list and mine tabs and the start-live button. */
public class MainActivity extends AppCompatActivity implements MainView {
    MainPresenter presenter;
    LiveListTab liveTab;
    MineTab mineTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        presenter = new MainPresenter(this, this);
        presenter.init();
    }

    @Override
    public void initView() {
        final View live = findViewById(R.id.live_refresh), mine = findViewById(R.id.tab_mine);
        final View liveButton = findViewById(R.id.show_live), mineButton = findViewById(R.id.show_mine);
        // Shows only the view that belongs to the clicked button and disables that button, so the
        // current tab cannot be picked again.
        View.OnClickListener tabs = v -> {
            live.setVisibility(v == liveButton ? View.VISIBLE : View.GONE);
            mine.setVisibility(v == mineButton ? View.VISIBLE : View.GONE);
            liveButton.setEnabled(v != liveButton);
            mineButton.setEnabled(v != mineButton);
        };
        liveButton.setOnClickListener(tabs);
        mineButton.setOnClickListener(tabs);
        // Runs the listener by hand so the live tab is showing at start.
        tabs.onClick(liveButton);
        findViewById(R.id.start_live).setOnClickListener(v -> presenter.checkAvatar());
        // Shown before LiveListTab is built. Its first refresh ends in finishRefresh, which hides
        // the overlay again.
        presenter.showLoading();
        liveTab = new LiveListTab(this, presenter);
        mineTab = new MineTab(this);
    }

    @Override
    public void showLoading() {
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        findViewById(R.id.loading).setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets the mine tab's presenter reload its data each time the screen comes back.
        mineTab.presenter.onResume();
    }

    @Override
    protected void onDestroy() {
        // Tab presenters are released before the main presenter, while the activity is still
        // alive.
        liveTab.presenter.onDestroy();
        mineTab.presenter.onDestroy();
        presenter.onDestroy();
        super.onDestroy();
    }
}
