/*
 * Wraps the default SharedPreferences with getters and setters for the login email, profile names
 * and role, and the last push token the server accepted. Each getter returns null when its key is
 * absent, and the setters remove a key instead of storing null, so null means "not set" both ways.
 * Writes use apply, so they reach disk asynchronously.
 */
package net.mivanor.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.mivanor.model.api.ProfileData;

public class AppSettings {
    private static final String PREF_EMAIL = "pref.login.email";
    private static final String PREF_PROFILE_FIRST_NAME = "pref.profile.first_name";
    private static final String PREF_PROFILE_LAST_NAME = "pref.profile.last_name";
    private static final String PREF_PROFILE_ROLE = "pref.profile.role";
    private SharedPreferences settings;

    public AppSettings(Context context) {
        settings = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getLoginEmail() {
        return settings.getString(PREF_EMAIL, null);
    }

    /**
     * A null value removes the key, so the matching getter later returns its null default.
     */
    private void setStringValue(String key, String value) {
        if (value == null) {
            settings.edit().remove(key).apply();
        } else {
            settings.edit().putString(key, value).apply();
        }
    }

    private static final String PREF_SAVED_TOKEN = "pref.saved.token";

    public void setLoginEmail(String email) {
        setStringValue(PREF_EMAIL, email);
    }

    /**
     * A null data object leaves the stored profile fields untouched, whereas a non-null one with a
     * null field clears that field.
     */
    public void storeProfileData(ProfileData data) {
        if (data == null) {
            return;
        }
        SharedPreferences.Editor editor = settings.edit();
        if (data.getFirstName() != null) {
            editor.putString(PREF_PROFILE_FIRST_NAME, data.getFirstName());
        } else {
            editor.remove(PREF_PROFILE_FIRST_NAME);
        }
        if (data.getLastName() != null) {
            editor.putString(PREF_PROFILE_LAST_NAME, data.getLastName());
        } else {
            editor.remove(PREF_PROFILE_LAST_NAME);
        }
        if (data.getRole() != null) {
            editor.putString(PREF_PROFILE_ROLE, data.getRole());
        } else {
            editor.remove(PREF_PROFILE_ROLE);
        }
        // One editor and one apply commit all three profile changes together.
        editor.apply();
    }

    public String getFirstName() {
        return settings.getString(PREF_PROFILE_FIRST_NAME, null);
    }

    public String getLastName() {
        return settings.getString(PREF_PROFILE_LAST_NAME, null);
    }

    public String getRole() {
        return settings.getString(PREF_PROFILE_ROLE, null);
    }

    /**
     * RegistrationIntentService reads this to skip resending a token the server already accepted.
     */
    public String getSavedToken() {
        return settings.getString(PREF_SAVED_TOKEN, null);
    }

    public void setSavedToken(String token) {
        setStringValue(PREF_SAVED_TOKEN, token);
    }
}
