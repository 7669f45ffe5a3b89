/*
 * Generic view contract that receives its presenter of type T.
 */
package com.dorrezo.reader.share;

public interface BaseView<T> {

    void setPresenter(T presenter);

}
