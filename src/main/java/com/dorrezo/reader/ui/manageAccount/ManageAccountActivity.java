/*
 * Shows a permission screen with two rows, storage and phone state, each labelled by whether its
 * runtime permission is currently granted. The labels are recomputed in onResume, so returning
 * from the system settings page updates them. Tapping a row opens settings directly when the
 * permission is missing. When the permission is present, the tap first shows a dialog warning what
 * turning it off costs, and confirming opens settings. Back navigation launches MainActivity first
 * when this instance was rebuilt from saved state, and an EmptyListHolder event with code 1 on
 * RxBus closes the screen.
 */
package com.dorrezo.reader.ui.manageAccount;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrezo.reader.R;
import com.dorrezo.reader.event.EmptyListHolder;
import com.dorrezo.reader.event.RxBus;
import com.dorrezo.reader.ui.common.BaseActivity;
import com.dorrezo.reader.ui.home.MainActivity;
import com.dorrezo.reader.utils.ClickThrottle;
import com.dorrezo.reader.utils.LogUtils;
import com.dorrezo.reader.utils.PermissionSettingsHelper;
import com.dorrezo.reader.widget.ZLTopBar;

import rx.Subscription;

public class ManageAccountActivity extends BaseActivity implements View.OnClickListener{

    @BindView(R.id.zlTopBar)
    ZLTopBar zlTopBar;
    @BindView(R.id.ll_storage_flag)
    LinearLayout ll_storage_flag;
    @BindView(R.id.tv_storage_flag)
    TextView tv_storage_flag;
    @BindView(R.id.ll_phone_state_flag)
    LinearLayout ll_phone_state_flag;
    @BindView(R.id.tv_phone_state_flag)
    TextView tv_phone_state_flag;
    @BindView(R.id.fl_permission_alert)
    FrameLayout fl_permission_alert;
    @BindView(R.id.tv_permission_info)
    TextView tv_permission_info;

    /**
     * These hold the results of the last refreshPermissionStatus call; onClick does not read them
     * and checks the permission again itself.
     */
    boolean storagePermissionGranted = false;
    boolean phoneStatePermissionGranted = false;
    private PermissionSettingsHelper permissionSettingsHelper;
    /**
     * Set once in onCreate and never cleared, so every back action from this instance, the back
     * key or back_bt, also starts MainActivity.
     */
    boolean restoredFromState = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        setContentView(R.layout.act_managaccount);
        // A non-null Bundle means the system rebuilt this activity from saved state rather than it
        // being opened fresh.
        if(savedInstanceState != null){
            restoredFromState = true;
        }
        // Must run before zlTopBar is touched, because the field stays null until the binding
        // fills it; the binding also attaches the row click listeners.
        ButterKnife.bind( this );
        zlTopBar.setOnClickListener(this);
        permissionSettingsHelper = new PermissionSettingsHelper(this);
    }

    private void refreshPermissionStatus(){
        // Below API 23 permissions are granted at install time, so both rows are reported as
        // granted without checking.
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M){
            storagePermissionGranted = checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED ? true : false;
            phoneStatePermissionGranted = checkSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED ? true : false;
        }else {
            storagePermissionGranted = true;
            phoneStatePermissionGranted = true;
        }
        // Each row shows one of two fixed labels, chosen only by its flag.
        tv_phone_state_flag.setText(phoneStatePermissionGranted ? "已开启" : "去设置");
        tv_storage_flag.setText(storagePermissionGranted ? "已开启" : "去设置");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecking here rather than in onCreate picks up any change the user made in system
        // settings before coming back.
        refreshPermissionStatus();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtils.getInstance().log("onSaveInstanceState----1111");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        LogUtils.getInstance().log("onRestoreInstanceState----222");
        super.onRestoreInstanceState(savedInstanceState, persistentState);
    }

    private void onFinishEvent(EmptyListHolder event){
        finish();
    }

    @Override
    public void rxSubscription() {
        super.rxSubscription();
        // Any EmptyListHolder event posted with code 1 finishes this screen; the subscription is
        // added to the base class list together with its others.
        Subscription subscription = RxBus.getInstance().observe(1, EmptyListHolder.class).subscribe(event -> onFinishEvent(event));
        subscriptionList.add(subscription);
    }

    @OnClick({R.id.ll_storage_flag, R.id.ll_phone_state_flag})
    @Override
    public void onClick(View v) {
        // Drops the click when ClickThrottle reports it as too soon after the previous one, on top
        // of the binding's own debounce.
        if(ClickThrottle.isFastClick()){
            return;
        }
        // The binding routes the two permission rows here; the back_bt case is reached only if the
        // top bar passes a view with that id to this listener.
        switch (v.getId()){
            case R.id.back_bt:
                if(restoredFromState){
                    //被回收情况，需回到首页
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                // Runs in both cases, so a rebuilt screen still closes after MainActivity has been
                // started.
                scrollToFinishActivity();
                break;
            case R.id.ll_storage_flag:
                // Example: on API 23 or later with storage denied, the tap opens settings; with it
                // granted, or below API 23, the warning dialog appears, and its confirm also calls
                // openPermissionSettings.
                if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M && checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED){
                    permissionSettingsHelper.openPermissionSettings();
                }else {
                    showPermissionAlert("关闭文件存储和访问权限，当前已下载的内容将不可继续阅读");
                }
                break;
            case R.id.ll_phone_state_flag:
                if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M && checkSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED){
                    permissionSettingsHelper.openPermissionSettings();
                }else {
                    showPermissionAlert("关闭电话权限，不利于提供更符合阅读兴趣的图书");
                }
                break;
        }
    }
    /**
     * Cancel, back and tapping outside only close the dialog; only the confirm button reaches
     * onPermissionAlertConfirmed. The message is the only part that differs between the rows.
     */
    private void showPermissionAlert(String info){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示").setCancelable(true)
                .setMessage(info)
                .setNegativeButton("取消", (dialog, which) -> {

                })
                .setPositiveButton("确认", (dialog, which) -> {
                    onPermissionAlertConfirmed(dialog, which);
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Ignores the dialog and the button index and just opens settings; the refreshed labels follow
     * in onResume once the user returns.
     */
    private void onPermissionAlertConfirmed(final DialogInterface dialog,
                                            final int which) {
        permissionSettingsHelper.openPermissionSettings();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, since super.onBackPressed is never called; the
        // screen closes through scrollToFinishActivity, mirroring the back_bt case in onClick.
        if(restoredFromState){
            //被回收情况，需回到首页
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        scrollToFinishActivity();
    }

    @Override
    public void confirmDialogPositiveEvent(String s) {

    }

    @Override
    public String getPageName() {
        return "权限中心";
    }

    @Override
    public String getWkAnswerPageCode() {
        return "";
    }
}
