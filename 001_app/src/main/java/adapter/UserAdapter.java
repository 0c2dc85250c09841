/*
 * Shows the room's audience in a RecyclerView. Each item_user view is itself an AvatarView and
 * shows one user's head. A tap reports the view and its current adapter position to the
 * OnUserClickListener. setList swaps in a list by reference; release empties the list and drops
 * the listener.
 */
package adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dooone.douke.R;
import cn.dooone.douke.bean.UserBean;
import cn.dooone.douke.widget.AvatarView;

import java.util.ArrayList;
import java.util.List;

/** The live room's audience, one head each. */
public class UserAdapter extends RecyclerView.Adapter<UserAdapter.Holder> {
    public interface OnUserClickListener {
        void onUserClick(View v, int position);
    }

    /**
     * The holder keeps nothing besides the item view, which onBindViewHolder casts to AvatarView.
     */
    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }

    private final LayoutInflater inflater;
    private List<UserBean> list = new ArrayList<>();
    private OnUserClickListener listener;

    public UserAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setOnUserClickListener(OnUserClickListener listener) {
        this.listener = listener;
    }

    public void setList(List<UserBean> list) {
        this.list = list;
    }

    public void release() {
        list = new ArrayList<>();
        listener = null;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_user, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        ((AvatarView) holder.itemView).setAvatarUrl(list.get(position).getAvatar());
        // The position is read when the tap happens, not when the item is bound, so it stays right
        // after items move. It is RecyclerView.NO_POSITION (-1) while the item is being removed.
        holder.itemView.setOnClickListener(v -> listener.onUserClick(v, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
