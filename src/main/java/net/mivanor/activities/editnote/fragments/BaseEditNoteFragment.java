/*
 * Base for the note-editing fragments. On attach it takes the hosting context as an
 * OnEditNoteFragmentInteractionListener and passes title changes, connection and maintenance
 * notices, note-type picking and back navigation to it. Every helper checks the listener first, so
 * calls made after detach are dropped.
 */
package net.mivanor.activities.editnote.fragments;

import android.content.Context;

import java.util.ArrayList;

import net.mivanor.activities.base.BaseFragment;
import net.mivanor.model.api.event.Category;

public class BaseEditNoteFragment extends BaseFragment {
    private OnEditNoteFragmentInteractionListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that lacks the listener fails here, at once, rather than at the
        // first helper call.
        if (context instanceof OnEditNoteFragmentInteractionListener) {
            mListener = (OnEditNoteFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnEditNoteFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the host after detach; from then on the
        // helpers do nothing.
        mListener = null;
    }

    protected void setTitle(int resId) {
        if (mListener != null)
            mListener.setTitle(resId);
    }

    protected void setTitle(CharSequence title) {
        if (mListener != null)
            mListener.setTitle(title);
    }

    protected void noConnection(final int requestCode) {
        if (mListener != null)
            mListener.noConnection(this, requestCode);
    }

    protected void maintenance(final int requestCode) {
        if (mListener != null)
            mListener.maintenance(this, requestCode);
    }

    protected void selectNoteType(ArrayList<Category> types, final int requestCode) {
        if (mListener != null)
            mListener.selectNoteType(types, this, requestCode);
    }

    protected void back() {
        if (mListener != null)
            mListener.back();
    }
}
