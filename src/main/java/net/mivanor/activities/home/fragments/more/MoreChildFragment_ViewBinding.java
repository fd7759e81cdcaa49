/*
 * Attaches MoreChildFragment's RecyclerView to its menu field and sends logout button clicks to
 * onLogoutClick through a debouncing listener. unbind clears the field, detaches the listener and
 * throws if it is called a second time.
 */
package net.mivanor.activities.home.fragments.more;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.mivanor.R;

public class MoreChildFragment_ViewBinding implements Unbinder {
  private MoreChildFragment target;

  /**
   * Held only so unbind can detach the click listener; the fragment has no field for this button.
   */
  private View buttonLogoutView;

  @UiThread
  public MoreChildFragment_ViewBinding(final MoreChildFragment target, View source) {
    this.target = target;

    View view;
    target.menu = Utils.findRequiredViewAsType(source, R.id.menu, "field 'menu'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.buttonLogout, "method 'onLogoutClick'");
    buttonLogoutView = view;
    // Debouncing keeps a quick double tap from starting two logout requests at once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogoutClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MoreChildFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.menu = null;

    buttonLogoutView.setOnClickListener(null);
    buttonLogoutView = null;
  }
}
