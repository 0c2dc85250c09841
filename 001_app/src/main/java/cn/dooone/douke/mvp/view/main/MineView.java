/*
 * Lets a presenter fill the profile screen. Text goes in through the setters, and images go into
 * the views the getters return, including arrays for the top avatars and their level icons.
 */
package cn.dooone.douke.mvp.view.main;

import android.widget.ImageView;

import cn.dooone.douke.widget.AvatarView;

public interface MineView {
    void setFollowCount(String count);

    void setFansCount(String count);

    void setConsumption(String text);

    AvatarView[] getTopAvatarViews();

    ImageView[] getTopLevelViews();

    void setCoin(String coin);

    void setVotes(String votes);

    void setAvatar(String url);

    ImageView getLevelView();

    void setNickname(String nickname);

    void setSexIcon(int resId);

    void setSignature(String signature);

    void setUserId(String text);

    void setRankBackground(int resId);

    ImageView getAvatarView();
}
