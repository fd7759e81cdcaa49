/*
 * Connects MyProfileFragment's annotated fields and click handlers to its inflated view. The
 * constructor finds each required view by id, casts it and assigns it to the target. It also hooks
 * the avatar and the save button to onAvatarClick and onSubmitClick through debouncing listeners.
 * unbind nulls every field and detaches both listeners, so the fragment holds no views afterwards.
 * A second call to unbind throws.
 */
package net.mivanor.activities.home.fragments.more;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.mivanor.R;

public class MyProfileFragment_ViewBinding implements Unbinder {
  private MyProfileFragment target;

  private View avatarView;
  private View saveButtonView;

  @UiThread
  public MyProfileFragment_ViewBinding(final MyProfileFragment target, View source) {
    this.target = target;

    View view;
    // The description text appears in the exception raised when the layout lacks this id.
    view = Utils.findRequiredView(source, R.id.avatar, "field 'avatar' and method 'onAvatarClick'");
    target.avatar = Utils.castView(view, R.id.avatar, "field 'avatar'", ImageView.class);
    // The clickable views are kept so that unbind can remove their listeners later.
    avatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAvatarClick();
      }
    });
    target.memberSinceDate = Utils.findRequiredViewAsType(source, R.id.member_since, "field 'memberSinceDate'", TextView.class);
    target.totalNotes = Utils.findRequiredViewAsType(source, R.id.total_notes, "field 'totalNotes'", TextView.class);
    target.totalPhotos = Utils.findRequiredViewAsType(source, R.id.total_photos, "field 'totalPhotos'", TextView.class);
    target.totalVideos = Utils.findRequiredViewAsType(source, R.id.total_videos, "field 'totalVideos'", TextView.class);
    target.totalMemos = Utils.findRequiredViewAsType(source, R.id.total_memos, "field 'totalMemos'", TextView.class);
    target.firstName = Utils.findRequiredViewAsType(source, R.id.firstName, "field 'firstName'", EditText.class);
    target.lastName = Utils.findRequiredViewAsType(source, R.id.lastName, "field 'lastName'", EditText.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.password, "field 'password'", EditText.class);
    target.passwordConfirm = Utils.findRequiredViewAsType(source, R.id.passwordConfirm, "field 'passwordConfirm'", EditText.class);
    view = Utils.findRequiredView(source, R.id.buttonSave, "method 'onSubmitClick'");
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyProfileFragment target = this.target;
    // target is null only after a previous unbind, so each binding can be cleared once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.memberSinceDate = null;
    target.totalNotes = null;
    target.totalPhotos = null;
    target.totalVideos = null;
    target.totalMemos = null;
    target.firstName = null;
    target.lastName = null;
    target.email = null;
    target.password = null;
    target.passwordConfirm = null;

    avatarView.setOnClickListener(null);
    avatarView = null;
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
  }
}
