package net.mivanor.activities.login.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.net.HttpURLConnection;

import net.mivanor.R;
import net.mivanor.model.api.ApiResponse;
import net.mivanor.model.api.login.LoginResponseData;
import net.mivanor.network.ApiFactory;
import net.mivanor.utilities.AppSettings;
import net.mivanor.utilities.AuthStore;
import net.mivanor.utilities.ConnectionHelper;
import net.mivanor.utilities.NotificationHelper;
import net.mivanor.utilities.ShowHideKeyboardHelper;
import net.mivanor.utilities.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This screen provides an interface the user can use to login with an existing account or
 * navigate to the registration screens to create a new account
 */
public class LoginFragment extends BaseLoginFragment
        implements ShowHideKeyboardHelper.OnSoftKeyboardListener {

    /**
     * Sent with noConnection and maintenance so a later RESULT_OK in onActivityResult retries the
     * login.
     */
    private static final int LOGIN_REQUEST = 1;

    private static final String TAG = "LoginFragment";

    @BindView(R.id.loginEmail)
    EditText loginEmail;

    @BindView(R.id.loginPassword)
    EditText loginPassword;

    @BindView(R.id.layoutBottomButtons)
    ViewGroup layoutBottomButtons;

    @BindView(R.id.buttonLogin)
    Button buttonLogin;

    @BindView(R.id.background)
    ImageView background;

    private Unbinder unbinder;
    private ShowHideKeyboardHelper keyboardHelper;
    private AppSettings settings;

    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The helper is created in onCreate and detached in onDestroy, so its listener lives as
        // long as the fragment, not the view.
        keyboardHelper = new ShowHideKeyboardHelper();

        // Add the listener to the root view
        View rootView = getActivity().getWindow().getDecorView().findViewById(R.id.container);

        // Assumes the host activity's layout has a view with id container; that view's layout
        // changes are used to detect the soft keyboard.
        keyboardHelper.setListenerToRootView(rootView);

        settings = new AppSettings(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        keyboardHelper.removeListenerToRootView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        unbinder = ButterKnife.bind(this, view);

        // Check if any cached data exits: if so use it rather than the default blank values
        if (null != settings.getLoginEmail()) {
            loginEmail.setText(settings.getLoginEmail());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Add this fragment a listener when the keyboard appears or disappears
        keyboardHelper.addSoftKeyboardListener(this);
    }

    @Override
    public void onPause() {
        // Remove this fragment a listener when the keyboard appears or disappears
        keyboardHelper.removeSoftKeyboardListener(this);

        super.onPause();
    }

    @OnClick(R.id.buttonLogin)
    void onLoginClick() {
        if (validateFields()) {
            // Hide the keyboard
            Utils.hideKeyboard(getContext(), loginPassword);

            doLogin();
        }
    }

    @OnClick(R.id.buttonForgotPassword)
    void onForgotPasswordClick() {
        // Hide the keyboard
        Utils.hideKeyboard(getContext(), loginPassword);

        forgotPassword();
    }

    @OnClick(R.id.buttonCreateAccount)
    void onCreateAccountClick() {
        // Hide the keyboard
        Utils.hideKeyboard(getContext(), loginPassword);

        createAccount();
    }

    private void doLogin() {
        if (ConnectionHelper.isConnected(getContext())) {

            String email = loginEmail.getText().toString();
            String password = loginPassword.getText().toString();

            showWaitingDialog(R.string.waiting_logging_in);

            // Both callbacks run after the request finishes and use getContext() and the bound
            // views only while the fragment is still added (not left or rotated away).
            ApiFactory.getApiService(getContext())
                    .login(email, password)
                    .enqueue(new Callback<ApiResponse<LoginResponseData>>() {
                        @Override
                        public void onResponse(Call<ApiResponse<LoginResponseData>> call,
                                Response<ApiResponse<LoginResponseData>> response) {
                            // Done with the waiting dialog
                            hideWaitingDialog();

                            if (!isAdded()) {
                                return;
                            }

                            if (response.isSuccessful()) {
                                // Store the profile data returned
                                if (response.body().getData() != null
                                        && response.body().getData().getUser() != null) {
                                    // If the user data is returned store it
                                    settings.storeProfileData(response.body().getData().getUser());
                                }

                                // A 2xx response with no token is treated as a failed login; the
                                // checks below decide which message to show.
                                if (response.body().getData() != null
                                        && response.body().getData().hasToken()) {
                                    // We have a token, so lets save it to the auth store
                                    AuthStore authStore = AuthStore.getInstance(getContext());

                                    // The token id, the user id and the email typed into the field
                                    // are saved together, so the auth store always holds a
                                    // matching set.
                                    authStore.setToken(response.body().getData().getToken().getId());
                                    authStore.setUserId(
                                            response.body().getData().getToken().getUserId());
                                    authStore.setEmail(loginEmail.getText().toString());

                                    if (response.body().hasMessage()) {
                                        NotificationHelper
                                                .toast(getContext(),
                                                        response.body().getMessage().getMessage());
                                    }

                                    // Also set the saved email
                                    settings.setLoginEmail(email);
                                    loggedInSuccess();

                                } else {
                                    // The server's own message is shown only when it says the
                                    // call failed; otherwise the generic "empty token" text is
                                    // used.
                                    if (response.body().hasMessage()
                                            && !response.body().getMessage().isSuccess()) {

                                        NotificationHelper
                                                .showResponseMessage(getContext(),
                                                        response.body().getMessage(),
                                                        R.string.failed_title,
                                                        R.string.failed_login_empty_token);

                                    } else {
                                        NotificationHelper
                                                .alert(getContext(), R.string.failed_title,
                                                        R.string.failed_login_empty_token);
                                    }
                                }
                            } else if (response.code() == HttpURLConnection.HTTP_UNAVAILABLE) {
                                // The login failed because the app is in maintenance mode
                                maintenance(LOGIN_REQUEST);

                            } else {
                                if (!NotificationHelper
                                        .showResponseError(getContext(), response.errorBody(),
                                                R.string.failed_title, R.string.failed_login)) {

                                    NotificationHelper
                                            .alert(getContext(), R.string.failed_title,
                                                    R.string.failed_login);
                                }

                                if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                    // If the password is invalid erase it and prompt for a new
                                    // password (keep the email as it's probably right)
                                    loginPassword.setText("");
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiResponse<LoginResponseData>> call,
                                Throwable t) {
                            // Done with the waiting dialog
                            hideWaitingDialog();

                            if (isAdded()) {
                                NotificationHelper
                                        .alert(getContext(), getString(R.string.failed_title),
                                                t.getMessage());
                            }
                        }
                    });

        } else {
            noConnection(LOGIN_REQUEST);
        }
    }

    private void loggedInSuccess() {
        // Let the activity know the login succeeded
        loginSuccess();
    }

    private boolean validateFields() {
        String email = loginEmail.getText().toString();
        String password = loginPassword.getText().toString();

        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            NotificationHelper.alert(getContext(), R.string.failed_title, R.string.login_email_invalid);
            return false;
        }

        // Passwords shorter than 6 characters are rejected before any request is made; the same 6
        // is filled into the error message.
        if (password.length() < 6) {
            NotificationHelper.alert(getContext(),
                    getString(R.string.failed_title),
                    getString(R.string.login_password_invalid, 6));
            return false;
        }

        return true;
    }


    @Override
    public void onKeyboardShow() {
        // While the keyboard is open, the faded logo and the hidden bottom buttons leave room for
        // the input fields.
        setWindowBackground(R.drawable.logo_fade);

        // Hide the bottom buttons when typing to free up space
        layoutBottomButtons.setVisibility(View.GONE);
    }

    @Override
    public void onKeyboardHide() {
        setWindowBackground(R.drawable.logo);

        // Show the bottom buttons now that the keyboard is gone
        layoutBottomButtons.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LOGIN_REQUEST && resultCode == Activity.RESULT_OK) {
            // Retry the login once the no-connection/maintenance screen reports success
            back();
            // Runs validation again and then repeats the whole login with the current field
            // values.
            onLoginClick();

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
