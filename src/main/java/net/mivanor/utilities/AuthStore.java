/*
 * Lazily created singleton over the default SharedPreferences that holds the API token, user id
 * and email. Login state is simply whether a token is stored, so setToken(null) makes
 * isUserLoggedIn return false. Each setter removes its key on null instead of storing it.
 */
package net.mivanor.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AuthStore {
    /**
     * These key strings are persisted; changing one leaves values stored under the old key
     * unreadable.
     */
    private static final String PREF_TOKEN = "pref.api.token";
    private static final String PREF_USER_ID = "pref.api,userId";
    private static final String PREF_EMAIL = "pref.api.email";
    private SharedPreferences settings;

    @Nullable
    public String getToken() {
        return settings.getString(PREF_TOKEN, null);
    }

    public void setToken(@Nullable String token) {
        setStringPref(PREF_TOKEN, token);
    }

    public void setUserId(@Nullable String userId) {
        setStringPref(PREF_USER_ID, userId);
    }

    private void setStringPref(@NonNull String key, @Nullable String value) {
        if (value == null) {
            settings.edit().remove(key).apply();
        } else {
            settings.edit().putString(key, value).apply();
        }
    }

    private AuthStore(@NonNull Context context) {
        settings = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static AuthStore sInstance;

    /**
     * The first call's context builds the instance; later calls ignore the context they pass.
     */
    public static AuthStore getInstance(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new AuthStore(context);
        }
        return sInstance;
    }

    public boolean isUserLoggedIn() {
        return getToken() != null;
    }

    public String getUserId() {
        return settings.getString(PREF_USER_ID, null);
    }

    public void setEmail(String email) {
        setStringPref(PREF_EMAIL, email);
    }

    public String getEmail() {
        return settings.getString(PREF_EMAIL, null);
    }
}
