/*
 * Holds the dashboard children and binds each to a card: name, avatar through Picasso, a summary
 * of the latest note built from its non-empty parts, and a pluralised note count. Updates are in
 * the caller's hands, because the list reference it passes in is used as is and getItems returns
 * that same reference. Every click target resolves the child at the holder's current adapter
 * position through one lookup and passes it to the matching listener method.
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
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import net.mivanor.R;
import net.mivanor.activities.base.AbstractViewHolder;
import net.mivanor.model.api.dashboard.DashboardChild;
import net.mivanor.model.api.event.Event;

/**
 * Shows one card per child on the dashboard: avatar, name, latest note, note count and the
 * View notes / History / Edit / Connections buttons. Clicks go to the listener.
 */
public class DashboardAdapter extends RecyclerView.Adapter<AbstractViewHolder> {
    public interface OnDashboardChildClick {
        void onAvatarClick(DashboardChild child);

        void onViewNotesClick(DashboardChild child);

        void onHistoryClick(DashboardChild child);

        void onEditClick(DashboardChild child);

        void onConnectionsClick(DashboardChild child);
    }

    /**
     * Starts as an empty list so the adapter reports no items before the first setItems.
     */
    private List<DashboardChild> data = new ArrayList<>();
    private final OnDashboardChildClick clickListener;

    public DashboardAdapter(@NonNull OnDashboardChildClick clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public AbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DashboardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_item, parent, false));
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
     * Returns the current reference, so reading it before setItems gives the old list that a diff
     * can compare against the new one.
     */
    public List<DashboardChild> getItems() {
        return data;
    }

    /**
     * Keeps the caller's list by reference and does not notify: the caller dispatches a DiffUtil
     * result right after.
     */
    public void setItems(List<DashboardChild> data) {
        this.data = data;
    }

    class DashboardViewHolder extends AbstractViewHolder {
        @BindView(R.id.avatar)
        ImageView avatar;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.latestNote)
        TextView latestNote;
        @BindView(R.id.noteCount)
        TextView noteCount;

        public DashboardViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bind(int position) {
            DashboardChild child = data.get(position);
            // Name and avatar are set on every bind so a recycled card never keeps the previous
            // child's values.
            name.setText(child.getFullName());
            // A null path makes Picasso cancel any earlier load and show the placeholder.
            Picasso.get().load(TextUtils.isEmpty(child.getThumb()) ? null : child.getThumb())
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.avatar_child)
                    .error(R.drawable.avatar_child)
                    .into(avatar);

            // The latest note reads e.g. "Sleep, Nap, 9:00 AM, 2 days ago"; missing parts are left out.
            Event note = child.getLatestNote();
            // Parts join in the order type, subtype, start, time ago; e.g. type Sleep, empty
            // subtype, start 9:00 AM and a null time ago give "Sleep, 9:00 AM".
            String text = "";
            if (note != null) {
                for (String part : new String[]{note.getType(), note.getSubtype(), note.getStartDisplay(),
                        note.getFromNow()}) {
                    if (!TextUtils.isEmpty(part)) {
                        // The first non-empty part starts the text and each later one is prefixed
                        // with a comma and space, so no separator leads or trails.
                        text = text.length() > 0 ? text + ", " + part : part;
                    }
                }
            }
            // A null note and a note whose four parts are all empty both leave the text empty and
            // show the no-notes string.
            if (text.length() > 0) {
                latestNote.setText(getContext().getString(R.string.adapter_latest_note_template, text));
            } else {
                latestNote.setText(R.string.adapter_no_notes);
            }
            // The count is passed twice, once to pick the plural form and once as the format
            // argument; in English, 1 picks the singular form and 3 the plural, each filled in
            // with its number.
            noteCount.setText(getContext().getResources().getQuantityString(R.plurals.adapter_note_count, child.getNoteCount(), child.getNoteCount()));
        }

        /**
         * NO_POSITION means the row was removed or the data changed before layout; such taps are
         * dropped.
         */
        private DashboardChild getClickedChild() {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return null;
            return data.get(position);
        }

        @OnClick(R.id.avatar)
        void onAvatarClick() {
            // Each click handler follows the same pattern: look up the child at click time and
            // skip the listener when the row has no position.
            DashboardChild child = getClickedChild();
            if (child != null) clickListener.onAvatarClick(child);
        }

        @OnClick(R.id.buttonViewNotes)
        void onViewNotesClick() {
            DashboardChild child = getClickedChild();
            if (child != null) clickListener.onViewNotesClick(child);
        }

        @OnClick(R.id.buttonHistory)
        void onHistoryClick() {
            DashboardChild child = getClickedChild();
            if (child != null) clickListener.onHistoryClick(child);
        }

        @OnClick(R.id.buttonEdit)
        void onEditClick() {
            DashboardChild child = getClickedChild();
            if (child != null) clickListener.onEditClick(child);
        }

        @OnClick(R.id.buttonConnections)
        void onConnectionsClick() {
            DashboardChild child = getClickedChild();
            if (child != null) clickListener.onConnectionsClick(child);
        }
    }
}
