/*
 * Binds ChaptersListActivity's views for ButterKnife. The holder looks up each required view by id
 * and stores it on the activity. It routes clicks on the retry, left and right title buttons to
 * the activity's onClick. unbind later clears the fields and detaches those click listeners.
 */
package com.dorrezo.reader.ui.webstore;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.dorrezo.reader.R;
import com.dorrezo.reader.ui.common.BaseCommonActivity$$ViewBinder;
import com.dorrezo.reader.widget.CustomSwipeToRefresh;

/**
 * bind returns the holder itself as the Unbinder, so the caller keeps it to undo the binding
 * later.
 */
public class ChaptersListActivity$$ViewBinder<T extends ChaptersListActivity> extends BaseCommonActivity$$ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new ChaptersListActivity$$ViewBinder.ActivityBindingHolder<>(target, finder, source);
  }

  /**
   * The super constructor runs first and binds the base activity's views before this class binds
   * its own.
   */
  protected static class ActivityBindingHolder<T extends ChaptersListActivity> extends BaseCommonActivity$$ViewBinder.BaseViewHolder<T> {
    /**
     * The click-bound views are kept here only so unbind can remove their listeners.
     */
    private View btnRetryView;

    private View leftButtonView;

    private View rightButtonView;

    protected ActivityBindingHolder(final T target, Finder finder, Object source) {
      super(target, finder, source);

      // A required lookup makes ButterKnife throw if the id is missing from the layout; the quoted
      // text names the field in that error.
      target.lvChapters = finder.findRequiredViewAsType(source, R.id.lv_chapters, "field 'lvChapters'", ListView.class);
      View view = finder.findRequiredView(source, R.id.btnRetry, "field 'btnRetry' and method 'onClick'");
      target.btnRetry = (Button) finder.castView(view, R.id.btnRetry, "field 'btnRetry'");
      btnRetryView = view;
      // The debouncing listener stops quick repeat taps from reaching onClick twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      target.btnGo2BookShelf = finder.findRequiredViewAsType(source, R.id.btnGo2BookShelf, "field 'btnGo2BookShelf'", Button.class);
      target.llError = finder.findRequiredViewAsType(source, R.id.llError, "field 'llError'", LinearLayout.class);
      target.refresh = finder.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", CustomSwipeToRefresh.class);

      // The two title buttons get a handler but no activity field.
      leftButtonView = finder.findRequiredView(source, R.id.ib_left_button, "method 'onClick'");
      leftButtonView.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });

      rightButtonView = finder.findRequiredView(source, R.id.ib_right_button, "method 'onClick'");
      rightButtonView.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }

    @Override
    public void unbind() {
      // The target is read before super.unbind runs, and this method clears its fields after that.
      ChaptersListActivity target = (ChaptersListActivity) this.target;
      super.unbind();
      target.lvChapters = null;
      target.btnRetry = null;
      target.btnGo2BookShelf = null;
      target.llError = null;
      target.refresh = null;

      // Removing the listeners means the views no longer hold a reference to the activity after
      // unbind.
      btnRetryView.setOnClickListener(null);
      btnRetryView = null;
      leftButtonView.setOnClickListener(null);
      leftButtonView = null;
      rightButtonView.setOnClickListener(null);
      rightButtonView = null;
    }
  }
}
