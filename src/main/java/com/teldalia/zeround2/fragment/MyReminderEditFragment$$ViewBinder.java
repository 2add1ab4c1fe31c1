/*
 * Binds the reminder fragment's list, its add-reminder row and its edit label to views found by
 * id, and routes clicks on the last two to the fragment's onClick through debouncing listeners.
 * bind returns an InnerUnbinder that keeps the two clickable views, so a later unbind can detach
 * their listeners and null the fragment's fields. The unbinder works once: after the first unbind,
 * any further call throws IllegalStateException.
 */
package com.teldalia.zeround2.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.teldalia.zeround2.R;

public class MyReminderEditFragment$$ViewBinder<T extends MyReminderEditFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);

    View view;
    // The lookup is required, so a layout without this id fails here instead of leaving the field
    // null.
    view = (View) finder.findRequiredView(source, R.id.list_reminder, "field 'mlistView'");
    target.mlistView = (ListView) finder.castView(view, R.id.list_reminder, "field 'mlistView'");
    view = (View) finder.findRequiredView(source, R.id.rl_add_reminder, "field 'mRlAddReminder' and method 'onClick'");
    target.mRlAddReminder = (RelativeLayout) finder.castView(view, R.id.rl_add_reminder, "field 'mRlAddReminder'");
    // The view is kept so that unbind can clear its click listener after the fragment's field is
    // nulled.
    unbinder.rlAddReminderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.text_edit, "field 'mTvEdit' and method 'onClick'");
    target.mTvEdit = (TextView) finder.castView(view, R.id.text_edit, "field 'mTvEdit'");
    unbinder.textEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  /**
   * Protected so that a subclass binder can supply its own unbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends MyReminderEditFragment> implements Unbinder {
    private T target;

    View rlAddReminderView;

    View textEditView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // target is nulled after the first unbind, which is what makes a repeat call throw.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Relies on bind having set both stored views; they are not null-checked.
     */
    protected void unbind(T target) {
      target.mlistView = null;

      rlAddReminderView.setOnClickListener(null);
      target.mRlAddReminder = null;

      textEditView.setOnClickListener(null);
      target.mTvEdit = null;
    }
  }
}
