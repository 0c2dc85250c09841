/*
 * Loads the list of live users from the server and shows it in a three-column grid whose adapter
 * shares this presenter's users list. refresh decides whether to start a new request or reuse the
 * last response. The response callback stores the raw JSON, and showList parses it on the UI
 * thread into users, then notifies the adapter and ends the view's refresh state. The static
 * instance lets other code trigger refreshActive without holding a reference, so init must run
 * before onDestroy, which cancels the inherited timer.
 */
package app.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.ImageView;

import cn.dooone.douke.R;
import cn.dooone.douke.app.AppContext;
import cn.dooone.douke.bean.UserBean;
import cn.dooone.douke.mvp.base.BasePresenter;
import cn.dooone.douke.mvp.view.main.LiveListView;

import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.StringCallback;

import adapter.LiveListAdapter;

import parser.ResponseParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;

import api.LiveListApi;

import utils.AppNavigator;

/**
 * Live users shown in a three-column grid. The static instance lets refreshActive reach the most
 * recently constructed presenter until it is destroyed.
 */
public class LiveListPresenter extends BasePresenter {
	private List<UserBean> users;
	private LiveListApi model;
	private LiveListView view;
	private String responseJson;
	private static LiveListPresenter instance;
	private LiveListAdapter adapter;
	private GridView gridView;
	private boolean needRefresh = true;
	/**
	 * The adapter is built over the same users list that showList fills, so changes to the list
	 * appear in the grid after notifyDataSetChanged.
	 */
	public LiveListPresenter(LiveListView view, Activity activity) {
		users = new ArrayList<>();
		responseJson = null;
		this.view = view;
		this.activity = activity;
		model = new LiveListApi();
		adapter = new LiveListAdapter(getColumnWidth(), this.view.getContext(), this.activity.getLayoutInflater(), users);
		instance = this;
	}

    @Override
	public void onDestroy() {
		timer.cancel();
		timer = null;
		// Clearing only when this presenter is still the registered one keeps an older presenter's
		// destroy from disabling refreshActive for a newer one.
		if (instance == this) {
			instance = null;
		}
		super.detach();
	}

	@Override
	public void init() {
		timer = new Timer(true);
		refreshActive();
	}

	public void bindGrid(GridView gridView){
		this.gridView = gridView;
		gridView.setAdapter(adapter);
	}

	public int getCount(){
		return users.size();
	}


	public int getColumnWidth() {
		// Integer division: a 1080-pixel-wide display gives 360 per column, and 1081 also gives
		// 360.
		return activity.getWindowManager().getDefaultDisplay().getWidth() / 3;
	}

	public void openUser(int position, ImageView cover) {
		// position must be a valid index into users, as laid out by the adapter.
		UserBean user = users.get(position);
		model.cacheCover(user.getId(), cover);
		Bundle bundle = new Bundle();
		bundle.putSerializable("USER_INFO", user);
		AppNavigator.showLiveRoom(activity, bundle);
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	StringCallback liveCallback = new StringCallback() {
		@Override
		public void onError(Call call, Exception e) {
		    if(attached){
                AppContext.showToast(activity, "获取最新直播失败");
                if(activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (view != null) {
                                view.finishRefresh();
                            }
                        }
                    });
                }
            }
		}

		@Override
		public void onResponse(String response) {
		    if(attached) {
                // needRefresh is set back to true so the next refresh after the short threshold
                // may fetch again.
                responseJson = response;
                needRefresh = true;
                showList();
            }
		}
	};

	private void showList(){
		if(!attached){
			return;
		}
		// responseJson is cleared once consumed, so a repeated showList with no new response only
		// ends the refresh.
		if (responseJson != null){
			final String json = ResponseParser.parse(responseJson, activity);
			users.clear();
			responseJson = null;
			if(activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (json != null) {
								JSONArray array = new JSONArray(json);
								if (array.length() > 0) {
									for (int i = 0; i < array.length(); i++) {
										Gson gson = new Gson();
										UserBean user = gson.fromJson(array.getJSONObject(i).toString(), UserBean.class);
										users.add(user);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// Runs even when parsing throws, so the refresh indicator always stops
							// and the grid redraws with whatever users were added.
							view.finishRefresh();
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		} else {
			view.finishRefresh();
		}
	}

	public void refresh(){
		long currentTime = model.getCurrentTime();
		long lastLoad = model.getLastLoadTime();
		long offset = currentTime - lastLoad;
		// The offset is in whatever units the model's clock returns. With an offset of 3000 a
		// request is sent only if the previous one has answered (needRefresh true); otherwise the
		// cached result path runs. Above 5000 a request is always sent.
		if(offset > 5000 || (offset > 1000 && needRefresh)){
			model.requestLiveList(liveCallback);
			needRefresh = false;
		}else {
			showList();
		}
	}

	/**
	 * Does nothing until a presenter has been constructed, or once it is destroyed.
	 */
	public static void refreshActive() {
		if(instance != null){
			instance.refresh();
		}
	}
}
