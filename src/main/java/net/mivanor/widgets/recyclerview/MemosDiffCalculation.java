package net.mivanor.widgets.recyclerview;

import android.text.TextUtils;

import java.util.List;

import net.mivanor.model.api.memo.Memo;

/**
 * Differences between two lists of memos: the same memo by id, unchanged when its day, recipients,
 * text and author are the same. A null new list counts as empty.
 */
public class MemosDiffCalculation extends ListDiffCalculation<Memo> {

    public MemosDiffCalculation(List<Memo> oldItems, List<Memo> newItems) {
        super(oldItems, newItems);
    }

    @Override
    protected String getId(Memo item) {
        return item.getId();
    }

    @Override
    protected boolean sameContents(Memo oldMemo, Memo newMemo) {
        // Only these four texts count; two nulls are equal. A change anywhere else in a memo
        // leaves its row as it is.
        return TextUtils.equals(oldMemo.getDisplayDay(), newMemo.getDisplayDay())
                && TextUtils.equals(oldMemo.getSentTo(), newMemo.getSentTo())
                && TextUtils.equals(oldMemo.getComments(), newMemo.getComments())
                && TextUtils.equals(oldMemo.getAuthor(), newMemo.getAuthor());
    }
}
