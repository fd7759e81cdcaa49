package net.mivanor.activities.base;

import androidx.fragment.app.Fragment;

import net.mivanor.R;

/**
 * Shown when the server answers 503; Retry reports back to the origin fragment.
 */
public class MaintenanceFragment extends RetryFragment {

    /**
     * On Retry the origin gets requestCode back, telling it which request to repeat.
     */
    public static MaintenanceFragment newInstance(Fragment origin, int requestCode) {
        return withOrigin(new MaintenanceFragment(), origin, requestCode);
    }

    public MaintenanceFragment() {
        super(R.layout.fragment_maintenance);
    }
}
