/*
 * Looks up a dashboard card's avatar, name, latest-note and note-count views and attaches
 * debounced click listeners to the avatar and four buttons, each calling the matching holder
 * method. The buttons have no fields in the holder; their views are kept only in this binding.
 * Unbind clears the four fields and removes all five listeners.
 */
package net.mivanor.activities.home.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.mivanor.R;

/**
 * Wires dashboard_item views and its five click targets to DashboardViewHolder. A missing id makes
 * construction throw.
 */
public class DashboardAdapter$DashboardViewHolder_ViewBinding implements Unbinder {
  private DashboardAdapter.DashboardViewHolder target;

  /**
   * Kept only to detach the listeners in unbind: avatar, view notes, history, edit, connections.
   */
  private View viewAvatar;

  private View viewButtonViewNotes;

  private View viewButtonHistory;

  private View viewButtonEdit;

  private View viewButtonConnections;

  @UiThread
  public DashboardAdapter$DashboardViewHolder_ViewBinding(final DashboardAdapter.DashboardViewHolder target,
      View source) {
    this.target = target;

    View view;
    // The avatar is both a field and a click target, so it is found as a View, cast into the field
    // and kept for unbind.
    view = Utils.findRequiredView(source, R.id.avatar, "field 'avatar' and method 'onAvatarClick'");
    target.avatar = Utils.castView(view, R.id.avatar, "field 'avatar'", ImageView.class);
    viewAvatar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAvatarClick();
      }
    });
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.latestNote = Utils.findRequiredViewAsType(source, R.id.latestNote, "field 'latestNote'", TextView.class);
    target.noteCount = Utils.findRequiredViewAsType(source, R.id.noteCount, "field 'noteCount'", TextView.class);
    // Buttons are found only for their listeners, so the message names just the method, since no
    // holder field depends on them.
    view = Utils.findRequiredView(source, R.id.buttonViewNotes, "method 'onViewNotesClick'");
    viewButtonViewNotes = view;
    // Each listener captures the final target parameter and keeps calling the holder until unbind
    // removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewNotesClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonHistory, "method 'onHistoryClick'");
    viewButtonHistory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHistoryClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonEdit, "method 'onEditClick'");
    viewButtonEdit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonConnections, "method 'onConnectionsClick'");
    viewButtonConnections = view;
    // ButterKnife's debouncing drops a rapid second tap instead of passing it on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConnectionsClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DashboardAdapter.DashboardViewHolder target = this.target;
    // Clearing target first means any later unbind fails here before it touches the views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.name = null;
    target.latestNote = null;
    target.noteCount = null;

    // All five listeners are removed, including those on the four buttons the holder itself never
    // references.
    viewAvatar.setOnClickListener(null);
    viewAvatar = null;
    viewButtonViewNotes.setOnClickListener(null);
    viewButtonViewNotes = null;
    viewButtonHistory.setOnClickListener(null);
    viewButtonHistory = null;
    viewButtonEdit.setOnClickListener(null);
    viewButtonEdit = null;
    viewButtonConnections.setOnClickListener(null);
    viewButtonConnections = null;
  }
}
