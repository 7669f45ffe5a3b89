/*
 * Builds a search screen that shows a fixed set of hot keywords in two-column rows and records
 * typed searches in a per-user history. onCreate binds the views, fills App.hotSearch with nine
 * sample beans, lays them out as row views, and listens for the keyboard's search action. A
 * submitted search is shown as a toast and saved to SearchHistory, which is trimmed toward ten
 * entries and updates the time when the keyword is already present. A tap on the rank area of the
 * last row opens the web store.
 */
package com.dorrezo.reader.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrezo.reader.R;
import com.dorrezo.reader.api.response.AppConfResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.SearchHistory;
import com.dorrezo.reader.ui.common.BaseActivity;
import com.dorrezo.reader.ui.webstore.WebStoreNavigator;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.LongParseUtils;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.UserSessionUtils;

import java.util.ArrayList;
import java.util.List;

public class TestLayoutActivity extends BaseActivity {

    @BindView(R.id.act_input)
    AutoCompleteTextView actInput;
    @BindView(R.id.ll_history)
    LinearLayout llHistory;
    @BindView(R.id.ll_hot_container)
    LinearLayout llHotContainer;
    @BindView(R.id.ll_hot)
    LinearLayout llHot;

    /**
     * loadHotSearch reads exactly nine entries from this array, so it must keep at least nine
     * keywords.
     */
    String[] hotKeywords = {"绝世武神","无限宇宙", "混血", "我的美女总裁老婆", "天空之城", "微微一笑", "黑道特种兵","汝拉","奋斗"};

    /**
     * Set in onCreate before showHotSearch runs, since every row is inflated through it.
     */
    LayoutInflater inflater;

    /**
     * Replaces the shared App.hotSearch list with nine beans; indexes 0, 3 and 6 are flagged
     * "hot", index 2 "new", and the rest carry an empty flag.
     */
    private void loadHotSearch() {
        App.hotSearch = new ArrayList();
        for (int i = 0; i < 9; i++) {
            AppConfResponse.HotSearchBean bean = new AppConfResponse.HotSearchBean();
            bean.setFlag(i % 3 == 0 ? "hot" : "");
            if (i == 2) {
                bean.setFlag("new");
            }
            bean.setKeyword(hotKeywords[i]);
            App.hotSearch.add(bean);
        }
    }



    private void showHotSearch() {
        // Existing rows are removed first so repeated calls do not stack duplicate rows.
        llHot.removeAllViews();
        if (App.hotSearch == null || App.hotSearch.isEmpty()) {
            llHotContainer.setVisibility(View.GONE);
            return;
        }
        llHotContainer.setVisibility(View.VISIBLE);
        // Two keywords share a row, so the row count rounds up: nine entries give 9 / 2 + 1 = 5
        // rows.
        int size = App.hotSearch.size() % 2 == 0 ? (App.hotSearch.size()/2) : (App.hotSearch.size()/2 + 1);
        for (int i = 0; i < size; i++) {
            LinearLayout convertView;
            // The last row uses the single-item layout, whose right side is the rank entry that
            // opens the store rather than a second keyword.
            if (i == size - 1) {
                convertView = (LinearLayout) inflater.inflate(R.layout.item_search_hot_single, null);
                LinearLayout llLeft = (LinearLayout) convertView.findViewById(R.id.ll_left);
                LinearLayout llRight = (LinearLayout) convertView.findViewById(R.id.ll_hot_rank);
                llLeft.setOnClickListener((view) -> {
                    if (view.getTag() != null) {
                        String bookName = (String) view.getTag();
                    }
                });
                llRight.setOnClickListener((view) -> openStore(view));
                llHot.addView(convertView);
            } else {
                convertView = (LinearLayout) inflater.inflate(R.layout.item_search_hot, null);
                LinearLayout llLeft = (LinearLayout) convertView.findViewById(R.id.ll_left);
                LinearLayout llRight = (LinearLayout) convertView.findViewById(R.id.ll_right);
                llLeft.setOnClickListener((view) -> {
                    if (view.getTag() != null) {
                        String bookName = (String) view.getTag();
                    }
                });
                llRight.setOnClickListener((view) -> {
                    if (view.getTag() != null) {
                        String bookName = (String) view.getTag();
                    }
                });
                llHot.addView(convertView);
            }
        }
        // Second pass fills the rows built above: entry i goes to row i / 2, even i on the left
        // and odd i on the right; with nine entries, entry 8 lands on the left of row 4, the
        // single-item row.
        for (int i = 0; i < App.hotSearch.size(); i++) {
            AppConfResponse.HotSearchBean data = App.hotSearch.get(i);
            int index = i/2;

            // The child index is capped at 4, the fifth row.
            View convertView = llHot.getChildAt(index > 4 ? 4 : index);
            if (index != size) {
                if (i % 2 == 0) {
                    LinearLayout llLeft = (LinearLayout) convertView.findViewById(R.id.ll_left);
                    TextView tvNameLeft = (TextView) convertView.findViewById(R.id.tv_name_left);
                    FrameLayout flHotLeft = (FrameLayout) convertView.findViewById(R.id.fl_hot_left);
                    FrameLayout flNewLeft = (FrameLayout) convertView.findViewById(R.id.fl_new_left);
                    llLeft.setTag(data.getKeyword());
                    tvNameLeft.setText(data.getKeyword());
                    // The flag selects which badge is visible: "hot" shows the hot badge, "new"
                    // the new badge, anything else hides both.
                    if ("hot".equals(data.getFlag())) {
                        flHotLeft.setVisibility(View.VISIBLE);
                        flNewLeft.setVisibility(View.GONE);
                    } else if ("new".equals(data.getFlag())) {
                        flHotLeft.setVisibility(View.GONE);
                        flNewLeft.setVisibility(View.VISIBLE);
                    } else {
                        flHotLeft.setVisibility(View.GONE);
                        flNewLeft.setVisibility(View.GONE);
                    }
                } else {
                    LinearLayout llRight = (LinearLayout) convertView.findViewById(R.id.ll_right);
                    TextView tvNameRight = (TextView) convertView.findViewById(R.id.tv_name_right);
                    FrameLayout flHotRight = (FrameLayout) convertView.findViewById(R.id.fl_hot_right);
                    FrameLayout flNewRight = (FrameLayout) convertView.findViewById(R.id.fl_new_right);
                    llRight.setTag(data.getKeyword());
                    tvNameRight.setText(data.getKeyword());
                    if ("hot".equals(data.getFlag())) {
                        flHotRight.setVisibility(View.VISIBLE);
                        flNewRight.setVisibility(View.GONE);
                    } else if ("new".equals(data.getFlag())) {
                        flHotRight.setVisibility(View.GONE);
                        flNewRight.setVisibility(View.VISIBLE);
                    } else {
                        flHotRight.setVisibility(View.GONE);
                        flNewRight.setVisibility(View.GONE);
                    }
                }
            } else {
                LinearLayout llLeft = (LinearLayout) convertView.findViewById(R.id.ll_left);
                TextView tvNameLeft = (TextView) convertView.findViewById(R.id.tv_name_left);
                FrameLayout flHotLeft = (FrameLayout) convertView.findViewById(R.id.fl_hot_left);
                FrameLayout flNewLeft = (FrameLayout) convertView.findViewById(R.id.fl_new_left);
                llLeft.setTag(data.getKeyword());
                tvNameLeft.setText(data.getKeyword());
                if ("hot".equals(data.getFlag())) {
                    flHotLeft.setVisibility(View.VISIBLE);
                    flNewLeft.setVisibility(View.GONE);
                } else if ("new".equals(data.getFlag())) {
                    flHotLeft.setVisibility(View.GONE);
                    flNewLeft.setVisibility(View.VISIBLE);
                } else {
                    flHotLeft.setVisibility(View.GONE);
                    flNewLeft.setVisibility(View.GONE);
                }
            }
        }

    }


    private void refreshHistory() {

    }

    /**
     * 保存搜索历史
     *
     * @param keyword
     */
    private void saveSearchHistory(String keyword, int result) {
        // The recent list is fetched and trimmed before the keyword lookup, so the lookup sees the
        // table after the trim.
        List<SearchHistory> historyList = SearchHistory.queryRecent(UserSessionUtils.getUserId());
        //搜索历史条数超限,删除最后一个搜索历史
        if (historyList.size() >= 10) {
            // Only the last row returned by queryRecent is deleted, so a list above ten shrinks by
            // just one per save.
            SearchHistory.deleteWord(historyList.get(historyList.size() -1).getWord(), UserSessionUtils.getUserId());
        }
        // The lookup is per user and per keyword, so the same word is never stored twice for one
        // user.
        historyList = SearchHistory.queryByWord(UserSessionUtils.getUserId(), keyword);
        if (historyList.isEmpty()) {
            //表中无相同keyword的记录,插入一条新的搜索记录
            SearchHistory.insertWord(SearchHistory.create(System.currentTimeMillis(), LongParseUtils.toLong(UserSessionUtils.getUserId()), keyword, Long.parseLong(result + ""), System.currentTimeMillis()));
        } else {
            //表中有相同keyword记录，更新记录时间
            SearchHistory.updateTime(System.currentTimeMillis(), UserSessionUtils.getUserId(), keyword);
        }
        refreshHistory();
    }

    private void openStore(View view) {
        Intent intent = WebStoreNavigator.getInstance().createStoreIntent(TestLayoutActivity.this);
        startActivity(intent);
    }


    /**
     * Only the search action is handled, but true is returned for every action, so the editor
     * never runs its default handling.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String content = actInput.getText().toString().trim();
            // Input is trimmed first, so text made only of spaces counts as empty and just shows a
            // prompt.
            if (TextUtils.isEmpty(content)) {
                ToastUtils.getInstance().show(this, "请输入内容", 1000);
            } else {
                ToastUtils.getInstance().show(this, content, 1000);
                saveSearchHistory(content, 0);
                // The keyboard is hidden only after a non-empty search has been saved.
                DeviceUtils.hideSoftInput(this);
            }
        }
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_testlayout);
        // Views must be bound before showHotSearch, which uses llHot and llHotContainer.
        ButterKnife.bind(this);
        inflater = LayoutInflater.from(this);
        // App.hotSearch must be filled before showHotSearch reads it.
        loadHotSearch();
        showHotSearch();
        refreshHistory();
        actInput.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
    }
}
