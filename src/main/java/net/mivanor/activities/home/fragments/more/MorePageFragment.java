/*
 * Hosts the More tab's screens in its child fragment manager and serves as their
 * OnMoreFragmentInteractionListener. Child screens ask it to navigate, and it swaps in the
 * matching fragment through switchFragment. Back presses pop its child back stack while more than
 * one entry remains, and toRoot returns to the menu screen.
 */
package net.mivanor.activities.home.fragments.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import net.mivanor.R;
import net.mivanor.activities.home.fragments.base.BasePageFragment;
import net.mivanor.model.api.child.Child;

public class MorePageFragment extends BasePageFragment implements OnMoreFragmentInteractionListener {

    public MorePageFragment(){
        // Do nothing.
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more_page, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs only on first creation; after recreation the child fragment manager restores its
        // own fragments, and adding the menu again would duplicate it.
        if(savedInstanceState == null){
            switchFragment(new MoreChildFragment(), false);
        }
    }

    @Override
    public boolean onBackHandled() {

        // The bottom entry is never popped; with one entry, false is returned so the back press is
        // handled elsewhere.
        if (isPrimaryFragment() && getChildFragmentManager().getBackStackEntryCount() > 1) {
            try {
                getChildFragmentManager().popBackStack();
            }
            catch (IllegalStateException ignore) {
                // There's no way to avoid getting this if saveInstanceState has already been called.
            }

            // Returns true even when the pop threw, so the press still counts as consumed.
            return true;
        }

        return false;
    }

    @Override
    public String getFragmentTitle() {
        String title = super.getFragmentTitle();

        // Falls back to the tab title when the base class returns null.
        return title != null ? title : getString(R.string.tab_more);
    }

    @Override
    public void addAChild() {
        switchFragment(AddChildFragment.newInstance(), true);
    }

    @Override
    public void addChild() {
        switchFragment(EditChildFragment.newInstance(), true);
    }

    @Override
    public void showAllChild() {
        switchFragment(new ViewAllChildrenFragment(), true);
    }

    @Override
    public void editChild(Child child) {
        // Only the child's id and full name are passed to the edit screen.
        switchFragment(EditChildFragment.newInstance(child.getId(), child.getFullName()), true);
    }

    @Override
    public void showMyProfile() {
        switchFragment(new MyProfileFragment(), true);
    }

    @Override
    public void toRoot() {
        try {
            // Flag 0 keeps the named entry and pops everything above it; an IllegalStateException,
            // such as one thrown after state was saved, is printed and ignored.
            getChildFragmentManager().popBackStack(MoreChildFragment.class.getSimpleName(), 0);
        } catch (IllegalStateException e){
            e.printStackTrace();
        }
    }
}
