/*
 * Presenter contract: attachView receives the view, detach releases it.
 */
package com.dorrezo.reader.ui.readV2.base;

public interface BasePresenter<T> {
    void detach();

    void attachView(T view);
}
