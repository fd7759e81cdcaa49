/*
 * Wires the Get Started button in WelcomeFragment's layout to onGetStartedClick and removes that
 * wiring in unbind. Here the root view is the parameter named view and the found button is kept in
 * source, the reverse of the other binding classes.
 */
package net.mivanor.activities.login.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.mivanor.R;

public class WelcomeFragment_ViewBinding implements Unbinder {

    private WelcomeFragment target;
    private View buttonGetStartedView;

    @UiThread
    public WelcomeFragment_ViewBinding(final WelcomeFragment target, View view) {
        this.target = target;

        View source;

        // Fails with the quoted description if the layout has no buttonGetStarted.
        source = Utils.findRequiredView(view, R.id.buttonGetStarted, "method 'onGetStartedClick'");
        buttonGetStartedView = source;

        source.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onGetStartedClick();
            }
        });
    }

    @CallSuper
    public void unbind() {
        // No fields need clearing; only the target marker and the listener are reset, and a second
        // call throws.
        WelcomeFragment fragment = target;

        if (fragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target = null;

            buttonGetStartedView.setOnClickListener(null);
            buttonGetStartedView = null;
        }
    }
}
