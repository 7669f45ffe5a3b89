/*
 * Inflates a layout into a given parent and binds typed data to it. Subclasses supply the layout
 * id, look up their views in onInitView and fill them in onBindData; setData does not inflate
 * anything, so attachView is expected to run first.
 */
package com.dorrezo.reader.ui.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseItemView<T> {

    public Context context;
    View itemView;
    private T data;

    public BaseItemView(Context context) {
        this.context = context;
    }

    public void attachView(ViewGroup parentView) {
        int resLayout = getLayoutRes();
        // 0 is not a layout resource, so the call fails fast instead of inflating.
        if (resLayout == 0) {
            throw new IllegalStateException("res layout id is null.");
        }
        // Inflated with attachToRoot false and then added by hand, so the inflated view itself is
        // kept as itemView.
        View view = LayoutInflater.from(context).inflate(resLayout, parentView, false);
        this.itemView = view;
        parentView.addView(view);
        onInitView(view);
    }

    /**
     * @param data ItemView初始化需要的数据OrList
     */
    public void setData(T data) {
        this.data = data;
        // A null value is stored but not bound, so the views keep their previous content.
        if (data != null) {
            onBindData(data);
        }
    }

    public View getView() {
        return itemView;
    }

    protected abstract void onBindData(T data);

    protected abstract void onInitView(View view);

    protected abstract int getLayoutRes();
}
