/*
 * Assigns the header row's title TextView to HeaderViewHolder when the holder is built and clears
 * it on unbind; both header rows use this binding, since their text is chosen later in bind.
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
 * Wires connection_header_item's title to HeaderViewHolder. A missing id makes construction throw.
 */
public class ConnectionsAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private ConnectionsAdapter.HeaderViewHolder target;

  @UiThread
  public ConnectionsAdapter$HeaderViewHolder_ViewBinding(ConnectionsAdapter.HeaderViewHolder target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConnectionsAdapter.HeaderViewHolder target = this.target;
    // A repeated unbind throws because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
  }
}
