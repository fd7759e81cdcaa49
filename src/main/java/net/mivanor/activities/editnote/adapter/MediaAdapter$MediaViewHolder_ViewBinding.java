/*
 * Binds the four views of a media slot into MediaViewHolder. Taps on the thumbnail and the delete
 * button go to the holder's onThumbnailClick and onDeleteClick. Those methods find the slot by
 * adapter position and call the adapter's listener. ButterKnife.bind in the holder's constructor
 * creates one binding per holder. unbind clears the view fields, then detaches both click
 * listeners; a second unbind throws.
 */
package net.mivanor.activities.editnote.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.mivanor.R;

/**
 * Wires media_item views, the thumbnail click and the delete button to MediaViewHolder. A missing
 * id makes construction throw.
 */
public class MediaAdapter$MediaViewHolder_ViewBinding implements Unbinder {
  private MediaAdapter.MediaViewHolder target;

  /**
   * Kept only to detach the listeners in unbind: thumbnail, then delete.
   */
  private View viewThumbnail;

  private View viewButtonDelete;

  @UiThread
  public MediaAdapter$MediaViewHolder_ViewBinding(final MediaAdapter.MediaViewHolder target,
      View source) {
    this.target = target;

    View view;
    // The view is looked up untyped because it also gets the click listener; it is cast separately
    // for the field.
    view = Utils.findRequiredView(source, R.id.thumbnail, "field 'thumbnail' and method 'onThumbnailClick'");
    target.thumbnail = Utils.castView(view, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    viewThumbnail = view;
    // A DebouncingOnClickListener ignores further clicks, on any view using one, until the main
    // thread runs its re-enable, so a fast double tap reaches the holder only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onThumbnailClick();
      }
    });
    target.videoMark = Utils.findRequiredViewAsType(source, R.id.videoMark, "field 'videoMark'", TextView.class);
    target.addHint = Utils.findRequiredViewAsType(source, R.id.addHint, "field 'addHint'", TextView.class);
    view = Utils.findRequiredView(source, R.id.buttonDelete, "field 'buttonDelete' and method 'onDeleteClick'");
    target.buttonDelete = Utils.castView(view, R.id.buttonDelete, "field 'buttonDelete'", Button.class);
    viewButtonDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaAdapter.MediaViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumbnail = null;
    target.videoMark = null;
    target.addHint = null;
    target.buttonDelete = null;

    viewThumbnail.setOnClickListener(null);
    viewThumbnail = null;
    viewButtonDelete.setOnClickListener(null);
    viewButtonDelete = null;
  }
}
