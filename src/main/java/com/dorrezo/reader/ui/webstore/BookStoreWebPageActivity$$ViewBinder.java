/*
 * Binds the store web page activity's views and click handlers at runtime. The holder's
 * constructor looks up each required id through the Finder, casts the view into the matching
 * activity field, and gives seven of those views a debouncing listener that forwards the click to
 * the activity's single onClick. The holder keeps its own references to the clickable views so
 * that unbind can detach their listeners. unbind lets the parent holder release its bindings
 * first, then nulls the activity's fields.
 */
package com.dorrezo.reader.ui.webstore;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.dorrezo.reader.R;
import com.dorrezo.reader.ui.common.BaseCommonActivity$$ViewBinder;
import com.dorrezo.reader.widget.CustomSwipeToRefresh;
import com.dorrezo.reader.widget.ProgressWebView;

// Generated code from Butter Knife. Do not modify!
public class BookStoreWebPageActivity$$ViewBinder<T extends BookStoreWebPageActivity> extends BaseCommonActivity$$ViewBinder<T> {
  /**
   * The returned holder is the Unbinder the caller keeps and calls on teardown; all lookups and
   * listener wiring happen inside its constructor.
   */
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    return new ViewBinderHolder<T>(target, finder, source);
  }

  protected static class ViewBinderHolder<T extends BookStoreWebPageActivity> extends BaseCommonActivity$$ViewBinder.BaseViewHolder<T> {
    /**
     * Each of these fields holds a view that received a click listener; unbind needs them because
     * it nulls the activity's typed fields before removing listeners.
     */
    private View ibLeftButtonView;

    private View btnRetryView;

    private View btnGoToShelfView;

    private View llErrorView;

    private View tvRightView;

    private View btnCommentView;

    private View titleLeftView;

    protected ViewBinderHolder(final T target, Finder finder, Object source) {
      // The parent holder binds the base activity's views before this class adds its own.
      super(target, finder, source);

      View view;
      // The description string names the field and method so Butter Knife can report which binding
      // failed when the id is absent from the layout.
      view = finder.findRequiredView(source, R.id.ib_left_button, "field 'ibLeftButton' and method 'onClick'");
      target.ibLeftButton = finder.castView(view, R.id.ib_left_button, "field 'ibLeftButton'");
      ibLeftButtonView = view;
      // The debouncing listener collapses rapid repeat taps into one call, so onClick does not run
      // twice for a double tap.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      // Views without a click handler use findRequiredViewAsType, which does the lookup and the
      // cast in one step.
      target.tvLeftTitle = finder.findRequiredViewAsType(source, R.id.tv_left_title, "field 'tvLeftTitle'", TextView.class);
      target.tvRankTitle = finder.findRequiredViewAsType(source, R.id.tv_rank_title, "field 'tvRankTitle'", TextView.class);
      target.tvCheckInLog = finder.findRequiredViewAsType(source, R.id.tv_check_in_log, "field 'tvCheckInLog'", TextView.class);
      target.ibRightButton = finder.findRequiredViewAsType(source, R.id.ib_right_button, "field 'ibRightButton'", ImageButton.class);
      view = finder.findRequiredView(source, R.id.btnRetry, "field 'btnRetry' and method 'onClick'");
      target.btnRetry = finder.castView(view, R.id.btnRetry, "field 'btnRetry'");
      btnRetryView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.btnGo2BookShelf, "field 'btnGo2BookShelf' and method 'onClick'");
      target.btnGo2BookShelf = finder.castView(view, R.id.btnGo2BookShelf, "field 'btnGo2BookShelf'");
      btnGoToShelfView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.llError, "field 'llError' and method 'onClick'");
      target.llError = finder.castView(view, R.id.llError, "field 'llError'");
      llErrorView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      target.webview = finder.findRequiredViewAsType(source, R.id.progress_web_view, "field 'webview'", ProgressWebView.class);
      target.refresh = finder.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", CustomSwipeToRefresh.class);
      view = finder.findRequiredView(source, R.id.tv_right, "field 'tvRight' and method 'onClick'");
      target.tvRight = finder.castView(view, R.id.tv_right, "field 'tvRight'");
      tvRightView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      target.llComment = finder.findRequiredViewAsType(source, R.id.ll_comment, "field 'llComment'", LinearLayout.class);
      target.etCommentInput = finder.findRequiredViewAsType(source, R.id.et_comment_input, "field 'etCommentInput'", EditText.class);
      view = finder.findRequiredView(source, R.id.btn_comment, "field 'btnComment' and method 'onClick'");
      target.btnComment = finder.castView(view, R.id.btn_comment, "field 'btnComment'");
      btnCommentView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      // title_left gets only a click listener here and no target field; its clicks reach the same
      // onClick as the other buttons.
      view = finder.findRequiredView(source, R.id.title_left, "method 'onClick'");
      titleLeftView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }

    @Override
    public void unbind() {
      // The target is read into a local before the parent unbind runs, and the field clears below
      // use that local.
      BookStoreWebPageActivity target = (BookStoreWebPageActivity) this.target;
      super.unbind();
      target.ibLeftButton = null;
      target.tvLeftTitle = null;
      target.tvRankTitle = null;
      target.tvCheckInLog = null;
      target.ibRightButton = null;
      target.btnRetry = null;
      target.btnGo2BookShelf = null;
      target.llError = null;
      target.webview = null;
      target.refresh = null;
      target.tvRight = null;
      target.llComment = null;
      target.etCommentInput = null;
      target.btnComment = null;

      // Removing the listeners drops the anonymous listeners, which capture target, from the
      // views. Nulling the references afterwards means unbind is expected to run only once.
      ibLeftButtonView.setOnClickListener(null);
      ibLeftButtonView = null;
      btnRetryView.setOnClickListener(null);
      btnRetryView = null;
      btnGoToShelfView.setOnClickListener(null);
      btnGoToShelfView = null;
      llErrorView.setOnClickListener(null);
      llErrorView = null;
      tvRightView.setOnClickListener(null);
      tvRightView = null;
      btnCommentView.setOnClickListener(null);
      btnCommentView = null;
      titleLeftView.setOnClickListener(null);
      titleLeftView = null;
    }
  }
}
