/*
 * ButterKnife binding for the fragment. The constructor finds R.id.children in the source view as
 * a RecyclerView and assigns it to childrenView. unbind clears both that field and the stored
 * target, so a second call throws IllegalStateException.
 */
package net.mivanor.activities.home.fragments.more;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.mivanor.R;

public class ViewAllChildrenFragment_ViewBinding implements Unbinder {
  private ViewAllChildrenFragment target;

  @UiThread
  public ViewAllChildrenFragment_ViewBinding(ViewAllChildrenFragment target, View source) {
    this.target = target;

    target.childrenView = Utils.findRequiredViewAsType(source, R.id.children, "field 'childrenView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewAllChildrenFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.childrenView = null;
  }
}
