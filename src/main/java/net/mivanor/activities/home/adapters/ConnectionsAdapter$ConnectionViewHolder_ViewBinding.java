/*
 * Looks up a connection row's avatar, name, relationship and delete button at construction and
 * routes debounced delete-button clicks to the holder's onDeleteClick. Unbind nulls the four
 * fields and also removes the click listener, so a click after unbinding no longer reaches the
 * holder.
 */
package net.mivanor.activities.home.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.mivanor.R;

/**
 * Wires connection_item views and its delete button to ConnectionViewHolder. A missing id makes
 * construction throw.
 */
public class ConnectionsAdapter$ConnectionViewHolder_ViewBinding implements Unbinder {
  private ConnectionsAdapter.ConnectionViewHolder target;

  /**
   * Kept only to detach the delete button's listener in unbind.
   */
  private View viewButtonDelete;

  @UiThread
  public ConnectionsAdapter$ConnectionViewHolder_ViewBinding(final ConnectionsAdapter.ConnectionViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.relationship = Utils.findRequiredViewAsType(source, R.id.relationship, "field 'relationship'", TextView.class);
    // The button is found once as a plain View so the same reference can be cast into the field
    // and also carry the listener.
    view = Utils.findRequiredView(source, R.id.buttonDelete, "field 'buttonDelete' and method 'onDeleteClick'");
    target.buttonDelete = Utils.castView(view, R.id.buttonDelete, "field 'buttonDelete'", Button.class);
    viewButtonDelete = view;
    // ButterKnife's debouncing listener drops a click that follows another too quickly, which
    // limits double taps on delete.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ConnectionsAdapter.ConnectionViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.name = null;
    target.relationship = null;
    target.buttonDelete = null;

    // Detaching matters because the anonymous listener holds the holder as target.
    viewButtonDelete.setOnClickListener(null);
    viewButtonDelete = null;
  }
}
