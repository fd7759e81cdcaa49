package net.mivanor.activities.home.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.mivanor.R;
import net.mivanor.activities.base.AbstractViewHolder;
import net.mivanor.model.api.User;

/**
 * Lists the users a memo can be sent to, each with a check box; tapping a row toggles it and
 * reports the whole checked set. User has no equals, so the set works by identity.
 */
public class UserAdapter extends RecyclerView.Adapter<AbstractViewHolder> {
    public interface OnUserCheckedChanged {
        void onCheckedChanged(Set<User> users);
    }

    private List<User> data = new ArrayList<>();
    private Set<User> checked = new HashSet<>();
    private final OnUserCheckedChanged listener;

    public UserAdapter(@NonNull OnUserCheckedChanged listener) {
        this.listener = listener;
    }

    @Override
    public AbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.user_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AbstractViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Keeps the list by reference and a copy of the checked set, then refreshes.
     */
    public void setItems(List<User> data, Set<User> checked) {
        this.data = data;
        this.checked = new HashSet<>(checked);
        notifyDataSetChanged();
    }

    /**
     * Keeps only the checked users that are still in the new list, then refreshes.
     */
    public void setItems(List<User> data) {
        this.data = data;
        checked.retainAll(data);
        notifyDataSetChanged();
    }

    /**
     * Replaces the checked set with a copy (callers pass immutable sets) without calling the
     * listener.
     */
    public void setChecked(Set<User> checked) {
        this.checked = new HashSet<>(checked);
        notifyDataSetChanged();
    }

    /**
     * Never null; empty when nothing is checked.
     */
    public Set<User> getChecked() {
        return checked;
    }

    class UserViewHolder extends AbstractViewHolder {
        @BindView(R.id.check)
        CheckBox check;
        @BindView(R.id.avatar)
        ImageView avatar;
        @BindView(R.id.name)
        TextView name;

        public UserViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    User user = data.get(position);
                    if (!checked.remove(user)) {
                        checked.add(user);
                    }
                    notifyItemChanged(position);
                    listener.onCheckedChanged(checked);
                }
            });
        }

        @Override
        public void bind(int position) {
            User user = data.get(position);
            name.setText(user.getFullName());
            check.setChecked(checked.contains(user));
            // A null path makes Picasso cancel any earlier load and show the placeholder.
            Picasso.get().load(TextUtils.isEmpty(user.getThumb()) ? null : user.getThumb())
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.avatar_parent)
                    .error(R.drawable.avatar_parent)
                    .into(avatar);
        }
    }
}
