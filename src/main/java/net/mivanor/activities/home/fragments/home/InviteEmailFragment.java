/*
 * Lets the user invite someone to connect with a child by typing an email address or phone number
 * twice. The child arrives as JSON in the fragment arguments and is parsed in onCreate. The invite
 * button runs validateFields and then sendInvite, which posts the child id with a one-element
 * email or phone list and reports the outcome through the waiting dialog and alerts. When the
 * server is in maintenance or there is no connection, REQUEST_SEND_INVITE is handed on so
 * onActivityResult can repeat the send.
 */
package net.mivanor.activities.home.fragments.home;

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

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.mivanor.R;
import net.mivanor.model.api.ApiResponse;
import net.mivanor.model.api.dashboard.DashboardChild;
import net.mivanor.model.api.invite.Invite;
import net.mivanor.network.ApiFactory;
import net.mivanor.utilities.ConnectionHelper;
import net.mivanor.utilities.NotificationHelper;
import net.mivanor.utilities.Utils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InviteEmailFragment extends HomeBaseChildFragment {
    @BindView(R.id.email)
    EditText email;
    @BindView(R.id.emailConfirm)
    EditText emailConfirm;

    private Unbinder unbinder;
    /**
     * Request code handed to maintenance and noConnection; a RESULT_OK that comes back with it
     * makes onActivityResult repeat the send.
     */
    private static final int REQUEST_SEND_INVITE = 1;
    private static final String ARG_CHILD = "arg.child";
    /**
     * Child the invite is for, parsed from the arguments; its id goes into each invite request. It
     * stays null if the argument is missing or is not valid JSON.
     */
    private DashboardChild child;

    public static InviteEmailFragment newInstance(DashboardChild child) {
        InviteEmailFragment fragment = new InviteEmailFragment();
        Bundle args = new Bundle();
        // The child travels as a JSON string in the Bundle, and onCreate reads it back under the
        // same key.
        String json = new Gson().toJson(child, DashboardChild.class);
        args.putString(ARG_CHILD, json);
        fragment.setArguments(args);
        return fragment;
    }

    public InviteEmailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String json = getArguments().getString(ARG_CHILD);
            if (json != null) {
                try {
                    child = new Gson().fromJson(json, DashboardChild.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_invite_email, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Raises the fragment's view to a Z translation of 30, so it draws above sibling views
        // with a lower Z.
        ViewCompat.setTranslationZ(getView(), 30);
        // The Unbinder is kept so onDestroyView can clear the bound fields and the click listener.
        unbinder = ButterKnife.bind(this, view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unbinder.unbind();
    }

    @Override
    public String getFragmentTitle() {
        return getString(R.string.invite_connection);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Retry path: it calls back() and then sends again without running validateFields, so it
        // uses whatever is still in the email field.
        if (requestCode == REQUEST_SEND_INVITE && resultCode == Activity.RESULT_OK) {
            back();
            sendInvite();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.buttonInvite)
    void onInviteClick() {
        if (validateFields()) {
            sendInvite();
        }
    }

    private void sendInvite() {
        if (ConnectionHelper.isConnected(getContext())) {
            final String emailAddress = email.getText().toString();
            List<String> emails;
            List<String> phones;

            // Input that matches the email pattern goes into the email list; anything else is
            // taken as a phone number, which validateFields let through with Patterns.PHONE. For
            // example "+15550100" is sent as phones=["+15550100"] with an empty emails list.
            if (Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
                emails = Collections.singletonList(emailAddress);
                phones = new ArrayList<>();
            } else {
                phones = Collections.singletonList(emailAddress);
                emails = new ArrayList<>();
            }

            Utils.hideKeyboard(getContext(), emailConfirm);
            showWaitingDialog(R.string.waiting_sending_invitation);
            // Invite serializes the child id and both lists into the JSON body; one of the two
            // lists is always empty.
            RequestBody json = RequestBody.create(MediaType.parse("application/json"), new Invite(child.getId(), emails, phones).asJson());
            ApiFactory.getApiService(getContext()).invite(json).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    // Only a 2xx response counts as sent; inviteSentSuccess closes the waiting
                    // dialog itself, so the error branch closes it here first.
                    if (response.isSuccessful()) {
                        inviteSentSuccess();
                    } else {
                        hideWaitingDialog();
                        // 503 goes to the maintenance flow and 401 to unauthorized(); any other
                        // code shows the server's error text when showResponseError handles it,
                        // otherwise a generic failure alert.
                        if (response.code() == HttpURLConnection.HTTP_UNAVAILABLE) {
                            maintenance(REQUEST_SEND_INVITE);
                        } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            unauthorized();
                        } else {
                            if (!NotificationHelper.showResponseError(getContext(), response.errorBody(), R.string.failed_title, R.string.failed_send_invite)) {
                                NotificationHelper.alert(getContext(), R.string.failed_title, R.string.failed_send_invite);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    hideWaitingDialog();
                    // Network or conversion failures show the throwable's message under the
                    // failure title.
                    NotificationHelper.alert(getContext(), getString(R.string.failed_title), t.getMessage());
                }
            });
        } else {
            noConnection(REQUEST_SEND_INVITE);
        }
    }

    /**
     * Wraps the value in square brackets as a JSON body, so "12" becomes "[12]"; the value is
     * inserted as is, without quotes.
     */
    private RequestBody getMultipartArrayValue(String value) {
        return MultipartBody.create(MediaType.parse("application/json"), "[" + value + "]");
    }

    private void inviteSentSuccess() {
        hideWaitingDialog();
        askAboutNewInvite();
    }

    private void askAboutNewInvite() {
        // The fields are emptied before asking, so choosing OK leaves a blank form for the next
        // invite, while No thanks calls back().
        clearFields();
        // ask
        NotificationHelper.ask(getContext(), R.string.success, R.string.ask_add_another_invite, R.string.no_thanks, R.string.ok, new NotificationHelper.OnButtonClick() {
            @Override
            public void onButtonClick(@StringRes int buttonRes) {
                if (buttonRes == R.string.no_thanks) {
                    back();
                }
            }
        });
    }

    private void clearFields() {
        email.setText("");
        emailConfirm.setText("");
    }

    private boolean validateFields() {
        final String emailAddress = email.getText().toString();
        final String confirmAddress = emailConfirm.getText().toString();

        // Rejects empty input and text that fits neither the email nor the phone pattern; this
        // check returns first, so the match check below only sees a well-formed value.
        if (TextUtils.isEmpty(emailAddress) || (!Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches() && !Patterns.PHONE.matcher(emailAddress).matches())) {
            NotificationHelper.alert(getContext(), R.string.failed_title, R.string.enter_valid_email_or_phone);
            return false;
        }

        if (!emailAddress.equalsIgnoreCase(confirmAddress)) {
            NotificationHelper.alert(getContext(), R.string.failed_title, R.string.email_addresses_doesnot_match);
            return false;
        }

        return true;
    }
}
