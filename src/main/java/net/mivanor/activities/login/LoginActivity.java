/*
 * Hosts the login flow in a single container. It starts with LoginFragment and swaps in
 * forgot-password, create-account, welcome, maintenance and no-connection screens through
 * switchFragment. Child fragments reach it through the two listener interfaces it implements, and
 * a successful login moves on to HomeActivity. Screens other than the root and the welcome screen
 * go on the back stack, so Back and Up unwind along it.
 */
package net.mivanor.activities.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import net.mivanor.R;
import net.mivanor.activities.base.BaseActivity;
import net.mivanor.activities.base.BaseFragment;
import net.mivanor.activities.base.MaintenanceFragment;
import net.mivanor.activities.base.NoConnectionFragment;
import net.mivanor.activities.base.OnBaseFragmentInteractionListener;
import net.mivanor.activities.home.HomeActivity;
import net.mivanor.activities.login.fragments.CreateAccountFragment;
import net.mivanor.activities.login.fragments.ForgotPasswordFragment;
import net.mivanor.activities.login.fragments.LoginFragment;
import net.mivanor.activities.login.fragments.OnLoginFragmentInteractionListener;
import net.mivanor.activities.login.fragments.WelcomeFragment;

public class LoginActivity extends BaseActivity implements OnLoginFragmentInteractionListener, OnBaseFragmentInteractionListener
{
    private static final String TAG = LoginActivity.class.getSimpleName();

    public static void show(Activity callingActivity)
    {
        Intent prompt = new Intent(callingActivity, LoginActivity.class);
        // CLEAR_TASK only takes effect together with NEW_TASK; combined, they drop the existing
        // task so Back cannot return to the calling screen.
        prompt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        prompt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityCompat.startActivity(callingActivity, prompt, ActivityOptionsCompat.makeBasic().toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // On recreation the fragment manager restores the existing fragments, so adding the root
        // again would stack a duplicate.
        if (savedInstanceState == null)
        {
            showMainFragment();
        }
    }

    private void showMainFragment()
    {
        switchFragment(LoginFragment.newInstance(), false, false);
    }

    protected void switchFragment(BaseFragment fragment, boolean addToBackStack, boolean animate)
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animate)
        {
            setChildCustomAnimation(transaction);
        }

        // replace removes whatever the container holds; the same fragment tag also names the
        // back-stack entry.
        transaction.replace(R.id.container, fragment, fragment.getFragmentTag());

        if (addToBackStack)
        {
            transaction.addToBackStack(fragment.getFragmentTag());
        }

        transaction.commit();
    }

    protected void setChildCustomAnimation(FragmentTransaction transaction)
    {
        // API 21 and above get the _ios animation set, and older versions get the plain one; only
        // forgot-password and create-account request animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            transaction.setCustomAnimations(R.anim.enter_ios, R.anim.exit_ios, R.anim.pop_enter_ios, R.anim.pop_exit_ios);
        }
        else
        {
            transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        }
    }

    @Override
    public void loginSuccess()
    {
        HomeActivity.show(this);
    }

    @Override
    public void unauthorized()
    {
        // Do nothing at this point
    }

    @Override
    public void maintenance(Fragment origin, int requestCode)
    {
        // Back-stacked, so leaving the maintenance screen returns to the fragment that reported
        // it.
        switchFragment(MaintenanceFragment.newInstance(origin, requestCode), true, false);
    }

    @Override
    public void noConnection(Fragment origin, int requestCode)
    {
        switchFragment(NoConnectionFragment.newInstance(origin, requestCode), true, false);
    }

    @Override
    public void setWindowBackground(int resId)
    {
        Log.d(TAG, "setWindowBackground: " + resId);

        // A resource id of 0 means no background, so a transparent drawable is used instead.
        if (resId == 0)
        {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        else
        {
            getWindow().setBackgroundDrawableResource(resId);
        }
    }

    @Override
    public void setupChildActionbar(View rootLayout)
    {
        // Layouts without a toolbar leave the current action bar untouched.
        Toolbar toolbar = rootLayout.findViewById(R.id.toolbar);
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
            {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
            }
        }
    }

    @Override
    public void forgotPassword()
    {
        switchFragment(new ForgotPasswordFragment(), true, true);
    }

    @Override
    public void backToLoginScreen()
    {
        // LoginFragment is the root, added without a back-stack entry, so popping every entry
        // returns to it.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void createAccount()
    {
        switchFragment(new CreateAccountFragment(), true, true);
    }

    @Override
    public void welcomeToNotes()
    {
        // Clear the fragment stack
        clearFragmentStack();

        // Show welcome fragment
        switchFragment(new WelcomeFragment(), false, false);

        // The pop animated the login view back in; replaced before that animation ends, it would
        // stay drawn over the welcome screen
        getSupportFragmentManager().executePendingTransactions();
        ((ViewGroup) findViewById(R.id.container)).clearDisappearingChildren();
    }

    /**
     * Pops immediately, unlike backToLoginScreen's queued pop, so the stack is already empty
     * before the welcome fragment replaces the container and becomes the new root.
     */
    private void clearFragmentStack()
    {
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home)
        {
            // Up acts exactly like Back, popping one back-stack entry or leaving the activity when
            // none remain.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void back()
    {
        // Fragments calling back() get the same behaviour as the hardware Back button.
        onBackPressed();
    }
}
