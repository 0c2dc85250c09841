/*
 * Feeds a grid of live users. Each cell is inflated from item_live once and then reused; its cover
 * shows the user's avatar and its label reads "nickname · city". The user list is held by
 * reference, so the owner can change it and then notify the grid.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dooone.douke.R;
import cn.dooone.douke.bean.UserBean;
import cn.dooone.douke.widget.AvatarView;

import java.util.List;

/** The lives in the grid: a square cover, the nickname and the city. */
public class LiveListAdapter extends BaseAdapter {
    private final int columnWidth;
    private final LayoutInflater inflater;
    private final List<UserBean> users;

    /**
     * The context argument is not kept; cells are built only through the inflater.
     */
    public LiveListAdapter(int columnWidth, Context context, LayoutInflater inflater, List<UserBean> users) {
        this.columnWidth = columnWidth;
        this.inflater = inflater;
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_live, parent, false);
            // The cover's height is set to the column width once, when the cell is created, which
            // keeps the cover square. Recycled cells keep that height, so columnWidth must match
            // the grid's real column width.
            view.findViewById(R.id.cover).getLayoutParams().height = columnWidth;
        }
        UserBean user = users.get(position);
        ((AvatarView) view.findViewById(R.id.cover)).setAvatarUrl(user.getAvatar());
        ((TextView) view.findViewById(R.id.nickname)).setText(user.getUser_nicename() + " · " + user.getCity());
        return view;
    }
}
