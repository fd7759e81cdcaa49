package net.mivanor.widgets.recyclerview;

import android.text.TextUtils;

import androidx.recyclerview.widget.DiffUtil;

import java.util.ArrayList;
import java.util.List;

import net.mivanor.model.api.event.Event;
import net.mivanor.model.api.event.MediaResponseItem;

/**
 * Differences between two lists of events: the same event by id, unchanged when the texts, times,
 * images and reply count shown for it are the same. A null new list counts as empty.
 */
public class EventsDiffCalculation extends DiffUtil.Callback {

    private final List<Event> oldItems;
    private final List<Event> newItems;

    public EventsDiffCalculation(List<Event> oldItems, List<Event> newItems) {
        this.oldItems = oldItems == null ? new ArrayList<Event>() : oldItems;
        this.newItems = newItems == null ? new ArrayList<Event>() : newItems;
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
        Event oldEvent = oldItems.get(oldItemPosition);
        Event newEvent = newItems.get(newItemPosition);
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
        int oldSize = oldImages == null ? 0 : oldImages.size();
        int newSize = newImages == null ? 0 : newImages.size();
        if (oldSize != newSize) {
            return false;
        }
        for (int i = 0; i < oldSize; i++) {
            if (!TextUtils.equals(oldImages.get(i).getId(), newImages.get(i).getId())) {
                return false;
            }
        }
        return true;
    }
}
