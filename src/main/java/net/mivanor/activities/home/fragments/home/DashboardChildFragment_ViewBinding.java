/*
 * Wires DashboardChildFragment to its inflated layout. It looks up the empty placeholder, the data
 * container and the dashboard RecyclerView by id and stores them in the fragment's fields, failing
 * with an exception if any is absent. It also finds the add-child button and routes its clicks
 * through a DebouncingOnClickListener, which drops rapid repeat taps, to onAddChildClick. unbind
 * nulls the fields and removes the listener, and may run only once.
 */
package net.mivanor.activities.home.fragments.home;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.mivanor.R;

public class DashboardChildFragment_ViewBinding implements Unbinder {
  private DashboardChildFragment target;

  private View buttonAddChildView;

  @UiThread
  public DashboardChildFragment_ViewBinding(final DashboardChildFragment target, View source) {
    this.target = target;

    target.emptyHome = Utils.findRequiredViewAsType(source, R.id.empty_home, "field 'emptyHome'", ViewGroup.class);
    target.dataHome = Utils.findRequiredViewAsType(source, R.id.data_home, "field 'dataHome'", ViewGroup.class);
    target.dashboard = Utils.findRequiredViewAsType(source, R.id.dashboard, "field 'dashboard'", RecyclerView.class);
    View view = Utils.findRequiredView(source, R.id.buttonAddChild, "method 'onAddChildClick'");
    buttonAddChildView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddChildClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DashboardChildFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emptyHome = null;
    target.dataHome = null;
    target.dashboard = null;

    // Removing the listener stops the button from calling into the fragment after unbind.
    buttonAddChildView.setOnClickListener(null);
    buttonAddChildView = null;
  }
}
