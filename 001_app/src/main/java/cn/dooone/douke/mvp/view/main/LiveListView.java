/*
 * The live list screen gives its presenter a context and a way to end a refresh.
 */
package cn.dooone.douke.mvp.view.main;

import android.content.Context;

public interface LiveListView {
    Context getContext();

    void finishRefresh();
}
