/*
 * Shows a web store search page in a WebView, under a search box whose autocomplete draws on saved
 * query history and server suggestions. Each changed, non-empty query is sent through the handler
 * to fetch suggestions, and these merge with matching history entries into a dropdown; an empty
 * box shows the full history instead. Pressing search appends the keyword to the '#'-separated
 * history in preferences and refuses the same keyword again within 30 seconds. Otherwise it loads
 * the search URL with client parameters and a token appended. Links in the page go to
 * WebStoreInfoProvider, and load errors or a lack of network show an error panel.
 */
package com.dorrezo.reader.ui.webstore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.common.lang.base.util.StringUtil;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SearchEvent;
import com.dorrezo.reader.R;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.model.BookInfo;
import com.dorrezo.reader.ui.common.BaseActivity;
import com.dorrezo.reader.ui.home.SearchActivity;
import com.dorrezo.reader.utils.LogUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.PrefsUtils;
import com.dorrezo.reader.utils.UrlParamsUtils;
import com.dorrezo.reader.utils.TokenUtils;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.widget.CustomSwipeToRefresh;
import com.dorrezo.reader.widget.ProgressWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchWebPageActivity extends BaseActivity {
    public static final String URL_EXTRA = "URL";
    /**
     * Message code for "fetch suggestions for msg.obj"; the handler's case 1 depends on this
     * value.
     */
    final byte historyRequestCode = 1;
    /**
     * Matches the handler's case 2, which triggers a search and hides the keyboard.
     */
    final byte errorRequestCode = 2;
    /**
     * Preference key for the search history, kept as one string of keywords joined by '#', e.g.
     * "a#b#a" after searching a, b, a.
     */
    final String historyKey = "search_history";
    @BindView(R.id.ibBack)
    ImageButton ibBack;
    @BindView(R.id.actInput)
    AutoCompleteTextView actInput;
    @BindView(R.id.ibClear)
    TextView ibClear;
    @BindView(R.id.flInput)
    FrameLayout flInput;
    @BindView(R.id.ibSearch)
    TextView ibSearch;
    @BindView(R.id.btnRetry)
    Button btnRetry;
    @BindView(R.id.btnGo2BookShelf)
    Button btnGo2BookShelf;
    @BindView(R.id.llError)
    LinearLayout llError;
    @BindView(R.id.progress_web_view)
    ProgressWebView webview;
    @BindView(R.id.refresh)
    CustomSwipeToRefresh refresh;
    @BindView(R.id.ll_hot_container)
    LinearLayout llHotContainer;
    @BindView(R.id.ll_hot)
    LinearLayout llHot;
    @BindView(R.id.ll_history_container)
    LinearLayout llHistoryContainer;
    @BindView(R.id.ll_history)
    LinearLayout llHistory;
    /**
     * Keyword of the last accepted search, compared with the next keyword to hold back quick
     * repeats.
     */
    private String lastQuery = "";
    /**
     * Time of the last search in whole seconds, the unit isSearchTooFrequent compares in.
     */
    private long lastSearchTime;
    /**
     * Shared backing list for every SearchResultAdapter made here, so clearing it and calling
     * notifyDataSetChanged empties whatever dropdown is showing.
     */
    private List<BookInfo> suggestions = new ArrayList<>();
    SearchResultAdapter suggestAdapter;
    SearchHelper searchHelper;
    Activity hostActivity;
    /**
     * Created on the thread that constructs the activity, so its messages are handled there and
     * may touch views.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String search = (String) msg.obj;
                    // Each query that reaches this point is logged as an Answers search event
                    // before suggestions are requested.
                    Answers.getInstance().logSearch(new SearchEvent().putQuery(search));
                    search(search);
                    break;
                case 2:
                    ibSearch.performClick();
                    hideKeyboard();
                    break;
            }
        }

    };

    TextWatcher inputWatcher = new TextWatcher() {
        // Trimmed text from before the edit, set in beforeTextChanged and compared in
        // afterTextChanged.
        String previousText = "";

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            if (!TextUtils.isEmpty(arg0.toString()))
                ibClear.setVisibility(View.VISIBLE);
            else
                ibClear.setVisibility(View.GONE);
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            previousText = arg0.toString().trim();
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            String query = arg0.toString().trim();
            // Old suggestions are dropped on every edit, so entries for earlier text never show
            // under new text.
            suggestions.clear();
            if (suggestAdapter != null)
                suggestAdapter.notifyDataSetChanged();
            if (TextUtils.isEmpty(query)) {
                showHistorySuggestions();
            } else if (!query.equals(previousText)) {
                Message message = handler.obtainMessage(historyRequestCode);
                message.obj = query;
                handler.sendMessage(message);
            }
        }
    };

    public static Intent newIntent(Context context, String url) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(URL_EXTRA, url);
        return intent;
    }

    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        hostActivity = this;
        setContentView(R.layout.activity_search_webpage_layout);
        ButterKnife.bind(this);
        if (TextUtils.isEmpty(PrefsUtils.getString(context, historyKey)))
            PrefsUtils.putString(App.getInstance(), historyKey, "");
        searchHelper = new SearchHelper(this);
        // Views are bound before these steps use them, and readIntentUrl must set url before
        // refreshPageStatus loads it.
        initSearchInput();
        readIntentUrl();
        initWebView();
        refreshPageStatus();

    }

    private void initSearchInput() {
        ibClear.setVisibility(View.INVISIBLE);
        actInput.setDropDownBackgroundDrawable(getResources().getDrawable(R.mipmap.search_keylist_bg_new));
        actInput.setDropDownVerticalOffset(10);
        actInput.setThreshold(0);
        actInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ibSearch.performClick();
                }
                // Returning true for every action consumes all editor actions, not only search, so
                // the keyboard's default handling never runs.
                return true;
            }
        });
        actInput.addTextChangedListener(inputWatcher);
        actInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap shows the saved history even when the box already holds text.
                showHistorySuggestions();
            }
        });
    }

    private void readIntentUrl() {
        // Without the extra the activity is finished, though the rest of onCreate still runs in
        // this call.
        if (getIntent() != null && getIntent().hasExtra(URL_EXTRA))
            url = getIntent().getStringExtra(URL_EXTRA);
        else
            finish();
    }

    @OnClick({R.id.ibBack, R.id.btnRetry, R.id.ibClear, R.id.ibSearch})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBack:
                scrollToFinishActivity();
                break;
            case R.id.ibClear:
                actInput.setText("");
                actInput.requestFocus();
                break;
            case R.id.ibSearch:
                // Checks run in order: network, empty input, history write, repeat check; the
                // keyword is saved to history even when the repeat check then rejects it.
                String _keyword = actInput.getText().toString().trim();
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtils.getInstance().show("网络不给力");
                } else if (StringUtil.isEmpty(_keyword)) {
                    ToastUtils.getInstance().show(context, "请输入搜索内容", Toast.LENGTH_SHORT);
                    actInput.requestFocus();
                } else {
                    String temp = PrefsUtils.getString(context, historyKey);
                    if (TextUtils.isEmpty(temp))
                        PrefsUtils.putString(App.getInstance(), historyKey, _keyword);
                    else
                        PrefsUtils.putString(App.getInstance(), historyKey, temp + "#" + _keyword);
                    // Rejected only for the same keyword within 30 seconds: last search at t=100
                    // and this one at t=120 gives 20, not above 30, so the toast shows; at t=140
                    // it gives 40 and the search runs.
                    if (lastQuery.equals(_keyword) && !isSearchTooFrequent()) {
                        ToastUtils.getInstance().show("请勿频繁搜索相同内容");
                    } else {
                        lastQuery = _keyword;
                        keyword = _keyword;
                        startSearch();
                    }
                    // 提交搜索
                }
                break;
        }
    }

    String keyword;
    private void startSearch() {
        // Replaces url entirely, dropping whatever page the intent or an earlier search set;
        // loadWebData then appends the client parameters to this value.
        url = NetworkUtils.AppUrls.SEARCH_URL + "k=" + Uri.encode(keyword);
        loadWebData(WebStoreInfoProvider.getInstance().getClientParams());
        lastSearchTime = (System.currentTimeMillis() / 1000);
    }

    private boolean isSearchTooFrequent() {
        long currentTime = (System.currentTimeMillis() / 1000);
        // True once more than 30 seconds have passed since lastSearchTime; while lastSearchTime is
        // still 0, any current clock gives true.
        return (currentTime - lastSearchTime) > 30;
    }

    private void initWebView() {
        btnGo2BookShelf.setVisibility(View.GONE);
        refresh.setColorSchemeResources(R.color.colorPrimary);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshPageStatus();
            }
        });
        // Below KitKat images start off and are switched back on in onPageFinished, so the text
        // appears before the images load.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            webview.getSettings().setLoadsImagesAutomatically(true);
        else
            webview.getSettings().setLoadsImagesAutomatically(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setUseWideViewPort(false);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        webview.getSettings().setAppCacheEnabled(true);
        webview.getSettings().setDatabaseEnabled(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (view instanceof ProgressWebView) {
                    ((ProgressWebView) view).updateProgress(view, newProgress);
                }
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView newWebView = new WebView(view.getContext());
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        LogUtils.getInstance().debug("MainActivity", "shouldOverrideUrlLoading__new__webview__" + url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        view.getContext().startActivity(intent);
                        return true;
                    }
                });
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }
        });
        webview.getSettings().setDomStorageEnabled(true);
        webview.setObservableScrollListener(new ProgressWebView.ScrollListener() {
            @Override
            public void onScroll(int l, int t) {
                hideKeyboard();
            }
        });
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Blank content replaces the WebView's built-in error page, so only the error
                // panel shows.
                view.loadDataWithBaseURL(null, "",
                        "text/html", "utf-8",
                        null);
                showErrorView();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Ends the swipe-refresh spinner for every finished page, including the blank page
                // loaded on error.
                stopRefreshing();
                if (!view.getSettings().getLoadsImagesAutomatically())
                    view.getSettings().setLoadsImagesAutomatically(true);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each navigation from the page goes through WebStoreInfoProvider.openUrl;
                // returning true stops the WebView from loading it itself.
                WebStoreInfoProvider.openUrl(context, url);
                return true;
            }
        });
        // Page scripts reach the JsListener methods under the name Native.
        webview.addJavascriptInterface(new JsListener(), "Native");
    }


    /**
     * Adds history entries that start with the query ahead of the server results, then shows the
     * dropdown only if the box still holds that query; a result for "ab" that arrives after the
     * user typed "abc" is added but not shown.
     */
    public void getSearchSuggestSuccess(String query, List<BookInfo> result) {
        addMatchingHistory(query);
        if (result != null)
            suggestions.addAll(result);
        if (!suggestions.isEmpty() && actInput.getText().toString().trim().equals(query))
            showPopWindow();
    }

    public void getSearchSuggestError(String msg) {
    }

    /**
     * Renders history entries, which have an empty book id, and book suggestions; the id decides
     * which text view is used and what a click does.
     */
    public class SearchResultAdapter extends ArrayAdapter<BookInfo> {
        private int layoutId;

        public SearchResultAdapter(Context context, int textViewResourceId, List<BookInfo> objects) {
            super(context, textViewResourceId, objects);
            layoutId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BookInfo bookInfo = getItem(position);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(layoutId, parent, false);
            TextView textView = (TextView) view.findViewById(R.id.online_user_list_item_textview);
            TextView textView1 = (TextView) view.findViewById(R.id.online_user_list_item_textview_history);
            if (TextUtils.isEmpty(bookInfo.getBookId())) {
                textView.setVisibility(View.GONE);
                textView1.setVisibility(View.VISIBLE);
                textView1.setText(bookInfo.getBookName());
            } else {
                textView1.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setText(bookInfo.getBookName());
            }
            // The divider is hidden under the last row only.
            if (position == getCount() - 1)
                view.findViewById(R.id.llLine).setVisibility(View.INVISIBLE);
            else
                view.findViewById(R.id.llLine).setVisibility(View.VISIBLE);
            view.setTag(bookInfo);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null && v.getTag() instanceof BookInfo) {
                        BookInfo bookInfo = (BookInfo) v.getTag();
                        // A history entry refills the box, which also fires the text watcher, and
                        // then runs a full search; a book opens its detail page directly.
                        if (TextUtils.isEmpty(bookInfo.getBookId())) {
                            actInput.setText(bookInfo.getBookName());
                            hideKeyboard();
                            ibSearch.performClick();
                        } else {
                            startActivity(WebStoreInfoProvider.getInstance().getBookDetailIntent(context, bookInfo.getBookId()));
                            hideKeyboard();
                        }
                    }
                }
            });
            return view;
        }
    }

    /**
     * Builds a new adapter over the shared suggestions list each time, so the dropdown shows the
     * list as it stands now.
     */
    public void showPopWindow() {
        if (!suggestions.isEmpty()) {
            suggestAdapter = new SearchResultAdapter(context, R.layout.search_result_item, suggestions);
            actInput.setAdapter(suggestAdapter);
            suggestAdapter.notifyDataSetChanged();
            actInput.showDropDown();
        }
    }

    private void stopRefreshing() {
        // Posted to the view because the JavaScript bridge calls this from a background thread,
        // and the refresh view must change on its own thread.
        refresh.post(new Runnable() {
            @Override
            public void run() {
                refresh.setRefreshing(false);
            }
        });
    }

    /**
     * Runs on create and on each swipe-down; with no network it shows the error panel and loads
     * nothing.
     */
    public void refreshPageStatus() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.getInstance().show("网络不给力");
            showErrorView();
        } else {
            hideErrorView();
            loadWebData(WebStoreInfoProvider.getInstance().getClientParams());
        }
    }

    protected void hideErrorView() {
        llError.setVisibility(View.GONE);
    }

    protected void showErrorView() {
        llError.setVisibility(View.VISIBLE);
    }

    public final class JsListener {

        @JavascriptInterface
        public String queryBookStatus(String txtBookIds) {
            // Returns an empty status whatever ids are passed.
            return "";
        }

        @JavascriptInterface
        public void domready() {
            LogUtils.getInstance().info("BaseStore-JsListener--domready()");
        }

        @JavascriptInterface
        public String queryClientInfo() {
            // A page that asks for client info has its script running, so the spinner is stopped
            // here as well as in onPageFinished.
            stopRefreshing();
            return WebStoreInfoProvider.getInstance().getClientInfo();
        }
    }

    public void loadWebData(final HashMap<String, String> stringHashMap) {
        // Client parameters whose keys are already in the URL are dropped so they are not appended
        // twice; userId and token are removed only from the parsed copy, and a fresh token is
        // always added.
        HashMap<String, String> urlsParams = WebStoreInfoProvider.getInstance().getUrlParams(url);
        if (urlsParams.containsKey("cver"))
            stringHashMap.remove("cver");
        if (urlsParams.containsKey("platform"))
            stringHashMap.remove("platform");
        if (urlsParams.containsKey("gpid"))
            stringHashMap.remove("gpid");
        urlsParams.remove("userId");
        urlsParams.remove("token");
        // The stored authorization value is sent without its "Bearer " prefix.
        stringHashMap.put("token", TokenUtils.getAuthorization().replace("Bearer ", ""));
        String stringBuilder = UrlParamsUtils.toQueryString(stringHashMap);
        if (!TextUtils.isEmpty(stringBuilder)) {
            String append = !url.contains("?") ? "?" : (url.endsWith("?") ? "" : "&");
            // The extended URL is stored back into url as well as loaded.
            url = (url + append + stringBuilder);
        }
        LogUtils.getInstance().debug("url:" + url);
        webview.loadUrl(url);
    }

    /**
     * 获取搜索推动结果列表
     */
    public void search(String key) {
        // With no network no request is made, and the dropdown stays as the text watcher left it,
        // emptied.
        if (NetworkUtils.isNetworkAvailable(context)) {
            searchHelper.requestSuggestions(key);
        }
    }

    protected void showHistorySuggestions() {
        suggestions.clear();
        String history = PrefsUtils.getString(context, historyKey);
        if (!TextUtils.isEmpty(history)) {
            String[] values = history.split("#");
            for (int i = 0; i < values.length; i++) {
                // Each entry is wrapped as a BookInfo with an empty id so the adapter treats it as
                // history; the contains check skips entries it finds equal, which depends on
                // BookInfo's equals.
                BookInfo bookInfo = BookInfo.create("", values[i], "", "", "", "", "", 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, "", "", 0L);
                if (!suggestions.contains(bookInfo))
                    suggestions.add(bookInfo);
            }
            if (!suggestions.isEmpty()) {
                suggestAdapter = new SearchResultAdapter(context, R.layout.search_result_item, suggestions);
                actInput.setAdapter(suggestAdapter);
                actInput.showDropDown();
            }
        }
    }

    /**
     * Appends history entries that begin with text, matched case-sensitively, to suggestions
     * without clearing it first.
     */
    private void addMatchingHistory(String text) {
        String history = PrefsUtils.getString(context, historyKey);
        String[] values = history.split("#");
        for (int i = 0; i < values.length; i++) {
            if (values[i].startsWith(text)) {
                BookInfo bookInfo = BookInfo.create("", values[i], "", "", "", "", "", 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, "", "", 0L);
                if (!suggestions.contains(bookInfo))
                    suggestions.add(bookInfo);
            }
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(actInput.getWindowToken(), 0);
    }

    /**
     * True between onResume and onPause.
     */
    boolean resumed = false;

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        resumed = true;
        super.onResume();
    }
}
