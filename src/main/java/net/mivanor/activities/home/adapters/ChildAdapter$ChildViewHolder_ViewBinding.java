/*
 * Fills ChildViewHolder's avatar and name fields from the inflated row at construction and clears
 * both on unbind; the quoted field names only show up in the exception raised when a view id is
 * missing or has the wrong type.
 */
package net.mivanor.activities.home.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.mivanor.R;

/**
 * Wires child_item views to ChildViewHolder. A missing id makes construction throw.
 */
public class ChildAdapter$ChildViewHolder_ViewBinding implements Unbinder {
  private ChildAdapter.ChildViewHolder target;

  @UiThread
  public ChildAdapter$ChildViewHolder_ViewBinding(ChildAdapter.ChildViewHolder target, View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChildAdapter.ChildViewHolder target = this.target;
    // Guards against a second unbind by throwing once target has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.name = null;
  }
}
