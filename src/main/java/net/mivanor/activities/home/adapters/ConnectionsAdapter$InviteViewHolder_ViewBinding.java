/*
 * Finds the invite row's button, stores it in InviteViewHolder and sends its debounced clicks to
 * onInviteClick, which decides by position whether the click means e-mail or contacts. Unbind
 * clears the field and the listener.
 */
package net.mivanor.activities.home.adapters;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.mivanor.R;

/**
 * Wires connection_invite_item's button to InviteViewHolder. A missing id makes construction throw.
 */
public class ConnectionsAdapter$InviteViewHolder_ViewBinding implements Unbinder {
  private ConnectionsAdapter.InviteViewHolder target;

  /**
   * Kept only to detach the button's listener in unbind.
   */
  private View viewButtonInvite;

  @UiThread
  public ConnectionsAdapter$InviteViewHolder_ViewBinding(final ConnectionsAdapter.InviteViewHolder target,
      View source) {
    this.target = target;

    View view;
    // The description names both the field and the method, so a missing id reports everything that
    // depends on it.
    view = Utils.findRequiredView(source, R.id.buttonInvite, "field 'buttonInvite' and method 'onInviteClick'");
    target.buttonInvite = Utils.castView(view, R.id.buttonInvite, "field 'buttonInvite'", Button.class);
    viewButtonInvite = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInviteClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ConnectionsAdapter.InviteViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonInvite = null;

    // The listener captures target, so it is removed here to stop the button calling into an
    // unbound holder.
    viewButtonInvite.setOnClickListener(null);
    viewButtonInvite = null;
  }
}
