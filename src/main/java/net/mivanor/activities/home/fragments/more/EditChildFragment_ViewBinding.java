package net.mivanor.activities.home.fragments.more;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.mivanor.R;

/**
 * Binds the EditChildFragment fields and routes their click and check events to its handlers.
 */
public class EditChildFragment_ViewBinding implements Unbinder {
  private EditChildFragment target;

  private View view7f0a01d2;

  private View view7f0a01d3;

  private View view7f0a0081;

  private View view7f0a0247;

  private View view7f0a0066;

  private View view7f0a0052;

  private View view7f0a003b;

  @UiThread
  public EditChildFragment_ViewBinding(final EditChildFragment target, View source) {
    this.target = target;

    View view;
    target.firstName = Utils.findRequiredViewAsType(source, R.id.firstName, "field 'firstName'", EditText.class);
    target.lastName = Utils.findRequiredViewAsType(source, R.id.lastName, "field 'lastName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.rbBoy, "field 'rbBoy' and method 'onSexCheckedChanged'");
    target.rbBoy = Utils.castView(view, R.id.rbBoy, "field 'rbBoy'", RadioButton.class);
    view7f0a01d2 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onSexCheckedChanged(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.rbGirl, "field 'rbGirl' and method 'onSexCheckedChanged'");
    target.rbGirl = Utils.castView(view, R.id.rbGirl, "field 'rbGirl'", RadioButton.class);
    view7f0a01d3 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onSexCheckedChanged(p0, p1);
      }
    });
    target.checkDiaper = Utils.findRequiredViewAsType(source, R.id.checkNotificationDiaper, "field 'checkDiaper'", CheckBox.class);
    target.checkFood = Utils.findRequiredViewAsType(source, R.id.checkNotificationFood, "field 'checkFood'", CheckBox.class);
    target.checkOther = Utils.findRequiredViewAsType(source, R.id.checkNotificationOther, "field 'checkOther'", CheckBox.class);
    target.checkPlay = Utils.findRequiredViewAsType(source, R.id.checkNotificationPlay, "field 'checkPlay'", CheckBox.class);
    target.checkSleep = Utils.findRequiredViewAsType(source, R.id.checkNotificationSleep, "field 'checkSleep'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.checkEmailEnabled, "field 'checkEmail' and method 'onCheckEmailChanged'");
    target.checkEmail = Utils.castView(view, R.id.checkEmailEnabled, "field 'checkEmail'", CheckBox.class);
    view7f0a0081 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckEmailChanged(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.timeToEmail, "field 'timeToEmail' and method 'onTimeToEmailClick'");
    target.timeToEmail = Utils.castView(view, R.id.timeToEmail, "field 'timeToEmail'", TextView.class);
    view7f0a0247 = view;
    // Tapping the time text runs onTimeToEmailClick; the listener is debounced like the buttons.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimeToEmailClick();
      }
    });
    target.appearEnabled = Utils.findRequiredViewAsType(source, R.id.checkAppearEnabled, "field 'appearEnabled'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.buttonSave, "field 'buttonSave' and method 'onSaveChildClick'");
    target.buttonSave = Utils.castView(view, R.id.buttonSave, "field 'buttonSave'", Button.class);
    view7f0a0066 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveChildClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonDisconnect, "field 'buttonDisconnect' and method 'onButtonDisconnectClick'");
    target.buttonDisconnect = Utils.castView(view, R.id.buttonDisconnect, "field 'buttonDisconnect'", Button.class);
    view7f0a0052 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonDisconnectClick();
      }
    });
    // The spacing view is looked up as a plain View, so it can be any widget type.
    target.spacing = Utils.findRequiredView(source, R.id.spacing, "field 'spacing'");
    view = Utils.findRequiredView(source, R.id.avatar, "field 'avatar' and method 'onAvatarClick'");
    target.avatar = Utils.castView(view, R.id.avatar, "field 'avatar'", ImageView.class);
    view7f0a003b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAvatarClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditChildFragment target = this.target;
    // Only the first unbind is allowed; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is nulled, so the fragment must not touch them after unbind.
    target.firstName = null;
    target.lastName = null;
    target.rbBoy = null;
    target.rbGirl = null;
    target.checkDiaper = null;
    target.checkFood = null;
    target.checkOther = null;
    target.checkPlay = null;
    target.checkSleep = null;
    target.checkEmail = null;
    target.timeToEmail = null;
    target.appearEnabled = null;
    target.buttonSave = null;
    target.buttonDisconnect = null;
    target.spacing = null;
    target.avatar = null;

    ((CompoundButton) view7f0a01d2).setOnCheckedChangeListener(null);
    view7f0a01d2 = null;
    ((CompoundButton) view7f0a01d3).setOnCheckedChangeListener(null);
    view7f0a01d3 = null;
    ((CompoundButton) view7f0a0081).setOnCheckedChangeListener(null);
    view7f0a0081 = null;
    view7f0a0247.setOnClickListener(null);
    view7f0a0247 = null;
    view7f0a0066.setOnClickListener(null);
    view7f0a0066 = null;
    view7f0a0052.setOnClickListener(null);
    view7f0a0052 = null;
    view7f0a003b.setOnClickListener(null);
    view7f0a003b = null;
  }
}
