package net.mivanor.activities.base;

import androidx.fragment.app.Fragment;

import net.mivanor.R;

/**
 * Shown when there is no network; Retry reports back to the origin fragment.
 */
public class NoConnectionFragment extends RetryFragment {

    public static NoConnectionFragment newInstance(Fragment origin, int requestCode) {
        return withOrigin(new NoConnectionFragment(), origin, requestCode);
    }

    /**
     * The fragment manager needs this public no-argument constructor to recreate the screen.
     */
    public NoConnectionFragment() {
        super(R.layout.fragment_no_connection);
    }
}
