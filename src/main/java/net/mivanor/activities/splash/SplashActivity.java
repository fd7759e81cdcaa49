/*
 * Shows a launch screen, then through Sync forwards to the home screen when AuthStore reports a
 * signed-in user, or to login otherwise. It also starts a cache clear through HelperService, and
 * both entering and leaving use a fade transition.
 */
package net.mivanor.activities.splash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import net.mivanor.activities.base.BaseActivity;
import net.mivanor.activities.home.HomeActivity;
import net.mivanor.activities.login.LoginActivity;
import net.mivanor.services.HelperService;
import net.mivanor.utilities.AuthStore;
import net.mivanor.utilities.Sync;

public class SplashActivity extends BaseActivity {

    public static void show(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        // Clearing the task and starting a new one leaves this screen as the only activity, so
        // back cannot return to earlier screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityCompat.startActivity(context, intent, getBundleTransitionFade(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Sync(new Runnable() {
            @Override
            public void run() {
                // Skips navigation once the activity is closing, so leaving during the wait opens
                // no next screen.
                if (!isFinishing()) {
                    toNextScreen();
                }
            }
        })
                .next(1500);

        HelperService.startClearCache(this);
    }

    private void toNextScreen() {
        if (AuthStore.getInstance(this).isUserLoggedIn()) {
            HomeActivity.show(this);
        } else {
            LoginActivity.show(this);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overrideTransitionFade();
    }
}
