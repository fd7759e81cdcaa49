/*
 * Declares four navigation requests: add, edit or list children, or show the profile.
 */
package net.mivanor.activities.home.fragments.more;

import net.mivanor.model.api.child.Child;

public interface OnMoreFragmentInteractionListener {
    void addAChild();
    void editChild(Child childData);
    void showAllChild();
    void showMyProfile();
}
