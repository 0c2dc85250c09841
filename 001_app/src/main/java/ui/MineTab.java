/*
 * Mine tab: adds one action button per screen to the mine_actions container, each calling a
 * MinePresenter method, then runs presenter.init. The presenter fills the header through the
 * setters below and reaches views through the getters. Every lookup uses activity.findViewById, so
 * these ids must be in the activity's own layout, not in a separate tab view.
 */
package ui;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dooone.douke.R;
import cn.dooone.douke.mvp.view.main.MineView;
import cn.dooone.douke.widget.AvatarView;

import app.presenter.MinePresenter;

/** The mine tab: the user's values and a button for each of its screens. */
public class MineTab implements MineView {
    final MinePresenter presenter;
    private final Activity activity;

    MineTab(Activity activity) {
        this.activity = activity;
        // The presenter exists before the buttons so their listeners can capture it.
        presenter = new MinePresenter(this, activity);
        ViewGroup actions = activity.findViewById(R.id.mine_actions);
        Controls.add(actions, "申请认证", v -> presenter.openAuth());
        Controls.add(actions, "个人资料", v -> presenter.openProfile());
        Controls.add(actions, "粉丝", v -> presenter.openFans());
        Controls.add(actions, "关注", v -> presenter.openFollowing());
        Controls.add(actions, "足迹", v -> presenter.openFootprints());
        Controls.add(actions, "收藏", v -> presenter.openCollection());
        Controls.add(actions, "设置", v -> presenter.openSettings());
        Controls.add(actions, "充值", v -> presenter.openRecharge());
        Controls.add(actions, "我的主页", v -> presenter.openMyPage());
        Controls.add(actions, "帮助", v -> presenter.openHelp());
        Controls.add(actions, "收益", v -> presenter.openVotes());
        Controls.add(actions, "头像", v -> presenter.openAvatar());
        Controls.add(actions, "退出登录", v -> presenter.logout());
        Controls.add(actions, "切换账号", v -> presenter.exitToLogin());
        // init comes last, after all buttons exist, so the presenter's setters find a complete
        // layout.
        presenter.init();
    }

    /**
     * Casts the view to TextView, so each id passed here must name a TextView.
     */
    private void text(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    @Override
    public void setFollowCount(String count) {
        // Follow, fans, coin and votes get a fixed Chinese label in front of the raw value, for
        // example "关注 12". Consumption, nickname, signature and ID are shown as given.
        text(R.id.mine_follow, "关注 " + count);
    }

    @Override
    public void setFansCount(String count) {
        text(R.id.mine_fans, "粉丝 " + count);
    }

    @Override
    public void setConsumption(String text) {
        text(R.id.mine_consumption, text);
    }

    @Override
    public void setCoin(String coin) {
        text(R.id.mine_coin, "钻石 " + coin);
    }

    @Override
    public void setVotes(String votes) {
        text(R.id.mine_votes, "收益 " + votes);
    }

    @Override
    public void setNickname(String nickname) {
        text(R.id.mine_nickname, nickname);
    }

    @Override
    public void setSignature(String signature) {
        text(R.id.mine_signature, signature);
    }

    @Override
    public void setUserId(String text) {
        text(R.id.mine_id, text);
    }

    @Override
    public void setAvatar(String url) {
        ((AvatarView) activity.findViewById(R.id.mine_head)).setAvatarUrl(url);
    }

    @Override
    public void setSexIcon(int resId) {
        ((ImageView) activity.findViewById(R.id.mine_sex)).setImageResource(resId);
    }

    @Override
    public void setRankBackground(int resId) {
        activity.findViewById(R.id.mine_header).setBackgroundResource(resId);
    }

    @Override
    public ImageView getLevelView() {
        return activity.findViewById(R.id.mine_level);
    }

    @Override
    public ImageView getAvatarView() {
        return activity.findViewById(R.id.mine_avatar);
    }

    /**
     * Top three slots in rank order: index 0 is top1, index 2 is top3. The level views below
     * follow the same order.
     */
    @Override
    public AvatarView[] getTopAvatarViews() {
        return new AvatarView[]{activity.findViewById(R.id.top1), activity.findViewById(R.id.top2), activity.findViewById(R.id.top3)};
    }

    @Override
    public ImageView[] getTopLevelViews() {
        // A fresh array is built on each call, so changes to it are not kept.
        return new ImageView[]{activity.findViewById(R.id.top1_level), activity.findViewById(R.id.top2_level), activity.findViewById(R.id.top3_level)};
    }
}
