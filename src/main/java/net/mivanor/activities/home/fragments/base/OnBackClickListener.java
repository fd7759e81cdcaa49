package net.mivanor.activities.home.fragments.base;

/**
 * A fragment that may consume the Back press itself.
 */
public interface OnBackClickListener {
    /**
     * Returns true when Back was consumed.
     */
    boolean onBackHandled();
}
