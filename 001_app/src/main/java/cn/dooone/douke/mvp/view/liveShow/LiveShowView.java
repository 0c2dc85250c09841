/*
 * What a live-room presenter can ask its screen to do: show the anchor's info and city; the ready,
 * countdown, started and ended states; audience and vote counts, users, effects and gifts; lyrics
 * and music progress; and the chat input's text, target and private mode.
 */
package cn.dooone.douke.mvp.view.liveShow;

import cn.dooone.douke.bean.SendGiftBean;
import cn.dooone.douke.bean.UserBean;
import cn.dooone.douke.widget.music.LyricLine;

import java.util.List;

public interface LiveShowView {
    void showLiveInfo(UserBean user);

    void showCity(String city);

    void showLiveReady();

    void showLiveStarted();

    void startCountdown(int seconds);

    void showLiveEnd(int coins);

    void updateUserCount(int count);

    void updateVotes(int votes);

    void showUser(UserBean user);

    void showEffect(int effect);

    void showGift(SendGiftBean gift);

    void showGiftPanel();

    void showLyrics(List<LyricLine> lyrics);

    void updateProgress(long position);

    void onBroadcast(boolean refresh);

    void onChatTargetReset();

    void setInputText(String text);

    void showChatInput();

    void clearInput();

    void setPrivateMode(boolean on);
}
