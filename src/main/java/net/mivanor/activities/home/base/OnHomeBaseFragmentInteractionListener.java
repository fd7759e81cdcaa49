package net.mivanor.activities.home.base;

/**
 * Implemented by the home screen; a page calls it when its child stack or selection changes, so
 * the title and the back arrow follow.
 */
public interface OnHomeBaseFragmentInteractionListener {
    /**
     * Called after every child back-stack change and every change of the current page, so it may
     * come several times in a row.
     */
    void notifyPageChanged();
}
