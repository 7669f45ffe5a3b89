/*
 * Delays data loading until the fragment is both visible to the user and past onActivityCreated.
 * Both callbacks call checkLazyLoad, so whichever arrives last triggers onLazyLoad. After that it
 * runs again only through loadIfNeeded(true).
 */
package com.dorrezo.reader.ui.home;

import android.os.Bundle;

import com.dorrezo.reader.ui.common.BaseFragment;

public abstract class BaseLazyFragment extends BaseFragment {

    protected boolean isViewCreated;
    protected boolean isDataLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isViewCreated = true;
        checkLazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        checkLazyLoad();
    }

    public boolean checkLazyLoad() {
        return loadIfNeeded(false);
    }

    public boolean loadIfNeeded(boolean force) {

        // Even a forced load is refused while hidden or before the activity is created.
        if (!getUserVisibleHint() || !isViewCreated) return false;

        if (!isDataLoaded || force) {
            onLazyLoad();
            // Set only after onLazyLoad returns, so an exception there leaves the data marked
            // unloaded.
            isDataLoaded = true;
            return true;
        }
        return false;
    }

    public abstract void onLazyLoad();
}
