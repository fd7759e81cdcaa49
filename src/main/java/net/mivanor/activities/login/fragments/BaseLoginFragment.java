/*
 * Base for login-flow fragments. On attach it requires the host to implement
 * OnLoginFragmentInteractionListener, keeps it in mListener, and forwards each helper call to it.
 * Between onDetach and the next onAttach, mListener is null and every helper does nothing, so late
 * calls, such as from network callbacks, are dropped instead of failing.
 */
package net.mivanor.activities.login.fragments;

import android.content.Context;
import android.view.View;

import androidx.annotation.DrawableRes;

import net.mivanor.activities.base.BaseFragment;

public class BaseLoginFragment extends BaseFragment {
    private OnLoginFragmentInteractionListener mListener;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Attaching to a host without the listener throws a RuntimeException naming that context,
        // so the mistake shows up at attach time rather than on the first callback.
        if (context instanceof OnLoginFragmentInteractionListener)
        {
            mListener = (OnLoginFragmentInteractionListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString() + " must implement OnLoginFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
    }

    protected void loginSuccess()
    {
        if (mListener != null)
        {
            mListener.loginSuccess();
        }
    }

    /**
     * Passes this fragment as the origin, so LoginActivity's maintenance screen is built from it
     * and the request code.
     */
    protected void maintenance(int requestCode)
    {
        if (mListener != null)
        {
            mListener.maintenance(this, requestCode);
        }
    }

    protected void noConnection(int requestCode)
    {
        if (mListener != null)
        {
            mListener.noConnection(this, requestCode);
        }
    }

    protected void setWindowBackground(@DrawableRes int resId)
    {
        if (mListener != null)
        {
            mListener.setWindowBackground(resId);
        }
    }

    protected void setupChildActionbar(View rootLayout)
    {
        if (mListener != null)
        {
            mListener.setupChildActionbar(rootLayout);
        }
    }

    protected void forgotPassword()
    {
        if (mListener != null)
        {
            mListener.forgotPassword();
        }
    }

    protected void createAccount()
    {
        if (mListener != null)
        {
            mListener.createAccount();
        }
    }

    protected void setTitle(int titleReference)
    {
        if (mListener != null)
        {
            mListener.setTitle(titleReference);
        }
    }

    /**
     * Maps to backToLoginScreen; in LoginActivity that pops every back-stack entry down to the
     * root LoginFragment.
     */
    protected void toLoginScreen()
    {
        if (mListener != null)
        {
            mListener.backToLoginScreen();
        }
    }

    protected void welcomeToNotes()
    {
        if (mListener != null)
        {
            mListener.welcomeToNotes();
        }
    }

    protected void back()
    {
        if (mListener != null)
        {
            mListener.back();
        }
    }
}
