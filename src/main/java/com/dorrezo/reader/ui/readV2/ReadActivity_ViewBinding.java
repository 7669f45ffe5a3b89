/*
 * Looks up the reading screen's top bar, bottom panel, progress tip, seek bar, reader and speech
 * views inside a given root view, and stores them in the activity's fields. It also attaches click
 * handlers to fifteen of them. Each handler forwards the clicked view to the activity's single
 * onClick, so the activity has to tell the sources apart by the view it receives. The constructor
 * does every lookup and all listener wiring in one pass. Unbind later nulls the activity's fields
 * and detaches each listener through the raw views this class keeps for that purpose, and it may
 * run only once per binding.
 */
package com.dorrezo.reader.ui.readV2;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrezo.reader.R;
import com.dorrezo.reader.speech.view.SpeechSurfaceView;
import com.dorrezo.reader.ui.readV2.view.ReaderView;

public class ReadActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled; unbind clears this so that a repeated call can be detected.
   */
  private ReadActivity target;

  /**
   * This field and the others ending in View keep the raw clickable views, so unbind can still
   * remove their listeners after the activity's own fields have been nulled.
   */
  private View ibTotalTopBackView;

  private View btnTotalTopBuyView;

  private View btnTotalTopTTsView;

  private View btnTotalTopCommentView;

  private View btnTotalTopMoreView;

  private View tvAddBookShelfView;

  private View llTotalBottomView;

  private View llTotalBottomPublishCommentView;

  private View btnTotalBottomCommentPostView;

  private View btnTotalBottomProgressTipRevertView;

  private View tvTotalBottomPreChapView;

  private View tvTotalBottomNextChapView;

  private View llTotalBottomCatalogueView;

  private View llTotalBottomNightView;

  private View llTotalBottomFontView;

  /**
   * Runs on the UI thread once the layout has been inflated into source. If an id is missing, the
   * Butter Knife lookup throws with the description string naming the field, so a layout change
   * that drops or renames an id fails at binding time rather than later as a null field.
   */
  @UiThread
  public ReadActivity_ViewBinding(ReadActivity target, View source) {
    this.target = target;

    // Reused holder: each clickable view is fetched first as a plain View and then cast. The
    // uncast reference can then receive a listener and also be saved for unbind.
    View view;
    target.totalTop = Utils.findRequiredViewAsType(source, R.id.total_top, "field 'totalTop'", AppBarLayout.class);
    view = Utils.findRequiredView(source, R.id.readpage_top_back, "field 'ibTotalTopBack' and method 'onClick'");
    target.ibTotalTopBack = Utils.castView(view, R.id.readpage_top_back, "field 'ibTotalTopBack'", ImageButton.class);
    ibTotalTopBackView = view;
    // The debouncing listener ignores a click that follows too soon after one it has already
    // handled, so a quick double tap does not run the handler twice. doClick then passes the
    // tapped view on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // This target is the constructor parameter captured by the listener, not the field.
        // Nulling the field in unbind does not stop this call; only removing the listener does.
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnBuy, "field 'btnTotalTopBuy' and method 'onClick'");
    target.btnTotalTopBuy = Utils.castView(view, R.id.btnBuy, "field 'btnTotalTopBuy'", Button.class);
    btnTotalTopBuyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnTTS, "field 'btnTotalTopTTs' and method 'onClick'");
    target.btnTotalTopTTs = Utils.castView(view, R.id.btnTTS, "field 'btnTotalTopTTs'", ImageButton.class);
    btnTotalTopTTsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnComment, "field 'btnTotalTopComment' and method 'onClick'");
    target.btnTotalTopComment = Utils.castView(view, R.id.btnComment, "field 'btnTotalTopComment'", ImageButton.class);
    btnTotalTopCommentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // Lookup without a listener. Passing the widget class makes the library check the cast and
    // report a wrong widget type by field name.
    target.tvTotalTopCommentNum = Utils.findRequiredViewAsType(source, R.id.tv_total_top_comment_num, "field 'tvTotalTopCommentNum'", TextView.class);
    // No class is given here, so the field receives a plain View and is not checked against any
    // widget type.
    target.rlExportMenu = Utils.findRequiredView(source, R.id.rl_export_menu, "field 'rlExportMenu'");
    view = Utils.findRequiredView(source, R.id.btnMore, "field 'btnTotalTopMore' and method 'onClick'");
    target.btnTotalTopMore = Utils.castView(view, R.id.btnMore, "field 'btnTotalTopMore'", ImageButton.class);
    btnTotalTopMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // Also bound as a plain View without a type check.
    target.flAddShelf = Utils.findRequiredView(source, R.id.fl_add_shelf, "field 'flAddShelf'");
    view = Utils.findRequiredView(source, R.id.tv_add_book_shelf, "field 'tvAddBookShelf' and method 'onClick'");
    target.tvAddBookShelf = Utils.castView(view, R.id.tv_add_book_shelf, "field 'tvAddBookShelf'", TextView.class);
    tvAddBookShelfView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.fl_permission_alert = Utils.findRequiredViewAsType(source, R.id.fl_permission_alert, "field 'fl_permission_alert'", FrameLayout.class);
    // The bottom panel container is clickable itself, apart from the buttons inside it. Under
    // Android's touch dispatch, a tap on a child that has its own listener goes to that child, not
    // to this container.
    view = Utils.findRequiredView(source, R.id.ll_total_bottom, "field 'llTotalBottom' and method 'onClick'");
    target.llTotalBottom = Utils.castView(view, R.id.ll_total_bottom, "field 'llTotalBottom'", LinearLayout.class);
    llTotalBottomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_publish_comment, "field 'llTotalBottomPublishComment' and method 'onClick'");
    target.llTotalBottomPublishComment = Utils.castView(view, R.id.ll_publish_comment, "field 'llTotalBottomPublishComment'", LinearLayout.class);
    llTotalBottomPublishCommentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_comment_post, "field 'btnTotalBottomCommentPost' and method 'onClick'");
    target.btnTotalBottomCommentPost = Utils.castView(view, R.id.btn_comment_post, "field 'btnTotalBottomCommentPost'", ImageButton.class);
    btnTotalBottomCommentPostView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // The progress tip container and its two text views are only looked up; the revert button
    // inside the tip is the part that reacts to taps.
    target.llTotalBottomProgressTip = Utils.findRequiredViewAsType(source, R.id.ll_total_bottom_progress_tip, "field 'llTotalBottomProgressTip'", LinearLayout.class);
    target.tvTotalBottomProgressTipTitle = Utils.findRequiredViewAsType(source, R.id.tv_total_bottom_progress_tip_title, "field 'tvTotalBottomProgressTipTitle'", TextView.class);
    target.tvTotalBottomProgressTipChapIndex = Utils.findRequiredViewAsType(source, R.id.tv_total_bottom_progress_tip_chap_index, "field 'tvTotalBottomProgressTipChapIndex'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_revert, "field 'btnTotalBottomProgressTipRevert' and method 'onClick'");
    target.btnTotalBottomProgressTipRevert = Utils.castView(view, R.id.btn_revert, "field 'btnTotalBottomProgressTipRevert'", ImageButton.class);
    btnTotalBottomProgressTipRevertView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvPreChap, "field 'tvTotalBottomPreChap' and method 'onClick'");
    target.tvTotalBottomPreChap = Utils.castView(view, R.id.tvPreChap, "field 'tvTotalBottomPreChap'", TextView.class);
    tvTotalBottomPreChapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // The seek bar sits between the previous and next chapter controls and gets no click binding
    // here.
    target.sbTotalBottomSeekBar = Utils.findRequiredViewAsType(source, R.id.sb_total_bottom_seek_bar, "field 'sbTotalBottomSeekBar'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.tvNextChap, "field 'tvTotalBottomNextChap' and method 'onClick'");
    target.tvTotalBottomNextChap = Utils.castView(view, R.id.tvNextChap, "field 'tvTotalBottomNextChap'", TextView.class);
    tvTotalBottomNextChapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.llCatalogue, "field 'llTotalBottomCatalogue' and method 'onClick'");
    target.llTotalBottomCatalogue = Utils.castView(view, R.id.llCatalogue, "field 'llTotalBottomCatalogue'", LinearLayout.class);
    llTotalBottomCatalogueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.llNight, "field 'llTotalBottomNight' and method 'onClick'");
    target.llTotalBottomNight = Utils.castView(view, R.id.llNight, "field 'llTotalBottomNight'", LinearLayout.class);
    llTotalBottomNightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // Looked up as a plain View with no type check and no listener.
    target.flIconListener = Utils.findRequiredView(source, R.id.fl_icon_listener, "field 'flIconListener'");
    target.tvTotalBottomNightText = Utils.findRequiredViewAsType(source, R.id.tv_total_bottom_night_text, "field 'tvTotalBottomNightText'", TextView.class);
    target.ivTotalBottomNightFlag = Utils.findRequiredViewAsType(source, R.id.iv_total_bottom_night_flag, "field 'ivTotalBottomNightFlag'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.llFont, "field 'llTotalBottomFont' and method 'onClick'");
    target.llTotalBottomFont = Utils.castView(view, R.id.llFont, "field 'llTotalBottomFont'", LinearLayout.class);
    llTotalBottomFontView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.llReadGuide = Utils.findRequiredViewAsType(source, R.id.ll_read_guide, "field 'llReadGuide'", FrameLayout.class);
    // The reader and speech surface are this app's own view classes, and their lookups check the
    // type the same way as for the standard widgets.
    target.readerView = Utils.findRequiredViewAsType(source, R.id.reader, "field 'readerView'", ReaderView.class);
    target.speechSurfaceView = Utils.findRequiredViewAsType(source, R.id.speech_surface_view, "field 'speechSurfaceView'", SpeechSurfaceView.class);
  }

  /**
   * Releases everything the constructor set up, so that the activity no longer holds views after
   * its layout is gone. CallSuper requires any override to call through to this method.
   */
  @Override
  @CallSuper
  public void unbind() {
    ReadActivity target = this.target;
    // A second call fails here because this.target is already null by then.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field the constructor assigned is nulled, both the clickable and the plain ones. The
    // views can then be collected even if the activity object outlives its layout.
    target.totalTop = null;
    target.ibTotalTopBack = null;
    target.btnTotalTopBuy = null;
    target.btnTotalTopTTs = null;
    target.btnTotalTopComment = null;
    target.tvTotalTopCommentNum = null;
    target.rlExportMenu = null;
    target.btnTotalTopMore = null;
    target.flAddShelf = null;
    target.tvAddBookShelf = null;
    target.fl_permission_alert = null;
    target.llTotalBottom = null;
    target.llTotalBottomPublishComment = null;
    target.btnTotalBottomCommentPost = null;
    target.llTotalBottomProgressTip = null;
    target.tvTotalBottomProgressTipTitle = null;
    target.tvTotalBottomProgressTipChapIndex = null;
    target.btnTotalBottomProgressTipRevert = null;
    target.tvTotalBottomPreChap = null;
    target.sbTotalBottomSeekBar = null;
    target.tvTotalBottomNextChap = null;
    target.llTotalBottomCatalogue = null;
    target.llTotalBottomNight = null;
    target.flIconListener = null;
    target.tvTotalBottomNightText = null;
    target.ivTotalBottomNightFlag = null;
    target.llTotalBottomFont = null;
    target.llReadGuide = null;
    target.readerView = null;
    target.speechSurfaceView = null;

    // Listeners are detached through the saved raw views. Each listener holds the activity, so one
    // left attached would keep the activity reachable from its view. The saved references are then
    // dropped as well.
    ibTotalTopBackView.setOnClickListener(null);
    ibTotalTopBackView = null;
    btnTotalTopBuyView.setOnClickListener(null);
    btnTotalTopBuyView = null;
    btnTotalTopTTsView.setOnClickListener(null);
    btnTotalTopTTsView = null;
    btnTotalTopCommentView.setOnClickListener(null);
    btnTotalTopCommentView = null;
    btnTotalTopMoreView.setOnClickListener(null);
    btnTotalTopMoreView = null;
    tvAddBookShelfView.setOnClickListener(null);
    tvAddBookShelfView = null;
    llTotalBottomView.setOnClickListener(null);
    llTotalBottomView = null;
    llTotalBottomPublishCommentView.setOnClickListener(null);
    llTotalBottomPublishCommentView = null;
    btnTotalBottomCommentPostView.setOnClickListener(null);
    btnTotalBottomCommentPostView = null;
    btnTotalBottomProgressTipRevertView.setOnClickListener(null);
    btnTotalBottomProgressTipRevertView = null;
    tvTotalBottomPreChapView.setOnClickListener(null);
    tvTotalBottomPreChapView = null;
    tvTotalBottomNextChapView.setOnClickListener(null);
    tvTotalBottomNextChapView = null;
    llTotalBottomCatalogueView.setOnClickListener(null);
    llTotalBottomCatalogueView = null;
    llTotalBottomNightView.setOnClickListener(null);
    llTotalBottomNightView = null;
    llTotalBottomFontView.setOnClickListener(null);
    llTotalBottomFontView = null;
  }
}
