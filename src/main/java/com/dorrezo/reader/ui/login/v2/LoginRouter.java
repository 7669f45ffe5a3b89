/*
 * Chooses which login screen to open. WifiLoginActivity opens when the package checked in
 * isWifiAppInstalled exists on the device; otherwise MobileLoginActivity opens. Callers share one
 * eagerly created instance through getInstance.
 */
package com.dorrezo.reader.ui.login.v2;

import android.app.Activity;
import android.content.Context;

import com.dorrezo.m.thirdloginshare.PackageUtil;
import com.dorrezo.reader.app.App;

public class LoginRouter {

    /**
     * Used by startLogin and startMobileLogin. WifiLoginActivity matches it in onActivityResult to
     * pass a successful sub-login back to its own caller.
     */
    public final static int LAUNCH_LOGIN_REQUEST_CODE = 300;

    private static LoginRouter instance = new LoginRouter();

    private LoginRouter(){}
    public static LoginRouter getInstance(){
        return instance;
    }
    /**
     * Checked on every call through the application context, so the choice reflects what is
     * installed at that moment.
     */
    public boolean isWifiAppInstalled() {
        return PackageUtil.checkApkExist(App.getInstance().getApplicationContext(), "com.snda.wifilocating");
    }
    public void startLogin(Activity activity){
        if(isWifiAppInstalled()) activity.startActivityForResult(WifiLoginActivity.newIntent(activity),LAUNCH_LOGIN_REQUEST_CODE);
        else activity.startActivityForResult(MobileLoginActivity.newIntent(activity),LAUNCH_LOGIN_REQUEST_CODE);
    }
    public void startLoginForResult(Activity activity,int requestCode){
        if(isWifiAppInstalled()) activity.startActivityForResult(WifiLoginActivity.newIntent(activity),requestCode);
        else activity.startActivityForResult(MobileLoginActivity.newIntent(activity),requestCode);
    }
    /**
     * Uses startActivity, so no result comes back. This suits callers that only have a Context.
     */
    public void startLoginWithContext(Context context){
        if(isWifiAppInstalled()) context.startActivity(WifiLoginActivity.newIntent(context));
        else context.startActivity(MobileLoginActivity.newIntent(context));
    }
    /**
     * Always opens MobileLoginActivity, whatever is installed, and forwards mobileLoginType into
     * its intent.
     */
    public void startMobileLogin(Activity activity,int mobileLoginType){
        activity.startActivityForResult(MobileLoginActivity.newIntent(activity,mobileLoginType),LAUNCH_LOGIN_REQUEST_CODE);
    }
}
