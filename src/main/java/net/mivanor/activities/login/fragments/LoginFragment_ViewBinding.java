/*
 * Connects LoginFragment to its layout. Five views are assigned to the fragment's fields, three
 * buttons get click listeners that call the fragment's handlers, and unbind reverses all of it.
 * The login button is both a field and a click target, so it is looked up once and then cast to
 * Button. background is bound without a listener. unbind throws if it is called a second time.
 */
package net.mivanor.activities.login.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.mivanor.R;

public class LoginFragment_ViewBinding implements Unbinder {

    /**
     * Non-null from construction until unbind, which uses it to tell whether the bindings are
     * still live.
     */
    private LoginFragment target;
    /**
     * Each button view is kept only so unbind can remove the listener set on it.
     */
    private View buttonLoginView;
    private View buttonForgotPasswordView;
    private View buttonCreateAccountView;

    @UiThread
    public LoginFragment_ViewBinding(final LoginFragment target, View source) {
        this.target = target;

        target.loginEmail = Utils.findRequiredViewAsType(source, R.id.loginEmail, "field "
                + "'loginEmail'", EditText.class);

        target.loginPassword = Utils.findRequiredViewAsType(source, R.id.loginPassword, "field "
                + "'loginPassword'", EditText.class);

        target.layoutBottomButtons = Utils.findRequiredViewAsType(source,
                R.id.layoutBottomButtons, "field 'layoutBottomButtons'", ViewGroup.class);

        View view;

        // Looked up as a plain View first because the same view also gets a click listener;
        // castView then checks that it is a Button before it is stored.
        view = Utils.findRequiredView(source, R.id.buttonLogin,
                "field 'buttonLogin' "
                        + "and method 'onLoginClick'");

        target.buttonLogin = Utils.castView(view, R.id.buttonLogin, "field 'buttonLogin'",
                Button.class);
        buttonLoginView = view;

        // Debounced so a fast double tap does not call onLoginClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onLoginClick();
            }
        });

        target.background = Utils.findRequiredViewAsType(source, R.id.background, "field "
                + "'background'", ImageView.class);

        view = Utils.findRequiredView(source, R.id.buttonForgotPassword,
                "method 'onForgotPasswordClick'");
        buttonForgotPasswordView = view;

        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onForgotPasswordClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.buttonCreateAccount,
                "method 'onCreateAccountClick'");
        buttonCreateAccountView = view;

        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onCreateAccountClick();
            }
        });
    }

    @CallSuper
    public void unbind() {
        LoginFragment fragment = this.target;

        // A second unbind reaches this branch because the first one set target to null.
        if (fragment == null) {
            throw new IllegalStateException("Bindings already cleared.");

        } else {
            this.target = null;
            fragment.loginEmail = null;
            fragment.loginPassword = null;
            fragment.layoutBottomButtons = null;
            fragment.buttonLogin = null;
            fragment.background = null;

            // Listeners are removed before the references are dropped, so the button views no
            // longer hold the fragment.
            buttonLoginView.setOnClickListener(null);
            buttonLoginView = null;

            buttonForgotPasswordView.setOnClickListener(null);
            buttonForgotPasswordView = null;

            buttonCreateAccountView.setOnClickListener(null);
            buttonCreateAccountView = null;
        }
    }
}
