package com.dorrezo.reader.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorrezo.reader.MainScreen;
import com.dorrezo.reader.TestServer;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import com.dorrezo.reader.R;
import com.dorrezo.reader.api.response.AppConfResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.SearchHistory;
import com.dorrezo.reader.ui.webstore.BookStoreViewPagerActivity;
import com.dorrezo.reader.ui.webstore.WebStoreNavigator;
import com.dorrezo.reader.utils.UserSessionUtils;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubServer;

/**
 * Job 5: the store's search box, the server's hot words, suggestions from the server, the search history table and
 * its list on the search screen; the store's channel editor.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    static StubServer server;

    @BeforeClass public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @AfterClass public static void stopServer() {
        server.stop();
    }

    @After public void forgetHotWords() { // kept in a static field, which outlives a test
        App.hotSearch = null;
    }

    private static SearchActivity open() {
        Activity home = Robolectric.setupActivity(Activity.class);
        return Robolectric.buildActivity(SearchActivity.class, WebStoreNavigator.getInstance().createSearchIntent(home)).setup().get();
    }

    /** Types the text, lets the 300 ms debounce pass and waits (io thread, then main looper) for the server's reply. */
    private static void type(SearchActivity s, String text) throws InterruptedException {
        s.actInput.setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        for (long end = System.nanoTime() + 10_000_000_000L; !s.suggestSubscriber.isUnsubscribed(); Thread.sleep(20)) {
            assertTrue("no suggestion reply", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String historyRow(SearchActivity s, int i) {
        return ((TextView) s.llHistory.getChildAt(i).findViewById(R.id.tv_history)).getText().toString();
    }

    /** The offered words as "type:word" (1 history, 2 author, 3 book); books already on the shelf (4) left out. */
    private static List<String> offered(SearchActivity s) {
        List<String> out = new ArrayList<>();
        for (SearchActivity.SuggestItem i : s.suggestions) if (i.type != 4) out.add(i.type + ":" + i.keyword);
        return out;
    }

    @Test public void suggestionsShowSearchesAreRememberedAndHistoryClears() throws Exception {
        String uid = UserSessionUtils.getUserId();
        for (SearchHistory h : SearchHistory.queryRecent(uid)) SearchHistory.deleteWord(h.getWord(), uid); // a user without history
        SearchActivity s = open();
        assertEquals(0, s.llHistory.getChildCount());
        type(s, "周");
        assertEquals(View.VISIBLE, s.llSuggest.getVisibility());
        assertEquals(List.of("2:周远"), offered(s)); // the author of 1002 and 2001, once
        type(s, "星海");
        assertEquals(List.of("3:星海拾光"), offered(s)); // the earlier word's items are gone
        // picking the suggestion (the server's items come last) searches it and records it
        int at = s.suggestions.size() - 1;
        s.lvSuggest.performItemClick(s.adapter.getView(at, null, s.lvSuggest), at, at);
        assertEquals(View.GONE, s.llSuggest.getVisibility());
        assertEquals(View.VISIBLE, s.llWebview.getVisibility());
        assertEquals("星海拾光", SearchHistory.queryRecent(uid).get(0).getWord());
        // a typed search too
        s.actInput.setText("雾港");
        s.actInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(2, SearchHistory.queryRecent(uid).size());

        SearchActivity next = open();
        assertEquals(2, next.llHistory.getChildCount());
        assertEquals("雾港", historyRow(next, 0)); // newest first
        assertEquals("星海拾光", historyRow(next, 1));
        // typing again: the history match is offered, the same word from the server is not repeated
        type(next, "星海");
        assertEquals(List.of("1:星海拾光"), offered(next));

        // clearing: each row's delete button
        while (next.llHistory.getChildCount() > 0) next.llHistory.getChildAt(0).findViewById(R.id.iv_highlight).performClick();
        assertTrue(SearchHistory.queryRecent(uid).isEmpty());
        assertEquals(0, open().llHistory.getChildCount());
    }

    /** The word of the search page the screen loaded. */
    private static String searched(SearchActivity s) {
        Uri page = Uri.parse(shadowOf(s.webview).getLastLoadedUrl());
        assertEquals("/h5/search.html", page.getPath());
        return page.getQueryParameter("k");
    }

    /** The screen the last tap started. */
    private static Intent started(Class<?> cls) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test public void aWordWithAnAmpersandIsSearchedWholeAndADollarInTheTypedTextIsHighlighted() throws Exception {
        SearchActivity s = open();
        s.actInput.setText("R&D $5");
        s.actInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("R&D $5", searched(s));
        // typing part of it offers the remembered word, with the typed text marked in its row
        SearchActivity next = open();
        type(next, "D $5");
        assertEquals(List.of("1:R&D $5"), offered(next));
        View row = next.adapter.getView(0, null, next.lvSuggest);
        assertEquals("R&D $5", ((TextView) row.findViewById(R.id.text)).getText().toString());
    }

    @Test public void theStoresSearchBoxOpensSearchWithTheServersHotWordsAndATappedWordIsSearched() throws Exception {
        MainActivity main = MainScreen.open("5e7a11c0de001801", null);
        main.findViewById(R.id.tab_store).performClick();
        MainScreen.run(500);
        MainScreen.tap(main.getWindow().getDecorView().findViewById(R.id.txt_search));
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, started(SearchActivity.class)).setup().get();
        // the server's two hot words fill the one row, which is the last
        assertEquals(1, s.llHot.getChildCount());
        assertEquals("雾港", ((TextView) s.llHot.findViewById(R.id.tv_left_top)).getText().toString());
        assertEquals("周远", ((TextView) s.llHot.findViewById(R.id.tv_right_top)).getText().toString());
        MainScreen.tap(s.getWindow().getDecorView(), "雾港");
        assertEquals("雾港", s.actInput.getText().toString());
        assertEquals(View.VISIBLE, s.llWebview.getVisibility());
        assertEquals("雾港", searched(s));
        assertEquals("雾港", SearchHistory.queryRecent(UserSessionUtils.getUserId()).get(0).getWord());
    }

    @Test public void withAnOddCountTheLastRowHoldsOneWordAndTheRankEntry() throws Exception {
        App.hotSearch = new ArrayList<>();
        for (String w : new String[] {"雾港", "周远", "星海"}) {
            AppConfResponse.HotSearchBean b = new AppConfResponse.HotSearchBean();
            b.setKeyword(w);
            App.hotSearch.add(b);
        }
        SearchActivity s = open();
        assertEquals(2, s.llHot.getChildCount());
        View last = s.llHot.getChildAt(1);
        assertEquals("星海", ((TextView) last.findViewById(R.id.tv_left_top)).getText().toString());
        MainScreen.tap(last, "星海");
        assertEquals("星海", searched(s));
        MainScreen.tap(last, "排行榜");
        started(BookStoreViewPagerActivity.class);
    }

    @Test public void theChannelEditorOffersTheAudioChannelAndAddingItMakesItAStoreTab() throws Exception {
        MainActivity main = MainScreen.open("5e7a11c0de001802", null);
        View screen = main.getWindow().getDecorView();
        main.findViewById(R.id.tab_store).performClick();
        MainScreen.run(500);
        assertNull(MainScreen.find(screen.findViewById(R.id.magic_indicator), "有声"));
        MainScreen.tap(screen.findViewById(R.id.ib_channel));
        MainScreen.tap(screen, "+ 有声"); // "more channels": added to the user's channels
        assertNull(MainScreen.find(screen, "+ 有声"));
        MainScreen.tap(screen, "有声"); // picked: the editor closes with the new list
        MainScreen.run(1000);
        assertNull(MainScreen.find(screen, "更多频道"));
        assertNotNull(MainScreen.find(screen.findViewById(R.id.magic_indicator), "有声"));
    }
}
