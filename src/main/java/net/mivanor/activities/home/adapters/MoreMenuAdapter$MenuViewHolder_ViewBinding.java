/*
 * Binds a MenuViewHolder's title field to its row's R.id.title TextView when constructed and sets
 * it back to null on unbind. The target is dropped on the first unbind, so a second unbind throws.
 */
package net.mivanor.activities.home.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.mivanor.R;

/**
 * Wires more_menu_item's title to MenuViewHolder. A missing id makes construction throw.
 */
public class MoreMenuAdapter$MenuViewHolder_ViewBinding implements Unbinder {
  private MoreMenuAdapter.MenuViewHolder target;

  @UiThread
  public MoreMenuAdapter$MenuViewHolder_ViewBinding(MoreMenuAdapter.MenuViewHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MoreMenuAdapter.MenuViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the field makes any later unbind fail at the null check.
    this.target = null;

    target.title = null;
  }
}
