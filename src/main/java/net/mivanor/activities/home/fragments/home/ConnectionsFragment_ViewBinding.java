/*
 * Looks up the RecyclerView with id connections in the inflated layout and assigns it to the
 * fragment's connectionsView, failing with an exception if the view is absent. unbind clears that
 * field and may run only once; a second call throws IllegalStateException.
 */
package net.mivanor.activities.home.fragments.home;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.mivanor.R;

public class ConnectionsFragment_ViewBinding implements Unbinder {
  private ConnectionsFragment target;

  @UiThread
  public ConnectionsFragment_ViewBinding(ConnectionsFragment target, View source) {
    this.target = target;

    target.connectionsView = Utils.findRequiredViewAsType(source, R.id.connections, "field 'connectionsView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConnectionsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.connectionsView = null;
  }
}
