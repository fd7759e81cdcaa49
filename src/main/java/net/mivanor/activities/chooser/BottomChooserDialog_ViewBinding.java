/*
 * Connects BottomChooserDialog's title and selection fields to the views with those ids in the
 * inflated sheet, and sets both back to null on unbind.
 */
package net.mivanor.activities.chooser;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.mivanor.R;

public class BottomChooserDialog_ViewBinding implements Unbinder {
  private BottomChooserDialog target;

  @UiThread
  public BottomChooserDialog_ViewBinding(BottomChooserDialog target, View source) {
    this.target = target;

    // Throws, naming the field, if the layout has no view with this id or that view has another
    // type.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.selection = Utils.findRequiredViewAsType(source, R.id.selection, "field 'selection'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BottomChooserDialog target = this.target;
    // unbind works only once. A second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.selection = null;
  }
}
