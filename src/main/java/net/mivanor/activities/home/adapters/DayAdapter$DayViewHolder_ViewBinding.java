/*
 * Connects a day row's views to a DayAdapter.DayViewHolder and later disconnects them. The
 * constructor looks up each view by id in the inflated row and assigns it to the holder's fields.
 * It also attaches click listeners that call the holder's edit, comment and image handlers. unbind
 * nulls those fields and removes the listeners. The constructor must run once per holder; unbind
 * may be called only once after it.
 */
package net.mivanor.activities.home.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.mivanor.R;

public class DayAdapter$DayViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; unbind sets it to null, which is how a second unbind call is detected.
   */
  private DayAdapter.DayViewHolder target;

  /**
   * The click-target views are kept in fields so unbind can remove their listeners.
   */
  private View buttonEditView;

  private View buttonCommentView;

  private View image1View;

  private View image2View;

  private View image3View;

  @UiThread
  public DayAdapter$DayViewHolder_ViewBinding(final DayAdapter.DayViewHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is not in the row or the view has a different type.
    // The quoted text names the holder field in that error.
    target.icon = Utils.findRequiredViewAsType(source, R.id.dayIcon, "field 'icon'", ImageView.class);
    target.subtype = Utils.findRequiredViewAsType(source, R.id.subtype, "field 'subtype'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.note = Utils.findRequiredViewAsType(source, R.id.note, "field 'note'", TextView.class);
    target.imagesRootLayout = Utils.findRequiredViewAsType(source, R.id.layoutImages, "field 'imagesRootLayout'", ViewGroup.class);
    target.nameParent = Utils.findRequiredViewAsType(source, R.id.nameParent, "field 'nameParent'", TextView.class);
    target.avatarParent = Utils.findRequiredViewAsType(source, R.id.avatarParent, "field 'avatarParent'", ImageView.class);
    target.textComment = Utils.findRequiredViewAsType(source, R.id.textComment, "field 'textComment'", TextView.class);
    target.layoutComments = Utils.findRequiredViewAsType(source, R.id.layoutComments, "field 'layoutComments'", ViewGroup.class);
    target.comments = Utils.findRequiredViewAsType(source, R.id.comments, "field 'comments'", RecyclerView.class);
    // Views that only receive a click listener are looked up untyped; the description names the
    // handler method instead of a field.
    view = Utils.findRequiredView(source, R.id.buttonEdit, "method 'onEditClick'");
    buttonEditView = view;
    // The debouncing listener drops rapid repeat taps before doClick runs, so one tap opens one
    // editor.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonComment, "method 'onCommentClick'");
    buttonCommentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCommentClick();
      }
    });
    // All three image views call the same handler and pass the tapped view. This lets the holder
    // find which media item that view shows.
    view = Utils.findRequiredView(source, R.id.image_1, "method 'onImageClick'");
    image1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_2, "method 'onImageClick'");
    image2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_3, "method 'onImageClick'");
    image3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageClick(p0);
      }
    });
    // Each list keeps id order, so index 0 to 2 is the same slot across layoutImages, imageViews
    // and imageVideos. Because required lookups throw instead of returning null, no entry is
    // filtered out and each list has three elements.
    target.layoutImages = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.layoutImage1, "field 'layoutImages'", ViewGroup.class), 
        Utils.findRequiredViewAsType(source, R.id.layoutImage2, "field 'layoutImages'", ViewGroup.class), 
        Utils.findRequiredViewAsType(source, R.id.layoutImage3, "field 'layoutImages'", ViewGroup.class));
    // These are the same view objects registered for clicks above. The holder's view-to-media map
    // depends on that identity.
    target.imageViews = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.image_1, "field 'imageViews'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.image_2, "field 'imageViews'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.image_3, "field 'imageViews'", ImageView.class));
    target.imageVideos = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.image_video_1, "field 'imageVideos'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.image_video_2, "field 'imageVideos'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.image_video_3, "field 'imageVideos'", ImageView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    DayAdapter.DayViewHolder target = this.target;
    // Calling unbind twice fails here rather than on the null listener fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.subtype = null;
    target.date = null;
    target.note = null;
    target.imagesRootLayout = null;
    target.nameParent = null;
    target.avatarParent = null;
    target.textComment = null;
    target.layoutComments = null;
    target.comments = null;
    target.layoutImages = null;
    target.imageViews = null;
    target.imageVideos = null;

    // Removing the listeners drops their references to the holder; the view fields are then
    // cleared.
    buttonEditView.setOnClickListener(null);
    buttonEditView = null;
    buttonCommentView.setOnClickListener(null);
    buttonCommentView = null;
    image1View.setOnClickListener(null);
    image1View = null;
    image2View.setOnClickListener(null);
    image2View = null;
    image3View.setOnClickListener(null);
    image3View = null;
  }
}
