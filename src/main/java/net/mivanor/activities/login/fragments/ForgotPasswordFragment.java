/*
 * Lets the user ask for a password reset link by email. The submit button checks the address,
 * hides the keyboard and sends it through the API service, with a waiting dialog shown until the
 * reply arrives. A 2xx reply shows a success dialog whose OK button returns to the login screen, a
 * 503 hands off to the maintenance screen, and any other error is shown as an alert. When offline
 * or in maintenance, the request code is passed on, and a later RESULT_OK for that code runs the
 * same submit path again. editEmail can only be used between binding in onViewCreated and
 * unbinding in onDestroyView.
 */
package net.mivanor.activities.login.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.net.HttpURLConnection;

import net.mivanor.R;
import net.mivanor.model.api.ApiResponse;
import net.mivanor.network.ApiFactory;
import net.mivanor.utilities.ConnectionHelper;
import net.mivanor.utilities.NotificationHelper;
import net.mivanor.utilities.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordFragment extends BaseLoginFragment {

    /**
     * Request code passed to noConnection and maintenance; onActivityResult matches it to decide
     * whether to retry the submit.
     */
    private static final int REQUEST_FORGOT_PASSWORD = 1;
    private Unbinder unbinder;

    /**
     * Set by ButterKnife.bind in onViewCreated and set back to null by unbind, so it is null
     * outside the view's lifetime.
     */
    @BindView(R.id.forgotEmail)
    EditText editEmail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forgot_password, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Raises the root view to Z 10 so it draws above siblings with a lower Z in the same
        // container; WelcomeFragment uses 20.
        ViewCompat.setTranslationZ(getView(), 10);

        setupChildActionbar(view);

        setTitle(R.string.title_forgot_password);

        // editEmail and the submit click listener exist only from this call on.
        unbinder = ButterKnife.bind(this, view);
    }

    public void onDestroyView() {
        super.onDestroyView();

        // Clears editEmail and the click listener; this needs the unbinder stored in
        // onViewCreated.
        unbinder.unbind();
    }

    @OnClick(R.id.buttonSubmit)
    void onSubmitClick() {
        if (validateFields()) {
            Utils.hideKeyboard(getContext(), editEmail);
            requestResetLink();
        }
    }

    private void requestResetLink() {
        // When offline nothing is sent: noConnection gets the request code, and a later RESULT_OK
        // for it retries through onActivityResult.
        if (ConnectionHelper.isConnected(getContext())) {

            String email = editEmail.getText().toString();

            showWaitingDialog(R.string.waiting_emailing_password_reset_link);

            ApiFactory.getApiService(getContext())
                    .resetPassword(email)
                    .enqueue(new Callback<ApiResponse>() {
                        @Override
                        public void onResponse(Call<ApiResponse> call,
                                Response<ApiResponse> response) {
                            // Dismissed first so the dialog closes on every outcome below.
                            hideWaitingDialog();

                            // isSuccessful means an HTTP 2xx status; the body is not read on this
                            // path.
                            if (response.isSuccessful()) {
                                NotificationHelper
                                        .ask(getContext(),
                                                R.string.success,
                                                R.string.forgot_passwor_sent_success,
                                                android.R.string.ok,
                                                new NotificationHelper.OnButtonClick() {
                                                    @Override
                                                    public void onButtonClick(
                                                            @StringRes int clickedButtonTitle) {
                                                        toLoginScreen();
                                                    }
                                                });

                            } else {
                                // Check if the app is in maintenance mode
                                if (response.code() == HttpURLConnection.HTTP_UNAVAILABLE) {

                                    // Maintenance is signalled by HTTP 503; the request code lets
                                    // onActivityResult retry once that screen reports success.
                                    maintenance(REQUEST_FORGOT_PASSWORD);

                                } else {

                                    // showResponseError tries to show the server's error body;
                                    // only when it returns false does the fixed
                                    // failed_reset_password alert appear, so the user sees one
                                    // message.
                                    if (!NotificationHelper
                                            .showResponseError(getContext(), response.errorBody(),
                                                    R.string.failed_title,
                                                    R.string.failed_reset_password)) {

                                        NotificationHelper
                                                .alert(getContext(), R.string.failed_title,
                                                        R.string.failed_reset_password);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiResponse> call, Throwable t) {
                            // Retrofit calls onFailure when no HTTP response was obtained, for
                            // example on a network error or timeout.
                            hideWaitingDialog();

                            // getString needs an attached fragment, so the alert is skipped if the
                            // fragment was removed while the call was in flight.
                            if (isAdded()) {
                                NotificationHelper
                                        .alert(getContext(),
                                                getString(R.string.failed_title), t.getMessage());
                            }
                        }
                    });

        } else {
            noConnection(REQUEST_FORGOT_PASSWORD);
        }
    }

    private boolean validateFields() {
        String email = editEmail.getText().toString();

        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            NotificationHelper
                    .alert(getContext(), R.string.failed_title, R.string.forgot_email_invalid);
            return false;
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other code or result, such as RESULT_CANCELED for code 1, goes to the default
        // handling in the superclass.
        if (requestCode == REQUEST_FORGOT_PASSWORD && resultCode == Activity.RESULT_OK) {
            // Retry the request once the no-connection/maintenance screen reports success
            back();
            // back() runs first to leave the intermediate screen; the submit path then checks the
            // current email text again before sending.
            onSubmitClick();

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
