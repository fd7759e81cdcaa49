/*
 * Binds HistoryFragment's historyView to the R.id.history RecyclerView when constructed and clears
 * it on unbind. The fragment is dropped on the first unbind, so a second unbind throws
 * IllegalStateException.
 */
package net.mivanor.activities.home.fragments.home;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.mivanor.R;

/**
 * Binds the history RecyclerView; unbind clears it.
 */
public class HistoryFragment_ViewBinding implements Unbinder {
  private HistoryFragment target;

  @UiThread
  public HistoryFragment_ViewBinding(HistoryFragment target, View source) {
    this.target = target;

    // Throws if the view is missing or is not a RecyclerView.
    target.historyView = Utils.findRequiredViewAsType(source, R.id.history, "field 'historyView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.historyView = null;
  }
}
