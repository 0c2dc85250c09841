/*
 * Reports a cancel or confirm tap together with its dialog, so the listener can dismiss it.
 */
package listener;

import android.app.Dialog;
import android.view.View;

public interface DialogClickListener {
    void onCancel(View v, Dialog dialog);

    void onConfirm(View v, Dialog dialog);
}
