/*
 * Drives one unpaid chapter purchase end to end against the test server. The test logs in by SMS
 * code, asks for order info, and lets OrderPresenter try to pay with too small a balance. It then
 * confirms three things: the server holds only unpaid orders, no chapter counts as bought, and an
 * unpaid answer on the recharge page shows a failure toast while the page stays open. The call
 * helper turns each Observable into a blocking result by pumping the main looper. The server is
 * started once for the class and stopped after it.
 */
package com.dorrezo.reader.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorrezo.reader.TestServer;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import com.dorrezo.reader.R;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.api.response.DownloadFileResponse;
import com.dorrezo.reader.api.response.OrderInfoResponse;
import com.dorrezo.reader.db.UserTable;
import com.dorrezo.reader.qqpay.callback.CallbackActivity;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.ui.webstore.RechargeWebPageActivity;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import rx.Observable;
import stubserver.StubServer;

/** Job 10: a chapter order is made but never paid; the chapter stays locked. */
@RunWith(RobolectricTestRunner.class)
public class OrderPresenterTest {
    /**
     * This field is shared by the whole class; the test reads the issued SMS code and the stored
     * orders from it.
     */
    static StubServer server;

    @BeforeClass public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @AfterClass public static void stopServer() {
        server.stop();
    }

    /** Runs the call through the app's ReaderSubscriber; returns what reached onNext, or the RestError of onError. */
    static Object call(Observable<?> o) throws InterruptedException {
        // out[0] holds the delivered value or the RestError. out[1] becomes non-null once the
        // stream ends either way. An array is used so the anonymous subscriber can write to both.
        Object[] out = {null, null};
        o.subscribe(new ReaderSubscriber<Object>() {
            @Override public void onNext(Object t) { out[0] = t; }
            @Override public void onCompleted() { out[1] = true; }
            @Override public void onError(RestError e) { out[0] = e; out[1] = true; }
        });
        // Waits at most about 1000 × 5 ms = 5 s, idling the main looper each round because results
        // are delivered there. On timeout it returns whatever out[0] holds, which may be null.
        for (int i = 0; i < 1000 && out[1] == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return out[0];
    }

    @Test public void anOrderIsMadeButNeverPaidAndTheChapterStaysLocked() throws Exception {
        // Fixes the device's ANDROID_ID before any request reads it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        ApiServiceManager api = ApiServiceManager.getInstance();
        String mobile = "13700137003";
        call(api.smsCode(new HashMap<>(Map.of("mobileNum", mobile))));
        // The login answers with a User only when the SMS code matches the one the server issued
        // for this number; server.smsCode reads that code back.
        User user = (User) call(api.login(new HashMap<>(Map.of("via", "mobile", "mobileNum", mobile, "smsCode", server.smsCode(mobile)))));
        // Stores the logged-in user locally so the calls that follow run as this user.
        UserTable.save(UserTable.fromUser(user, 1L));

        // book 1002: chapters 1-2 free, 3-4 at 10 each; the order info for 2-4, asked as BatchDownloadPresenter asks
        OrderInfoResponse info = (OrderInfoResponse) call(api.orderInfo(new HashMap<>(Map.of("bookId", "1002",
                "chapterIndexes", DeviceUtils.formatNumberRanges(new String[]{"2", "3", "4"})))));
        // Chapter 2 is free, so only chapters 3 and 4 are priced: 2 × 10 = 20.
        assertEquals(List.of("3", "4"), info.getChapterIndexes());
        assertEquals("20", info.getPrice());

        List<String> seen = new ArrayList<>();
        OrderPresenter presenter = new OrderPresenter(new PayResultListener() {
            @Override public void payResult(String bookId, boolean result, boolean isAutoBuy, int code, String[] idx, int autoBuy) {
                seen.add(bookId + " " + result + " " + code + " " + String.join(",", idx));
            }
            @Override public void showToast(String msg) { seen.add(msg); }
        });
        // Pays chapters 3 and 4 without auto-buy. The listener should see two callbacks, a toast
        // and then the result, and the loop below waits up to about 5 s for both.
        presenter.pay(false, "1002", new String[]{"3", "4"}, 0);
        for (int i = 0; i < 1000 && seen.size() < 2; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("余额不足，请充值", "1002 false 204 3,4"), seen); // 204: balance too small
        // The failed payment still left two orders on the server, each marked unpaid.
        assertEquals(2, server.orders().size());
        for (Map<String, Object> o : server.orders()) assertEquals("unpaid", o.get("status"));

        // nothing was bought: chapter 3 comes back as its order info, only the free chapter 2 as a file
        assertEquals(Collections.emptyMap(), call(api.purchasedChapters(new HashMap<>(Map.of("bookId", "1002")))));
        DownloadFileResponse zip = (DownloadFileResponse) call(api.downloadChapters(new HashMap<>(Map.of("bookId", "1002", "chapterIndexes", List.of(2, 3)))));
        List<String> entries = new ArrayList<>();
        try (ZipFile z = new ZipFile(zip.getFile())) {
            z.stream().forEach(e -> entries.add(e.getName()));
        }
        Collections.sort(entries);
        // Entry names are sorted first, because ZipFile streams them in archive order. The archive
        // holds chapter 2's file and the order info, but no file for the unbought chapter 3.
        assertEquals(List.of("2.kz", "OrderInfo.json"), entries);

        // the recharge page of the order: QQ wallet pays nothing, its answer (the user backed out) ends unpaid
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Marks the wallet package as installed before the recharge page is built.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        RechargeWebPageActivity recharge = Robolectric.buildActivity(RechargeWebPageActivity.class, new Intent()
                .putExtra(RechargeWebPageActivity.URL_EXTRA, NetworkUtils.UrlConstants.PRIME_RECHARGE_URL)
                .putExtra(RechargeWebPageActivity.PARAM_VALUE_EXTRA, "order")).setup().get();
        WebView page = recharge.findViewById(R.id.progress_webnew);
        // The page's WebViewClient claims the app-scheme recharge link and returns true, so the
        // WebView does not load it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "dorrezo://app/recharge?via=qpay&version=1.0.0&appId=1&tokenId=t1&orderId=o1&serialNumber=1"));
        // CallbackActivity is given only the link's serial number and nothing that marks a
        // payment, so the recharge ends as failed.
        Robolectric.buildActivity(CallbackActivity.class, new Intent().putExtra("serialNumber", "1")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("充值失败", ShadowToast.getTextOfLatestToast());
        // The recharge page is not finished by the failure.
        assertFalse(recharge.isFinishing());
    }
}
