/*
 * Covers the third-party buttons of the login flow that LoginRouter starts from a bare host
 * activity. Installing or removing a package through the shadow package manager decides which
 * branch the app takes. With the package the WiFi button looks for, the router opens
 * WifiLoginActivity and btnWiFi hands the request to that app. Without it, btnWiFi opens
 * WkAppNoInstalled, and the test calls its web view's "client" interface with an empty token. Each
 * failure path is checked the same way: a toast, no started screen and no signed-in user.
 */
package com.dorrezo.reader.ui.login.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;
import com.dorrezo.m.thirdloginshare.R;
import com.dorrezo.reader.utils.TokenUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.elbebex.sdk.openapi.WkH5AuthorView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** QQ login on the phone login screen, with the QQ SDK stand-in answering as a user who backed out. */
@RunWith(RobolectricTestRunner.class)
public class MobileLoginThirdPartyTest {
    /**
     * Set only when absent, so a server given on the command line wins; once set, the property
     * stays for the rest of the JVM.
     */
    @Test public void qqLoginBackedOutStaysSignedOutOnTheLoginScreen() {
        // Should the stand-in ever grant a login, the server call stays on loopback.
        if (System.getProperty("dorrezo.server") == null) System.setProperty("dorrezo.server", "http://127.0.0.1:9/");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LoginRouter.getInstance().startLogin(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(MobileLoginActivity.class.getName(), started.getComponent().getClassName());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registered before the login screen is built, so it is in place for the btnQQ taps.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        MobileLoginActivity a = Robolectric.buildActivity(MobileLoginActivity.class, started).setup().get();

        // Without the agreement ticked the tap starts no login.
        a.findViewById(R.id.btnQQ).performClick();
        // Idled so the posted toast is shown before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请勾选并同意《隐私政策》和《云阅服务条款》", ShadowToast.getTextOfLatestToast());

        a.protocol_agree_cb.performClick();
        a.findViewById(R.id.btnQQ).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        // The extra 300 ms lets delayed work run before the test checks that the loading dialog,
        // tagged dialog_loading, is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(a.getSupportFragmentManager().findFragmentByTag("dialog_loading"));
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Nothing from the failed attempt is kept: no session, no user and an empty token string.
        assertFalse(UserSessionUtils.isLoggedIn());
        assertNull(UserSessionUtils.getCurrentUser());
        assertEquals("", TokenUtils.getToken());
    }

    /** The WiFi-key button: with the WiFi-key app the request goes to it, without it the H5 page opens and its answer comes back. */
    @Test public void wifiKeyWithoutTheAppOpensTheH5PageWhoseAnswerReachesTheLoginScreen() {
        if (System.getProperty("dorrezo.server") == null) System.setProperty("dorrezo.server", "http://127.0.0.1:9/");
        PackageInfo wifiKey = new PackageInfo();
        wifiKey.packageName = "com.snda.wifilocating";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wifiKey);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LoginRouter.getInstance().startLogin(host);
        MobileLoginActivity a = Robolectric.buildActivity(MobileLoginActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        a.protocol_agree_cb.performClick();
        a.findViewById(R.id.btnWiFi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity()); // handed to the app, which (a stand-in) backs out

        // With the package removed, the same button takes the other branch.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(wifiKey.packageName);
        a.findViewById(R.id.btnWiFi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(WkAppNoInstalled.class.getName(), started.getComponent().getClassName());
        WkAppNoInstalled page = Robolectric.buildActivity(WkAppNoInstalled.class, started).setup().get();
        // The author view's first child is the WebView whose URL and JavaScript interface are used
        // below.
        WebView web = (WebView) page.authorView.getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("?thirdAppId=YOUR_APP_ID&scope=BASE&"));

        ((WkH5AuthorView.WkRegisterInterface) shadowOf(web).getJavascriptInterface("client")).webAuthorLogin(""); // the page: no token
        // Gives the empty-token answer 300 ms of main-looper time before checking that the page
        // finished and showed the toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(page.isFinishing());
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        assertFalse(UserSessionUtils.isLoggedIn());
    }

    /** With the WiFi-key app the login starts on the WiFi login screen, whose 账号登录 button opens the account login once the agreement is ticked. */
    @Test public void theWifiLoginScreensAccountButtonOpensTheAccountLogin() {
        PackageInfo wifiKey = new PackageInfo();
        wifiKey.packageName = "com.snda.wifilocating";
        // Here the package changes the router's choice, so startLogin opens WifiLoginActivity
        // instead of MobileLoginActivity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wifiKey);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LoginRouter.getInstance().startLogin(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(WifiLoginActivity.class.getName(), started.getComponent().getClassName());
        WifiLoginActivity a = Robolectric.buildActivity(WifiLoginActivity.class, started).setup().get();
        a.cb_agree.performClick();
        a.findViewById(R.id.btn_dorrezoLogin).performClick();
        // Its account button starts MobileLoginActivity, the screen the other tests reach
        // directly.
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(MobileLoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
