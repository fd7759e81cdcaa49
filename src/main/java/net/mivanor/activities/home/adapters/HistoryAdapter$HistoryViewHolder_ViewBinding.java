/*
 * Connects a history row's day label and image grid to a HistoryAdapter.HistoryViewHolder. It also
 * routes taps on the row's click view to onItemClick. unbind clears the fields and the listener,
 * and it may be called only once.
 */
package net.mivanor.activities.home.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.mivanor.R;

public class HistoryAdapter$HistoryViewHolder_ViewBinding implements Unbinder {
  private HistoryAdapter.HistoryViewHolder target;

  private View clickView;

  @UiThread
  public HistoryAdapter$HistoryViewHolder_ViewBinding(final HistoryAdapter.HistoryViewHolder target,
      View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from the row or the view has the wrong type.
    target.day = Utils.findRequiredViewAsType(source, R.id.day, "field 'day'", TextView.class);
    target.images = Utils.findRequiredViewAsType(source, R.id.images, "field 'images'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.clickView, "method 'onItemClick'");
    clickView = view;
    // Repeat taps are debounced before onItemClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryAdapter.HistoryViewHolder target = this.target;
    // A second call fails here because target was already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.day = null;
    target.images = null;

    clickView.setOnClickListener(null);
    clickView = null;
  }
}
