/*
 * Binds the child-editing form to EditChildFragment: name fields, sex choice, notification
 * checkboxes, email settings, action buttons, a spacing view and the avatar. Seven of these views
 * get listeners that call back into the fragment; the others are only assigned to fields. unbind
 * reverses both steps once: it nulls all sixteen fragment fields and removes every listener, so
 * the views can no longer reach the fragment.
 */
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

public class EditChildFragment_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, and a null value marks the binding as already cleared.
   */
  private EditChildFragment target;

  /**
   * This and the view fields below hold the views that carry listeners, so unbind can detach them
   * after the fragment's own fields are cleared.
   */
  private View rbBoyView;

  private View rbGirlView;

  private View checkEmailEnabledView;

  private View timeToEmailView;

  private View buttonSaveView;

  private View buttonDisconnectView;

  private View avatarView;

  @UiThread
  public EditChildFragment_ViewBinding(final EditChildFragment target, View source) {
    this.target = target;

    View view;
    target.firstName = Utils.findRequiredViewAsType(source, R.id.firstName, "field 'firstName'", EditText.class);
    target.lastName = Utils.findRequiredViewAsType(source, R.id.lastName, "field 'lastName'", EditText.class);
    // One lookup serves both the field and the listener; castView then checks the type and names
    // the field in its error on a mismatch.
    view = Utils.findRequiredView(source, R.id.rbBoy, "field 'rbBoy' and method 'onSexCheckedChanged'");
    target.rbBoy = Utils.castView(view, R.id.rbBoy, "field 'rbBoy'", RadioButton.class);
    rbBoyView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // Both radio buttons feed this one handler, which gets the button and its new state and
        // must tell the two apart from the first argument. The listener fires on every state
        // change, including changes made with setChecked from code, so filling the form
        // programmatically also calls the handler.
        target.onSexCheckedChanged(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.rbGirl, "field 'rbGirl' and method 'onSexCheckedChanged'");
    target.rbGirl = Utils.castView(view, R.id.rbGirl, "field 'rbGirl'", RadioButton.class);
    rbGirlView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onSexCheckedChanged(p0, p1);
      }
    });
    // The five notification checkboxes and appearEnabled get no listener; their state is only read
    // through the fields.
    target.checkDiaper = Utils.findRequiredViewAsType(source, R.id.checkNotificationDiaper, "field 'checkDiaper'", CheckBox.class);
    target.checkFood = Utils.findRequiredViewAsType(source, R.id.checkNotificationFood, "field 'checkFood'", CheckBox.class);
    target.checkOther = Utils.findRequiredViewAsType(source, R.id.checkNotificationOther, "field 'checkOther'", CheckBox.class);
    target.checkPlay = Utils.findRequiredViewAsType(source, R.id.checkNotificationPlay, "field 'checkPlay'", CheckBox.class);
    target.checkSleep = Utils.findRequiredViewAsType(source, R.id.checkNotificationSleep, "field 'checkSleep'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.checkEmailEnabled, "field 'checkEmail' and method 'onCheckEmailChanged'");
    target.checkEmail = Utils.castView(view, R.id.checkEmailEnabled, "field 'checkEmail'", CheckBox.class);
    checkEmailEnabledView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // Only the new checked state is passed on; the handler is not told which view changed, and
        // checkEmail is the only view wired to it.
        target.onCheckEmailChanged(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.timeToEmail, "field 'timeToEmail' and method 'onTimeToEmailClick'");
    target.timeToEmail = Utils.castView(view, R.id.timeToEmail, "field 'timeToEmail'", TextView.class);
    timeToEmailView = view;
    // The time is a TextView with a click listener, so the value is set in onTimeToEmailClick
    // rather than typed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimeToEmailClick();
      }
    });
    target.appearEnabled = Utils.findRequiredViewAsType(source, R.id.checkAppearEnabled, "field 'appearEnabled'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.buttonSave, "field 'buttonSave' and method 'onSaveChildClick'");
    target.buttonSave = Utils.castView(view, R.id.buttonSave, "field 'buttonSave'", Button.class);
    buttonSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveChildClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonDisconnect, "field 'buttonDisconnect' and method 'onButtonDisconnectClick'");
    target.buttonDisconnect = Utils.castView(view, R.id.buttonDisconnect, "field 'buttonDisconnect'", Button.class);
    buttonDisconnectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonDisconnectClick();
      }
    });
    // spacing is bound as a plain View, with no type check and no listener.
    target.spacing = Utils.findRequiredView(source, R.id.spacing, "field 'spacing'");
    view = Utils.findRequiredView(source, R.id.avatar, "field 'avatar' and method 'onAvatarClick'");
    target.avatar = Utils.castView(view, R.id.avatar, "field 'avatar'", ImageView.class);
    avatarView = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's fields are cleared first; after unbind, any fragment code that touches them
    // sees null.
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

    ((CompoundButton) rbBoyView).setOnCheckedChangeListener(null);
    // The cast mirrors the binding step, because checked-change listeners belong to
    // CompoundButton, not View.
    rbBoyView = null;
    ((CompoundButton) rbGirlView).setOnCheckedChangeListener(null);
    rbGirlView = null;
    ((CompoundButton) checkEmailEnabledView).setOnCheckedChangeListener(null);
    checkEmailEnabledView = null;
    timeToEmailView.setOnClickListener(null);
    timeToEmailView = null;
    buttonSaveView.setOnClickListener(null);
    buttonSaveView = null;
    buttonDisconnectView.setOnClickListener(null);
    buttonDisconnectView = null;
    avatarView.setOnClickListener(null);
    avatarView = null;
  }
}
