/*
 * Maps each MoreMenuItem in the array to one row. getItemViewType picks the separator type when
 * the title id equals DELIMITER, and onCreateViewHolder inflates the matching layout.
 * MenuViewHolder then sets the title from the same item. Taps on titled rows look the item up
 * again by the holder's current adapter position and pass it to the listener.
 */
package net.mivanor.activities.home.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.mivanor.R;
import net.mivanor.activities.base.AbstractViewHolder;
import net.mivanor.model.MoreMenuItem;

/**
 * Lists the "More" menu: titled rows that report taps, and MoreMenuItem.DELIMITER rows drawn as
 * plain separators. The array is held as given.
 */
public class MoreMenuAdapter extends RecyclerView.Adapter<AbstractViewHolder> {
    public interface OnMenuClickListener {
        void onMenuItemClick(MoreMenuItem menuItem);
    }

    /**
     * View types returned by getItemViewType; RecyclerView only recycles a view into a row of the
     * same type, so a separator view never gets a title bound to it.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_DELIMITER = 1;

    private final MoreMenuItem[] data;
    private final OnMenuClickListener clickListener;

    public MoreMenuAdapter(@NonNull MoreMenuItem[] data, @NonNull OnMenuClickListener clickListener) {
        this.data = data;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, an array of item, DELIMITER, item gives the types 0, 1, 0.
        return data[position].getTitleId() == MoreMenuItem.DELIMITER ? TYPE_DELIMITER : TYPE_ITEM;
    }

    @Override
    public AbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_DELIMITER) {
            return new DelimiterViewHolder(inflater.inflate(R.layout.more_menu_delimiter, parent, false));
        }
        return new MenuViewHolder(inflater.inflate(R.layout.more_menu_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AbstractViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // The array's length is fixed, so the row count never changes while this adapter exists.
        return data.length;
    }

    class MenuViewHolder extends AbstractViewHolder {
        @BindView(R.id.title)
        TextView title;

        public MenuViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than kept from bind. While the
                    // holder is being removed it is NO_POSITION, and indexing the array with it
                    // would throw.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    clickListener.onMenuItemClick(data[position]);
                }
            });
        }

        @Override
        public void bind(int position) {
            // The title id is a string resource id, so setText(int) resolves it to the text.
            title.setText(data[position].getTitleId());
        }
    }

    /**
     * A separator row has nothing to bind and is not clickable.
     */
    class DelimiterViewHolder extends AbstractViewHolder {
        public DelimiterViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(int position) {
        }
    }
}
