package net.mivanor.activities.base;

/**
 * Implemented by every activity that hosts a BaseFragment.
 */
public interface OnBaseFragmentInteractionListener {
    /**
     * The server refused the stored token.
     */
    void unauthorized();
}
