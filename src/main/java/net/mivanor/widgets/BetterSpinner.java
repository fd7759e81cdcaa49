package net.mivanor.widgets;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * A drop-down that looks like a text field: a tap shows the whole list, typing is not possible,
 * and the position of the chosen row is kept (AdapterView.INVALID_POSITION until a row is chosen), also
 * in the view's saved state, as the text is (a screen that comes back from the back stack gets both).
 */
public class BetterSpinner extends AppCompatAutoCompleteTextView implements AdapterView.OnItemClickListener {

    /**
     * Stays INVALID_POSITION until a row is tapped; setting the text in code does not change it.
     */
    private int position = AdapterView.INVALID_POSITION;

    public BetterSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(this);
        // No key listener: the text only changes by picking a row. Not focusable, so the first tap
        // opens the list instead of only taking focus.
        setKeyListener(null);
        // A focusable view would take the first tap as focus only, and the list would open on the
        // second.
        setFocusable(false);
        setClickable(true);
    }

    /**
     * The list opens with no text typed.
     */
    @Override
    public boolean enoughToFilter() {
        // Without this the list would wait for typed text, which cannot be entered.
        return true;
    }

    /**
     * A tap (also after the click listener the owner sets) shows every row, not only those that
     * match the current text.
     */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (getAdapter() != null) {
            // Clears any earlier filter so every row shows. The tapped position is then the
            // adapter's own index.
            performFiltering("", 0);
            showDropDown();
        }
        return handled;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only a tap on a row sets this; the text alone does not.
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // super's state is wrapped under "text" so that the position is saved with it.
        Bundle state = new Bundle();
        state.putParcelable("text", super.onSaveInstanceState());
        state.putInt("position", position);
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Assumes the state came from onSaveInstanceState above; any other Parcelable throws
        // ClassCastException.
        Bundle bundle = (Bundle) state;
        position = bundle.getInt("position", AdapterView.INVALID_POSITION);
        // The position is restored first; super then restores the text.
        super.onRestoreInstanceState(bundle.getParcelable("text"));
    }
}
