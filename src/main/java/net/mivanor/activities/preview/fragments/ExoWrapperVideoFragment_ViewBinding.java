/*
 * Connects an ExoWrapperVideoFragment to its layout by assigning the video view, play button,
 * progress bar, error image and external-player button to the fragment's fields. Taps on the two
 * buttons are routed to onPlayClick and onButtonExternalClick. unbind undoes this and nulls its
 * own references, so it works once and a repeat call throws.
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

import com.devbrackets.android.exomedia.ui.widget.VideoView;

import net.mivanor.R;

public class ExoWrapperVideoFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, and the null check in unbind relies on this.
   */
  private ExoWrapperVideoFragment target;

  private View buttonPlayView;

  private View buttonExternalView;

  @UiThread
  public ExoWrapperVideoFragment_ViewBinding(final ExoWrapperVideoFragment target, View source) {
    this.target = target;

    View view;
    // A lookup fails with an exception naming the field when the layout has no view with that id
    // or the view has another type. A layout change therefore surfaces here, at bind time.
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", VideoView.class);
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
    ExoWrapperVideoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoView = null;
    target.buttonPlay = null;
    target.progressBar = null;
    target.error = null;
    target.buttonExternal = null;

    // Listeners are removed through the saved views, not the fragment's fields, since those fields
    // were nulled just above.
    buttonPlayView.setOnClickListener(null);
    buttonPlayView = null;
    buttonExternalView.setOnClickListener(null);
    buttonExternalView = null;
  }
}
