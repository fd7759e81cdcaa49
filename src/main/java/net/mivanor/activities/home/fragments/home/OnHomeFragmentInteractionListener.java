/*
 * Callbacks a home fragment calls on its host to open other screens for a child: day notes between
 * start and end, history, connections, invites by contacts or email, editing or adding a child,
 * and editing a note's event.
 */
package net.mivanor.activities.home.fragments.home;

import net.mivanor.model.api.child.Child;
import net.mivanor.model.api.dashboard.DashboardChild;
import net.mivanor.model.api.event.Event;

public interface OnHomeFragmentInteractionListener {
    void showDayNotes(DashboardChild child, Long start, Long end);
    void showHistory(DashboardChild child);
    void showConnections(DashboardChild child);
    void inviteContacts(DashboardChild child);
    void inviteByEmail(DashboardChild child);
    void editChild(DashboardChild child);
    void addAChild();
    void editNote(Child child, Event event);
}
