/*
 * Runs a book share to a messaging app. The test marks the app as installed, logs in a device
 * account, loads book 1001 from the test server, and shares it through SharePresenter until the
 * cancel toast shows. Afterwards it asks the server for the invite code directly, using the app's
 * token. It checks that the shared link gained that code as an icode parameter, that the view got
 * no result, and that no activity was started.
 */
package com.dorrezo.reader.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorrezo.reader.TestServer;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.ui.profile.ProfileUserController;
import com.dorrezo.reader.utils.ShareContent;
import com.dorrezo.reader.utils.TokenUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

/** Job 19: a book share (as the book-detail and reading screens start it) fetches the invite code, then QQ backs out. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * The server is started once for the class and stopped after it.
     */
    static StubServer server;

    @BeforeClass public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @AfterClass public static void stopServer() {
        server.stop();
    }

    /**
     * Polls done, idling the main looper and sleeping 10 ms each round, and fails after 1000
     * rounds (about 10 s).
     */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 1000);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test public void qqBookShareCarriesTheServersInviteCodeAndEndsBackedOut() throws Exception {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Gives the package an ApplicationInfo that carries the same package name.
        qq.applicationInfo = new ApplicationInfo();
        qq.applicationInfo.packageName = qq.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        // Logs out first so the login below starts without a session.
        UserSessionUtils.logout();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "share0test"); // Robolectric has none
        // The login runs asynchronously, so until waits for the session before going on.
        new ProfileUserController(null, ApiServiceManager.getInstance()).loginWithSelectedPlatform(); // device account
        until(UserSessionUtils::isLoggedIn);
        HashMap<String, Object> q = new HashMap<>();
        q.put("bookId", "1001");
        AtomicReference<Book> book = new AtomicReference<>();
        // bookInfo answers asynchronously, and the AtomicReference carries the book out of the
        // callback.
        ApiServiceManager.getInstance().bookInfo(q).subscribe(book::set);
        until(() -> book.get() != null);

        Activity screen = Robolectric.setupActivity(Activity.class);
        AtomicReference<String> result = new AtomicReference<>("none");
        ShareAction share = new SharePresenter(new ShareView() {
            @Override public void setPresenter(ShareAction presenter) { }
            @Override public void shareSucess(int type, boolean success) { result.set(type + ":" + success); }
        });
        // content.url is read now, before share runs, so the check below can see what share adds
        // to the same object.
        ShareContent content = ShareHelper.shareInfoForBook(book.get(), 4); // 4 = QQ
        String link = content.url;
        share.share(screen, content, 4, false);
        // The share path runs asynchronously, so the toast that marks the share as backed out is
        // polled for.
        until(() -> "取消分享".equals(ShadowToast.getTextOfLatestToast()));

        // Asks the server with the same token, so the code returned must be the one the share
        // fetched for this user.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("dorrezo.server") + "api/getBookInviteCode?bookId=1001").openConnection();
        c.setRequestProperty("Authorization", TokenUtils.getToken()); // "Bearer ..." as the app sends it
        String code = new JsonParser().parse(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("data").get("icode").getAsString();
        // The share changed content.url in place, appending the code to the link that was read
        // before.
        assertEquals(link + "&icode=" + code, content.url);
        assertEquals("none", result.get()); // a backed-out share is no failure and no success
        // No activity was started from the screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
