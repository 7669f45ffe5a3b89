/*
 * Base for screens with the shared title bar: it adds five title-bar views bound by id, filled in
 * by the matching ViewBinding class, on top of BaseActivity's behaviour.
 */
package com.dorrezo.reader.ui.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrezo.reader.R;

import butterknife.BindView;

public abstract class BaseCommonActivity extends BaseActivity {


    @BindView(R.id.ib_left_button)
    public ImageButton ibLeftButton;
    @BindView(R.id.tv_left_title)
    public TextView tvLeftTitle;
    @BindView(R.id.title_left)
    public LinearLayout titleLeft;
    @BindView(R.id.tv_center_title)
    public TextView tvCenterTitle;
    @BindView(R.id.ib_right_button)
    public ImageButton ibRightButton;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setTvLeftTitle(String leftTitle) {
        // The left title changes only when the view is bound and visible and the text is
        // non-empty; otherwise the current text stays.
        if (tvLeftTitle != null && tvLeftTitle.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(leftTitle)) {
            tvLeftTitle.setText(leftTitle);
        }
    }
}
