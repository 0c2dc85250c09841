/*
 * Backs the chat ListView. setList hands in the lines to show, and getView shows each one as
 * "nickname: content" in a plain TextView, reusing a recycled view when it gets one. A tap on a
 * line passes that line's ChatBean to the LiveChatPresenter given at construction. release swaps
 * the list for an empty one.
 */
package adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dooone.douke.bean.ChatBean;

import java.util.ArrayList;
import java.util.List;

import app.live.LiveChatPresenter;

/** The live room's chat lines; a tap hands the line to the presenter. */
public class ChatAdapter extends BaseAdapter {
    private final LiveChatPresenter presenter;
    private List<ChatBean> list = new ArrayList<>();

    public ChatAdapter(LiveChatPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Keeps the caller's list itself, not a copy. The adapter never calls notifyDataSetChanged, so
     * the caller must call it for the ListView to show the change.
     */
    public void setList(List<ChatBean> list) {
        this.list = list;
    }

    public void release() {
        list = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast straight to TextView, so only views this method created may come
        // back as convertView.
        TextView view = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
        final ChatBean chat = list.get(position);
        view.setText(chat.getUser_nicename() + ": " + chat.getContent());
        view.setOnClickListener(v -> presenter.onChatMessage(chat));
        return view;
    }
}
