/*
 * Binds an ImageViewHolder's image field to its row's R.id.image view when constructed and sets it
 * back to null on unbind. The binding keeps the holder as its target until unbind.
 */
package net.mivanor.activities.home.adapters;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.mivanor.R;

/**
 * Wires history_image_item's image to ImageViewHolder. A missing id makes construction throw.
 */
public class HistoryItemAdapter$ImageViewHolder_ViewBinding implements Unbinder {
  private HistoryItemAdapter.ImageViewHolder target;

  @UiThread
  public HistoryItemAdapter$ImageViewHolder_ViewBinding(HistoryItemAdapter.ImageViewHolder target,
      View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryItemAdapter.ImageViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes this binding single-use, so a second unbind finds null and
    // throws.
    this.target = null;

    target.image = null;
  }
}
