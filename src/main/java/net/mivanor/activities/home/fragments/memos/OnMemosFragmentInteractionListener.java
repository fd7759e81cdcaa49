/*
 * Lets memo child fragments ask their parent to create or edit memos.
 */
package net.mivanor.activities.home.fragments.memos;

import net.mivanor.model.api.memo.Memo;

public interface OnMemosFragmentInteractionListener {
    void createNewMemo();

    void editMemo(Memo memo);
}
