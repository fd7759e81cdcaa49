package net.mivanor.widgets.recyclerview;

import android.text.TextUtils;

import androidx.recyclerview.widget.DiffUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Differences between two lists of items with ids: the same item by id, unchanged when
 * {@link #sameContents} says so. A null list counts as empty.
 */
abstract class ListDiffCalculation<T> extends DiffUtil.Callback {

    private final List<T> oldItems;
    private final List<T> newItems;

    ListDiffCalculation(List<T> oldItems, List<T> newItems) {
        // A null list becomes empty, so DiffUtil reports every item of the other list as inserted
        // or removed.
        this.oldItems = oldItems == null ? new ArrayList<T>() : oldItems;
        this.newItems = newItems == null ? new ArrayList<T>() : newItems;
    }

    protected abstract String getId(T item);

    protected abstract boolean sameContents(T oldItem, T newItem);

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
        // TextUtils.equals makes two null ids the same item.
        return TextUtils.equals(getId(oldItems.get(oldItemPosition)), getId(newItems.get(newItemPosition)));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // DiffUtil calls this only for pairs that areItemsTheSame matched.
        return sameContents(oldItems.get(oldItemPosition), newItems.get(newItemPosition));
    }
}
