/*
 * Base for screens inside the More tab that passes navigation requests on to the parent fragment
 * when the parent implements OnMoreFragmentInteractionListener. Each helper looks the listener up
 * again on every call and does nothing when it is absent. A fragment placed under another kind of
 * parent therefore ignores these requests.
 */
package net.mivanor.activities.home.fragments.more;

import net.mivanor.activities.home.fragments.base.BaseChildFragment;
import net.mivanor.model.api.child.Child;

public abstract class MoreBaseChildFragment extends BaseChildFragment {

    /**
     * Returns null when there is no parent fragment or when the parent does not implement the
     * interface.
     */
    protected OnMoreFragmentInteractionListener getMoreParentListener(){
        if(getParentFragment() != null && getParentFragment() instanceof OnMoreFragmentInteractionListener){
            return (OnMoreFragmentInteractionListener) getParentFragment();
        }

        return null;
    }

    protected void addAChild(){
        if(getMoreParentListener() != null){
            getMoreParentListener().addAChild();
        }
    }

    protected void showAllChildren(){
        if(getMoreParentListener() != null){
            getMoreParentListener().showAllChild();
        }
    }

    protected void editChild(Child child){
        if(getMoreParentListener() != null){
            getMoreParentListener().editChild(child);
        }
    }

    protected void showMyProfile(){
        if(getMoreParentListener() != null){
            getMoreParentListener().showMyProfile();
        }
    }
}
