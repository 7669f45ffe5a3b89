/*
 * Holds the attached view between attachView and detach; detach clears the view first, then
 * cancels any subscriptions gathered in compositeSubscription.
 */
package com.dorrezo.reader.ui.readV2.base;

import rx.subscriptions.CompositeSubscription;

public class BasePresenterImpl<T extends BaseView> implements BasePresenter<T> {

    protected T view;

    CompositeSubscription compositeSubscription;

    @Override
    public void detach() {
        view = null;
        unsubscribeAll();
    }


    @Override
    public void attachView(T view) {
        this.view = view;
    }

    protected void unsubscribeAll() {
        // The null check lets detach run when no subscription set exists.
        if (compositeSubscription != null) {
            compositeSubscription.unsubscribe();
        }
    }
}
