/*
 * Hosts the memos tab: on a fresh start it places the memo list as a child fragment and acts as
 * that child's listener, swapping in an edit screen for a new or existing memo. While the tab is
 * primary, back presses pop the child back stack whenever more than one entry remains, and toRoot
 * returns to the list's entry.
 */
package net.mivanor.activities.home.fragments.memos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import net.mivanor.R;
import net.mivanor.activities.home.fragments.base.BasePageFragment;
import net.mivanor.model.api.memo.Memo;

public class MemosPageFragment extends BasePageFragment implements OnMemosFragmentInteractionListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_memos_page, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After a state restore the child fragment manager brings back its own fragments, so a
        // list is added only on a fresh start to avoid a duplicate.
        if (savedInstanceState == null) {
            MemosChildFragment fragment = new MemosChildFragment();
            switchFragment(fragment, false);
            fragment.setFragmentVisible(isPrimaryFragment());
        }
    }

    @Override
    public void addChild() {}

    @Override
    public boolean onBackHandled() {
        if (isPrimaryFragment() && getChildFragmentManager().getBackStackEntryCount() > 1) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    @Override
    public String getFragmentTitle() {
        String title = super.getFragmentTitle();
        return title == null ? getString(R.string.tab_memos) : title;
    }

    @Override
    public void createNewMemo() {
        // New memos reuse the edit path with a null memo.
        editMemo(null);
    }

    @Override
    public void editMemo(Memo memo) {
        switchFragment(EditMemoFragment.newInstance(memo), true);
    }

    @Override
    public void toRoot() {
        try {
            // Pops every entry above the one named after MemosChildFragment, and flag 0 keeps that
            // entry. popBackStackImmediate throws IllegalStateException once state is saved; that
            // case is only printed.
            getChildFragmentManager().popBackStackImmediate(MemosChildFragment.class.getSimpleName(), 0);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

}
