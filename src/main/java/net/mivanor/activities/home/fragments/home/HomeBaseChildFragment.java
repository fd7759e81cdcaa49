/*
 * Base for screens nested inside a home page: each navigation helper forwards to the parent
 * fragment when it implements OnHomeFragmentInteractionListener and does nothing otherwise, so
 * subclasses can request navigation without knowing their host. onBackHandled returns false unless
 * overridden, which lets the host's back handling fall through to popping its own child back
 * stack.
 */
package net.mivanor.activities.home.fragments.home;

import net.mivanor.activities.home.fragments.base.BaseChildFragment;
import net.mivanor.activities.home.fragments.base.OnBackClickListener;
import net.mivanor.model.api.child.Child;
import net.mivanor.model.api.dashboard.DashboardChild;
import net.mivanor.model.api.event.Event;

public abstract class HomeBaseChildFragment extends BaseChildFragment implements OnBackClickListener {

    /**
     * Returns null both when there is no parent fragment and when the parent does not implement
     * the listener, so every caller checks before use.
     */
    protected OnHomeFragmentInteractionListener getHomeParentListener() {
        if (getParentFragment() != null && getParentFragment() instanceof OnHomeFragmentInteractionListener) {
            return (OnHomeFragmentInteractionListener)getParentFragment();
        }
        return null;
    }

    protected void addAChild() {
        // Like every forwarder below, a request made without a listening parent is dropped
        // silently.
        if (getHomeParentListener() != null) {
            getHomeParentListener().addAChild();
        }
    }

    protected void editNote(Child child, Event event) {
        if (getHomeParentListener() != null) {
            getHomeParentListener().editNote(child, event);
        }
    }

    protected void showDayNotes(DashboardChild child, Long start, Long end) {
        if (getHomeParentListener() != null) {
            getHomeParentListener().showDayNotes(child, start, end);
        }
    }

    protected void showConnections(DashboardChild child) {
        if (getHomeParentListener() != null) {
            getHomeParentListener().showConnections(child);
        }
    }

    protected void inviteByEmail(DashboardChild child) {
        if (getHomeParentListener() != null) {
            getHomeParentListener().inviteByEmail(child);
        }
    }

    protected void inviteContacts(DashboardChild child) {
        if (getHomeParentListener() != null) {
            getHomeParentListener().inviteContacts(child);
        }
    }

    protected void editChild(DashboardChild child) {
        if (getHomeParentListener() != null) {
            getHomeParentListener().editChild(child);
        }
    }

    protected void showHistory(DashboardChild child) {
        if (getHomeParentListener() != null) {
            getHomeParentListener().showHistory(child);
        }
    }

    /**
     * False tells HomePageFragment.onBackHandled to keep asking other children and then pop its
     * stack if more than one entry remains.
     */
    @Override
    public boolean onBackHandled() {
        return false;
    }
}
