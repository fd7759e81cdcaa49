/*
 * Binds MediaPreviewActivity's views and click handlers, the work ButterKnife.bind(this) performs
 * for that activity. The constructor looks up pager, progressText and buttonShare in the source
 * view and assigns them onto the activity, then wires the share, next and previous buttons to
 * onShareClick, onNextClick and onPrevClick through debouncing listeners. unbind undoes all of it
 * and may be called only once.
 */
package net.mivanor.activities.preview;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.mivanor.R;

public class MediaPreviewActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the bindings as already released.
   */
  private MediaPreviewActivity target;

  private View buttonShareView;
  private View buttonNextView;
  private View buttonPrevView;

  @UiThread
  public MediaPreviewActivity_ViewBinding(MediaPreviewActivity target) {
    // Without a given source view, lookups run against the whole window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MediaPreviewActivity_ViewBinding(final MediaPreviewActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups: a missing id or a view of the wrong type throws, with the quoted text
    // naming the field or method affected.
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    target.progressText = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.buttonShare, "field 'buttonShare' and method 'onShareClick'");
    target.buttonShare = Utils.castView(view, R.id.buttonShare, "field 'buttonShare'", ImageButton.class);
    buttonShareView = view;
    // The debouncing listener ignores a click that arrives before an earlier one has finished
    // being handled, so a fast double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonNext, "method 'onNextClick'");
    buttonNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonPrev, "method 'onPrevClick'");
    buttonPrevView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrevClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaPreviewActivity target = this.target;
    // A second call throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pager = null;
    target.progressText = null;
    target.buttonShare = null;

    // Listeners are removed so the buttons no longer hold references back to the activity.
    buttonShareView.setOnClickListener(null);
    buttonShareView = null;
    buttonNextView.setOnClickListener(null);
    buttonNextView = null;
    buttonPrevView.setOnClickListener(null);
    buttonPrevView = null;
  }
}
