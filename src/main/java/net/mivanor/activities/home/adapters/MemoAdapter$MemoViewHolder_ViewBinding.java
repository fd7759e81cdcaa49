/*
 * Connects a memo row's date, recipient, comment and author text views to a
 * MemoAdapter.MemoViewHolder. It also sends taps on the edit button to onEditClick through a
 * debouncing listener. unbind reverses both steps, and it throws if called a second time.
 */
package net.mivanor.activities.home.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.mivanor.R;

public class MemoAdapter$MemoViewHolder_ViewBinding implements Unbinder {
  private MemoAdapter.MemoViewHolder target;

  private View buttonEditView;

  @UiThread
  public MemoAdapter$MemoViewHolder_ViewBinding(final MemoAdapter.MemoViewHolder target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the row layout lacks the id or holds a view of another type.
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.sentTo = Utils.findRequiredViewAsType(source, R.id.sentTo, "field 'sentTo'", TextView.class);
    target.comments = Utils.findRequiredViewAsType(source, R.id.comments, "field 'comments'", TextView.class);
    target.author = Utils.findRequiredViewAsType(source, R.id.author, "field 'author'", TextView.class);
    view = Utils.findRequiredView(source, R.id.buttonEdit, "method 'onEditClick'");
    buttonEditView = view;
    // Rapid repeat taps are dropped before onEditClick is called.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MemoAdapter.MemoViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.date = null;
    target.sentTo = null;
    target.comments = null;
    target.author = null;

    // Removing the listener stops the button from keeping the holder reachable after unbind.
    buttonEditView.setOnClickListener(null);
    buttonEditView = null;
  }
}
