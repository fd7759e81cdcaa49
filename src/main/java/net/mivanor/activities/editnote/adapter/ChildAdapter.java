package net.mivanor.activities.editnote.adapter;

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
import net.mivanor.model.api.child.Child;

/**
 * Lists the children a new note can be written for, each with a check box; tapping a row toggles
 * it and reports the whole checked set. Child has no equals, so the set works by identity.
 */
public class ChildAdapter extends RecyclerView.Adapter<AbstractViewHolder> {
    public interface OnChildCheckedChanged {
        void onCheckedChanged(Set<Child> checked);
    }

    private List<Child> data = new ArrayList<>();
    private Set<Child> checked = new HashSet<>();
    private final OnChildCheckedChanged listener;

    public ChildAdapter(@NonNull OnChildCheckedChanged listener) {
        this.listener = listener;
    }

    @Override
    public AbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChildViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_note_child_item, parent, false));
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
    public void setItems(List<Child> data, Set<Child> checked) {
        this.data = data;
        this.checked = new HashSet<>(checked);
        notifyDataSetChanged();
    }

    /**
     * Keeps only the checked children that are still in the new list, then refreshes.
     */
    public void setItems(List<Child> data) {
        this.data = data;
        checked.retainAll(data);
        notifyDataSetChanged();
    }

    /**
     * Never null; empty when nothing is checked.
     */
    public Set<Child> getChecked() {
        return checked;
    }

    class ChildViewHolder extends AbstractViewHolder {
        @BindView(R.id.check)
        CheckBox check;
        @BindView(R.id.avatar)
        ImageView avatar;
        @BindView(R.id.name)
        TextView name;

        public ChildViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    Child child = data.get(position);
                    if (!checked.remove(child)) {
                        checked.add(child);
                    }
                    notifyItemChanged(position);
                    listener.onCheckedChanged(checked);
                }
            });
        }

        @Override
        public void bind(int position) {
            Child child = data.get(position);
            name.setText(child.getFullName());
            check.setChecked(checked.contains(child));
            // A null path makes Picasso cancel any earlier load and show the placeholder.
            Picasso.get().load(TextUtils.isEmpty(child.getThumb()) ? null : child.getThumb())
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.avatar_child)
                    .error(R.drawable.avatar_child)
                    .into(avatar);
        }
    }
}
