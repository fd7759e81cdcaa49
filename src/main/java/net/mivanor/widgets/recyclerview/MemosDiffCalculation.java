package net.mivanor.widgets.recyclerview;

import android.text.TextUtils;

import androidx.recyclerview.widget.DiffUtil;

import java.util.ArrayList;
import java.util.List;

import net.mivanor.model.api.memo.Memo;

/**
 * Differences between two lists of memos: the same memo by id, unchanged when its day, recipients,
 * text and author are the same. A null new list counts as empty.
 */
public class MemosDiffCalculation extends DiffUtil.Callback {

    private final List<Memo> oldItems;
    private final List<Memo> newItems;

    public MemosDiffCalculation(List<Memo> oldItems, List<Memo> newItems) {
        this.oldItems = oldItems == null ? new ArrayList<Memo>() : oldItems;
        this.newItems = newItems == null ? new ArrayList<Memo>() : newItems;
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
        Memo oldMemo = oldItems.get(oldItemPosition);
        Memo newMemo = newItems.get(newItemPosition);
        return TextUtils.equals(oldMemo.getDisplayDay(), newMemo.getDisplayDay())
                && TextUtils.equals(oldMemo.getSentTo(), newMemo.getSentTo())
                && TextUtils.equals(oldMemo.getComments(), newMemo.getComments())
                && TextUtils.equals(oldMemo.getAuthor(), newMemo.getAuthor());
    }
}
