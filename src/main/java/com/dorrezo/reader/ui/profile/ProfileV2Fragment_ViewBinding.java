/*
 * Connects ProfileV2Fragment to its layout. The constructor looks up each view by resource id and
 * stores it in the matching fragment field. On clickable views it installs a
 * DebouncingOnClickListener that forwards the click to the fragment's single onClick method.
 * unbind undoes this by nulling the fragment fields and detaching every listener, and it may run
 * only once per instance. The constructor is marked @UiThread because it touches views.
 */
package com.dorrezo.reader.ui.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrezo.reader.R;
import com.dorrezo.reader.widget.ZLTopBar;
import com.dorrezo.reader.widget.scrollview.QMUIObservableScrollView;

public class ProfileV2Fragment_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; a null value marks the bindings as already
     * cleared.
     */
    private ProfileV2Fragment target;

    /**
     * Each clickable view is kept in one of these fields so that unbind can remove its listener.
     * For the views without a fragment field, such as llSetting, these fields are the only
     * reference the binding holds.
     */
    private View viewIbOpenMembership;
    private View viewIvPhoto;
    private View viewClickViewW;
    private View viewClickViewY;
    private View viewLlCheckIn;
    private View viewLlFeedback;
    private View viewLlHuMiao;
    private View viewLlInvite;
    private View viewLlLastRead;
    private View viewLlMsg;
    private View viewLlNightMode;
    private View viewLlRechargeRecord;
    private View viewLlSetting;
    private View viewClickViewX;
    private View viewTvAccount;
    private View viewTvAccountInfo;
    private View viewTvFlower;
    private View viewTvFlowerInfo;
    private View viewTvGoRecharge;
    private View viewTvLevel;
    private View viewTvLoginFlag;
    private View viewTvNickName;
    private View viewTvSubAccount;
    private View viewTvSubAccountInfo;
    private View viewTvSubAccountInfoTime;

    @UiThread
    public ProfileV2Fragment_ViewBinding(final ProfileV2Fragment target, View source) {
        this.target = target;

        // Reused for each clickable view, so that the view can both be cast into the fragment
        // field and be kept, uncast, for the listener and for unbind.
        View view;
        // Views that take no clicks are looked up and cast in one call and are not kept by the
        // binding; the cast also checks project widget types such as ZLTopBar.
        target.zlTopBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'zlTopBar'", ZLTopBar.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", QMUIObservableScrollView.class);
        target.fakeStatusBar = Utils.findRequiredViewAsType(source, R.id.fake_status_bar, "field 'fakeStatusBar'", TextView.class);
        // The description names both the field and onClick, so a failure message points at either
        // binding.
        view = Utils.findRequiredView(source, R.id.iv_photo, "field 'ivPhoto' and method 'onClick'");
        target.ivPhoto = Utils.castView(view, R.id.iv_photo, "field 'ivPhoto'", ImageView.class);
        viewIvPhoto = view;
        // DebouncingOnClickListener shares one enabled flag across all its instances and
        // re-enables it on the next main-loop pass. A quick second tap on this view or any other
        // bound view is therefore dropped.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // target is the final constructor parameter, so each listener holds the fragment
                // until unbind detaches it.
                target.onClick(v);
            }
        });
        // tvRechargeFlag only displays state; it gets no listener and so no kept view.
        target.tvRechargeFlag = Utils.findRequiredViewAsType(source, R.id.tv_recharge_flag, "field 'tvRechargeFlag'", TextView.class);
        // tvLoginFlag forwards to the same onClick as every other bound view, and the fragment can
        // tell them apart only by the View it receives.
        view = Utils.findRequiredView(source, R.id.tv_login_flag, "field 'tvLoginFlag' and method 'onClick'");
        target.tvLoginFlag = Utils.castView(view, R.id.tv_login_flag, "field 'tvLoginFlag'", TextView.class);
        viewTvLoginFlag = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_nick_name, "field 'tvNickName' and method 'onClick'");
        target.tvNickName = Utils.castView(view, R.id.tv_nick_name, "field 'tvNickName'", TextView.class);
        viewTvNickName = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_level, "field 'tvLevel' and method 'onClick'");
        target.tvLevel = Utils.castView(view, R.id.tv_level, "field 'tvLevel'", TextView.class);
        viewTvLevel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // tvUserId and tvReadTime are display-only and are released by unbind like the other
        // fields.
        target.tvUserId = Utils.findRequiredViewAsType(source, R.id.tv_user_id, "field 'tvUserId'", TextView.class);
        target.tvReadTime = Utils.findRequiredViewAsType(source, R.id.tv_Read_Time, "field 'tvReadTime'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_go_recharge, "field 'tvGoRecharge' and method 'onClick'");
        target.tvGoRecharge = Utils.castView(view, R.id.tv_go_recharge, "field 'tvGoRecharge'", TextView.class);
        viewTvGoRecharge = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_account, "field 'tvAccount' and method 'onClick'");
        target.tvAccount = Utils.castView(view, R.id.tv_account, "field 'tvAccount'", TextView.class);
        viewTvAccount = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_sub_account, "field 'tvSubAccount' and method 'onClick'");
        target.tvSubAccount = Utils.castView(view, R.id.tv_sub_account, "field 'tvSubAccount'", TextView.class);
        viewTvSubAccount = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_flower, "field 'tvFlower' and method 'onClick'");
        target.tvFlower = Utils.castView(view, R.id.tv_flower, "field 'tvFlower'", TextView.class);
        viewTvFlower = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The field is llMSG while the kept view is viewLlMsg; both refer to the same ll_msg view.
        view = Utils.findRequiredView(source, R.id.ll_msg, "field 'llMSG' and method 'onClick'");
        target.llMSG = Utils.castView(view, R.id.ll_msg, "field 'llMSG'", LinearLayout.class);
        viewLlMsg = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The rows bound from here on are cast as LinearLayout, so declaring one of them as
        // another layout type in XML breaks the cast.
        view = Utils.findRequiredView(source, R.id.ll_check_in, "field 'llCheckIn' and method 'onClick'");
        target.llCheckIn = Utils.castView(view, R.id.ll_check_in, "field 'llCheckIn'", LinearLayout.class);
        viewLlCheckIn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_last_read, "field 'llLastRead' and method 'onClick'");
        target.llLastRead = Utils.castView(view, R.id.ll_last_read, "field 'llLastRead'", LinearLayout.class);
        viewLlLastRead = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_recharge_record, "field 'llRechargeRecord' and method 'onClick'");
        target.llRechargeRecord = Utils.castView(view, R.id.ll_recharge_record, "field 'llRechargeRecord'", LinearLayout.class);
        viewLlRechargeRecord = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_feedback, "field 'llFeedback' and method 'onClick'");
        target.llFeedback = Utils.castView(view, R.id.ll_feedback, "field 'llFeedback'", LinearLayout.class);
        viewLlFeedback = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_night_mode, "field 'llNightMode' and method 'onClick'");
        target.llNightMode = Utils.castView(view, R.id.ll_night_mode, "field 'llNightMode'", LinearLayout.class);
        viewLlNightMode = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // ivNightFlag and ivMSGAlert get no listener of their own. A tap on them reaches onClick
        // only through a clickable ancestor, if there is one.
        target.ivNightFlag = Utils.findRequiredViewAsType(source, R.id.iv_night_flag, "field 'ivNightFlag'", ImageView.class);
        target.ivMSGAlert = Utils.findRequiredViewAsType(source, R.id.iv_msg_alert, "field 'ivMSGAlert'", ImageView.class);
        // tvAccountInfo, tvSubAccountInfo, tv_sub_account_info_time and tvFlowerInfo each get
        // their own listener, separate from tvAccount, tvSubAccount and tvFlower above, so onClick
        // receives a different view for each.
        view = Utils.findRequiredView(source, R.id.tv_account_info, "field 'tvAccountInfo' and method 'onClick'");
        target.tvAccountInfo = Utils.castView(view, R.id.tv_account_info, "field 'tvAccountInfo'", TextView.class);
        viewTvAccountInfo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_sub_account_info, "field 'tvSubAccountInfo' and method 'onClick'");
        target.tvSubAccountInfo = Utils.castView(view, R.id.tv_sub_account_info, "field 'tvSubAccountInfo'", TextView.class);
        viewTvSubAccountInfo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // This view is stored in tvInfoTime and kept as viewTvSubAccountInfoTime; the quoted
        // description uses the resource id name.
        view = Utils.findRequiredView(source, R.id.tv_sub_account_info_time, "field 'tv_sub_account_info_time' and method 'onClick'");
        target.tvInfoTime = Utils.castView(view, R.id.tv_sub_account_info_time, "field 'tv_sub_account_info_time'", TextView.class);
        viewTvSubAccountInfoTime = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_flower_info, "field 'tvFlowerInfo' and method 'onClick'");
        target.tvFlowerInfo = Utils.castView(view, R.id.tv_flower_info, "field 'tvFlowerInfo'", TextView.class);
        viewTvFlowerInfo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // In the membership group only ibOpenMembership forwards clicks; the slogans, llMembership
        // and tvMembershipInfo are display-only.
        target.tvEntranceSlogan = Utils.findRequiredViewAsType(source, R.id.tv_entrance_slogan, "field 'tvEntranceSlogan'", TextView.class);
        target.tvWriterSlogan = Utils.findRequiredViewAsType(source, R.id.tv_writer_slogan, "field 'tvWriterSlogan'", TextView.class);
        target.llMembership = Utils.findRequiredViewAsType(source, R.id.ll_membership, "field 'llMembership'", LinearLayout.class);
        // The field is llHuMiao, while the description quotes the resource id name.
        view = Utils.findRequiredView(source, R.id.ll_hu_miao, "field 'll_hu_miao' and method 'onClick'");
        target.llHuMiao = Utils.castView(view, R.id.ll_hu_miao, "field 'll_hu_miao'", LinearLayout.class);
        viewLlHuMiao = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_invite, "field 'llInvite' and method 'onClick'");
        target.llInvite = Utils.castView(view, R.id.ll_invite, "field 'llInvite'", LinearLayout.class);
        viewLlInvite = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tvMembershipInfo = Utils.findRequiredViewAsType(source, R.id.tv_membership_info, "field 'tvMembershipInfo'", TextView.class);
        // Cast to ImageButton, the only view here bound with that type, so a different widget in
        // the layout fails the cast.
        view = Utils.findRequiredView(source, R.id.ib_open_membership, "field 'ibOpenMembership' and method 'onClick'");
        target.ibOpenMembership = Utils.castView(view, R.id.ib_open_membership, "field 'ibOpenMembership'", ImageButton.class);
        viewIbOpenMembership = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tvMyMembership = Utils.findRequiredViewAsType(source, R.id.tv_my_membership, "field 'tvMyMembership'", TextView.class);
        target.ivHeadBg = Utils.findRequiredViewAsType(source, R.id.iv_head_bg, "field 'ivHeadBg'", ImageView.class);
        target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", SwipeRefreshLayout.class);
        // ll_about, ll_writer and ll_auto_buy have no field on the fragment. They are looked up
        // only to attach the click handler.
        view = Utils.findRequiredView(source, R.id.ll_about, "method 'onClick'");
        viewClickViewW = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_writer, "method 'onClick'");
        viewClickViewX = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_auto_buy, "method 'onClick'");
        viewClickViewY = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Like the three views above, llSetting has no fragment field and is bound only for
        // onClick.
        view = Utils.findRequiredView(source, R.id.llSetting, "method 'onClick'");
        viewLlSetting = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Reading target into a local first lets the fields be cleared through it after
        // this.target is set to null.
        ProfileV2Fragment target = this.target;
        // A second call finds target already null and throws, so each binding supports exactly one
        // unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each view field lets the fragment outlive its views without holding them;
        // fragment code that reads these fields after unbind sees null.
        target.zlTopBar = null;
        target.scrollView = null;
        target.fakeStatusBar = null;
        target.ivPhoto = null;
        target.tvRechargeFlag = null;
        target.tvLoginFlag = null;
        target.tvNickName = null;
        target.tvLevel = null;
        target.tvUserId = null;
        target.tvReadTime = null;
        target.tvGoRecharge = null;
        target.tvAccount = null;
        target.tvSubAccount = null;
        target.tvFlower = null;
        target.llMSG = null;
        target.llCheckIn = null;
        target.llLastRead = null;
        target.llRechargeRecord = null;
        target.llFeedback = null;
        target.llNightMode = null;
        target.ivNightFlag = null;
        target.ivMSGAlert = null;
        target.tvAccountInfo = null;
        target.tvSubAccountInfo = null;
        target.tvInfoTime = null;
        target.tvFlowerInfo = null;
        target.tvEntranceSlogan = null;
        target.tvWriterSlogan = null;
        target.llMembership = null;
        target.llHuMiao = null;
        target.llInvite = null;
        target.tvMembershipInfo = null;
        target.ibOpenMembership = null;
        target.tvMyMembership = null;
        target.ivHeadBg = null;
        // With ivHeadBg and refresh cleared, every fragment field the constructor assigned is now
        // null.
        target.refresh = null;

        // The listeners are removed as well as the references dropped, because each listener
        // captures the fragment and would keep it reachable from any view that outlives the
        // binding.
        viewIvPhoto.setOnClickListener(null);
        viewIvPhoto = null;
        viewTvLoginFlag.setOnClickListener(null);
        viewTvLoginFlag = null;
        viewTvNickName.setOnClickListener(null);
        viewTvNickName = null;
        viewTvLevel.setOnClickListener(null);
        viewTvLevel = null;
        viewTvGoRecharge.setOnClickListener(null);
        viewTvGoRecharge = null;
        viewTvAccount.setOnClickListener(null);
        viewTvAccount = null;
        viewTvSubAccount.setOnClickListener(null);
        viewTvSubAccount = null;
        viewTvFlower.setOnClickListener(null);
        viewTvFlower = null;
        viewLlMsg.setOnClickListener(null);
        viewLlMsg = null;
        viewLlCheckIn.setOnClickListener(null);
        viewLlCheckIn = null;
        viewLlLastRead.setOnClickListener(null);
        viewLlLastRead = null;
        viewLlRechargeRecord.setOnClickListener(null);
        viewLlRechargeRecord = null;
        viewLlFeedback.setOnClickListener(null);
        viewLlFeedback = null;
        viewLlNightMode.setOnClickListener(null);
        viewLlNightMode = null;
        viewTvAccountInfo.setOnClickListener(null);
        viewTvAccountInfo = null;
        viewTvSubAccountInfo.setOnClickListener(null);
        viewTvSubAccountInfo = null;
        viewTvSubAccountInfoTime.setOnClickListener(null);
        viewTvSubAccountInfoTime = null;
        viewTvFlowerInfo.setOnClickListener(null);
        viewTvFlowerInfo = null;
        viewLlHuMiao.setOnClickListener(null);
        viewLlHuMiao = null;
        viewLlInvite.setOnClickListener(null);
        viewLlInvite = null;
        viewIbOpenMembership.setOnClickListener(null);
        viewIbOpenMembership = null;
        // The listener-only views are detached the same way; without their kept fields, nothing
        // here could reach them.
        viewClickViewW.setOnClickListener(null);
        viewClickViewW = null;
        viewClickViewX.setOnClickListener(null);
        viewClickViewX = null;
        viewClickViewY.setOnClickListener(null);
        viewClickViewY = null;
        // After this, every View field set in the constructor is null.
        viewLlSetting.setOnClickListener(null);
        viewLlSetting = null;
    }
}
