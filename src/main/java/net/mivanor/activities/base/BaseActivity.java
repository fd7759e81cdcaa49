package net.mivanor.activities.base;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;

import net.mivanor.R;
import net.mivanor.utilities.ActivityHelper;

/**
 * Base of every screen: gives the fade and slide transitions, and reports its lifecycle to
 * ActivityHelper so the push code knows whether the app is in front.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Fade in the new screen over the old one; pair it with overrideTransitionFade when that
     * screen closes.
     */
    public static Bundle getBundleTransitionFade(Context context) {
        return ActivityOptionsCompat.makeCustomAnimation(context,
                android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
    }

    /**
     * Slide options for opening a screen; overrideTransitionSlide plays the matching reverse slide
     * when it closes.
     */
    public static Bundle getBundleTransitionSlide(Context context) {
        return ActivityOptionsCompat.makeCustomAnimation(context,
                R.anim.enter_ios, R.anim.exit_ios).toBundle();
    }

    /**
     * Called right after finish(), so the closing screen fades out.
     */
    protected void overrideTransitionFade() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Called right after finish(), so the closing screen slides back out.
     */
    protected void overrideTransitionSlide() {
        overridePendingTransition(R.anim.pop_enter_ios, R.anim.pop_exit_ios);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each lifecycle step goes to ActivityHelper after the framework's own step. A subclass
        // that skips super here leaves ActivityHelper with a wrong idea of what is open.
        ActivityHelper.getInstance().onCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume and onPause bracket the time this screen is in front.
        ActivityHelper.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityHelper.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityHelper.getInstance().onDestroy();
    }
}
