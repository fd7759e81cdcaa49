package net.mivanor.activities.home.fragments.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import net.mivanor.R;
import net.mivanor.activities.base.BaseFragment;
import net.mivanor.activities.home.base.OnHomeBaseFragmentInteractionListener;

/**
 * A tab page of the home screen. It stacks its screens in R.id.page_container: every screen, the
 * root first, goes on the child back stack under its tag and covers the one below, which is only
 * hidden. The top child screen is told whether it is shown, and the home screen is asked to
 * refresh its title bar whenever the stack or the selected page changes.
 */
public abstract class BasePageFragment extends BaseFragment implements OnBackClickListener {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every push or pop in the child stack, including a child's back(), refreshes which child
        // is visible and the title bar.
        getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                pageChanged();
            }
        });
    }

    /**
     * The pager's adapter makes its current page menu-visible and every other page not.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        // The flag is compared before the super call, which updates isMenuVisible.
        boolean changed = menuVisible != isMenuVisible();
        super.setMenuVisibility(menuVisible);
        // Calls that arrive before the page is added only record the flag.
        if (changed && isAdded()) {
            pageChanged();
        }
    }

    /**
     * True while this page is the pager's current page.
     */
    protected boolean isPrimaryFragment() {
        return isMenuVisible();
    }

    /**
     * Shows the fragment over the current screen. The screen below keeps its view, so it comes
     * back as it was, and it can still handle a retry from an error screen put over it.
     */
    protected void switchFragment(BaseFragment fragment, boolean animate) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (animate) {
            ft.setCustomAnimations(R.anim.enter_ios, R.anim.exit_ios, R.anim.pop_enter_ios, R.anim.pop_exit_ios);
        }
        // This is the last added fragment in the container, even if hidden. Hiding keeps its view
        // and state.
        Fragment top = fm.findFragmentById(R.id.page_container);
        if (top != null) {
            ft.hide(top);
        }
        ft.add(R.id.page_container, fragment, fragment.getFragmentTag());
        // Every screen, the root included, gets a back-stack entry named by its tag.
        ft.addToBackStack(fragment.getFragmentTag());
        // Error screens may be requested by callbacks that arrive after the state is saved.
        ft.commitAllowingStateLoss();
    }

    public abstract void addChild();

    public abstract void toRoot();

    /**
     * The top child screen's title, or null when there is none.
     */
    public String getFragmentTitle() {
        BaseChildFragment top = getTopChild();
        return top != null ? top.getFragmentTitle() : null;
    }

    public void updateHasOptionsMenu() {
        // The pager adds its pages in one transaction, and the home screen may ask a page that is
        // not attached yet.
        if (!isAdded()) {
            return;
        }
        BaseChildFragment top = getTopChild();
        // Only the top child of the current page gets true, so at most one child screen
        // contributes menu items.
        for (Fragment f : getChildFragmentManager().getFragments()) {
            if (f instanceof BaseChildFragment) {
                ((BaseChildFragment) f).updateHasOptionsMenu(isPrimaryFragment() && f == top);
            }
        }
    }

    public boolean showBackButton() {
        // The root is on the back stack too, so one entry means only the root is shown. Two
        // entries give a back arrow.
        return isAdded() && isPrimaryFragment() && getChildFragmentManager().getBackStackEntryCount() > 1;
    }

    /**
     * The last added child screen; error screens are not child screens, so under one of them
     * this is the screen that opened it.
     */
    private BaseChildFragment getTopChild() {
        if (!isAdded()) {
            return null;
        }
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        // getFragments lists children in the order they were added, so walking from the end finds
        // the newest child screen.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof BaseChildFragment) {
                return (BaseChildFragment) fragments.get(i);
            }
        }
        return null;
    }

    private void pageChanged() {
        // Only the top child screen of the current page is visible. Children load on a change to
        // visible, so the flag is only set when it changes.
        BaseChildFragment top = getTopChild();
        for (Fragment f : getChildFragmentManager().getFragments()) {
            if (f instanceof BaseChildFragment) {
                BaseChildFragment child = (BaseChildFragment) f;
                boolean visible = isPrimaryFragment() && child == top;
                if (child.isFragmentVisible() != visible) {
                    child.setFragmentVisible(visible);
                }
            }
        }
        // A host that does not implement the listener gets no title updates.
        if (getActivity() instanceof OnHomeBaseFragmentInteractionListener) {
            ((OnHomeBaseFragmentInteractionListener) getActivity()).notifyPageChanged();
        }
    }
}
