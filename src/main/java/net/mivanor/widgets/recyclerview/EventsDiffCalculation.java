package net.mivanor.widgets.recyclerview;

import android.text.TextUtils;

import java.util.List;

import net.mivanor.model.api.event.Event;
import net.mivanor.model.api.event.MediaResponseItem;

/**
 * Differences between two lists of events: the same event by id, unchanged when the texts, times,
 * images and reply count shown for it are the same. A null new list counts as empty.
 */
public class EventsDiffCalculation extends ListDiffCalculation<Event> {

    public EventsDiffCalculation(List<Event> oldItems, List<Event> newItems) {
        super(oldItems, newItems);
    }

    @Override
    protected String getId(Event item) {
        return item.getId();
    }

    @Override
    protected boolean sameContents(Event oldEvent, Event newEvent) {
        // Two null strings count as equal. Fields not listed here never cause a redraw.
        return TextUtils.equals(oldEvent.getType(), newEvent.getType())
                && TextUtils.equals(oldEvent.getSubtype(), newEvent.getSubtype())
                && TextUtils.equals(oldEvent.getComments(), newEvent.getComments())
                && TextUtils.equals(oldEvent.getStartDisplay(), newEvent.getStartDisplay())
                && TextUtils.equals(oldEvent.getEndDisplay(), newEvent.getEndDisplay())
                && oldEvent.getRepliesCount() == newEvent.getRepliesCount()
                && sameImages(oldEvent.getImages(), newEvent.getImages());
    }

    /**
     * Same image ids in the same order; a null list is the same as an empty one.
     */
    private static boolean sameImages(List<MediaResponseItem> oldImages, List<MediaResponseItem> newImages) {
        // A null list counts as size 0. When the sizes match and are above 0, both lists are
        // non-null, so the loop never reads a null list.
        int oldSize = oldImages == null ? 0 : oldImages.size();
        int newSize = newImages == null ? 0 : newImages.size();
        if (oldSize != newSize) {
            return false;
        }
        for (int i = 0; i < oldSize; i++) {
            // Only ids are compared, and order counts: [a, b] against [b, a] is a change.
            if (!TextUtils.equals(oldImages.get(i).getId(), newImages.get(i).getId())) {
                return false;
            }
        }
        return true;
    }
}
