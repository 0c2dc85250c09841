/*
 * Builds a labelled button with a click listener in code, appends it to a container, and returns
 * it so callers can keep a reference.
 */
package ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

class Controls {
    /** A button with a label, added to the parent. */
    static Button add(ViewGroup parent, String label, View.OnClickListener listener) {
        // The button takes its context from the parent, so the parent must already be attached to
        // a context.
        Button button = new Button(parent.getContext());
        button.setText(label);
        button.setOnClickListener(listener);
        parent.addView(button);
        return button;
    }
}
