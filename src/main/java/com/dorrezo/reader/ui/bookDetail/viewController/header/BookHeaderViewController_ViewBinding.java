/*
 * Links a BookHeaderViewController's header fields to the views of an inflated layout, and later
 * clears them. The constructor looks up each id inside source and stores the result straight into
 * the target's fields, so those fields must be reachable from this package. unbind nulls the same
 * fields. One binding serves one target: after unbind it keeps no reference, and a second unbind
 * throws. The constructor is marked for the UI thread.
 */
package com.dorrezo.reader.ui.bookDetail.viewController.header;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrezo.reader.R;
import com.dorrezo.reader.widget.ExpandableTextView;

public class BookHeaderViewController_ViewBinding implements Unbinder {
  /**
   * The controller being filled. It is set from construction until unbind and null afterwards,
   * which is how unbind detects a repeated call.
   */
  private BookHeaderViewController target;

  /**
   * Each required lookup searches the hierarchy of source by id. If an id is missing, or the view
   * found is not of the requested class, ButterKnife throws an IllegalStateException naming the
   * field. A layout without any of these views therefore fails here, not later through a null
   * field.
   */
  @UiThread
  public BookHeaderViewController_ViewBinding(BookHeaderViewController target, View source) {
    this.target = target;

    target.llHeader = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'llHeader'", LinearLayout.class);
    target.ivHeaderBg = Utils.findRequiredViewAsType(source, R.id.iv_header_bg, "field 'ivHeaderBg'", ImageView.class);
    target.flHeadBg = Utils.findRequiredViewAsType(source, R.id.fl_head_bg, "field 'flHeadBg'", FrameLayout.class);
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", ImageView.class);
    target.ivCoverGuard = Utils.findRequiredViewAsType(source, R.id.iv_cover_guard, "field 'ivCoverGuard'", ImageView.class);
    target.ivAdFlag = Utils.findRequiredViewAsType(source, R.id.iv_ad_flag, "field 'ivAdFlag'", ImageView.class);
    target.tvBookName = Utils.findRequiredViewAsType(source, R.id.tv_book_name, "field 'tvBookName'", TextView.class);
    target.tvAuthorAndCate = Utils.findRequiredViewAsType(source, R.id.tv_author_and_cate, "field 'tvAuthorAndCate'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    target.tvWordsAndClickNum = Utils.findRequiredViewAsType(source, R.id.tv_words_and_click_num, "field 'tvWordsAndClickNum'", TextView.class);
    target.llReward = Utils.findRequiredViewAsType(source, R.id.ll_reward, "field 'llReward'", LinearLayout.class);
    target.llGuardCount = Utils.findRequiredViewAsType(source, R.id.ll_guard_count, "field 'llGuardCount'", LinearLayout.class);
    target.tvGuardNum = Utils.findRequiredViewAsType(source, R.id.tv_guard_num, "field 'tvGuardNum'", TextView.class);
    target.tvRewardNum = Utils.findRequiredViewAsType(source, R.id.tv_reward_num, "field 'tvRewardNum'", TextView.class);
    target.llFlower = Utils.findRequiredViewAsType(source, R.id.ll_flower, "field 'llFlower'", LinearLayout.class);
    target.tvFlowerNum = Utils.findRequiredViewAsType(source, R.id.tv_flower_num, "field 'tvFlowerNum'", TextView.class);
    target.llFans = Utils.findRequiredViewAsType(source, R.id.ll_fans, "field 'llFans'", LinearLayout.class);
    target.tvFansNum = Utils.findRequiredViewAsType(source, R.id.tv_fans_num, "field 'tvFansNum'", TextView.class);
    // tvDes is cast to the app's ExpandableTextView, so the layout's tv_des must be that widget or
    // a subclass of it.
    target.tvDes = Utils.findRequiredViewAsType(source, R.id.tv_des, "field 'tvDes'", ExpandableTextView.class);
    target.llCate = Utils.findRequiredViewAsType(source, R.id.ll_cate, "field 'llCate'", LinearLayout.class);
    target.tvLastChapter = Utils.findRequiredViewAsType(source, R.id.tv_last_chapter, "field 'tvLastChapter'", TextView.class);
    target.tvUpdateTime = Utils.findRequiredViewAsType(source, R.id.tv_update_time, "field 'tvUpdateTime'", TextView.class);
    // statusBarTemp, v_line, ll_reward_blank and ll_ad_blank are fetched as plain View with no
    // cast, so the layout may use any view type for these ids.
    target.statusBarTemp = Utils.findRequiredView(source, R.id.status_bar_temp, "field 'statusBarTemp'");
    target.llHeadTop = Utils.findRequiredViewAsType(source, R.id.ll_head_top, "field 'llHeadTop'", LinearLayout.class);
    target.llHeadNum = Utils.findRequiredViewAsType(source, R.id.ll_head_num, "field 'llHeadNum'", LinearLayout.class);
    target.v_line = Utils.findRequiredView(source, R.id.v_line, "field 'v_line'");
    target.llRewardRank = Utils.findRequiredViewAsType(source, R.id.ll_reward_rank, "field 'llRewardRank'", LinearLayout.class);
    // The five rank images and, further down, the five frames fl1 to fl5 are bound one field per
    // id. Each lookup is required, so the layout must supply all five of each.
    target.ivRewardRank1 = Utils.findRequiredViewAsType(source, R.id.iv_reward_rank1, "field 'ivRewardRank1'", ImageView.class);
    target.ivRewardRank2 = Utils.findRequiredViewAsType(source, R.id.iv_reward_rank2, "field 'ivRewardRank2'", ImageView.class);
    target.ivRewardRank3 = Utils.findRequiredViewAsType(source, R.id.iv_reward_rank3, "field 'ivRewardRank3'", ImageView.class);
    target.ivRewardRank4 = Utils.findRequiredViewAsType(source, R.id.iv_reward_rank4, "field 'ivRewardRank4'", ImageView.class);
    target.ivRewardRank5 = Utils.findRequiredViewAsType(source, R.id.iv_reward_rank5, "field 'ivRewardRank5'", ImageView.class);
    target.ivRewardFlag = Utils.findRequiredViewAsType(source, R.id.iv_reward_flag, "field 'ivRewardFlag'", ImageView.class);
    target.tvRewardFlag = Utils.findRequiredViewAsType(source, R.id.tv_reward_flag, "field 'tvRewardFlag'", TextView.class);
    target.ll_reward_blank = Utils.findRequiredView(source, R.id.ll_reward_blank, "field 'll_reward_blank'");
    target.ibGuard = Utils.findRequiredViewAsType(source, R.id.ib_guard, "field 'ibGuard'", ImageButton.class);
    target.ll_ad_blank = Utils.findRequiredView(source, R.id.ll_ad_blank, "field 'll_ad_blank'");
    target.rl_ad = Utils.findRequiredViewAsType(source, R.id.rl_ad, "field 'rl_ad'", RelativeLayout.class);
    target.fl1 = Utils.findRequiredViewAsType(source, R.id.fl1, "field 'fl1'", FrameLayout.class);
    target.fl2 = Utils.findRequiredViewAsType(source, R.id.fl2, "field 'fl2'", FrameLayout.class);
    target.fl3 = Utils.findRequiredViewAsType(source, R.id.fl3, "field 'fl3'", FrameLayout.class);
    target.fl4 = Utils.findRequiredViewAsType(source, R.id.fl4, "field 'fl4'", FrameLayout.class);
    target.fl5 = Utils.findRequiredViewAsType(source, R.id.fl5, "field 'fl5'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read into a local before the field is cleared. The nulling below still reaches
    // the controller, while this binding already counts as cleared.
    BookHeaderViewController target = this.target;
    // A second call fails loudly instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field assigned in the constructor is nulled here, so the controller stops holding the
    // view tree. A field added to the constructor needs a matching line in this list.
    target.llHeader = null;
    target.ivHeaderBg = null;
    target.flHeadBg = null;
    target.ivCover = null;
    target.ivCoverGuard = null;
    target.ivAdFlag = null;
    target.tvBookName = null;
    target.tvAuthorAndCate = null;
    target.tvPrice = null;
    target.tvWordsAndClickNum = null;
    target.llReward = null;
    target.llGuardCount = null;
    target.tvGuardNum = null;
    target.tvRewardNum = null;
    target.llFlower = null;
    target.tvFlowerNum = null;
    target.llFans = null;
    target.tvFansNum = null;
    target.tvDes = null;
    target.llCate = null;
    target.tvLastChapter = null;
    target.tvUpdateTime = null;
    target.statusBarTemp = null;
    target.llHeadTop = null;
    target.llHeadNum = null;
    target.v_line = null;
    target.llRewardRank = null;
    target.ivRewardRank1 = null;
    target.ivRewardRank2 = null;
    target.ivRewardRank3 = null;
    target.ivRewardRank4 = null;
    target.ivRewardRank5 = null;
    target.ivRewardFlag = null;
    target.tvRewardFlag = null;
    target.ll_reward_blank = null;
    target.ibGuard = null;
    target.ll_ad_blank = null;
    target.rl_ad = null;
    target.fl1 = null;
    target.fl2 = null;
    target.fl3 = null;
    target.fl4 = null;
    target.fl5 = null;
  }
}
