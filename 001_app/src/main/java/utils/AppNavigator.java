/*
 * Starts the app's screens. Web view and start-live open their own activities. Every other screen
 * opens StandInActivity with a "screen" name, such as "profile" or "fans", plus a bundle of
 * extras, often just the user's "uid". Each public method only chooses the screen name and builds
 * its extras.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import standin.StandInActivity;
import ui.StartLiveActivity;
import ui.WebViewActivity;

/** Opens the app's screens; those of the larger program go to its stand-in screen. */
public class AppNavigator {
    static void open(Context context, String screen, Bundle extras) {
        // The extras are added after "screen", so a "screen" key inside them overwrites the chosen
        // name.
        Intent intent = new Intent(context, StandInActivity.class).putExtra("screen", screen).putExtras(extras);
        // Android requires NEW_TASK when starting an activity from a context that is not an
        // Activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Builds the one-key bundle that most user-scoped screens receive.
     */
    private static Bundle uid(int uid) {
        Bundle bundle = new Bundle();
        bundle.putInt("uid", uid);
        return bundle;
    }

    /**
     * Unlike open, this method and showStartLive add no NEW_TASK flag, so they need an Activity
     * context.
     */
    public static void showWebView(Context context, String url, String title) {
        context.startActivity(new Intent(context, WebViewActivity.class).putExtra("url", url).putExtra("title", title));
    }

    public static void showStartLive(Context context) {
        context.startActivity(new Intent(context, StartLiveActivity.class));
    }

    public static void showAvatar(Context context, String avatar) {
        Bundle bundle = new Bundle();
        bundle.putString("avatar", avatar);
        open(context, "avatar", bundle);
    }

    public static void showLiveRoom(Context context, Bundle bundle) {
        open(context, "liveroom", bundle);
    }

    public static void showProfile(Context context, int uid) {
        open(context, "profile", uid(uid));
    }

    public static void showFans(Context context, int uid) {
        open(context, "fans", uid(uid));
    }

    public static void showFollowing(Context context, int uid) {
        open(context, "following", uid(uid));
    }

    public static void showFootprints(Context context, int uid) {
        open(context, "footprints", uid(uid));
    }

    public static void showCollection(Context context, int uid) {
        open(context, "collection", uid(uid));
    }

    public static void showHomePage(Context context, int uid) {
        open(context, "homepage", uid(uid));
    }

    public static void showSettings(Context context) {
        open(context, "settings", new Bundle());
    }

    public static void showHelp(Context context) {
        open(context, "help", new Bundle());
    }

    public static void showRecharge(Context context, Bundle bundle) {
        open(context, "recharge", bundle);
    }

    public static void showVotes(Context context, Bundle bundle) {
        open(context, "votes", bundle);
    }
}
