/*
 * Looks up the item text view of a list row for a SelectionViewHolder, and clears that reference
 * again on unbind.
 */
package net.mivanor.activities.chooser.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.mivanor.R;

public class ChooserAdapter$SelectionViewHolder_ViewBinding implements Unbinder {
  private ChooserAdapter.SelectionViewHolder target;

  @UiThread
  public ChooserAdapter$SelectionViewHolder_ViewBinding(ChooserAdapter.SelectionViewHolder target,
      View source) {
    this.target = target;

    // Throws if the row layout lacks a TextView with id item, so construction fails rather than
    // leaving item null.
    target.item = Utils.findRequiredViewAsType(source, R.id.item, "field 'item'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChooserAdapter.SelectionViewHolder target = this.target;
    // A second unbind throws, since the target reference was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.item = null;
  }
}
