/*
 * Connects an EditMemoFragment's view fields to views found by id in its inflated layout, and
 * sends clicks on the date and save views to the fragment's handlers through Butter Knife's
 * debouncing listeners. The constructor runs on the UI thread once the layout exists, filling the
 * fields in order. unbind() later nulls those fields and detaches both listeners, so the fragment
 * stops holding the views.
 */
package net.mivanor.activities.home.fragments.memos;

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

public class EditMemoFragment_ViewBinding implements Unbinder {
  private EditMemoFragment target;

  private View memoDateView;

  private View buttonSaveView;

  @UiThread
  public EditMemoFragment_ViewBinding(final EditMemoFragment target, View source) {
    this.target = target;

    View view;
    target.layoutUserSelect = Utils.findRequiredViewAsType(source, R.id.layoutUserSelection, "field 'layoutUserSelect'", ViewGroup.class);
    target.usersView = Utils.findRequiredViewAsType(source, R.id.users, "field 'usersView'", RecyclerView.class);
    target.layoutContent = Utils.findRequiredViewAsType(source, R.id.layoutContent, "field 'layoutContent'", ViewGroup.class);
    // The date view is both a field and a click target, so the raw view is also kept in
    // memoDateView; unbind needs it to remove the listener after the typed field is cleared.
    view = Utils.findRequiredView(source, R.id.memoDate, "field 'textMemoDate' and method 'onDateClicked'");
    target.textMemoDate = Utils.castView(view, R.id.memoDate, "field 'textMemoDate'", TextView.class);
    memoDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDateClicked();
      }
    });
    target.memoText = Utils.findRequiredViewAsType(source, R.id.editMemo, "field 'memoText'", EditText.class);
    // The save button has no field on the fragment; only its listener is bound, so buttonSaveView
    // is the only reference unbind has for detaching it.
    view = Utils.findRequiredView(source, R.id.buttonSave, "method 'onSaveClick'");
    buttonSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSaveClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditMemoFragment target = this.target;
    // A second unbind finds target already null and throws, so each binding must be released
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutUserSelect = null;
    target.usersView = null;
    target.layoutContent = null;
    target.textMemoDate = null;
    target.memoText = null;

    memoDateView.setOnClickListener(null);
    memoDateView = null;

    buttonSaveView.setOnClickListener(null);
    buttonSaveView = null;
  }
}
