package net.mivanor.widgets.recyclerview;

import android.text.TextUtils;

import androidx.recyclerview.widget.DiffUtil;

import java.util.ArrayList;
import java.util.List;

import net.mivanor.model.api.connection.Connection;

/**
 * Differences between two lists of connections shown after offset fixed rows (the invite actions
 * at the top of ConnectionsAdapter). The fixed rows never change; a connection is the same by
 * getUnique() and unchanged when what is shown for it is the same. A null new list counts as empty.
 */
public class ConnectionsDiffCalculator extends DiffUtil.Callback {

    private final int offset;
    private final List<Connection> oldItems;
    private final List<Connection> newItems;

    public ConnectionsDiffCalculator(int offset, List<Connection> oldItems, List<Connection> newItems) {
        this.offset = offset;
        // A null list becomes empty, so only the fixed rows remain.
        this.oldItems = oldItems == null ? new ArrayList<Connection>() : oldItems;
        this.newItems = newItems == null ? new ArrayList<Connection>() : newItems;
    }

    @Override
    public int getOldListSize() {
        // For example, offset 2 with 3 connections gives 5 rows, and connection i sits at row i +
        // 2.
        return offset + oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return offset + newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // A fixed row matches only the same fixed row. A fixed row against a connection always
        // differs in position, so it never matches.
        if (oldItemPosition < offset || newItemPosition < offset) {
            return oldItemPosition == newItemPosition;
        }
        return TextUtils.equals(oldItems.get(oldItemPosition - offset).getUnique(),
                newItems.get(newItemPosition - offset).getUnique());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // DiffUtil asks about contents only for pairs it matched as the same item. An old fixed
        // row is therefore paired with the same fixed row, which never changes.
        if (oldItemPosition < offset) {
            return true;
        }
        Connection oldConnection = oldItems.get(oldItemPosition - offset);
        Connection newConnection = newItems.get(newItemPosition - offset);
        // isPending is compared, so a pending connection that becomes accepted is redrawn.
        return TextUtils.equals(oldConnection.getDisplayName(), newConnection.getDisplayName())
                && TextUtils.equals(oldConnection.getThumb(), newConnection.getThumb())
                && TextUtils.equals(oldConnection.getRelationship(), newConnection.getRelationship())
                && oldConnection.isPending() == newConnection.isPending();
    }
}
