/*
 * Binds views found in a layout to fields of a CaptureActivity and sends their clicks to its
 * handler methods. The constructor looks up each view by id and casts it to its widget type. It
 * keeps every clickable view in a field of its own so that unbind can later detach its listener.
 * Call unbind once, after the constructor, to clear both the activity's fields and the listeners.
 */
package net.mivanor.activities.capture;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.florent37.camerafragment.widgets.CameraSwitchView;
import com.github.florent37.camerafragment.widgets.FlashSwitchView;
import com.github.florent37.camerafragment.widgets.MediaActionSwitchView;
import com.github.florent37.camerafragment.widgets.RecordButton;

import net.mivanor.R;

public class CaptureActivity_ViewBinding implements Unbinder {
  private CaptureActivity target;

  /**
   * Each view that gets a click listener is held here only so unbind can remove that listener.
   */
  private View flashSwitchClickView;

  private View cameraSwitchClickView;

  private View recordClickView;

  private View mediaActionClickView;

  private View settingsClickView;

  @UiThread
  public CaptureActivity_ViewBinding(CaptureActivity target) {
    // With no source given, lookups search the activity window's whole view tree. The layout must
    // already be set, or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CaptureActivity_ViewBinding(final CaptureActivity target, View source) {
    this.target = target;

    View view;
    // The description string appears in the exception thrown if the id is absent. The one view
    // found here fills the field and also receives the click handler.
    view = Utils.findRequiredView(source, R.id.flash_switch_view, "field 'flashSwitchView' and method 'onFlashSwitchClicked'");
    target.flashSwitchView = Utils.castView(view, R.id.flash_switch_view, "field 'flashSwitchView'", FlashSwitchView.class);
    flashSwitchClickView = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive before the first one is done.
    // Rapid taps therefore call the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onFlashSwitchClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.front_back_camera_switcher, "field 'cameraSwitchView' and method 'onSwitchCameraClicked'");
    target.cameraSwitchView = Utils.castView(view, R.id.front_back_camera_switcher, "field 'cameraSwitchView'", CameraSwitchView.class);
    cameraSwitchClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSwitchCameraClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.record_button, "field 'recordButton' and method 'onRecordButtonClicked'");
    target.recordButton = Utils.castView(view, R.id.record_button, "field 'recordButton'", RecordButton.class);
    recordClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onRecordButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.photo_video_camera_switcher, "field 'mediaActionSwitchView' and method 'onMediaActionSwitchClicked'");
    target.mediaActionSwitchView = Utils.castView(view, R.id.photo_video_camera_switcher, "field 'mediaActionSwitchView'", MediaActionSwitchView.class);
    mediaActionClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onMediaActionSwitchClicked();
      }
    });
    // These views only show content and take no clicks, so they get no listener and are not kept
    // for unbind.
    target.recordDurationText = Utils.findRequiredViewAsType(source, R.id.record_duration_text, "field 'recordDurationText'", TextView.class);
    target.recordSizeText = Utils.findRequiredViewAsType(source, R.id.record_size_mb_text, "field 'recordSizeText'", TextView.class);
    target.cameraLayout = Utils.findRequiredView(source, R.id.cameraLayout, "field 'cameraLayout'");
    // The settings view is bound only for its click, because the activity has no field for it.
    view = Utils.findRequiredView(source, R.id.settings_view, "method 'onSettingsClicked'");
    settingsClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSettingsClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CaptureActivity target = this.target;
    // Nulling the target first makes a second unbind fail with a clear error rather than
    // dereferencing click views that were already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields stops the activity from pointing at views of a layout that has been
    // torn down.
    target.flashSwitchView = null;
    target.cameraSwitchView = null;
    target.recordButton = null;
    target.mediaActionSwitchView = null;
    target.recordDurationText = null;
    target.recordSizeText = null;
    target.cameraLayout = null;

    // Each anonymous listener holds the target. Removing it stops the view from keeping the
    // activity reachable.
    flashSwitchClickView.setOnClickListener(null);
    flashSwitchClickView = null;
    cameraSwitchClickView.setOnClickListener(null);
    cameraSwitchClickView = null;
    recordClickView.setOnClickListener(null);
    recordClickView = null;
    mediaActionClickView.setOnClickListener(null);
    mediaActionClickView = null;
    settingsClickView.setOnClickListener(null);
    settingsClickView = null;
  }
}
