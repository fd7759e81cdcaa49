package net.mivanor.activities.base;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.mivanor.R;

/**
 * Lists people or children, each with a check box; tapping a row toggles it and reports the whole
 * checked set. The items have no equals, so the set works by identity.
 */
public abstract class CheckableAdapter<T> extends RecyclerView.Adapter<AbstractViewHolder> {

    private List<T> data = new ArrayList<>();
    /**
     * The items have no equals, so a new list of freshly built objects matches none of these.
     * setItems(List) then drops every check.
     */
    private Set<T> checked = new HashSet<>();
    @DrawableRes
    private final int placeholder;

    protected CheckableAdapter(@DrawableRes int placeholder) {
        this.placeholder = placeholder;
    }

    protected abstract void onCheckedChanged(Set<T> checked);

    protected abstract String getName(T item);

    protected abstract String getThumb(T item);

    @Override
    public AbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CheckViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.check_item, parent, false));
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
     * Keeps the list by reference and a copy of the checked set (callers pass immutable sets), then
     * refreshes.
     */
    public void setItems(List<T> data, Set<T> checked) {
        // The adapter reads this list directly. After changing it, call setItems again to refresh.
        this.data = data;
        setChecked(checked);
    }

    /**
     * Keeps only the checked items that are still in the new list, then refreshes.
     */
    public void setItems(List<T> data) {
        this.data = data;
        // Items no longer in the list lose their check here, and onCheckedChanged is not called
        // for them.
        checked.retainAll(data);
        notifyDataSetChanged();
    }

    /**
     * Replaces the checked set with a copy without reporting it.
     */
    public void setChecked(Set<T> checked) {
        // The copy lets a tap add and remove items even when the caller passed an immutable set.
        this.checked = new HashSet<>(checked);
        notifyDataSetChanged();
    }

    /**
     * Never null; empty when nothing is checked.
     */
    public Set<T> getChecked() {
        // This is the live set: the next tap changes it, so copy it if it must stay fixed.
        return checked;
    }

    class CheckViewHolder extends AbstractViewHolder {
        @BindView(R.id.check)
        CheckBox check;
        @BindView(R.id.avatar)
        ImageView avatar;
        @BindView(R.id.name)
        TextView name;

        CheckViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // The holder has no position while its row is being removed or the list
                    // reloads; the tap is ignored then.
                    if (position == RecyclerView.NO_POSITION) return;
                    T item = data.get(position);
                    // remove returns false when the item was not checked, so one call both tests
                    // and unchecks; otherwise the item is added.
                    if (!checked.remove(item)) {
                        checked.add(item);
                    }
                    notifyItemChanged(position);
                    onCheckedChanged(checked);
                }
            });
        }

        @Override
        public void bind(int position) {
            // The check box is set from the set on every bind, so a recycled row never keeps
            // another row's check.
            T item = data.get(position);
            name.setText(getName(item));
            check.setChecked(checked.contains(item));
            String thumb = getThumb(item);
            // A null path makes Picasso cancel any earlier load and show the placeholder.
            Picasso.get().load(TextUtils.isEmpty(thumb) ? null : thumb)
                    .fit()
                    .centerCrop()
                    .placeholder(placeholder)
                    .error(placeholder)
                    .into(avatar);
        }
    }
}
