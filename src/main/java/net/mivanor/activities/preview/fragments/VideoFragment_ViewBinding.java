/*
 * Wires a VideoFragment to its layout: the constructor looks up the video view, play button,
 * progress bar and error image inside the given root view, stores them in the fragment's fields
 * and routes play-button clicks to onPlayClick. unbind undoes this by clearing those fields and
 * the click listener, so the fragment stops holding the views. Construct it once the layout
 * exists, and call unbind exactly once, on the UI thread.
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

import com.yqritc.scalablevideoview.ScalableVideoView;

import net.mivanor.R;

public class VideoFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind finds it null and throws.
   */
  private VideoFragment target;

  /**
   * Kept so unbind can detach the click listener from the same button.
   */
  private View buttonPlayView;

  @UiThread
  public VideoFragment_ViewBinding(final VideoFragment target, View source) {
    this.target = target;

    View view;
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", ScalableVideoView.class);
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
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoView = null;
    target.buttonPlay = null;
    target.progressBar = null;
    target.error = null;

    buttonPlayView.setOnClickListener(null);
    buttonPlayView = null;
  }
}
