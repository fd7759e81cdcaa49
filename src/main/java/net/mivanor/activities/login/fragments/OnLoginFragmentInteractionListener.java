package net.mivanor.activities.login.fragments;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Callbacks that the login fragments use to drive the host activity; navigation, titles and error
 * screens all go through it.
 */
public interface OnLoginFragmentInteractionListener {

    /**
     * Begins the login/register sequence.
     */
    void welcomeToNotes();

    /**
     * Returns the user back to the login screen.
     */
    void backToLoginScreen();

    /**
     * Goes back to the previous screen.
     */
    void back();

    /**
     * Displays the user's forgotten password screen.
     */
    void forgotPassword();

    /**
     * Displays the user's create account screen.
     */
    void createAccount();

    /**
     * Let the activity know the authentication is completed.
     */
    void loginSuccess();

    /**
     * Sets the window background to the specified drawable resource ID (R.drawable.x).
     *
     * @param newResID Resource ID
     */
    void setWindowBackground(int newResID);

    /**
     * Sets the log in screen title.
     *
     * @param newResID Title
     */
    void setTitle(int newResID);

    /**
     * Sets up the action bar.
     *
     * @param rootLayout Layout that holds the toolbar
     */
    void setupChildActionbar(View rootLayout);

    /**
     * Informs the login activity there is no connection.
     *
     * @param fragment The fragment that sent the request
     * @param requestCode The original request code
     */
    void noConnection(Fragment fragment, int requestCode);

    /**
     * Informs the login activity the server resources are temporarily unavailable.
     *
     * @param fragment The fragment that sent the request
     * @param requestCode The original request code
     */
    void maintenance(Fragment fragment, int requestCode);
}
