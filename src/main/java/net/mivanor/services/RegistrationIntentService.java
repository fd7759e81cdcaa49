/*
 * Sends the Firebase registration token to the server in background work. sendToken enqueues the
 * token, and onHandleWork compares it with the token saved in AppSettings. The API is called only
 * when the two differ, and the token is saved only after a successful response. As a result, a
 * failed send is tried again the next time the same token arrives.
 */
package net.mivanor.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import java.io.IOException;

import net.mivanor.model.api.ApiResponse;
import net.mivanor.model.api.TokenRegistrationResponse;
import net.mivanor.network.ApiFactory;
import net.mivanor.utilities.AppSettings;

import retrofit2.Call;
import retrofit2.Response;

public class RegistrationIntentService extends JobIntentService {

    private static final String TAG = RegistrationIntentService.class.getSimpleName();
    private static final int JOB_ID = 1002;
    /**
     * Used only as the intent action; onHandleWork reads just the token extra.
     */
    private static final String SENT_TOKEN_TO_SERVER = "sent.token.to.server";

    private static final String ARG_TOKEN = "arg.token";

    public static void sendToken(Context context, String token) {
        // A null context or token is dropped silently and nothing is enqueued.
        if (context != null && token != null){
            Intent intent = new Intent(SENT_TOKEN_TO_SERVER);
            intent.putExtra(ARG_TOKEN, token);
            enqueueWork(context, RegistrationIntentService.class, JOB_ID, intent);
        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        AppSettings settings = new AppSettings(this);
        String lastToken = settings.getSavedToken();

        try {
            String token = intent.getStringExtra(ARG_TOKEN);

            Log.i(TAG, "GCM Registration Token received: " + (token != null));
            // An unchanged token skips the network call entirely.
            if (token != null && !token.equals(lastToken)) {
                if (sendRegistrationToServer(token)) {
                    settings.setSavedToken(token);
                }
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, leaving the saved token unchanged.
            Log.d(TAG, "Failed to complete token refresh", e);
        }
    }

    private boolean sendRegistrationToServer(String token) {
        if (token != null) {
            Call<ApiResponse<TokenRegistrationResponse>> call = ApiFactory.getApiService(this)
                    .registerToken(token, "android");
            try {
                // execute runs the call synchronously, which is possible because JobIntentService
                // calls onHandleWork on a background thread.
                Response<ApiResponse<TokenRegistrationResponse>> response = call.execute();
                if (response.isSuccessful()) {
                    Log.d(TAG, "sendRegistrationToServer: success");
                } else {
                    Log.d(TAG, "sendRegistrationToServer: failed");
                }
                // A non-2xx response returns false, so the caller does not save the token.
                return response.isSuccessful();
            } catch (IOException e) {
                Log.d(TAG, "sendRegistrationToServer: error", e);
            }
            return false;
        } else {
            return false;
        }
    }
}
