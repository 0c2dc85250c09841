/*
 * Shows a user's name, ID and level in an AlertDialog. Every show overload leads to card. Only the
 * overloads that get a LiveChatPresenter add an "@TA" button, which makes that user the chat
 * target.
 */
package ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import cn.dooone.douke.bean.UserBean;

import app.live.LiveChatPresenter;
import chat.ChatSender;

/** A user's card; with a presenter it offers "@" to chat to that user. */
public class UserCardLauncher {
    public static void show(Activity activity, UserBean user) {
        card(activity, user, null);
    }

    public static void show(Activity activity, UserBean user, int anchorId) {
        card(activity, user, null);
    }

    public static void show(AppCompatActivity activity, UserBean user, UserBean currentUser, ChatSender sender, LiveChatPresenter presenter) {
        card(activity, user, presenter);
    }

    public static void show(AppCompatActivity activity, UserBean user, UserBean currentUser, int anchorId, ChatSender sender, LiveChatPresenter presenter) {
        card(activity, user, presenter);
    }

    /**
     * Without a presenter the card has no buttons besides its title and message.
     */
    private static void card(Activity activity, final UserBean user, final LiveChatPresenter presenter) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(user.getUser_nicename())
                .setMessage("ID:" + user.getId() + "  Lv." + user.getLevel());
        if (presenter != null) {
            builder.setPositiveButton("@TA", (dialog, which) -> presenter.selectChatTarget(user));
        }
        builder.show();
    }
}
