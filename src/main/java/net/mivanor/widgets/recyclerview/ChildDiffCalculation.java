package net.mivanor.widgets.recyclerview;

import android.text.TextUtils;

import java.util.List;

import net.mivanor.model.api.dashboard.DashboardChild;
import net.mivanor.model.api.event.Event;

/**
 * Differences between two lists of dashboard children: the same child by id, unchanged when the
 * name, picture, note count and latest note shown are the same. A null new list counts as empty.
 */
public class ChildDiffCalculation extends ListDiffCalculation<DashboardChild> {

    public ChildDiffCalculation(List<DashboardChild> oldItems, List<DashboardChild> newItems) {
        super(oldItems, newItems);
    }

    @Override
    protected String getId(DashboardChild item) {
        return item.getId();
    }

    @Override
    protected boolean sameContents(DashboardChild oldChild, DashboardChild newChild) {
        // TextUtils.equals treats two nulls as equal, so a child without a name or picture on both
        // sides stays unchanged.
        return TextUtils.equals(oldChild.getFullName(), newChild.getFullName())
                && TextUtils.equals(oldChild.getThumb(), newChild.getThumb())
                && oldChild.getNoteCount() == newChild.getNoteCount()
                && sameNote(oldChild.getLatestNote(), newChild.getLatestNote());
    }

    /**
     * Same type, subtype, start text and day, the parts of the latest note the dashboard shows.
     */
    private static boolean sameNote(Event oldNote, Event newNote) {
        // Two missing notes are the same; a note that appears or disappears counts as a change.
        if (oldNote == null || newNote == null) {
            return oldNote == newNote;
        }
        // getFromNow is compared too, so a change in that text alone redraws the row.
        return TextUtils.equals(oldNote.getType(), newNote.getType())
                && TextUtils.equals(oldNote.getSubtype(), newNote.getSubtype())
                && TextUtils.equals(oldNote.getStartDisplay(), newNote.getStartDisplay())
                && TextUtils.equals(oldNote.getFromNow(), newNote.getFromNow());
    }
}
