/*
 * Hosts two tabs, downloaded and downloading, in a ViewPager linked to a TabLayout, and opens on
 * the downloading tab. As the DownloadCallback of DownloadingFragment, startDownload stores the
 * given DownloadInfo and passes its key and request code to checkAudioLauncherNotice.
 * audioDownload then acts on a request code: 13 calls delete on the stored info, and any other
 * code restarts every task in the downloading fragment. Confirm-dialog tags are routed to
 * whichever fragment owns the action.
 */
package com.dorrezo.reader.ui.audio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrezo.reader.R;
import com.dorrezo.reader.download.DownloadInfo;
import com.dorrezo.reader.ui.common.BaseActivity;
import com.dorrezo.reader.widget.ZLTopBar;

import java.util.ArrayList;
import java.util.List;

public class DownloadListActivity extends BaseActivity implements View.OnClickListener, DownloadingFragment.DownloadCallback {

    @BindView(R.id.zl_top_bar)
    ZLTopBar zlTopBar;

    DownloadingFragment downloadingFragment;
    DownloadedFragment downloadedFragment;
    /**
     * Insertion order fixes the pager positions: position 0 is the downloaded tab and position 1
     * is the downloading tab.
     */
    List<TabItem> tabs = new ArrayList<>();

    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Holds the last DownloadInfo given to startDownload, so a later audioDownload with code 13
     * can delete it. It can be null.
     */
    DownloadInfo downloadCallback;

    public static class TabItem {
        public String title;
        public Fragment fragment;

        public TabItem(String title, Fragment fragment) {
            this.title = title;
            this.fragment = fragment;
        }
    }

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, DownloadListActivity.class);
        return intent;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void audioDownload(String requestKey, int requestCode) {
        super.audioDownload(requestKey, requestCode);
        // Code 13 does nothing if startDownload received null info. Every other code, including
        // ones never passed to startDownload, restarts all downloading tasks.
        if(requestCode == 13){
            if(downloadCallback != null ) {
                downloadCallback.delete();
            }
        }
        else {
            downloadingFragment.startAllTasks();
        }
    }

    @Override
    public String getWkAnswerPageCode() {
        return "zlr35";
    }

    @Override
    public void confirmDialogNegativeEvent(String tag) {
        super.confirmDialogNegativeEvent(tag);
    }

    @Override
    public void confirmDialogPositiveEvent(String tag) {
        super.confirmDialogPositiveEvent(tag);
        // Each tag leads to a different fragment: deleting all downloads persists the downloading
        // fragment's tasks, and deleting a book removes the downloaded fragment's pending book.
        if (tag.equals("user_tag_del_all_downloading_res")) {
            if (downloadingFragment != null)
                downloadingFragment.persistTasks();
        } else if (tag.equals("user_tag_ldel_book_res")) {
            if (downloadedFragment != null)
                downloadedFragment.deletePendingBook();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_download_list);
        ButterKnife.bind(this);

        zlTopBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollToFinishActivity();
            }
        });

        downloadingFragment = new DownloadingFragment();
        downloadedFragment = new DownloadedFragment();
        tabs.add(new TabItem("已下载", downloadedFragment));
        tabs.add(new TabItem("下载中", downloadingFragment));
        // getItem returns the fragment instances held in tabs instead of creating new ones.
        // getCount and getPageTitle read the same list, so titles and pages stay aligned.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public Fragment getItem(int position) {
                return tabs.get(position).fragment;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabs.get(position).title;
            }
        };
        viewPager = (ViewPager) findViewById(R.id.view_pager_main);
        viewPager.setAdapter(adapter);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout_main);
        tabLayout.setupWithViewPager(viewPager);
        // Index 1 selects the downloading tab because of the order in which tabs were added.
        viewPager.setCurrentItem(1);
    }

    @Override
    public void startDownload(int requestCode, DownloadInfo info) {
        this.downloadCallback = info;
        // A null info is passed on with an empty key.
        String key = "";
        if(info != null){
            key = info.getKey();
        }
        checkAudioLauncherNotice(false,key,requestCode);
    }
}
