/*
 * Connects ChildDayFragment's annotated fields to views in its inflated layout and wires the close
 * and send buttons to the fragment's click handlers. The constructor looks up each view by id and
 * throws, naming the field, if one is missing or of the wrong type. Both buttons use ButterKnife's
 * DebouncingOnClickListener, which suppresses rapid repeat clicks. unbind reverses the work: it
 * nulls every field, detaches both listeners, and throws if called a second time.
 */
package net.mivanor.activities.home.fragments.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.mivanor.R;

public class ChildDayFragment_ViewBinding implements Unbinder {
  private ChildDayFragment target;

  /**
   * The button views are kept so that unbind can remove their click listeners.
   */
  private View buttonCloseView;

  private View buttonSendView;

  @UiThread
  public ChildDayFragment_ViewBinding(final ChildDayFragment target, View source) {
    this.target = target;

    target.dayDataView = Utils.findRequiredViewAsType(source, R.id.day_data, "field 'dayDataView'", RecyclerView.class);
    target.layoutAddComment = Utils.findRequiredViewAsType(source, R.id.layoutAddComment, "field 'layoutAddComment'", ViewGroup.class);
    target.editComment = Utils.findRequiredViewAsType(source, R.id.editComment, "field 'editComment'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.buttonClose, "field 'buttonClose' and method 'onCommentCloseClick'");
    target.buttonClose = Utils.castView(view, R.id.buttonClose, "field 'buttonClose'", ImageButton.class);
    buttonCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCommentCloseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonSend, "field 'buttonSend' and method 'onCommentSendClick'");
    target.buttonSend = Utils.castView(view, R.id.buttonSend, "field 'buttonSend'", ImageButton.class);
    buttonSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCommentSendClick();
      }
    });
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChildDayFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before anything else so that any later unbind call hits the check
    // above.
    this.target = null;

    target.dayDataView = null;
    target.layoutAddComment = null;
    target.editComment = null;
    target.buttonClose = null;
    target.buttonSend = null;
    target.progress = null;

    buttonCloseView.setOnClickListener(null);
    buttonCloseView = null;
    buttonSendView.setOnClickListener(null);
    buttonSendView = null;
  }
}
