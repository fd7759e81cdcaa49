package net.mivanor.activities.login;

import androidx.fragment.app.Fragment;

import net.mivanor.AppTest;
import net.mivanor.R;

/** The login activity's screens: a tap on a view of it, and the screen its container shows. */
public abstract class LoginScreenTest extends AppTest {

    /**
     * Set by each test and reassigned after a recreate, since click and shown use it.
     */
    protected LoginActivity activity;

    protected void click(int id) {
        click(activity.findViewById(id));
    }

    protected Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
