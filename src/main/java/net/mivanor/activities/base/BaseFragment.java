package net.mivanor.activities.base;

import android.app.ProgressDialog;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

/**
 * Base of every fragment: its tag, a waiting dialog, and the unauthorized call to the host
 * activity.
 */
public class BaseFragment extends Fragment {

    private ProgressDialog waitingDialog;

    /**
     * Also the back-stack name, which the screens pop to by class simple name.
     */
    public String getFragmentTag() {
        return getClass().getSimpleName();
    }

    /**
     * Replaces any dialog already shown. Does nothing once the fragment is detached.
     */
    protected void showWaitingDialog(@StringRes int messageResId) {
        hideWaitingDialog();
        if (getActivity() == null) {
            return;
        }
        // Indeterminate and not cancelable: the user cannot dismiss it, so every path that shows
        // it must end in hideWaitingDialog.
        waitingDialog = ProgressDialog.show(getActivity(), null, getString(messageResId), true, false);
    }

    /**
     * Safe to call at any time, also from callbacks that arrive after detach.
     */
    protected void hideWaitingDialog() {
        if (waitingDialog != null) {
            waitingDialog.dismiss();
            // Cleared so a second call does nothing.
            waitingDialog = null;
        }
    }

    /**
     * Passes a refused token on to the host; a host that does not implement the listener ignores
     * it.
     */
    protected void unauthorized() {
        if (getActivity() instanceof OnBaseFragmentInteractionListener) {
            ((OnBaseFragmentInteractionListener) getActivity()).unauthorized();
        }
    }

    @Override
    public void onDetach() {
        // The dialog belongs to the activity window, so it goes before the activity does.
        hideWaitingDialog();
        super.onDetach();
    }
}
