/*
 * Binds the three views of a check row into the fields of CheckViewHolder, whose bind() then fills
 * them from the adapter's list and checked set. ButterKnife.bind in the holder's constructor
 * creates one binding per holder. unbind clears the target before the fields, so a second call
 * throws.
 */
package net.mivanor.activities.base;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.mivanor.R;

/**
 * Wires check_item views to CheckViewHolder. A missing id makes construction throw.
 */
public class CheckableAdapter$CheckViewHolder_ViewBinding implements Unbinder {
  private CheckableAdapter.CheckViewHolder target;

  @UiThread
  public CheckableAdapter$CheckViewHolder_ViewBinding(CheckableAdapter.CheckViewHolder target, View source) {
    this.target = target;

    // The quoted text only names the field in the exception message when the id is missing or has
    // another view type.
    target.check = Utils.findRequiredViewAsType(source, R.id.check, "field 'check'", CheckBox.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CheckableAdapter.CheckViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.check = null;
    target.avatar = null;
    target.name = null;
  }
}
