/*
 * Explore tab of the web store: a top bar with the page title and one corner slot that shows one
 * of three views. A progress bar appears while audio playback is being prepared, a play icon when
 * the user has play history, and a search icon otherwise. The play icon and the progress bar both
 * open the full-screen audiobook player at the last played chapter; the search icon opens the
 * store search. updatePlayingState and updatePlayFlags both choose the slot and do nothing harmful
 * when the views are unbound.
 */
package com.dorrezo.reader.ui.webstore;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.dorrezo.reader.R;
import com.dorrezo.reader.audio.ui.AudioBookFullScreenPlayerActivity;
import com.dorrezo.reader.db.PlayHistory;
import com.dorrezo.reader.db.entity.AudioBookInfo;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.widget.ZLTopBar;

public class ExploreFragment extends BaseBookStoreFragment {

    @BindView(R.id.zl_topbar)
    ZLTopBar zlTopBar;
    @BindView(R.id.pb_playing)
    ProgressBar playingBar;
    @BindView(R.id.iv_play)
    ImageView ivPlayFlag;
    @BindView(R.id.iv_search)
    ImageView ivSearchFlag;

    /**
     * Creates the fragment with the page URL and title stored under the argument keys "URL" and
     * "title".
     */
    public static ExploreFragment newInstance(String URL, String title) {
        ExploreFragment fragment = new ExploreFragment();
        Bundle bundle = new Bundle();
        bundle.putString("URL", URL);
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onTabChanged() {
        // Resets the top bar title to the title field.
        zlTopBar.setCenterTitle(title);
    }

    /**
     * Status 1 forces the progress bar. The playingBar null check skips all work while the views
     * are unbound.
     */
    public void updatePlayingState(final String currentBookId, int currentPlayStatus,
                                   final String currentChapterId) {
        if (playingBar != null) {
            // status 1: playback is being prepared
            if (currentPlayStatus == 1) {
                playingBar.setVisibility(View.VISIBLE);
                ivPlayFlag.setVisibility(View.GONE);
                ivSearchFlag.setVisibility(View.GONE);
            } else {
                // Any status other than 1 hides the progress bar and chooses by play history: a
                // PlayHistory row for the current user shows the play icon, and no row shows
                // search.
                if (getLastPlayedBook() != null) {
                    playingBar.setVisibility(View.GONE);
                    ivPlayFlag.setVisibility(View.VISIBLE);
                    ivSearchFlag.setVisibility(View.GONE);
                } else {
                    playingBar.setVisibility(View.GONE);
                    ivPlayFlag.setVisibility(View.GONE);
                    ivSearchFlag.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Latest play history row for the current user, or null when there is none; it is queried anew
     * on each call.
     */
    public PlayHistory getLastPlayedBook() {
        return PlayHistory.findLatestByUser(UserSessionUtils.getUserId());
    }

    /**
     * While the progress bar is visible, only search is hidden, so a pending playback indicator is
     * not replaced. A null ivPlayFlag means the views are unbound, so nothing else is touched.
     */
    public void updatePlayFlags() {
        if (ivPlayFlag == null || playingBar.getVisibility() == View.VISIBLE) {
            if (ivSearchFlag != null) {
                ivSearchFlag.setVisibility(View.GONE);
            }
            return;
        }

        //show last play book
        if (getLastPlayedBook() != null) {
            ivSearchFlag.setVisibility(View.GONE);
            ivPlayFlag.setVisibility(View.VISIBLE);
        } else {
            ivPlayFlag.setVisibility(View.GONE);
            ivSearchFlag.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void rxSubscription() {
        super.rxSubscription();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        zlTopBar.setTopBarBackBackgroundRes(0);
        zlTopBar.setCenterTitle(title);
        zlTopBar.setShadowAlpha(1.0F);
        zlTopBar.backgroundView.setVisibility(View.VISIBLE);
        // Hidden first because updatePlayFlags returns early while the progress bar is visible;
        // hiding it lets the play-or-search choice run.
        playingBar.setVisibility(View.GONE);
        updatePlayFlags();
        ivSearchFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(WebStoreNavigator.getInstance().createSearchIntent(getActivity()));
            }
        });

        ivPlayFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PlayHistory row is used as an AudioBookInfo. With no history, a toast says
                // no audiobook has been played yet.
                AudioBookInfo bookInfo = getLastPlayedBook();
                if (bookInfo == null) {
                    ToastUtils.getInstance().showShortToast("还没有播放过音频书");
                    return;
                }
                String bookId = bookInfo.getBookId();
                String chapterId = bookInfo.getChapterId();
                // A history row without a chapter id does nothing, and so does a click after the
                // fragment has left its activity.
                if (!TextUtils.isEmpty(chapterId)) {
                    if (getActivity() != null) {
                        Intent intentPlayer = new Intent(getActivity(), AudioBookFullScreenPlayerActivity.class);
                        intentPlayer.putExtra("INTENT_KEY_BOOKID", bookId);
                        intentPlayer.putExtra("INTENT_KEY_CHAPTERID", chapterId);
                        intentPlayer.putExtra("INTENT_KEY_BOOKNAME", "");
                        intentPlayer.putExtra("KEY_SCREEN_FROM", 20);
                        startActivity(intentPlayer);
                        // The translucent background animations replace the default activity
                        // transition.
                        getActivity().overridePendingTransition(R.anim.translucent_bg_appear, R.anim.translucent_bg_disappear);
                    }
                }
            }
        });

        // Tapping the progress bar behaves exactly like tapping the play icon.
        playingBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioBookInfo bookInfo = getLastPlayedBook();
                if (bookInfo == null) {
                    ToastUtils.getInstance().showShortToast("还没有播放过音频书");
                    return;
                }
                String bookId = bookInfo.getBookId();
                String chapterId = bookInfo.getChapterId();
                if (!TextUtils.isEmpty(chapterId)) {
                    if (getActivity() != null) {
                        Intent intentPlayer = new Intent(getActivity(), AudioBookFullScreenPlayerActivity.class);
                        intentPlayer.putExtra("INTENT_KEY_BOOKID", bookId);
                        intentPlayer.putExtra("INTENT_KEY_CHAPTERID", chapterId);
                        intentPlayer.putExtra("INTENT_KEY_BOOKNAME", "");
                        intentPlayer.putExtra("KEY_SCREEN_FROM", 20);
                        startActivity(intentPlayer);
                        getActivity().overridePendingTransition(R.anim.translucent_bg_appear, R.anim.translucent_bg_disappear);
                    }
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_explore;
    }

    @Override
    public String getPageCode() {
        return "zlr4";
    }
}
