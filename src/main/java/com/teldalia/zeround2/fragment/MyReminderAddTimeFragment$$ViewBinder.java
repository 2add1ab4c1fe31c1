/*
 * Binds the views of the reminder time screen to the fields of MyReminderAddTimeFragment and sends
 * clicks on fourteen of them to the fragment's single onClick method. bind looks up each id in the
 * source through the Finder and casts the view to its field's type. For each clickable view it
 * also stores the raw view in the InnerUnbinder, so that unbind can later remove the listener. The
 * returned unbinder undoes one bind exactly once; a second unbind call throws.
 */
package com.teldalia.zeround2.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.teldalia.zeround2.R;

/**
 * T is the fragment or a subclass of it, so each field and onClick can be reached directly on the
 * target.
 */
public class MyReminderAddTimeFragment$$ViewBinder<T extends com.teldalia.zeround2.fragment.MyReminderAddTimeFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup so that each clickable view can be recorded in it
    // as soon as that view is found.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails when the id is not in the source layout, and the description string
    // names the field and method in that failure. A layout without btn_back therefore stops the
    // bind here.
    view = finder.findRequiredView(source, R.id.btn_back, "field 'mImgBtnBack' and method 'onClick'");
    target.mImgBtnBack = finder.castView(view, R.id.btn_back, "field 'mImgBtnBack'");
    // The unbinder keeps this view so that unbind can clear its listener even after the field on
    // the target is nulled.
    unbinder.btnBackView = view;
    // The debouncing listener filters rapid repeated clicks before it calls the fragment. Every
    // clickable view forwards the clicked view, and the fragment tells them apart with getId.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.text_save, "field 'mTvSave' and method 'onClick'");
    target.mTvSave = finder.castView(view, R.id.text_save, "field 'mTvSave'");
    unbinder.saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_mon, "field 'mFlMon' and method 'onClick'");
    target.mFlMon = finder.castView(view, R.id.btn_mon, "field 'mFlMon'");
    unbinder.monView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The image and text of each weekday are bound without a listener and without an unbinder
    // field. Unbind only nulls them on the target.
    view = finder.findRequiredView(source, R.id.img_mon, "field 'mIvMon'");
    target.mIvMon = finder.castView(view, R.id.img_mon, "field 'mIvMon'");
    view = finder.findRequiredView(source, R.id.text_mon, "field 'mTvMon'");
    target.mTvMon = finder.castView(view, R.id.text_mon, "field 'mTvMon'");
    view = finder.findRequiredView(source, R.id.btn_tue, "field 'mFlTue' and method 'onClick'");
    target.mFlTue = finder.castView(view, R.id.btn_tue, "field 'mFlTue'");
    unbinder.tueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.img_tue, "field 'mIvTue'");
    target.mIvTue = finder.castView(view, R.id.img_tue, "field 'mIvTue'");
    view = finder.findRequiredView(source, R.id.text_tue, "field 'mTvTue'");
    target.mTvTue = finder.castView(view, R.id.text_tue, "field 'mTvTue'");
    view = finder.findRequiredView(source, R.id.btn_wed, "field 'mFlWed' and method 'onClick'");
    target.mFlWed = finder.castView(view, R.id.btn_wed, "field 'mFlWed'");
    unbinder.wedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.img_wed, "field 'mIvWed'");
    target.mIvWed = finder.castView(view, R.id.img_wed, "field 'mIvWed'");
    view = finder.findRequiredView(source, R.id.text_wed, "field 'mTvWed'");
    target.mTvWed = finder.castView(view, R.id.text_wed, "field 'mTvWed'");
    view = finder.findRequiredView(source, R.id.btn_thu, "field 'mFlThu' and method 'onClick'");
    target.mFlThu = finder.castView(view, R.id.btn_thu, "field 'mFlThu'");
    unbinder.thuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.img_thu, "field 'mIvThu'");
    target.mIvThu = finder.castView(view, R.id.img_thu, "field 'mIvThu'");
    view = finder.findRequiredView(source, R.id.text_thu, "field 'mTvThu'");
    target.mTvThu = finder.castView(view, R.id.text_thu, "field 'mTvThu'");
    view = finder.findRequiredView(source, R.id.btn_fri, "field 'mFlFri' and method 'onClick'");
    target.mFlFri = finder.castView(view, R.id.btn_fri, "field 'mFlFri'");
    unbinder.friView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.img_fri, "field 'mIvFri'");
    target.mIvFri = finder.castView(view, R.id.img_fri, "field 'mIvFri'");
    view = finder.findRequiredView(source, R.id.text_fri, "field 'mTvFri'");
    target.mTvFri = finder.castView(view, R.id.text_fri, "field 'mTvFri'");
    view = finder.findRequiredView(source, R.id.btn_sat, "field 'mFlSat' and method 'onClick'");
    target.mFlSat = finder.castView(view, R.id.btn_sat, "field 'mFlSat'");
    unbinder.satView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.img_sat, "field 'mIvSat'");
    target.mIvSat = finder.castView(view, R.id.img_sat, "field 'mIvSat'");
    view = finder.findRequiredView(source, R.id.text_sat, "field 'mTvSat'");
    target.mTvSat = finder.castView(view, R.id.text_sat, "field 'mTvSat'");
    view = finder.findRequiredView(source, R.id.btn_sun, "field 'mFlSun' and method 'onClick'");
    target.mFlSun = finder.castView(view, R.id.btn_sun, "field 'mFlSun'");
    unbinder.sunView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.img_sun, "field 'mIvSun'");
    target.mIvSun = finder.castView(view, R.id.img_sun, "field 'mIvSun'");
    view = finder.findRequiredView(source, R.id.text_sun, "field 'mTvSun'");
    target.mTvSun = finder.castView(view, R.id.text_sun, "field 'mTvSun'");
    // btn_day is bound to the TextView field mTvDay. castView checks that the view really is that
    // type and fails on a mismatch.
    view = finder.findRequiredView(source, R.id.btn_day, "field 'mTvDay' and method 'onClick'");
    target.mTvDay = finder.castView(view, R.id.btn_day, "field 'mTvDay'");
    unbinder.dayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_time, "field 'mTvTime' and method 'onClick'");
    target.mTvTime = finder.castView(view, R.id.btn_time, "field 'mTvTime'");
    unbinder.timeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The type image and type name are display-only views. The fragment fills them in its
    // updateType method.
    view = finder.findRequiredView(source, R.id.typeImg, "field 'mIvTypeImg'");
    target.mIvTypeImg = finder.castView(view, R.id.typeImg, "field 'mIvTypeImg'");
    view = finder.findRequiredView(source, R.id.typeName, "field 'mTvTypeName'");
    target.mTvTypeName = finder.castView(view, R.id.typeName, "field 'mTvTypeName'");
    // The three ring-mode views single, snooze and endless each forward to onClick, which maps
    // them to ring modes 0, 1 and 2.
    view = finder.findRequiredView(source, R.id.single, "field 'mTvSingle' and method 'onClick'");
    target.mTvSingle = finder.castView(view, R.id.single, "field 'mTvSingle'");
    unbinder.singleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.snooze, "field 'mTvSnooze' and method 'onClick'");
    target.mTvSnooze = finder.castView(view, R.id.snooze, "field 'mTvSnooze'");
    unbinder.snoozeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.endless, "field 'mTvEndless' and method 'onClick'");
    target.mTvEndless = finder.castView(view, R.id.endless, "field 'mTvEndless'");
    unbinder.endlessView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The caller must keep this unbinder and call unbind once, when the fragment's views are torn
    // down.
    return unbinder;
  }

  /**
   * This is a protected hook, so a subclass binder can return its own InnerUnbinder subclass with
   * extra cleanup.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the bound target and the fourteen views that got click listeners. Together these are
   * what unbind needs to reverse bind.
   */
  protected static class InnerUnbinder<T extends com.teldalia.zeround2.fragment.MyReminderAddTimeFragment> implements Unbinder {
    private T target;

    View btnBackView;

    View saveView;

    View monView;

    View tueView;

    View wedView;

    View thuView;

    View friView;

    View satView;

    View sunView;

    View dayView;

    View timeView;

    View singleView;

    View snoozeView;

    View endlessView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Target is set to null after the first unbind, so a repeated call is rejected here instead
      // of dereferencing null fields.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      // The protected overload does the per-view work, so a subclass can extend it while the final
      // method keeps the single-use check.
      unbind(target);
      target = null;
    }

    /**
     * Unbinding follows the same order as bind. Each listener is removed through the stored view,
     * so the fragment is no longer reachable from the view, and then the matching fields are
     * nulled. The stored views themselves are not cleared.
     */
    protected void unbind(T target) {
        btnBackView.setOnClickListener(null);
      target.mImgBtnBack = null;
        saveView.setOnClickListener(null);
      target.mTvSave = null;
        monView.setOnClickListener(null);
      target.mFlMon = null;
      target.mIvMon = null;
      target.mTvMon = null;
        tueView.setOnClickListener(null);
      target.mFlTue = null;
      target.mIvTue = null;
      target.mTvTue = null;
        wedView.setOnClickListener(null);
      target.mFlWed = null;
      target.mIvWed = null;
      target.mTvWed = null;
        thuView.setOnClickListener(null);
      target.mFlThu = null;
      target.mIvThu = null;
      target.mTvThu = null;
        friView.setOnClickListener(null);
      target.mFlFri = null;
      target.mIvFri = null;
      target.mTvFri = null;
        satView.setOnClickListener(null);
      target.mFlSat = null;
      target.mIvSat = null;
      target.mTvSat = null;
        sunView.setOnClickListener(null);
      target.mFlSun = null;
      target.mIvSun = null;
      target.mTvSun = null;
        dayView.setOnClickListener(null);
      target.mTvDay = null;
        timeView.setOnClickListener(null);
      target.mTvTime = null;
      target.mIvTypeImg = null;
      target.mTvTypeName = null;
        singleView.setOnClickListener(null);
      target.mTvSingle = null;
        snoozeView.setOnClickListener(null);
      target.mTvSnooze = null;
        endlessView.setOnClickListener(null);
      target.mTvEndless = null;
    }
  }
}
