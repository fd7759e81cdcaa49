/*
 * Binds MemosChildFragment's empty-state, data container and list views by id, and routes
 * debounced clicks on the add button to onAddMemoClick. unbind() nulls those fields and removes
 * the add button's listener; the fragment calls it from onDestroyView, and a second call throws
 * because target is already cleared.
 */
package net.mivanor.activities.home.fragments.memos;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.mivanor.R;

public class MemosChildFragment_ViewBinding implements Unbinder {
  private MemosChildFragment target;

  private View buttonAddMemoView;

  @UiThread
  public MemosChildFragment_ViewBinding(final MemosChildFragment target, View source) {
    this.target = target;

    View view;
    target.emptyMemos = Utils.findRequiredViewAsType(source, R.id.empty_memos, "field 'emptyMemos'", ViewGroup.class);
    target.dataMemos = Utils.findRequiredViewAsType(source, R.id.data_memos, "field 'dataMemos'", ViewGroup.class);
    target.memosView = Utils.findRequiredViewAsType(source, R.id.memos, "field 'memosView'", RecyclerView.class);
    // The add button has no field on the fragment, so its view is kept here only so unbind can
    // remove the listener.
    view = Utils.findRequiredView(source, R.id.buttonAddMemo, "method 'onAddMemoClick'");
    buttonAddMemoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAddMemoClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MemosChildFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emptyMemos = null;
    target.dataMemos = null;
    target.memosView = null;

    buttonAddMemoView.setOnClickListener(null);
    buttonAddMemoView = null;
  }
}
