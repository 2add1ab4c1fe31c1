/*
 * Binds a ReminderAddTypeFragment to its layout with Butter Knife: bind finds the back button and
 * the reminder-type grid in the source, stores them in the fragment's fields, and sends
 * back-button taps to the fragment's onClick through a debouncing listener. The returned unbinder
 * keeps the back button view so that unbind can remove that listener and null both fields. Each
 * unbinder clears its bindings once, and a second unbind call throws.
 */
package com.teldalia.zeround2.fragment;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.teldalia.zeround2.R;

public class ReminderAddTypeFragment$$ViewBinder<T extends ReminderAddTypeFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.btn_back, "field 'mImgBtnBack' and method 'onClick'");
    target.mImgBtnBack = finder.castView(view, R.id.btn_back, "field 'mImgBtnBack'");
    // The unbinder keeps the view so that unbind can remove the click listener, which holds a
    // reference to the target.
    unbinder.btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.reminder_type, "field 'mGridView'");
    target.mGridView = finder.castView(view, R.id.reminder_type, "field 'mGridView'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ReminderAddTypeFragment> implements Unbinder {
    private T target;

    View btnBackView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      btnBackView.setOnClickListener(null);
      target.mImgBtnBack = null;
      target.mGridView = null;
    }
  }
}
