/*
 * Connects InviteEmailFragment's annotated fields and click handler to its layout. The constructor
 * looks up the two EditTexts and the invite button by id, failing if one is missing or of the
 * wrong type, and routes debounced button clicks to onInviteClick. unbind clears those references
 * and the listener, and a second call throws IllegalStateException.
 */
package net.mivanor.activities.home.fragments.home;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.mivanor.R;

public class InviteEmailFragment_ViewBinding implements Unbinder {
  private InviteEmailFragment target;

  private View buttonInviteView;

  @UiThread
  public InviteEmailFragment_ViewBinding(final InviteEmailFragment target, View source) {
    this.target = target;

    View view;
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
    target.emailConfirm = Utils.findRequiredViewAsType(source, R.id.emailConfirm, "field 'emailConfirm'", EditText.class);
    view = Utils.findRequiredView(source, R.id.buttonInvite, "method 'onInviteClick'");
    buttonInviteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onInviteClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InviteEmailFragment target = this.target;
    // Setting target to null just below is what marks this binding as cleared for this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.email = null;
    target.emailConfirm = null;

    buttonInviteView.setOnClickListener(null);
    buttonInviteView = null;
  }
}
