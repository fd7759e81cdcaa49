/*
 * Hosts the home tab as a stack of child fragments in its child fragment manager, starting from
 * DashboardChildFragment. Child screens reach it through OnHomeFragmentInteractionListener; each
 * request either swaps in a new child with switchFragment(…, true) or, for note editing, starts
 * EditNoteActivity. Back presses go first to the children, then pop the stack, and toRoot returns
 * to the dashboard entry.
 */
package net.mivanor.activities.home.fragments.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.List;

import net.mivanor.R;
import net.mivanor.activities.editnote.EditNoteActivity;
import net.mivanor.activities.home.fragments.base.BasePageFragment;
import net.mivanor.activities.home.fragments.more.AddChildFragment;
import net.mivanor.activities.home.fragments.more.EditChildFragment;
import net.mivanor.model.api.child.Child;
import net.mivanor.model.api.dashboard.DashboardChild;
import net.mivanor.model.api.event.Event;

public class HomePageFragment extends BasePageFragment implements OnHomeFragmentInteractionListener {

    public HomePageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_page, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only on first creation; after recreation the child fragment manager restores the
        // existing stack, and adding the root again would duplicate it.
        if (savedInstanceState == null) {
            DashboardChildFragment fragment = new DashboardChildFragment();
            switchFragment(fragment, false);
            // The root's visibility mirrors whether this page is the primary one.
            fragment.setFragmentVisible(isPrimaryFragment());
        }
    }

    @Override
    public boolean onBackHandled() {
        // A page that is not primary never consumes a back press.
        if (isPrimaryFragment()) {
            // Check children back click
            List<Fragment> childFragments = getChildFragmentManager().getFragments();
            if (childFragments != null) {
                // The first child that consumes back ends the search; HomeBaseChildFragment
                // answers false unless a subclass overrides it.
                for (Fragment childFragment : childFragments) {
                    if (childFragment instanceof HomeBaseChildFragment) {
                        HomeBaseChildFragment homeBaseChildFragment = (HomeBaseChildFragment) childFragment;
                        if (homeBaseChildFragment.onBackHandled()) {
                            return true;
                        }
                    }
                }
            }
            // Requiring more than one entry keeps the bottom entry, the dashboard, from being
            // popped here; with only it left, back is reported as unhandled.
            if (getChildFragmentManager().getBackStackEntryCount() > 1) {
                getChildFragmentManager().popBackStack();
                return true;
            }
        }
        return false;
    }

    @Override
    public String getFragmentTitle() {
        String title = super.getFragmentTitle();
        // A null title from the base class falls back to the Home tab name.
        return title == null ? getString(R.string.tab_home) : title;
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
    public void editNote(Child child, Event event) {
        // Note editing leaves this fragment stack and opens a separate activity.
        EditNoteActivity.show(getActivity(), child, event);
    }

    @Override
    public void showDayNotes(DashboardChild child, Long start, Long end) {
        ChildDayFragment childDayFragment = ChildDayFragment.newInstance(child, start, end);
        switchFragment(childDayFragment, true);
        // Day notes and connections follow the page's primary state, while inviteContacts and
        // showHistory force visibility to true and inviteByEmail and editChild set none.
        childDayFragment.setFragmentVisible(isPrimaryFragment());
    }

    @Override
    public void showConnections(DashboardChild child) {
        ConnectionsFragment connectionsFragment = ConnectionsFragment.newInstance(child);
        switchFragment(connectionsFragment, true);
        connectionsFragment.setFragmentVisible(isPrimaryFragment());
    }

    @Override
    public void inviteByEmail(DashboardChild child) {
        InviteEmailFragment inviteEmailFragment = InviteEmailFragment.newInstance(child);
        switchFragment(inviteEmailFragment, true);
    }

    @Override
    public void inviteContacts(DashboardChild child) {
        InviteContactsFragment inviteContactsFragment = InviteContactsFragment.newInstance(child);
        switchFragment(inviteContactsFragment, true);
        inviteContactsFragment.setFragmentVisible(true);
    }

    @Override
    public void editChild(DashboardChild child) {
        EditChildFragment fragment = EditChildFragment.newInstance(child.getId(), child.getFullName());
        switchFragment(fragment, true);
    }

    @Override
    public void showHistory(DashboardChild child) {
        HistoryFragment historyFragment = HistoryFragment.newInstance(child);
        switchFragment(historyFragment, true);
        // For HistoryFragment this only records visibility; the load itself starts in its
        // onViewCreated, since its view does not exist yet.
        historyFragment.setFragmentVisible(true);
    }

    @Override
    public void toRoot() {
        // popBackStack throws IllegalStateException once state has been saved; the error is logged
        // and the stack is left as it is.
        try {
            // Flag 0 pops everything above the entry named after DashboardChildFragment but keeps
            // that entry itself.
            getChildFragmentManager().popBackStack(DashboardChildFragment.class.getSimpleName(), 0);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
