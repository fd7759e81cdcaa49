/*
 * Binds the views of an EditChildNoteFragment layout to its fields, wires four click handlers, and
 * undoes both in unbind. The constructor looks up each view by id in the source view. The
 * findRequired lookups throw if an id is absent or the view has the wrong type, so the layout must
 * contain all of them. Views that carry a click listener are also kept in this object's own
 * fields, so unbind can detach their listeners after the fragment's fields are nulled.
 */
package net.mivanor.activities.editnote.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.mivanor.R;

public class EditChildNoteFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind is detected.
     */
    private EditChildNoteFragment target;

    private View timeStartView;
    private View timeEndView;
    private View selectTypeView;
    private View buttonSaveView;

    @UiThread
    public EditChildNoteFragment_ViewBinding(final EditChildNoteFragment target, View source) {
        this.target = target;

        // Reused for each view that needs both a field and a click handler.
        View view;
        target.layoutChildSelect = Utils.findRequiredViewAsType(source, R.id.layoutChildSelection, "field 'layoutChildSelect'", ViewGroup.class);
        target.childrenView = Utils.findRequiredViewAsType(source, R.id.children, "field 'childrenView'", RecyclerView.class);
        target.textChildName = Utils.findRequiredViewAsType(source, R.id.textChildName, "field 'textChildName'", TextView.class);
        target.layoutContent = Utils.findRequiredViewAsType(source, R.id.layoutContent, "field 'layoutContent'", ViewGroup.class);
        target.selectedType = Utils.findRequiredViewAsType(source, R.id.selectedType, "field 'selectedType'", TextView.class);
        target.layoutContentTime = Utils.findRequiredViewAsType(source, R.id.layoutContentTime, "field 'layoutContentTime'", ViewGroup.class);
        // One lookup serves both the textTimeStart field and the click wiring, and the description
        // names both for error messages.
        view = Utils.findRequiredView(source, R.id.timeStart, "field 'textTimeStart' and method 'onStartTimeClicked'");
        target.textTimeStart = Utils.castView(view, R.id.timeStart, "field 'textTimeStart'", TextView.class);
        timeStartView = view;
        // The debouncing listener drops rapid repeat clicks, so a quick double tap calls
        // onStartTimeClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onStartTimeClicked();
            }
        });
        target.textTo = Utils.findRequiredViewAsType(source, R.id.textTo, "field 'textTo'", TextView.class);
        view = Utils.findRequiredView(source, R.id.timeEnd, "field 'textTimeEnd' and method 'onEndTimeClicked'");
        target.textTimeEnd = Utils.castView(view, R.id.timeEnd, "field 'textTimeEnd'", TextView.class);
        timeEndView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEndTimeClicked();
            }
        });
        target.notes = Utils.findRequiredViewAsType(source, R.id.editNote, "field 'notes'", EditText.class);
        target.photos = Utils.findRequiredViewAsType(source, R.id.photos, "field 'photos'", RecyclerView.class);
        // The fragment has no field for selectType, only a click handler, so this view is kept
        // here only so unbind can clear its listener.
        view = Utils.findRequiredView(source, R.id.selectType, "method 'onSelectTypeClick'");
        selectTypeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSelectTypeClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.buttonSave, "method 'onSaveClick'");
        buttonSaveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSaveClick();
            }
        });
    }

    /**
     * Call at most once: a second call throws, because target is already null.
     */
    @CallSuper
    @Override
    public void unbind() {
        EditChildNoteFragment target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layoutChildSelect = null;
        target.childrenView = null;
        target.textChildName = null;
        target.layoutContent = null;
        target.selectedType = null;
        target.layoutContentTime = null;
        target.textTimeStart = null;
        target.textTo = null;
        target.textTimeEnd = null;
        target.notes = null;
        target.photos = null;

        // Each listener captures the fragment, so it is removed to drop that reference along with
        // the views.
        timeStartView.setOnClickListener(null);
        timeStartView = null;
        timeEndView.setOnClickListener(null);
        timeEndView = null;
        selectTypeView.setOnClickListener(null);
        selectTypeView = null;
        buttonSaveView.setOnClickListener(null);
        buttonSaveView = null;
    }
}
