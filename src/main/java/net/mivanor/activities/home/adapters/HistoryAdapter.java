/*
 * Shows a list of HistoryItem entries, each as a layout_history row with a day label and a
 * five-column grid of images. Each row's grid gets its own adapter from the item's images. The
 * grid's spacing comes from a dimension read once, when the adapter is created. A tap on the row's
 * click view is mapped back through the shared data list to the listener.
 */
package net.mivanor.activities.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import net.mivanor.R;
import net.mivanor.activities.base.AbstractViewHolder;
import net.mivanor.model.api.history.HistoryItem;
import net.mivanor.widgets.recyclerview.GridSpacesItemDecorator;

public class HistoryAdapter extends RecyclerView.Adapter<AbstractViewHolder> {
    private List<HistoryItem> data = new ArrayList<>();
    private final OnHistoryClickListener clickListener;
    /**
     * Pixel size read once from history_grid_spacing in the constructor; every holder's decorator
     * uses this same value.
     */
    private int spacing = 0;

    public interface OnHistoryClickListener {
        void onHistoryClick(HistoryItem item);
    }

    public HistoryAdapter(Context context, @NonNull OnHistoryClickListener clickListener) {
        this.clickListener = clickListener;
        spacing = context.getResources().getDimensionPixelSize(R.dimen.history_grid_spacing);
    }

    /**
     * Unlike DayAdapter and MemoAdapter, replacing the list here also triggers a full rebind.
     */
    public void setItems(List<HistoryItem> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public AbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_history, parent, false));
    }

    @Override
    public void onBindViewHolder(AbstractViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class HistoryViewHolder extends AbstractViewHolder {
        @BindView(R.id.day)
        TextView day;
        @BindView(R.id.images)
        RecyclerView images;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Added in the constructor so each holder has exactly one decorator. Recycling the
            // holder does not add another one.
            images.addItemDecoration(new GridSpacesItemDecorator(spacing, false));
        }

        @Override
        public void bind(int position) {
            final HistoryItem item = data.get(position);
            if (item.getDay() != null) {
                day.setText(item.getDay());
            } else {
                // Cleared so a recycled row does not keep another day's label.
                day.setText("");
            }

            if (item.hasImages()) {
                images.setVisibility(View.VISIBLE);
                // A new manager and adapter are set on each bind; the spacing decorator is added
                // once, when the holder is made.
                images.setLayoutManager(new GridLayoutManager(itemView.getContext(), 5));
                images.setAdapter(new HistoryItemAdapter(item.getImages()));
            } else {
                // The grid keeps its previous adapter while hidden; it is replaced on the next
                // bind that has images.
                images.setVisibility(View.GONE);
            }
        }

        @OnClick(R.id.clickView)
        void onItemClick() {
            int position = getAdapterPosition();
            // Prevents data.get(-1) when the holder has left the list.
            if (position == RecyclerView.NO_POSITION) return;
            HistoryItem item = data.get(position);
            clickListener.onHistoryClick(item);
        }
    }
}
