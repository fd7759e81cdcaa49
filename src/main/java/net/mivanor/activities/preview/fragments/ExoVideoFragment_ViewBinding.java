/*
 * Wires an ExoVideoFragment to its inflated layout. The constructor looks up five required views,
 * stores them in the fragment's fields and attaches click handlers that forward to the fragment's
 * onPlayClick and onButtonExternalClick. unbind reverses all of this. The constructor must run
 * before the fragment touches those fields, and unbind may be called only once.
 */
package net.mivanor.activities.preview.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import net.mivanor.R;

public class ExoVideoFragment_ViewBinding implements Unbinder {
  /**
   * Held so unbind can clear the fragment's fields. unbind sets it to null, which is how a second
   * call is detected and rejected.
   */
  private ExoVideoFragment target;

  /**
   * Kept apart from the fragment's field so the click listener can still be detached after that
   * field has been cleared.
   */
  private View buttonPlayView;

  private View buttonExternalView;

  @UiThread
  public ExoVideoFragment_ViewBinding(final ExoVideoFragment target, View source) {
    this.target = target;

    View view;
    target.simpleExoPlayerView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'simpleExoPlayerView'", SimpleExoPlayerView.class);
    // The view is found once and then used for both the field cast and the listener, because it
    // serves both roles.
    view = Utils.findRequiredView(source, R.id.buttonPlay, "field 'buttonPlay' and method 'onPlayClick'");
    target.buttonPlay = Utils.castView(view, R.id.buttonPlay, "field 'buttonPlay'", ImageButton.class);
    buttonPlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayClick();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.error = Utils.findRequiredViewAsType(source, R.id.error, "field 'error'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.buttonExternal, "field 'buttonExternal' and method 'onButtonExternalClick'");
    target.buttonExternal = Utils.castView(view, R.id.buttonExternal, "field 'buttonExternal'", ImageButton.class);
    buttonExternalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonExternalClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ExoVideoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.simpleExoPlayerView = null;
    target.buttonPlay = null;
    target.progressBar = null;
    target.error = null;
    target.buttonExternal = null;

    buttonPlayView.setOnClickListener(null);
    buttonPlayView = null;
    buttonExternalView.setOnClickListener(null);
    buttonExternalView = null;
  }
}
