package net.mivanor.activities.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import net.mivanor.R;

/**
 * An error screen with a Retry button. Retry sends RESULT_OK with the request code to the
 * fragment that opened it; that fragment closes this screen (back()) and repeats its request.
 */
public abstract class RetryFragment extends BaseFragment {

    private final int layoutId;

    protected RetryFragment(@LayoutRes int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * The origin must live in the same fragment manager as this screen.
     */
    protected static <T extends RetryFragment> T withOrigin(T fragment, Fragment origin, int requestCode) {
        // The fragment manager keeps the target, so the origin is found again after this screen is
        // recreated.
        fragment.setTargetFragment(origin, requestCode);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId, container, false);
        view.findViewById(R.id.buttonRetry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null once the origin is gone; Retry then does nothing.
                Fragment origin = getTargetFragment();
                if (origin != null) {
                    // Called directly on the origin, not through the activity. Data is always
                    // null; only the request code and RESULT_OK carry meaning.
                    origin.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                }
            }
        });
        return view;
    }
}
