package net.mivanor.activities.home.fragments.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import net.mivanor.activities.base.BaseFragment;
import net.mivanor.activities.base.MaintenanceFragment;
import net.mivanor.activities.base.NoConnectionFragment;

/**
 * A screen stacked inside a home tab page (its parent fragment). Navigation and the error
 * screens go through that page; the page tells the screen whether it is shown.
 */
public abstract class BaseChildFragment extends BaseFragment {

    /**
     * False until the page first marks this screen shown.
     */
    private boolean fragmentVisible;

    public abstract String getFragmentTitle();

    /**
     * Overridden by screens that load their data once shown.
     */
    protected void setFragmentVisible(boolean fragmentVisible) {
        this.fragmentVisible = fragmentVisible;
    }

    protected boolean isFragmentVisible() {
        return fragmentVisible;
    }

    /**
     * The page passes true only to its shown top screen; screens with a menu override this.
     */
    public void updateHasOptionsMenu(boolean visible) {
    }

    private BasePageFragment getParentPage() {
        Fragment parent = getParentFragment();
        // This is null when there is no parent or the parent is not a page. The navigation helpers
        // below then do nothing.
        return parent instanceof BasePageFragment ? (BasePageFragment) parent : null;
    }

    /**
     * Pops the top screen of the page, e.g. an error screen after its retry.
     */
    protected void back() {
        FragmentManager fm = getFragmentManager();
        // getFragmentManager is null once the screen is detached. Popping after the state is saved
        // would throw IllegalStateException, so the pop is skipped instead.
        if (fm != null && !fm.isStateSaved()) {
            fm.popBackStack();
        }
    }

    protected void maintenance(int requestCode) {
        BasePageFragment page = getParentPage();
        if (page != null) {
            // Error screens are pushed without animation, over this screen, which stays underneath
            // to receive the retry result.
            page.switchFragment(MaintenanceFragment.newInstance(this, requestCode), false);
        }
    }

    protected void noConnection(int requestCode) {
        BasePageFragment page = getParentPage();
        if (page != null) {
            page.switchFragment(NoConnectionFragment.newInstance(this, requestCode), false);
        }
    }

    protected void toRoot() {
        BasePageFragment page = getParentPage();
        if (page != null) {
            page.toRoot();
        }
    }

    protected void addChild() {
        BasePageFragment page = getParentPage();
        if (page != null) {
            page.addChild();
        }
    }
}
