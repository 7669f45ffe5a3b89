/*
 * Creates a store fragment whose arguments hold the URL and title under the keys "URL" and
 * "title", and whose layout is always fragment_boy_girl.
 */
package com.dorrezo.reader.ui.webstore;

import android.os.Bundle;

import com.dorrezo.reader.R;

public class BoyAndGirlFragment extends BaseBookStoreFragment {

    public static BoyAndGirlFragment newInstance(String url, String title) {
        BoyAndGirlFragment storeFragment = new BoyAndGirlFragment();
        Bundle bundle = new Bundle();
        bundle.putString("URL", url);
        bundle.putString("title", title);
        storeFragment.setArguments(bundle);
        return storeFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_boy_girl;
    }

}
