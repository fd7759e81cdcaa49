/*
 * Presents four fixed rows followed by one row per connection, mapping adapter positions to view
 * types and to data indexes through the FIXED_ROWS offset. Headers and invite buttons choose their
 * text from their position; connection rows subtract the offset to reach data. The list starts
 * empty and is replaced by setItems with a full refresh, while getItems exposes that same
 * reference. All clicks go to a single listener, and the flag passed at construction decides
 * delete visibility.
 */
package net.mivanor.activities.home.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import net.mivanor.model.api.connection.Connection;

/**
 * Lists a child's connections below four fixed rows: an "Invite" header, "Invite by e-mail",
 * "Invite from contacts" and a "Connections" header (the 4 that ConnectionsFragment gives its diff
 * calculator as row offset). Only the primary carer sees delete, and never on the primary row.
 */
public class ConnectionsAdapter extends RecyclerView.Adapter<AbstractViewHolder> {
    public interface OnConnectionsClickListener {
        void onExistsConnectionClick(Connection connection);

        void onInviteByEmailClick();

        void onInviteByContactsClick();

        void onDeleteClick(Connection connection);
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_INVITE = 1;
    private static final int TYPE_CONNECTION = 2;

    /**
     * Positions of the fixed rows; connection data starts at FIXED_ROWS, so connection i sits at
     * position i + 4.
     */
    private static final int ROW_INVITE_HEADER = 0;
    private static final int ROW_INVITE_EMAIL = 1;
    private static final int ROW_INVITE_CONTACTS = 2;
    private static final int ROW_CONNECTIONS_HEADER = 3;
    private static final int FIXED_ROWS = 4;

    private List<Connection> data = new ArrayList<>();
    private final OnConnectionsClickListener clickListener;
    /**
     * Set once at construction and combined in bind with each connection's own primary flag to
     * decide whether delete shows.
     */
    private final boolean isPrimary;

    public ConnectionsAdapter(@NonNull OnConnectionsClickListener clickListener, boolean isPrimary) {
        this.clickListener = clickListener;
        this.isPrimary = isPrimary;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: positions 0 and 3 give headers, 1 and 2 give invite rows, and 4 onward give
        // connection rows.
        if (position == ROW_INVITE_HEADER || position == ROW_CONNECTIONS_HEADER) {
            return TYPE_HEADER;
        } else if (position < FIXED_ROWS) {
            return TYPE_INVITE;
        }
        return TYPE_CONNECTION;
    }

    @Override
    public AbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(inflater.inflate(R.layout.connection_header_item, parent, false));
        } else if (viewType == TYPE_INVITE) {
            return new InviteViewHolder(inflater.inflate(R.layout.connection_invite_item, parent, false));
        }
        return new ConnectionViewHolder(inflater.inflate(R.layout.connection_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AbstractViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // The fixed rows show even with no connections, so an empty list still gives 4 items; two
        // connections give 6, at positions 4 and 5.
        return FIXED_ROWS + data.size();
    }

    /**
     * Returns the live list, not a copy, so edits through it change what the adapter shows.
     */
    public List<Connection> getItems() {
        return data;
    }

    /**
     * Keeps the list by reference and refreshes: ConnectionsFragment's only live path does not
     * notify.
     */
    public void setItems(List<Connection> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    class HeaderViewHolder extends AbstractViewHolder {
        @BindView(R.id.title)
        TextView title;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bind(int position) {
            // Only positions 0 and 3 reach this holder; anything other than 0 is taken as the
            // connections header.
            title.setText(position == ROW_INVITE_HEADER ? R.string.adapter_invite_header : R.string.adapter_connections_header);
        }
    }

    class InviteViewHolder extends AbstractViewHolder {
        @BindView(R.id.buttonInvite)
        Button buttonInvite;

        public InviteViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bind(int position) {
            // Position 1 gets the e-mail label and position 2, the only other invite row, gets the
            // contacts label.
            buttonInvite.setText(position == ROW_INVITE_EMAIL ? R.string.adapter_invite_by_email : R.string.adapter_invite_from_contacts);
        }

        @OnClick(R.id.buttonInvite)
        void onInviteClick() {
            // Reads the current adapter position, not the bound one; NO_POSITION matches neither
            // branch, so a tap during a pending update does nothing.
            int position = getAdapterPosition();
            if (position == ROW_INVITE_EMAIL) {
                clickListener.onInviteByEmailClick();
            } else if (position == ROW_INVITE_CONTACTS) {
                clickListener.onInviteByContactsClick();
            }
        }
    }

    class ConnectionViewHolder extends AbstractViewHolder {
        @BindView(R.id.avatar)
        ImageView avatar;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.relationship)
        TextView relationship;
        @BindView(R.id.buttonDelete)
        Button buttonDelete;

        public ConnectionViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Connection connection = getClickedConnection();
                    if (connection != null) clickListener.onExistsConnectionClick(connection);
                }
            });
        }

        @Override
        public void bind(int position) {
            Connection connection = data.get(position - FIXED_ROWS);
            name.setText(connection.getDisplayName());
            // Pending takes precedence over any stored relationship; the empty-string branch
            // clears text a recycled holder kept from an earlier connection.
            if (connection.isPending()) {
                relationship.setText(R.string.adapter_pending);
            } else if (connection.getRelationship() != null) {
                relationship.setText(connection.getRelationship());
            } else {
                relationship.setText("");
            }
            // Delete shows only when isPrimary is true and the connection is not itself primary:
            // true with a non-primary connection shows it, while true with a primary one, or false
            // with any, hides it. It is set on every bind because holders are reused.
            buttonDelete.setVisibility(isPrimary && !connection.isPrimary() ? View.VISIBLE : View.GONE);
            // A null path makes Picasso cancel any earlier load and show the placeholder.
            Picasso.get().load(TextUtils.isEmpty(connection.getThumb()) ? null : connection.getThumb())
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.avatar_parent)
                    .error(R.drawable.avatar_parent)
                    .into(avatar);
        }

        private Connection getClickedConnection() {
            int position = getAdapterPosition();
            // NO_POSITION is -1, so this one test covers both the fixed rows and a row whose
            // position is unknown, and the subtraction below never goes negative.
            if (position < FIXED_ROWS) return null;
            return data.get(position - FIXED_ROWS);
        }

        @OnClick(R.id.buttonDelete)
        void onDeleteClick() {
            Connection connection = getClickedConnection();
            // Uses the same lookup as a row tap, so delete and open resolve to the same
            // connection.
            if (connection != null) clickListener.onDeleteClick(connection);
        }
    }
}
