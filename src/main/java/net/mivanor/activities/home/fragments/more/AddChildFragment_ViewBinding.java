/*
 * Connects AddChildFragment to its layout: it fills inviteCodeView and routes clicks on the submit
 * and add-child buttons to the fragment's handlers. unbind undoes this by removing both listeners
 * and nulling the field, and it may be called only once per binding.
 */
package net.mivanor.activities.home.fragments.more;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.mivanor.R;

public class AddChildFragment_ViewBinding implements Unbinder {
  private AddChildFragment target;

  /**
   * Kept only so unbind can remove the listener; the fragment has no field for this button.
   */
  private View buttonSubmitView;

  private View buttonAddChildView;

  @UiThread
  public AddChildFragment_ViewBinding(final AddChildFragment target, View source) {
    this.target = target;

    View view;
    // The required lookups throw when the id is missing or the type doesn't match, so the layout
    // must contain all three views.
    target.inviteCodeView = Utils.findRequiredViewAsType(source, R.id.inviteCode, "field 'inviteCodeView'", EditText.class);
    view = Utils.findRequiredView(source, R.id.buttonSubmit, "method 'onButtonSubmitClicked'");
    buttonSubmitView = view;
    // The debouncing listener ignores clicks that come right after an accepted one, so a quick
    // double tap submits the invite only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonSubmitClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonAddChild, "method 'onButtonAddChildClicked'");
    buttonAddChildView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonAddChildClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddChildFragment target = this.target;
    // target is nulled just below, so a second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inviteCodeView = null;

    buttonSubmitView.setOnClickListener(null);
    buttonSubmitView = null;
    buttonAddChildView.setOnClickListener(null);
    buttonAddChildView = null;
  }
}
