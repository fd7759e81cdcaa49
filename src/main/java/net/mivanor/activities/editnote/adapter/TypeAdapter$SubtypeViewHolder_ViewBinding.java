/*
 * Connects a subtype row's TextView to its holder when the holder is built and disconnects it on
 * unbind; the constructor must run after the row layout is inflated, and each instance can be
 * unbound only once.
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
 * Wires note_subtype_item's subtype text to SubtypeViewHolder. A missing id makes construction
 * throw.
 */
public class TypeAdapter$SubtypeViewHolder_ViewBinding implements Unbinder {
  private TypeAdapter.SubtypeViewHolder target;

  @UiThread
  public TypeAdapter$SubtypeViewHolder_ViewBinding(TypeAdapter.SubtypeViewHolder target, View source) {
    this.target = target;

    target.subtype = Utils.findRequiredViewAsType(source, R.id.subtype, "field 'subtype'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TypeAdapter.SubtypeViewHolder target = this.target;
    // A second unbind finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.subtype = null;
  }
}
