/*
 * Backs the "mine" profile page: it loads the logged-in user's info, coin balance and earnings,
 * and binds them to the view. init registers a broadcast receiver and starts loading only when
 * logged in; onDestroy must unregister that receiver. The three requests answer independently and
 * in any order, and each callback ignores results once the presenter is detached. onResume rebinds
 * the user cached in UserManager, and the navigation methods open other screens with that user's
 * id or fields.
 */
package app.presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import butterknife.ButterKnife;

import cn.dooone.douke.R;
import cn.dooone.douke.app.AppContext;
import cn.dooone.douke.app.AppManager;
import cn.dooone.douke.bean.ProfitBean;
import cn.dooone.douke.bean.UserBean;
import cn.dooone.douke.mvp.base.BasePresenter;
import cn.dooone.douke.mvp.view.main.MineView;

import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.StringCallback;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import parser.ResponseParser;

import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.StringUtils;

import manager.UserManager;

import api.ProfileApi;

import utils.AppNavigator;
import utils.LevelBadge;
import utils.LoginHelper;
import utils.Logger;
import utils.SexUtils;

public class MinePresenter extends BasePresenter {
	private UserBean user;
	private ProfileApi model;
	private MineView mineView;
	/**
	 * Set by the broadcast receiver and read by the view through isRefreshed; nothing here resets
	 * it.
	 */
	private boolean refreshed;
	private boolean needsLogin;

	public UserBean getUser() {
		return user;
	}

	public boolean isNeedsLogin() {
		return needsLogin;
	}

	public boolean isRefreshed() {
		return refreshed;
	}

	public MinePresenter(MineView mineView, Activity activity) {
		this.mineView = mineView;
		this.activity = activity;
		model = new ProfileApi();
	}

	@Override
	public void init() {
		IntentFilter intentFilter = new IntentFilter("cn.dooone.douke");
        // Registered on the application context, so onDestroy must unregister from the same
        // context; Android throws if the receiver was never registered.
        activity.getApplicationContext().registerReceiver(refreshReceiver, intentFilter);
		if(AppContext.getInstance().isLogin()) {
			needsLogin = false;
            loadData();
		}else{
			needsLogin = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// user may be null before the first successful info response, and bindUser then does
		// nothing; the open* methods need it set.
		this.user = UserManager.getInstance().getUser();
		bindUser();
	}

	public void openAuth() {
		// Appends the login uid to a fixed web address and opens it with the given title.
		AppNavigator.showWebView(activity, "http://zhibo.app.example/public/appcmf/index.php?g=User&m=Rz&a=auth&uid=" + AppContext.getInstance().getLoginUid(), "申请认证");
	}

	public void openProfile() {
		AppNavigator.showProfile(activity, user.getId());
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	public void openFans() {
		AppNavigator.showFans(activity, user.getId());
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}


	public void openAvatar(){
		AppNavigator.showAvatar(activity, user.getAvatar());
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	public void openFollowing() {
		AppNavigator.showFollowing(activity, user.getId());
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	public void openFootprints() {
		AppNavigator.showFootprints(activity, user.getId());
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	public void openCollection() {
		AppNavigator.showCollection(activity, user.getId());
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	public void openSettings() {
		AppNavigator.showSettings(activity);
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	public void openRecharge() {
		Bundle bundle = new Bundle();
		// The coin value is passed under the "diamonds" key for the recharge screen.
		bundle.putString("diamonds", user.getCoin());
		AppNavigator.showRecharge(activity,bundle);
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	public void openMyPage() {
		AppNavigator.showHomePage(activity, AppContext.getInstance().getLoginUid());
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	public void logout() {
		// Finishes every activity tracked by AppManager before opening login; exitToLogin does the
		// same without closing the others.
		AppManager.getAppManager().finishAllActivity();
		LoginHelper.toLogin(activity);
		if(activity != null) {
			activity.finish();
			activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	public void exitToLogin(){
		LoginHelper.toLogin(activity);
		if(activity != null) {
			activity.finish();
			activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	public void openHelp() {
		AppNavigator.showHelp(activity);
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	public void openVotes() {
		Bundle bundle = new Bundle();
		bundle.putString("votes", user.getVotes());
		AppNavigator.showVotes(activity,bundle);
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	public void loadData(){
		int uId = AppContext.getInstance().getLoginUid();
		String uToken = AppContext.getInstance().getToken();
		// Each call has its own callback, so one failing request leaves the other fields as they
		// were.
		model.requestUserInfo(uId,uToken, userInfoCallback);
		model.requestCoin(uId,uToken, coinCallback);
		model.requestProfit(uId,uToken, profitCallback);
	}

	StringCallback userInfoCallback = new StringCallback() {
		@Override
		public void onError(Call call, Exception e) {
		}

		@Override
		public void onResponse(String response) {
			if(attached) {
				String data = ResponseParser.parse(response, activity);
				// A null parse result is treated as a session problem: the user is sent to login
				// and this activity closes.
				if (data == null) {
					if(activity != null) {
                        LoginHelper.toLogin(activity);
                        activity.finish();
                    }
				} else {
					user = new Gson().fromJson(data, UserBean.class);
					// Storing the user in UserManager lets onResume rebind it without a new
					// request.
					UserManager.getInstance().setUser(user);
					bindUser();
					mineView.setFollowCount(""+user.getAttentionnum());
					mineView.setFansCount(user.getFansnum() + "");
					mineView.setConsumption("送出" + user.getConsumption());
					if (user.getCoinrecord3().size() > 0) {
						List<UserBean> topSenders = user.getCoinrecord3();
						for (int i = 0; i < topSenders.size(); i++) {
							// Indexes the view's avatar and level arrays by position, so they must
							// have at least as many entries as the top-sender list.
							mineView.getTopAvatarViews()[i].setAvatarUrl(topSenders.get(i).getAvatar());
							LevelBadge.setLevelImage(mineView.getTopLevelViews()[i], topSenders.get(i).getLevel());
						}
					}
				}
			}
		}
	};

	StringCallback coinCallback = new StringCallback() {
		@Override
		public void onError(Call call, Exception e) {

		}

		@Override
		public void onResponse(String response) {
			if(attached) {
				String data = ResponseParser.parse(response, activity);
				if (data != null) {
					JSONObject json = null;
					try {
						json = new JSONObject(data);
						// A payload without "coin" throws JSONException, which is only printed,
						// leaving the old value shown.
						mineView.setCoin(json.getString("coin"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/** 获取我的收益 */
	StringCallback profitCallback = new StringCallback() {
		@Override
		public void onError(Call call, Exception e) {}

		@Override
		public void onResponse(String response) {
			if(attached) {
				Logger.debug("提现:" + response);
				String data = ResponseParser.parse(response, activity);
				if (data != null) {
					ProfitBean profit = new Gson().fromJson(data, ProfitBean.class);
					mineView.setVotes( profit.getVotes() );
				}
			}
		}
	};

	public void bindUser() {
		if (user != null) {
			mineView.setAvatar(user.getAvatar());
			LevelBadge.setLevelImage(mineView.getLevelView(), user.getLevel());
			mineView.setNickname(user.getUser_nicename());
			// Sex is parsed as an integer and mapped by SexUtils; only a result of 1 shows the
			// male icon, and anything else shows the female one.
			mineView.setSexIcon(SexUtils.toInt(Integer.valueOf(user.getSex())) == 1 ? R.drawable.global_male : R.drawable.global_female);
			mineView.setSignature( (user.getSignature().equals("") ? activity.getString(R.string.defaultsign) : user.getSignature()));
			mineView.setUserId("逗客号:" + user.getId());
			int level = user.getLevel();
			// The rank drawable is found by name, so level 5 resolves to rank_5; getIdentifier
			// returns 0 when no such drawable exists.
			int backid = activity.getResources().getIdentifier("rank_" + level, "drawable", "cn.dooone.douke");
			mineView.setRankBackground(backid);
			String avatar = user.getAvatar();

			if(!StringUtils.isEmpty(avatar)){
				int inx = avatar.indexOf('?');
				// Drops the query part, so "a.jpg?s=1" becomes "a.jpg"; a '?' at index 0 is left
				// in place because inx must be above 0.
				if(inx > 0){
					avatar = avatar.substring(0, inx);
				}
			    DisplayImageOptions options = new DisplayImageOptions.Builder()
			      .showImageOnLoading(R.drawable.default_head)
			      .showImageForEmptyUri(R.drawable.default_head)
			      .showImageOnFail(R.drawable.default_head)
			      .build();
				ImageLoader.getInstance().displayImage(avatar, mineView.getAvatarView(), options );
			}
		}
	}

	@Override
	public void onDestroy() {
		// Unregistering here pairs with the registration in init; calling onDestroy without init
		// having run would make Android throw.
		ButterKnife.reset(this);
        activity.getApplicationContext().unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshed = true;
		}
	};
}
