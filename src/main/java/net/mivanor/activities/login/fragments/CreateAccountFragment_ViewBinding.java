/*
 * Connects CreateAccountFragment's annotated fields and click handlers to the inflated view tree,
 * and later undoes it. The constructor looks up each required view by id, casts it into the
 * target's field, and on the avatar, role and submit views installs a debouncing listener that
 * calls the matching handler. It keeps those three views so unbind can remove their listeners.
 * unbind nulls the target's fields and listeners and works once; a second call throws.
 */
package net.mivanor.activities.login.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.mivanor.R;
import net.mivanor.widgets.BetterSpinner;

public class CreateAccountFragment_ViewBinding implements Unbinder {
  private CreateAccountFragment target;

  private View avatarClickView;
  private View roleClickView;
  private View submitClickView;

  @UiThread
  public CreateAccountFragment_ViewBinding(final CreateAccountFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with this description if the id is absent; the text names both the
    // field and the method bound to that view.
    view = Utils.findRequiredView(source, R.id.avatar, "field 'avatar' and method 'onAvatarClick'");
    target.avatar = Utils.castView(view, R.id.avatar, "field 'avatar'", ImageView.class);
    avatarClickView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so one tap gives one onAvatarClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAvatarClick();
      }
    });
    target.firstName = Utils.findRequiredViewAsType(source, R.id.firstName, "field 'firstName'", EditText.class);
    target.lastName = Utils.findRequiredViewAsType(source, R.id.lastName, "field 'lastName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.role, "field 'role' and method 'onRoleClick'");
    target.role = Utils.castView(view, R.id.role, "field 'role'", BetterSpinner.class);
    roleClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onRoleClick();
      }
    });
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
    target.emailConfirm = Utils.findRequiredViewAsType(source, R.id.emailConfirm, "field 'emailConfirm'", EditText.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.password, "field 'password'", EditText.class);
    target.passwordConfirm = Utils.findRequiredViewAsType(source, R.id.passwordConfirm, "field 'passwordConfirm'", EditText.class);
    // The submit button is looked up only for its click handler and has no field on the target.
    view = Utils.findRequiredView(source, R.id.buttonSubmit, "method 'onSubmitClick'");
    submitClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSubmitClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateAccountFragment target = this.target;
    // Clearing target first makes any later unbind call fail here instead of touching released
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // CreateAccountFragment's code checks these nulled fields (role != null, firstName != null) to
    // tell whether its view still exists.
    target.avatar = null;
    target.firstName = null;
    target.lastName = null;
    target.role = null;
    target.email = null;
    target.emailConfirm = null;
    target.password = null;
    target.passwordConfirm = null;

    avatarClickView.setOnClickListener(null);
    avatarClickView = null;
    roleClickView.setOnClickListener(null);
    roleClickView = null;
    submitClickView.setOnClickListener(null);
    submitClickView = null;
  }
}
