package net.mivanor.widgets.recyclerview;

import android.text.TextUtils;

import androidx.recyclerview.widget.DiffUtil;

import java.util.ArrayList;
import java.util.List;

import net.mivanor.model.api.dashboard.DashboardChild;
import net.mivanor.model.api.event.Event;

/**
 * Differences between two lists of dashboard children: the same child by id, unchanged when the
 * name, picture, note count and latest note shown are the same. A null new list counts as empty.
 */
public class ChildDiffCalculation extends DiffUtil.Callback {

    private final List<DashboardChild> oldItems;
    private final List<DashboardChild> newItems;

    public ChildDiffCalculation(List<DashboardChild> oldItems, List<DashboardChild> newItems) {
        this.oldItems = oldItems == null ? new ArrayList<DashboardChild>() : oldItems;
        this.newItems = newItems == null ? new ArrayList<DashboardChild>() : newItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return TextUtils.equals(oldItems.get(oldItemPosition).getId(), newItems.get(newItemPosition).getId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        DashboardChild oldChild = oldItems.get(oldItemPosition);
        DashboardChild newChild = newItems.get(newItemPosition);
        return TextUtils.equals(oldChild.getFullName(), newChild.getFullName())
                && TextUtils.equals(oldChild.getThumb(), newChild.getThumb())
                && oldChild.getNoteCount() == newChild.getNoteCount()
                && sameNote(oldChild.getLatestNote(), newChild.getLatestNote());
    }

    /**
     * Same type, subtype, start text and day, the parts of the latest note the dashboard shows.
     */
    private static boolean sameNote(Event oldNote, Event newNote) {
        if (oldNote == null || newNote == null) {
            return oldNote == newNote;
        }
        return TextUtils.equals(oldNote.getType(), newNote.getType())
                && TextUtils.equals(oldNote.getSubtype(), newNote.getSubtype())
                && TextUtils.equals(oldNote.getStartDisplay(), newNote.getStartDisplay())
                && TextUtils.equals(oldNote.getFromNow(), newNote.getFromNow());
    }
}
