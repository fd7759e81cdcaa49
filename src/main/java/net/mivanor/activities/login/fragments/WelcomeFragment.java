/*
 * Screen with a single Get Started button whose click reports loginSuccess through the inherited
 * helper. It binds no fields, so the unbinder only holds that click listener.
 */
package net.mivanor.activities.login.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import net.mivanor.R;

/**
 * Shown once a new account is signed in; its single button reports loginSuccess to the host, and
 * it has no fields.
 */
public class WelcomeFragment extends BaseLoginFragment {

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_welcome, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Z 20 is above the 10 that ForgotPasswordFragment uses, so this screen draws over it when
        // both share a container.
        ViewCompat.setTranslationZ(getView(), 20);

        unbinder = ButterKnife.bind(this, view);
    }

    public void onDestroyView() {
        super.onDestroyView();

        // Releases the click listener set during binding; this needs onViewCreated to have stored
        // the unbinder.
        unbinder.unbind();
    }

    @OnClick(R.id.buttonGetStarted)
    void onGetStartedClick() {
        loginSuccess();
    }
}
