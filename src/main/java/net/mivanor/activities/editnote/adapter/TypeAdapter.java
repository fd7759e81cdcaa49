/*
 * Flattens a list of note types into one row list at construction, then serves two view types from
 * it: header rows from note_type_item and subtype rows from note_subtype_item. A row counts as a
 * header only when its subType is null, and both holders read back into the same rows list by
 * position. No method here changes the rows after construction. Only subtype rows carry a click
 * listener.
 */
package net.mivanor.activities.editnote.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import net.mivanor.R;
import net.mivanor.activities.base.AbstractViewHolder;

/**
 * Lists note types as headers, each followed by its subtypes; tapping a subtype reports the
 * (type, subtype) pair to the listener.
 */
public class TypeAdapter extends RecyclerView.Adapter<AbstractViewHolder> {
    public interface OnTypeClickedListener {
        void onTypeClicked(String type, String subType);
    }

    private static final int TYPE_TYPE = 0;
    private static final int TYPE_SUBTYPE = 1;

    /**
     * One entry per row, in display order; a header row has a null subType.
     */
    private final List<Row> rows = new ArrayList<>();
    private final OnTypeClickedListener clickListener;

    public TypeAdapter(@NonNull List<NoteType> types, @NonNull OnTypeClickedListener clickListener) {
        this.clickListener = clickListener;
        // Order example: Sleep with [Nap, Night] followed by Feed with null subtypes gives the
        // rows Sleep header, Nap, Night, Feed header, four in all. A null entry inside a subtypes
        // list also gets a null subType and so renders as a second header for the same type.
        for (NoteType type : types) {
            rows.add(new Row(type.type, null));
            // A type with null subtypes contributes only its header row.
            if (type.subtypes != null) {
                for (String subtype : type.subtypes) {
                    rows.add(new Row(type.type, subtype));
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same null test the constructor set up, so header and subtype rows always get
        // their matching holders.
        return rows.get(position).subType == null ? TYPE_TYPE : TYPE_SUBTYPE;
    }

    @Override
    public AbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_TYPE) {
            return new TypeViewHolder(inflater.inflate(R.layout.note_type_item, parent, false));
        }
        return new SubtypeViewHolder(inflater.inflate(R.layout.note_subtype_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AbstractViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    class TypeViewHolder extends AbstractViewHolder {
        @BindView(R.id.type)
        TextView type;

        public TypeViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bind(int position) {
            type.setText(rows.get(position).type);
        }
    }

    class SubtypeViewHolder extends AbstractViewHolder {
        @BindView(R.id.subtype)
        TextView subtype;

        public SubtypeViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION arrives when the row is gone or waiting for a layout pass;
                    // indexing rows with it would throw, so the tap is dropped.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    Row row = rows.get(position);
                    // Hands over both the parent type and the chosen subtype, e.g. (Sleep, Nap).
                    clickListener.onTypeClicked(row.type, row.subType);
                }
            });
        }

        @Override
        public void bind(int position) {
            subtype.setText(rows.get(position).subType);
        }
    }

    private static class Row {
        final String type;
        final String subType;

        Row(String type, String subType) {
            this.type = type;
            this.subType = subType;
        }
    }

    /**
     * A note type and its subtypes, e.g. "Sleep" with ["Nap", "Night"] (the shape of Category).
     */
    public static class NoteType {
        private final String type;
        private final List<String> subtypes;

        public NoteType(String type, List<String> subtypes) {
            this.type = type;
            this.subtypes = subtypes;
        }
    }
}
