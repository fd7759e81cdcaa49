/*
 * Connects ForgotPasswordFragment to its inflated layout. The constructor finds the email field
 * and the submit button by ID and routes submit clicks to onSubmitClick, and unbind undoes both so
 * the views stop referencing the fragment. unbind may run only once per instance.
 */
package net.mivanor.activities.login.fragments;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.mivanor.R;

public class ForgotPasswordFragment_ViewBinding implements Unbinder {

    private ForgotPasswordFragment target;
    private View buttonSubmitView;

    @UiThread
    public ForgotPasswordFragment_ViewBinding(final ForgotPasswordFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType fails if the ID is missing or has another type; the quoted text
        // names the field in that error.
        target.editEmail = Utils.findRequiredViewAsType(source, R.id.forgotEmail, "field "
                        + "'editEmail'",
                EditText.class);

        View view;

        view = Utils.findRequiredView(source, R.id.buttonSubmit, "method 'onSubmitClick'");
        buttonSubmitView = view;

        // The debouncing listener drops a repeat click that lands before the previous one has been
        // handed back to the main thread.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onSubmitClick();
            }
        });
    }

    @CallSuper
    public void unbind() {
        ForgotPasswordFragment fragment = this.target;

        if (fragment == null) {
            throw new IllegalStateException("Bindings already cleared.");

        } else {
            this.target = null;
            fragment.editEmail = null;

            buttonSubmitView.setOnClickListener(null);
            buttonSubmitView = null;
        }
    }
}
