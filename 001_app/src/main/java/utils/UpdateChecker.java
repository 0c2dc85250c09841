/*
 * Asks the server for App.getVersion through HttpRequests, turns the reply into a version string
 * with ResponseParser, and compares it as an integer with the installed package's versionCode. A
 * higher server number shows an alert dialog. An equal or lower one shows a toast, but only when
 * showLatest was set. Network errors are dropped without a message.
 */
package utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import cn.dooone.douke.app.AppContext;

import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import api.HttpRequests;
import parser.ResponseParser;

/** Compares the server's version with the app's versionCode. */
public class UpdateChecker {
    private final Activity activity;
    /**
     * When true, the up-to-date case is confirmed with a toast; when false, it passes without a
     * message.
     */
    private final boolean showLatest;

    public UpdateChecker(Activity activity, boolean showLatest) {
        this.activity = activity;
        this.showLatest = showLatest;
    }

    public void check() {
        HttpRequests.get("App.getVersion", new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                String version = ResponseParser.parse(response, activity);
                // Ends on a null parse result, or when the activity is already finishing, so no
                // dialog or toast is built on a closing screen.
                if (version == null || activity.isFinishing()) {
                    return;
                }
                try {
                    // Example: a server value of "2" against an installed versionCode of 1 gives 2
                    // > 1 and the dialog. A value of "1" against 1 falls through to the showLatest
                    // branch.
                    if (Integer.parseInt(version) > activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode) {
                        new AlertDialog.Builder(activity).setTitle("发现新版本").setMessage("请更新到最新版本").setPositiveButton("确定", null).show();
                    } else if (showLatest) {
                        AppContext.showToast(activity, "已是最新版本");
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
