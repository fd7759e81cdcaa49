/*
 * Lets memo child fragments forward create and edit requests to their parent fragment when that
 * parent implements the memos listener. Without such a parent, both requests are dropped without
 * any error.
 */
package net.mivanor.activities.home.fragments.memos;

import net.mivanor.activities.home.fragments.base.BaseChildFragment;
import net.mivanor.model.api.memo.Memo;

public abstract class MemosBaseChildFragment extends BaseChildFragment {

    protected OnMemosFragmentInteractionListener getMemosParentListener() {
        if (getParentFragment() != null && getParentFragment() instanceof OnMemosFragmentInteractionListener) {
            return (OnMemosFragmentInteractionListener) getParentFragment();
        }
        return null;
    }

    protected void createNewMemo() {
        if (getMemosParentListener() != null) getMemosParentListener().createNewMemo();
    }

    protected void editMemo(Memo memo) {
        if (getMemosParentListener() != null) getMemosParentListener().editMemo(memo);
    }

}
