/*
 * Fills TypeViewHolder's type field from a header row's inflated view at construction and nulls it
 * on unbind, so the holder must not touch the field after unbinding.
 */
package net.mivanor.activities.editnote.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.mivanor.R;

/**
 * Wires note_type_item's type text to TypeViewHolder. A missing id makes construction throw.
 */
public class TypeAdapter$TypeViewHolder_ViewBinding implements Unbinder {
  private TypeAdapter.TypeViewHolder target;

  @UiThread
  public TypeAdapter$TypeViewHolder_ViewBinding(TypeAdapter.TypeViewHolder target, View source) {
    this.target = target;

    target.type = Utils.findRequiredViewAsType(source, R.id.type, "field 'type'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TypeAdapter.TypeViewHolder target = this.target;
    // Clearing target first makes any later unbind call throw here instead of silently repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.type = null;
  }
}
