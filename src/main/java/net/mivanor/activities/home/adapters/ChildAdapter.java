/*
 * Holds a list of children that starts empty and is swapped wholesale through setItems, which
 * triggers a full rebind. Each row shows the child's full name and an avatar loaded by Picasso
 * with the child drawable as fallback. A row tap looks up the child at the tapped position in the
 * current list.
 */
package net.mivanor.activities.home.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import net.mivanor.R;
import net.mivanor.activities.base.AbstractViewHolder;
import net.mivanor.model.api.child.Child;

/**
 * Lists children with avatar and name; tapping a row hands that child to the listener.
 */
public class ChildAdapter extends RecyclerView.Adapter<AbstractViewHolder> {
    public interface OnChildClickListener {
        void onChildClick(Child child);
    }

    /**
     * Starts empty so getItemCount is 0 before setItems. Because setItems keeps the caller's
     * reference, later edits the caller makes to that list reach the adapter but are not announced
     * to RecyclerView.
     */
    private List<Child> data = new ArrayList<>();
    private final OnChildClickListener clickListener;

    public ChildAdapter(@NonNull OnChildClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public AbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChildViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.child_item, parent, false));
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
     * Keeps the list by reference and refreshes.
     */
    public void setItems(List<Child> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    class ChildViewHolder extends AbstractViewHolder {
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
                    // A tap between a data change and the next layout gives NO_POSITION, which is
                    // dropped rather than used as an index.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    clickListener.onChildClick(data.get(position));
                }
            });
        }

        @Override
        public void bind(int position) {
            // Binding runs on every recycle, so name and avatar are both set each time to
            // overwrite the previous child's values.
            Child child = data.get(position);
            name.setText(child.getFullName());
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
