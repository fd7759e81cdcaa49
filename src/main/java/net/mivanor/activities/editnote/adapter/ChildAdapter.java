/*
 * Fits CheckableAdapter to children. Each row shows the child's full name and thumbnail, with the
 * child avatar as placeholder. Every toggle passes the whole checked set to the listener given at
 * construction.
 */
package net.mivanor.activities.editnote.adapter;

import androidx.annotation.NonNull;

import java.util.Set;

import net.mivanor.R;
import net.mivanor.activities.base.CheckableAdapter;
import net.mivanor.model.api.child.Child;

/**
 * Lists the children a new note can be written for, each with a check box.
 */
public class ChildAdapter extends CheckableAdapter<Child> {
    public interface OnChildCheckedChanged {
        void onCheckedChanged(Set<Child> checked);
    }

    private final OnChildCheckedChanged listener;

    public ChildAdapter(@NonNull OnChildCheckedChanged listener) {
        super(R.drawable.avatar_child);
        this.listener = listener;
    }

    @Override
    protected void onCheckedChanged(Set<Child> checked) {
        // This is the adapter's own live set, not a copy, so later toggles also change the set the
        // listener holds.
        listener.onCheckedChanged(checked);
    }

    @Override
    protected String getName(Child child) {
        return child.getFullName();
    }

    @Override
    protected String getThumb(Child child) {
        return child.getThumb();
    }
}
