/*
 * Binds the single RecyclerView with id noteTypes to SelectNoteTypeFragment.typesView and clears
 * it on unbind. The lookup throws if the layout lacks that view.
 */
package net.mivanor.activities.editnote.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.mivanor.R;

public class SelectNoteTypeFragment_ViewBinding implements Unbinder {
    private SelectNoteTypeFragment target;

    @UiThread
    public SelectNoteTypeFragment_ViewBinding(SelectNoteTypeFragment target, View source) {
        this.target = target;

        target.typesView = Utils.findRequiredViewAsType(source, R.id.noteTypes, "field 'typesView'", RecyclerView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        SelectNoteTypeFragment target = this.target;
        // Nulling target makes a second unbind throw instead of running again.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.typesView = null;
    }
}
