/*
 * Connects InviteContactsFragment to its inflated layout: the constructor looks up each view by id
 * in source, writes the list and the empty view into the fragment's fields, and sends invite
 * button clicks to onInviteClick. unbind undoes all of this once, so the views are not held after
 * the fragment's view is gone.
 */
package net.mivanor.activities.home.fragments.home;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.mivanor.R;

/**
 * Binds the contacts list, its empty text and the invite button; unbind clears them.
 */
public class InviteContactsFragment_ViewBinding implements Unbinder {
  private InviteContactsFragment target;

  /**
   * Kept only so unbind can remove the click listener, because the fragment has no field for the
   * button.
   */
  private View buttonInviteView;

  @UiThread
  public InviteContactsFragment_ViewBinding(final InviteContactsFragment target, View source) {
    this.target = target;

    View view;
    target.contactsView = Utils.findRequiredViewAsType(source, R.id.contacts, "field 'contactsView'", RecyclerView.class);
    target.emptyView = Utils.findRequiredView(source, R.id.empty_contacts, "field 'emptyView'");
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
    InviteContactsFragment target = this.target;
    // A second unbind throws here instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contactsView = null;
    target.emptyView = null;

    buttonInviteView.setOnClickListener(null);
    buttonInviteView = null;
  }
}
