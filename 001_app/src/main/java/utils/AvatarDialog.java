/*
 * Helpers for two confirm dialogs. One is a custom Dialog that is shown at once, with message,
 * cancel and confirm views whose clicks go to a DialogClickListener. The other is a standard
 * AlertDialog with 确定 and 取消, built but not shown.
 */
package utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.dooone.douke.R;

import listener.DialogClickListener;

public class AvatarDialog {
    /** The message with a cancel and a confirm button, each handed to the listener with the dialog. */
    public static Dialog show(LayoutInflater inflater, Activity activity, String message, final DialogClickListener listener) {
        // Inflated without a parent because the Dialog becomes its container in setContentView.
        View view = inflater.inflate(R.layout.dialog_avatar, null);
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(view);
        ((TextView) view.findViewById(R.id.dialog_message)).setText(message);
        // Neither button closes the dialog itself. The listener gets the dialog and must dismiss
        // it.
        view.findViewById(R.id.dialog_cancel).setOnClickListener(v -> listener.onCancel(v, dialog));
        view.findViewById(R.id.dialog_confirm).setOnClickListener(v -> listener.onConfirm(v, dialog));
        dialog.show();
        return dialog;
    }

    public static AlertDialog createConfirm(Context context, String message, DialogInterface.OnClickListener onConfirm) {
        // The caller has to call show. A null negative listener just dismisses on 取消.
        return new AlertDialog.Builder(context).setMessage(message).setPositiveButton("确定", onConfirm).setNegativeButton("取消", null).create();
    }
}
