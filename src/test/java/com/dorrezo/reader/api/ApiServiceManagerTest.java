package com.dorrezo.reader.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorrezo.reader.TestServer;
import android.os.Looper;
import android.provider.Settings;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.ui.home.SearchActivity;
import com.dorrezo.reader.utils.TokenUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import rx.Observable;
import stubserver.StubServer;

/** Issues 8 + 13: ApiServiceManager over Retrofit against the stand-in server, answers computed from the request. */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceManagerTest {
    static StubServer server;

    @BeforeClass public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @AfterClass public static void stopServer() {
        server.stop();
    }

    /** Runs the call through the app's ReaderSubscriber; returns what reached onNext, or the RestError of onError. */
    static Object call(Observable<?> o) throws InterruptedException {
        Object[] out = {null, null};
        o.subscribe(new ReaderSubscriber<Object>() {
            @Override public void onNext(Object t) { out[0] = t; }
            @Override public void onCompleted() { out[1] = true; }
            @Override public void onError(RestError e) { out[0] = e; out[1] = true; }
        });
        for (int i = 0; i < 1000 && out[1] == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return out[0];
    }

    static HashMap<String, Object> params(Object... kv) {
        HashMap<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @Test public void smsLoginTokenShelfSearchAndServerErrors() throws Exception {
        // a device has an ANDROID_ID (Robolectric's has none), the login sends it
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        ApiServiceManager api = ApiServiceManager.getInstance();
        String mobile = "13800138001";
        assertEquals(true, call(api.smsCode(params("mobileNum", mobile))));
        String code = server.smsCode(mobile);

        // a wrong code: the server's code and message reach the subscriber as a RestError, nothing is stored
        String wrong = code.equals("000000") ? "111111" : "000000";
        RestError e = (RestError) call(api.login(params("via", "mobile", "mobileNum", mobile, "smsCode", wrong)));
        assertEquals(2, e.getCode());
        assertEquals("验证码错误或已过期", e.getMsg());
        assertEquals("", TokenUtils.getToken());

        User user = (User) call(api.login(params("via", "mobile", "mobileNum", mobile, "smsCode", code)));
        assertEquals(mobile, user.getMobileNum());
        assertEquals("Bearer " + user.getToken(), TokenUtils.getAuthorization());
        User account = (User) call(api.account()); // only the Bearer token names the user
        assertEquals(user.getUserId(), account.getUserId());
        assertEquals(mobile, account.getMobileNum());

        // the shelf, sent as the callers send it (bookIds as a String[])
        assertEquals(true, call(api.cloudAdd(params("bookIds", new String[]{"1002"}))));
        assertEquals(List.of("1002"), ids(call(api.cloudSync(params()))));
        assertEquals(true, call(api.cloudDelete(params("bookIds", new String[]{"1002"}))));
        assertTrue(ids(call(api.cloudSync(params()))).isEmpty());

        // search suggestions: the matching title, or the author, and nothing else
        List<String> found = new ArrayList<>();
        for (Object kw : new String[]{"星海", "林晚"}) {
            for (Object o : (List<?>) call(api.bookSearchSuggest(params("word", kw)))) {
                SearchActivity.SuggestItem s = (SearchActivity.SuggestItem) o;
                found.add(s.type + ":" + s.keyword);
            }
        }
        assertEquals(List.of("3:星海拾光", "2:林晚"), found);
    }

    static List<String> ids(Object books) {
        List<String> out = new ArrayList<>();
        for (Object b : (List<?>) books) out.add(((Book) b).getBookId());
        return out;
    }
}
