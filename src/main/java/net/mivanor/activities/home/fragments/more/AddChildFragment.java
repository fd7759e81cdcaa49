/*
 * Lets the user type an invite code, checks its length and sends it with the API service's
 * acceptInviteCode call. On success it shows any message from the server and goes back. The code
 * field is bound in onCreateView and released in onDestroyView. Its text survives recreation
 * through onSaveInstanceState and the restore step in onCreateView. A 503 reply or a missing
 * connection starts the maintenance or no-connection flow with REQUEST_SEND_INVITE. An OK result
 * for that request code in onActivityResult then submits again.
 */
package net.mivanor.activities.home.fragments.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import net.mivanor.R;
import net.mivanor.model.api.ApiResponse;
import net.mivanor.network.ApiFactory;
import net.mivanor.utilities.ConnectionHelper;
import net.mivanor.utilities.NotificationHelper;
import net.mivanor.utilities.Utils;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddChildFragment extends MoreBaseChildFragment {

    /**
     * Bundle key under which the typed invite code is kept across recreation.
     */
    private final static String ARG_INVITE_CODE = "arg.invite.code";

    /**
     * Request code given to maintenance() and noConnection(); onActivityResult matches it to
     * decide that the invite submission should be retried.
     */
    private final static int REQUEST_SEND_INVITE = 1;

    // Fields
    @BindView(R.id.inviteCode)
    EditText inviteCodeView;

    Unbinder unbinder;

    public static AddChildFragment newInstance(){
        return new AddChildFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_child, container, false);

        // Binding must come before the saved code is restored, because inviteCodeView stays null
        // until it is bound.
        unbinder = ButterKnife.bind(this, view);

        if(savedInstanceState != null){
            String invite_code = savedInstanceState.getString(ARG_INVITE_CODE);
            if(invite_code != null){
                inviteCodeView.setText(invite_code);
            }
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Raises the fragment's view by 20 px on the Z axis, so it is drawn above views at a lower
        // elevation.
        ViewCompat.setTranslationZ(getView(), 20);
    }

    @Override
    public String getFragmentTitle() {
        return getString(R.string.menu_add_a_child);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets inviteCodeView to null, which is why onSaveInstanceState checks it for
        // null.
        unbinder.unbind();
    }

    @OnClick(R.id.buttonSubmit)
    public void onButtonSubmitClicked(){
        // When validation fails, nothing is sent and the keyboard stays open.
        if(validateFields()){
            Utils.hideKeyboard(getContext(), inviteCodeView);
            doSaveInvite();
        }
    }

    private boolean validateFields(){

        int len = inviteCodeView.getText().toString().length();

        // Accepts 7 to 14 characters inclusive. A 6-character code shows the alert and returns
        // false, 7 or 14 pass, and 15 fails. The raw text is counted, so spaces count too.
        if(len < 7 || len > 14){
            NotificationHelper.alert(getContext(), R.string.failed_title, R.string.failed_invite_code);
            return false;
        }

        return true;
    }

    void doSaveInvite(){
        if(ConnectionHelper.isConnected(getContext())){
            String code = inviteCodeView.getText().toString();

            // Both onResponse and onFailure hide this dialog, so every finished call closes it.
            showWaitingDialog(R.string.waiting_submitting_invite);

            Call<ApiResponse> call = ApiFactory.getApiService(getContext()).acceptInviteCode(code);

            call.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {

                    hideWaitingDialog();

                    if(response.isSuccessful()){
                        // On success, the optional message in the body is shown as a toast before
                        // the screen is left.
                        if(response.body().hasMessage()){
                            NotificationHelper.toast(getContext(), response.body().getMessage().getMessage());
                        }

                        back();

                    } else {
                        if(response.code() == HttpURLConnection.HTTP_UNAVAILABLE){ // Check for maintenance
                            maintenance(REQUEST_SEND_INVITE);
                        } else if(!NotificationHelper.showResponseError(getContext(), response.errorBody(), R.string.failed_title, R.string.failed_submit_invite)) {
                            NotificationHelper.alert(getContext(), R.string.failed_title, R.string.failed_submit_invite);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    hideWaitingDialog();

                    // getString needs the fragment to be attached, so a failure that arrives after
                    // the fragment is gone is dropped without an alert.
                    if(isAdded()){
                        NotificationHelper.alert(getContext(), getString(R.string.failed_title), t.getMessage());
                    }
                }
            });
        } else {
            // Offline, nothing is sent; the no-connection flow gets REQUEST_SEND_INVITE, so its OK
            // result leads to a resubmit.
            noConnection(REQUEST_SEND_INVITE);
        }
    }

    @OnClick(R.id.buttonAddChild)
    public void onButtonAddChildClicked(){
        addChild();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // After the maintenance or no-connection screen returns OK for this request, back() runs
        // and then the whole submit path runs again, validation included, using whatever code is
        // in the field. super is called for every result.
        if(requestCode == REQUEST_SEND_INVITE && resultCode == Activity.RESULT_OK){
            back();
            onButtonSubmitClicked();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The view may already be unbound here, which leaves the field null; then nothing is saved
        // and no code is restored.
        if(inviteCodeView != null){
            outState.putString(ARG_INVITE_CODE, inviteCodeView.getText().toString());
        }
    }
}
