/*
 * RecyclerView adapter that shows a fixed array of ChooserDataItem entries, one text row each, and
 * reports row taps to a listener. Each row displays the string resource in its item's titleId. A
 * tap passes the whole item at that position to OnItemClickListener. ChooserDataItem also carries
 * ARRAY_TYPE, so Gson can rebuild an item array from JSON.
 */
package net.mivanor.activities.chooser.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import net.mivanor.R;
import net.mivanor.activities.base.AbstractViewHolder;

public class ChooserAdapter extends RecyclerView.Adapter<AbstractViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(ChooserDataItem data);
    }

    @NonNull
    private final ChooserDataItem[] data;

    @NonNull
    private final OnItemClickListener clickListener;

    public ChooserAdapter(@NonNull ChooserDataItem[] data, @NonNull OnItemClickListener clickListener) {
        // The array is stored as given, not copied. getItemCount, bind and clicks all read this
        // same array.
        this.data = data;
        this.clickListener = clickListener;
    }

    @Override
    public AbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.selection_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final AbstractViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return data.length;
    }

    class SelectionViewHolder extends AbstractViewHolder {

        @BindView(R.id.item) TextView item;

        public SelectionViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION (-1) while the row is not bound, for
                    // example during a removal, so such taps are ignored.
                    int adapterPosition = getAdapterPosition();
                    if (adapterPosition >= 0) {
                        clickListener.onItemClick(data[adapterPosition]);
                    }
                }
            });
        }

        @Override
        public void bind(int position) {
            // The local name hides the outer field, so the outer array is reached through
            // ChooserAdapter.this.data.
            ChooserDataItem data = ChooserAdapter.this.data[position];
            item.setText(data.getTitleId());
        }
    }

    public static class ChooserDataItem {
        /**
         * Runtime type for ChooserDataItem[], passed to Gson.fromJson so it knows to build an
         * array of items.
         */
        public static final Type ARRAY_TYPE = new TypeToken<ChooserDataItem[]>() {
        }.getType();

        private int titleId;
        private int id;

        /**
         * The arguments are (id, titleId), the reverse of the field order. id identifies the
         * action, and titleId is the string resource shown in the row.
         */
        public ChooserDataItem(int id, int titleId) {
            this.titleId = titleId;
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public int getTitleId() {
            return titleId;
        }
    }
}
