/*
 * Callbacks the host of the note-editing fragments must provide: title changes, connection and
 * maintenance notices with the asking fragment and request code, note-type picking and going back.
 */
package net.mivanor.activities.editnote.fragments;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import net.mivanor.model.api.event.Category;

public interface OnEditNoteFragmentInteractionListener {
    void setTitle(int resId);
    void setTitle(CharSequence title);
    void noConnection(final Fragment fragment, final int requestCode);
    void maintenance(final Fragment fragment, final int requestCode);
    void selectNoteType(ArrayList<Category> types, Fragment fragment, int requestCode);
    void back();
}
