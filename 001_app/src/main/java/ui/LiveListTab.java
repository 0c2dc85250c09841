/*
 * Wires the live list grid and its pull-to-refresh to a LiveListPresenter. It reports back to the
 * main screen so the main screen can hide its loading overlay. The constructor binds the grid
 * before calling presenter.init, so the presenter's first load has a grid to fill.
 */
package ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.GridView;

import cn.dooone.douke.R;
import cn.dooone.douke.mvp.view.main.LiveListView;

import app.presenter.LiveListPresenter;
import app.presenter.MainPresenter;

/** The live list tab: a grid of three columns, pulled down to refresh. */
public class LiveListTab implements LiveListView {
    final LiveListPresenter presenter;
    private final Activity activity;
    private final MainPresenter mainPresenter;
    private final SwipeRefreshLayout refresh;

    LiveListTab(Activity activity, MainPresenter mainPresenter) {
        this.activity = activity;
        this.mainPresenter = mainPresenter;
        // The presenter is built before the listeners below, because they capture it.
        presenter = new LiveListPresenter(this, activity);
        refresh = activity.findViewById(R.id.live_refresh);
        refresh.setOnRefreshListener(presenter::refresh);
        GridView grid = activity.findViewById(R.id.live_grid);
        presenter.bindGrid(grid);
        // The tapped cell's cover view is handed over with the position, for the presenter to use
        // when opening that user.
        grid.setOnItemClickListener((parent, view, position, id) -> presenter.openUser(position, view.findViewById(R.id.cover)));
        presenter.init();
    }

    @Override
    public Context getContext() {
        return activity;
    }

    /**
     * Stops the refresh spinner and also hides the overlay that MainActivity shows before building
     * this tab.
     */
    @Override
    public void finishRefresh() {
        refresh.setRefreshing(false);
        mainPresenter.hideLoading();
    }
}
