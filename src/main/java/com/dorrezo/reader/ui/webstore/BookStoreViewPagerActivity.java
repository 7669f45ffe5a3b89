/*
 * Hosts a single BookStoreFragment built from the titles, URLs, start index and page name in the
 * launch Intent. newIntent writes these extras under the same keys that readIntentExtras reads, so
 * the two must change together. onCreate reuses a fragment the manager already holds under the tag
 * instead of adding a second copy.
 */
package com.dorrezo.reader.ui.webstore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;

import com.dorrezo.reader.R;
import com.dorrezo.reader.ui.common.BaseActivity;

import java.util.ArrayList;

public class BookStoreViewPagerActivity extends BaseActivity {

    ArrayList<String> titles;
    ArrayList<String> urls;
    String pageName;
    BookStoreFragment fragment;
    private int index;

    /**
     * Callers should start this activity with this intent, because the keys here are the ones
     * onCreate reads back.
     */
    public static Intent newIntent(Context context, ArrayList<String> titles, ArrayList<String> urls, int index, String pageName) {
        Intent intent = new Intent(context, BookStoreViewPagerActivity.class);
        intent.putStringArrayListExtra("titles", titles);
        intent.putStringArrayListExtra("urls", urls);
        intent.putExtra("index", index);
        intent.putExtra("pageName", pageName);
        return intent;
    }

    private void readIntentExtras() {
        titles = getIntent().getStringArrayListExtra("titles");
        // When the extra is missing, index defaults to 0, while the two lists and pageName come
        // back null.
        index = getIntent().getIntExtra("index", 0);
        urls = getIntent().getStringArrayListExtra("urls");
        pageName = getIntent().getStringExtra("pageName");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);
        readIntentExtras();
        // When the activity is recreated, the fragment manager restores the fragment under this
        // tag. Looking it up first avoids placing a duplicate in the container.
        fragment = (BookStoreFragment) getSupportFragmentManager().findFragmentByTag("BookStoreFragment");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (fragment == null) {
            fragment = BookStoreFragment.newInstanceWithUrls(titles, urls, index, false, pageName);
            ft.replace(R.id.framelayout, fragment, "BookStoreFragment");
        } else {
            // The restored fragment is shown as is; it is not rebuilt from the intent extras.
            ft.show(fragment);
        }
        ft.commit();
    }

    @Override
    public String getWkAnswerPageCode() {
        return "zlr54";
    }
}
