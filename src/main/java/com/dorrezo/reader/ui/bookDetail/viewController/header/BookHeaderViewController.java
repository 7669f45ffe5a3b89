/*
 * Fills the book detail header from a BookDetailHolder: cover, title, author and category, word
 * and click counts, price with a live free-period countdown, guard, reward, flower and fan
 * figures, description, chapter status and ad flag. onInitView binds the views and wires the
 * reward, flower and fan rows, and onBindData then sets the views from the data and registers the
 * other click handlers each time it runs. Taps on the action areas go to an optional
 * HeaderActionListener, and the three row taps are also logged through EventLogger. A
 * CountDownTimer held in a field rewrites the price text each second until the free period ends,
 * then refreshPrice restores the normal price; onBindData cancels any running timer first. Binding
 * also brings the local Guardian records in line with the server's guard flags.
 */
package com.dorrezo.reader.ui.bookDetail.viewController.header;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dorrezo.reader.R;
import com.dorrezo.reader.api.response.BookDetailResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.Guardian;
import com.dorrezo.reader.event.AppEventBus;
import com.dorrezo.reader.event.GuardChangedEvent;
import com.dorrezo.reader.event.Label;
import com.dorrezo.reader.ui.common.BaseItemView;
import com.dorrezo.reader.utils.DensityUtils2;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.GlideImageUtils;
import com.dorrezo.reader.utils.LongParseUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.NumberUtils;
import com.dorrezo.reader.utils.StatusBarUtils;
import com.dorrezo.reader.utils.TimeUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.widget.ExpandableTextView;

import app.analytics.EventLogger;

import java.util.List;

public class BookHeaderViewController extends BaseItemView<BookDetailHolder> {

    /**
     * Receiver for the header's taps; it may be null, and each handler checks it first, so before
     * setActionListener the three rows only log and the other areas do nothing.
     */
    private HeaderActionListener actionListener;
    /**
     * The current free-period timer; startCountdown and cancelCountdown cancel it before it is
     * replaced or the view is rebound, so an older timer does not keep writing tvPrice.
     */
    CountDownTimer countDownTimer;
    @BindView(R.id.iv_header_bg)
    ImageView ivHeaderBg;
    @BindView(R.id.iv_cover)
    ImageView ivCover;
    @BindView(R.id.tv_book_name)
    TextView tvBookName;
    @BindView(R.id.tv_author_and_cate)
    TextView tvAuthorAndCate;
    @BindView(R.id.tv_words_and_clickNum)
    TextView tvWordsAndClickNum;
    @BindView(R.id.tv_last_chapter)
    TextView tvLastChapter;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_reward_num)
    TextView tvRewardNum;
    @BindView(R.id.tv_flower_num)
    TextView tvFlowerNum;
    @BindView(R.id.tv_fans_num)
    TextView tvFansNum;
    @BindView(R.id.fl_headBg)
    FrameLayout flHeadBg;
    @BindView(R.id.v_line)
    View v_line;
    @BindView(R.id.statusBarTemp)
    View statusBarTemp;
    @BindView(R.id.tv_des0)
    ExpandableTextView tvDes;
    @BindView(R.id.ll_reward)
    LinearLayout llReward;
    @BindView(R.id.iv_reward_rank1)
    ImageView ivRewardRank1;
    @BindView(R.id.iv_reward_rank2)
    ImageView ivRewardRank2;
    @BindView(R.id.iv_reward_rank3)
    ImageView ivRewardRank3;
    @BindView(R.id.iv_reward_rank4)
    ImageView ivRewardRank4;
    @BindView(R.id.iv_reward_rank5)
    ImageView ivRewardRank5;
    @BindView(R.id.iv_reward_flag)
    ImageView ivRewardFlag;
    @BindView(R.id.tv_reward_flag)
    TextView tvRewardFlag;
    @BindView(R.id.ll_reward_rank)
    LinearLayout llRewardRank;
    @BindView(R.id.ll_flower)
    LinearLayout llFlower;
    @BindView(R.id.ll_fans)
    LinearLayout llFans;
    @BindView(R.id.ll_header)
    LinearLayout llHeader;
    @BindView(R.id.ll_head_top)
    LinearLayout llHeadTop;
    @BindView(R.id.ll_head_num)
    LinearLayout llHeadNum;
    @BindView(R.id.fl1)
    FrameLayout fl1;
    @BindView(R.id.fl2)
    FrameLayout fl2;
    @BindView(R.id.fl3)
    FrameLayout fl3;
    @BindView(R.id.fl4)
    FrameLayout fl4;
    @BindView(R.id.fl5)
    FrameLayout fl5;
    @BindView(R.id.ib_guard)
    ImageButton ibGuard;
    @BindView(R.id.iv_cover_guard)
    ImageView ivCoverGuard;
    @BindView(R.id.tv_guard_num)
    TextView tvGuardNum;
    @BindView(R.id.ll_guard_count)
    LinearLayout llGuardCount;
    @BindView(R.id.ll_cate)
    LinearLayout llCate;
    @BindView(R.id.tv_update_time)
    TextView tvUpdateTime;
    /**
     * Bound to v_line1; shown and hidden together with the reward rank row.
     */
    @BindView(R.id.v_line1)
    View ll_reward_blank;
    @BindView(R.id.iv_ad_flag)
    ImageView ivAdFlag;
    @BindView(R.id.ll_ad_blank)
    public View ll_ad_blank;
    @BindView(R.id.rl_ad)
    public RelativeLayout rl_ad;

    /**
     * Holder from the last onBindData; refreshPrice reads the book id and price text from it when
     * the countdown finishes.
     */
    BookDetailHolder bookDetail;

    /**
     * Navigation and action callbacks raised by the header; this class calls go2RewardPage only
     * with true.
     */
    public interface HeaderActionListener {
        void go2RewardPage(boolean headButton);
        void go2CatePage();
        void go2GuardRank();
        void go2RewardRankPage();
        void go2FlowersPage();
        void go2FansPage();
        void addGuard();
    }

    public BookHeaderViewController(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_book_detail_head;
    }

    /**
     * Turns a second count into zero-padded day, hour, minute and second parts by taking whole
     * days, then hours, then minutes off the remainder. Days appear only when at least one day is
     * left and seconds only when none is. For 90061: 1 day, remainder 3661, 1 hour, remainder 61,
     * 1 minute, giving "01天01小时01分". For 3725: no days, 1 hour, 2 minutes, 5 seconds, giving
     * "01小时02分05秒".
     */
    public static String formatDuration(final long seconds) {
        final long SECONDS_PER_DAY = 24 * 60 * 60;
        final long SECONDS_PER_HOUR = 60 * 60;
        final long SECONDS_PER_MINUTE = 60;

        long SS = seconds;
        long dd = SS / SECONDS_PER_DAY;
        SS -= dd * SECONDS_PER_DAY;
        long hh = SS / SECONDS_PER_HOUR;
        SS -= hh * SECONDS_PER_HOUR;
        long mm = SS / SECONDS_PER_MINUTE;
        SS -= mm * SECONDS_PER_MINUTE;

        StringBuilder sb = new StringBuilder();
        if (dd > 0) {
            if (dd < 10) {
                // Padding adds a single zero, so 10 days or more print as they are, e.g. "12天".
                sb.append("0" + dd + "天");
            } else {
                sb.append(dd + "天");
            }
        }
        if (hh < 10) {
            sb.append("0" + hh + "小时");
        } else {
            sb.append(hh + "小时");
        }
        if (mm < 10) {
            sb.append("0" + mm + "分");
        } else {
            sb.append(mm + "分");
        }
        // Seconds are dropped once a day or more remains, so a multi-day countdown changes its
        // text only once a minute even though the timer ticks every second.
        if (dd == 0) {
            if (SS < 10) {
                sb.append("0" + SS + "秒");
            } else {
                sb.append(SS + "秒");
            }
        }
        return sb.toString();
    }

    /**
     * Counts of 10000 or more are shown in units of 10000 with one decimal and the 万 suffix,
     * rounded by String.format; smaller counts come back as plain digits. E.g. 123456 gives
     * "12.3万", 9999 gives "9999".
     */
    private String formatWordCount(long wordSize) {

        String str = String.valueOf(wordSize);
        if (wordSize >= 10000) {
            float num = wordSize / 10000f;
            str = String.format("%.1f", num).toString() + "万";
            return str;
        }
        return str;
    }

    /**
     * Unlike formatWordCount this divides with integer arithmetic, dropping the remainder and
     * marking it with "万+": 25999 becomes "2万+", while 9999 stays "9999".
     */
    private String formatCount(long num) {

        StringBuilder sb = new StringBuilder();
        if (num >= 10000) {
            sb.append(num / 10000 + "万+");
        } else {
            sb.append(num);
        }
        return sb.toString();
    }

    /**
     * Times are compared as epoch seconds and both bounds are strict, so the book counts as free
     * only when the flag is 1 and now lies between start and end, not on either edge.
     */
    private boolean isLimitFree(BookDetailResponse bookDetailResponse) {
        return bookDetailResponse.getIsLimitFree() == 1
                && bookDetailResponse.getLimitFreeStartTime() < System.currentTimeMillis() / 1000
                && bookDetailResponse.getLimitFreeEndTime() > System.currentTimeMillis() / 1000;
    }

    /**
     * Runs when the countdown ends: posts a Label event carrying the book id for event bus
     * subscribers, then puts back the normal price text and the regular text colour in place of
     * the orange free-period styling.
     */
    private void refreshPrice() {
        if (bookDetail != null && bookDetail.getBookDetail() != null) {
            AppEventBus.getInstance().postDefault(new Label(bookDetail.getBookDetail().getBookId()));
        }

        tvPrice.setText(bookDetail.getBookDetail().getPriceInfo());
        tvPrice.setTextColor(context.getResources().getColor(R.color.color_text_4));
    }

    /**
     * The argument is treated as epoch seconds and multiplied by 1000, so the timer runs for the
     * milliseconds left until that moment and ticks once a second. E.g. an end of 1,000,100 s with
     * the clock at 1,000,000,000 ms gives a 100,000 ms run. Any older timer is cancelled first so
     * only the newest one updates tvPrice.
     */
    private void startCountdown(Long endMillis) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(endMillis * 1000 - System.currentTimeMillis(), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                showCountdownPrice(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                refreshPrice();
            }
        };
        countDownTimer.start();
    }

    /**
     * Converts the remaining milliseconds to whole seconds before formatting; 3,725,000 ms becomes
     * 3725 s and the text ends in "01小时02分05秒".
     */
    private void showCountdownPrice(long millisUntilFinished) {
        tvPrice.setText("限免中 | 还有" + formatDuration(millisUntilFinished / 1000));
    }

    /**
     * Views must be bound before any listener is set, since the fields stay null until
     * ButterKnife.bind fills them. The reward, flower and fan rows forward to the listener when
     * one is set and log a click event for /book_detail either way, tagged with the row name, user
     * id, network type and client IP.
     */
    @Override
    protected void onInitView(View view) {
        ButterKnife.bind(this, view);
        llReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.go2RewardPage(true);
                }
                //reward
                EventLogger.getInstance().logCustomEvent(App.getZLAnswerDevice(),"info","user","click","native",
                        "/book_detail","reward", UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()),
                        DeviceUtils.getClientIp(),
                        App.getZlAnswerAppInfo(),"");
            }
        });

        llFlower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.go2FlowersPage();
                }
                //flower
                EventLogger.getInstance().logCustomEvent(App.getZLAnswerDevice(),"info","user","click","native",
                        "/book_detail","flower", UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()),
                        DeviceUtils.getClientIp(),
                        App.getZlAnswerAppInfo(),"");
            }
        });

        llFans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.go2FansPage();
                }
                //fans
                EventLogger.getInstance().logCustomEvent(App.getZLAnswerDevice(),"info","user","click","native",
                        "/book_detail","fans", UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()),
                        DeviceUtils.getClientIp(),
                        App.getZlAnswerAppInfo(),"");

            }
        });

    }

    /**
     * Resets the header before filling it, since the same view can be rebound: the old timer is
     * stopped, the background is set to white, and the top, number, line, description and category
     * sections are made visible again, so a description hidden on an earlier bind reappears when
     * the new book has one.
     */
    @Override
    protected void onBindData(BookDetailHolder data) {
        bookDetail = data;
        cancelCountdown();
        llHeader.setBackgroundResource(android.R.color.white);
        llHeadTop.setVisibility(View.VISIBLE);
        llHeadNum.setVisibility(View.VISIBLE);
        v_line.setVisibility(View.VISIBLE);
        tvDes.setVisibility(View.VISIBLE);
        llCate.setVisibility(View.VISIBLE);

        //API 19以上按状态栏高度设置头部背景和占位高度
        if (Build.VERSION.SDK_INT > 19) {
            // The test is strictly above 19, so API 20 and later take this branch: the header
            // background grows to 174 dp plus the status bar height and the placeholder takes
            // exactly the status bar height, while older versions get a zero-height placeholder.
            int statusHeight = StatusBarUtils.getStatusBarHeight(context);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils2.dip2px(context, 174) + statusHeight);
            flHeadBg.setLayoutParams(layoutParams);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusHeight);
            statusBarTemp.setLayoutParams(layoutParams2);
        } else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            statusBarTemp.setLayoutParams(layoutParams);
        }

        GlideImageUtils.loadImageWithPlaceholderNoAnimate(context, data.getBookDetail().getBookCoverUrl(),
                ivCover, R.mipmap.img_default_picture_gray,
                R.mipmap.img_default_picture_gray);
        tvBookName.setText(data.getBookDetail().getBookName());
        tvAuthorAndCate.setText(data.getBookDetail().getBookAuthor() + " | " + data.getBookDetail().getClassName());
        //免费or价格
        if (isLimitFree(data.getBookDetail())) {
            // The book's own free period is checked first; if it is not active, a device-wide end
            // time from DeviceUtils can still start the same countdown, and only when neither
            // applies is the ordinary price shown. Both free cases set the orange colour, and the
            // timer's ticks replace the short placeholder text with the time left.
            tvPrice.setText("限免中 | ");
            startCountdown(data.getBookDetail().getLimitFreeEndTime());
            tvPrice.setTextColor(Color.parseColor("#ff801a"));
        } else if (DeviceUtils.getLimitFreeEndTime() > System.currentTimeMillis() / 1000) {
            tvPrice.setText("限免中 | ");
            startCountdown(DeviceUtils.getLimitFreeEndTime());
            tvPrice.setTextColor(Color.parseColor("#ff801a"));
        } else {
            tvPrice.setText(data.getBookDetail().getPriceInfo());
        }

        // Builds the words-and-clicks line, adding the " | " separator only when a word count is
        // already present; tvWordsAndClickNum receives it further down. E.g. size 123456 and 5000
        // clicks give "12.3万字 | 5000点击", zero size gives just "5000点击", and both zero leave the
        // line empty.
        StringBuilder sb = new StringBuilder();
        if (data.getBookDetail().getBookSize() > 0) {
            sb.append(formatWordCount(data.getBookDetail().getBookSize()) + "字");
        }
        if (data.getBookDetail().getClickNum() > 0) {
            if (!TextUtils.isEmpty(sb.toString())) {
                sb.append(" | ");
            }
            sb.append(formatWordCount(data.getBookDetail().getClickNum()) + "点击");
        }

        // The count is parsed for the tier choice, but the raw server string is what appears in
        // the label. Tiers pick the cover badge: 1–10, 11–50, 51–100, 101–300, 301–500, 501–1000,
        // 1001–2000, 2001–3000, 3001–5000 and 5001 upward each get their own drawable, so 750
        // guards selects img_noble_icon_2. Zero or less hides both the badge and the count row.
        int guardCount = NumberUtils.parseInt(data.getBookDetail().getGuardCount());
        if (guardCount > 0) {
            llGuardCount.setVisibility(View.VISIBLE);
            ivCoverGuard.setVisibility(View.VISIBLE);
            tvGuardNum.setText(data.getBookDetail().getGuardCount() + "人守护中");

            if (guardCount >= 5001) {
                ivCoverGuard.setImageResource(R.drawable.img_noble_award1);
            } else if (guardCount >= 3001) {
                ivCoverGuard.setImageResource(R.drawable.img_noble_icon_5);
            } else if (guardCount >= 2001) {
                ivCoverGuard.setImageResource(R.drawable.img_noble_icon_4);
            } else if (guardCount >= 1001) {
                ivCoverGuard.setImageResource(R.drawable.img_noble_icon_3);
            } else if (guardCount >= 501) {
                ivCoverGuard.setImageResource(R.drawable.img_noble_icon_2);
            } else if (guardCount >= 301) {
                ivCoverGuard.setImageResource(R.drawable.img_noble_icon_1);
            } else if (guardCount >= 101) {
                ivCoverGuard.setImageResource(R.drawable.img_noble_icon_0);
            } else if (guardCount >= 51) {
                ivCoverGuard.setImageResource(R.drawable.img_noble_icon0);
            } else if (guardCount >= 11) {
                ivCoverGuard.setImageResource(R.drawable.img_noble_icon);
            } else if (guardCount >= 1) {
                ivCoverGuard.setImageResource(R.drawable.img_noble_award0);
            }
        } else {
            ivCoverGuard.setVisibility(View.GONE);
            llGuardCount.setVisibility(View.GONE);
        }

        // The listener is registered again on every bind; whether the button is visible is decided
        // further down.
        ibGuard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.addGuard();
                }
            }
        });

        // Keeps the local Guardian row in step with the server flags. A record exists only
        // while guardAble and isGuard are both 1. GuardChangedEvent is posted only when a record
        // is actually inserted or deleted, not on every bind.
        if (data.getBookDetail().getGuardAble() == 1 && data.getBookDetail().getIsGuard() == 1) {
            if (Guardian.getByBookAndUser(data.getBookDetail().getBookId(), UserSessionUtils.getUserId()).isEmpty()) {
                Guardian.insert(Guardian.create(LongParseUtils.parseStringToLong(UserSessionUtils.getUserId()),
                        data.getBookDetail().getBookId(), 0L, System.currentTimeMillis()/1000,
                        System.currentTimeMillis()/1000, 2L));
                AppEventBus.getInstance().postDefault(new GuardChangedEvent());
            }
        } else {
            if (!Guardian.getByBookAndUser(data.getBookDetail().getBookId(), UserSessionUtils.getUserId()).isEmpty()) {
                Guardian.deleteByBookAndUser(data.getBookDetail().getBookId(), UserSessionUtils.getUserId());
                AppEventBus.getInstance().postDefault(new GuardChangedEvent());
            }
        }

        // A book that shows ads never offers the guard button; otherwise it appears only while
        // guarding is allowed and the user is not yet guarding, which is a case where the sync
        // above removes any local Guardian record.
        if (data.getBookDetail().getIsShowAd() == 1) {
            ibGuard.setVisibility(View.GONE);
        } else {
            // 显示加入守护按钮的条件
            if (data.getBookDetail().getGuardAble() == 1 && data.getBookDetail().getIsGuard() == 0) {
                ibGuard.setVisibility(View.VISIBLE);
            } else {
                ibGuard.setVisibility(View.GONE);
            }
        }

        tvWordsAndClickNum.setText(sb.toString());

        // Each of the three totals goes through formatCount, so 12000 rewards show as "1万+".
        tvRewardNum.setText(formatCount(data.getBookDetail().getRewardNum()));
        tvFlowerNum.setText(formatCount(data.getBookDetail().getFlowerNum()));
        tvFansNum.setText(formatCount(data.getBookDetail().getFansNum()));

        // An empty description hides the view; otherwise a tap flips the expanded state, but only
        // while the expand icon is shown, so taps do nothing when it is not.
        if (TextUtils.isEmpty(data.getBookDetail().getBookDescription())) {
            tvDes.setVisibility(View.GONE);
        } else {
            tvDes.setText(data.getBookDetail().getBookDescription());
            tvDes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tvDes.expandIconShown) {
                        if (tvDes.isExpanded()) {
                            tvDes.setExpanded(false);
                        } else {
                            tvDes.setExpanded(true);
                        }
                    }
                }
            });
        }

        //1已完结
        if (data.getBookDetail().getIsFinished() == 1) {
            // Finished books show the chapter total and a fixed finished label; ongoing ones show
            // the latest chapter title and how long ago it updated, with both times passed in
            // epoch seconds.
            tvLastChapter.setText("共" + data.getBookDetail().getTotalChapters() + "章");
            tvUpdateTime.setText("已完结");
        } else {
            tvLastChapter.setText("连载至" + data.getBookDetail().getLastChapterTitle());
            tvUpdateTime.setText(TimeUtils.formatRelativeDateShort(data.getBookDetail().getLastChapterUpdateTime(), System.currentTimeMillis() / 1000));
        }

        llCate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.go2CatePage();
                }
            }
        });

        // A null list hides the rank row and its spacer line; a non-null list shows them, even
        // when it is empty. Up to five avatars are loaded in order into the five slots; entries
        // after the fifth are ignored, and slots past the list size are not touched by this bind.
        List<BookDetailResponse.RewardUser> rewardUsers = data.getBookDetail().getRewardUsers();
        if (rewardUsers != null) {
            llRewardRank.setVisibility(View.VISIBLE);
            ll_reward_blank.setVisibility(View.VISIBLE);
            if (rewardUsers.size() >= 1) {
                GlideImageUtils.loadImageWithTransform(getView().getContext(),
                        rewardUsers.get(0).getUserPic(), ivRewardRank1);
            }
            if (rewardUsers.size() >= 2) {
                GlideImageUtils.loadImageWithTransform(getView().getContext(),
                        rewardUsers.get(1).getUserPic(), ivRewardRank2);
            }
            if (rewardUsers.size() >= 3) {
                GlideImageUtils.loadImageWithTransform(getView().getContext(),
                        rewardUsers.get(2).getUserPic(), ivRewardRank3);
            }
            if (rewardUsers.size() >= 4) {
                GlideImageUtils.loadImageWithTransform(getView().getContext(),
                        rewardUsers.get(3).getUserPic(), ivRewardRank4);
            }
            if (rewardUsers.size() >= 5) {
                GlideImageUtils.loadImageWithTransform(getView().getContext(),
                        rewardUsers.get(4).getUserPic(), ivRewardRank5);
            }
        } else {
            llRewardRank.setVisibility(View.GONE);
            ll_reward_blank.setVisibility(View.GONE);
        }


        // The flag icon and its text open the same reward page as the reward row, but without the
        // click logging done there.
        ivRewardFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.go2RewardPage(true);
                }
            }
        });
        tvRewardFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.go2RewardPage(true);
                }
            }
        });
        // All five avatar frames open the same reward rank page, whatever the number of users
        // shown.
        fl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.go2RewardRankPage();
                }
            }
        });
        fl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.go2RewardRankPage();
                }
            }
        });
        fl3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.go2RewardRankPage();
                }
            }
        });
        fl4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.go2RewardRankPage();
                }
            }
        });
        fl5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.go2RewardRankPage();
                }
            }
        });

        // Tapping the cover opens the guard ranking.
        ivCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.go2GuardRank();
                }
            }
        });

        // The ad flag appears only for ad users whose book has isShowAd set to something other
        // than 0; every other case hides it.
        if (!UserSessionUtils.isAdUser()) {
            ivAdFlag.setVisibility(View.GONE);
        } else {
            if (data.getBookDetail().getIsShowAd() == 0) {                                  // 控制是否显示有广告的标志
                ivAdFlag.setVisibility(View.GONE);
                ivAdFlag.setImageResource(R.drawable.banner_flag_none);
            } else {
                ivAdFlag.setVisibility(View.VISIBLE);
                ivAdFlag.setImageResource(R.drawable.banner_flag);
            }
        }

    }

    /**
     * Loads url into the header image and reveals the background frame only once the image is
     * ready, so a failed load leaves the frame's visibility as it was. Both callbacks return
     * false, letting Glide finish the request in its usual way.
     */
    public void setHeaderBackground(String url) {
        GlideImageUtils.loadImageWithListener(context, url, ivHeaderBg, new RequestListener() {
            @Override
            public boolean onException(Exception e, Object o, Target target, boolean b) {
                return false;
            }

            @Override
            public boolean onResourceReady(Object o, Object o2, Target target, boolean b, boolean b2) {
                flHeadBg.setVisibility(View.VISIBLE);
                return false;
            }
        });
    }

    /**
     * Accepts null; each handler checks the listener before calling it.
     */
    public void setActionListener(HeaderActionListener listener) {
        actionListener = listener;
    }

    /**
     * Stops the ticks but keeps the reference, so a later startCountdown cancels it again without
     * effect. Owners can call this when the header goes away so the timer stops writing tvPrice.
     */
    public void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

}
