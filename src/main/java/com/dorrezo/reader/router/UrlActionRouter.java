/*
 * Turns parsed URL actions, each given as a map of extras, into app navigation. Depending on the
 * action it starts activities through WebStoreNavigator and other intents, posts EventBus events,
 * or passes chosen values to public hook methods such as openRechargeAct or openGift. Many
 * handlers first pass the version extra to WebUrlHelper.isInitialVersion and do nothing when it
 * fails. The stored context serves openDorrezoLink and openCustomUrl, which feed URLs back into
 * the inherited handleUrl. The enabled flag answers isCustomUrlEnabled.
 */
package com.dorrezo.reader.router;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Toast;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.audio.ui.AudioBookStoreActivity;
import com.dorrezo.reader.event.EventBus;
import com.dorrezo.reader.event.ExchangeEvent;
import com.dorrezo.reader.event.Offset;
import com.dorrezo.reader.event.ParamsHolder;
import com.dorrezo.reader.event.SignEvent;
import com.dorrezo.reader.webbridge.WebUrlHandler;
import com.dorrezo.reader.webaction.check.WebUrlHelper;
import com.dorrezo.reader.ui.browser.BrowserWebPageActivity;
import com.dorrezo.reader.ui.catalog.WebStoreCatalogActivity;
import com.dorrezo.reader.ui.feedback.ActivityMyFeedbackActivity;
import com.dorrezo.reader.ui.login.v2.LoginRouter;
import com.dorrezo.reader.ui.webstore.BookStoreActivity;
import com.dorrezo.reader.ui.webstore.WebStoreNavigator;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.IntentHelper;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.PrefsUtils;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.UserSessionUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UrlActionRouter extends WebUrlHandler {
    /**
     * Used only by openDorrezoLink and openCustomUrl; the extras handlers use the context passed
     * to each call instead.
     */
    Context context;
    /**
     * Starts false and is what isCustomUrlEnabled reports; being public, callers change it
     * directly.
     */
    public boolean enabled = Boolean.FALSE;
    public UrlActionRouter(Context context) {
        this.context = context;
    }

    /**
     * Opens the URL in the app's BrowserWebPageActivity. The extras overload of openBrowser
     * further down instead hands the URL to an external ACTION_VIEW handler.
     */
    protected static void openBrowser(Context context, String url) {
        Intent homeIntent = BrowserWebPageActivity.newIntent(context, url);
        context.startActivity(homeIntent);
    }

    /**
     * Works on a copy so the caller's extras keep their routing keys. It drops view, act, sign and
     * version and joins the rest as key=value pairs separated by &, in HashMap iteration order,
     * which is not fixed. For example, {view=recharge, act=a, from=3} gives "from=3", and a map
     * holding only removed keys gives "".
     */
    private String buildQuery(HashMap<String, String> extras) {
        HashMap<String, String> targets = new HashMap<>();
        targets.putAll(extras);
        targets.remove("view");
        targets.remove("act");
        targets.remove("sign");
        targets.remove("version");

        Iterator<Map.Entry<String, String>> entry = targets.entrySet().iterator();
        StringBuilder result = new StringBuilder();
        while (entry.hasNext()) {
            Map.Entry<String, String> tmp = entry.next();
            result.append(tmp.getKey() + "=" + tmp.getValue() + "&");
        }
        String ext = result.toString();
        // Every appended pair ends in &, so a non-empty result always has exactly one trailing &
        // to cut.
        if (!ext.isEmpty()) {
            if (ext.endsWith("&")) {
                ext = ext.substring(0, ext.length() - 1);
            }
        }
        return ext;
    }

    public void openBook(String bookId) {

    }

    @Override
    protected void addToShelf(Context context, HashMap<String, String> extras) {
        // Requests whose version extra fails WebUrlHelper.isInitialVersion are ignored, here and
        // in each handler that repeats this check.
        if (!WebUrlHelper.isInitialVersion(extras.get("version"))) {
            return;
        }
        // A missing or empty bookid skips the call.
        if (!TextUtils.isEmpty(extras.get("bookid"))) {

            openBook(extras.get("bookid"));
        }

    }
    @Override
    protected void openBook(Context context, HashMap<String, String> extras) {
        if (!WebUrlHelper.isInitialVersion(extras.get("version"))) {
            return;
        }
        String type = extras.get("type");
        String bookId = extras.get("bookid");
        if (TextUtils.isEmpty(bookId)) {
            return;
        }

        // A missing or empty type counts as normal and opens the book detail page, while audio
        // starts the audio chapter. Any other type opens nothing.
        if (TextUtils.isEmpty(type) || "normal".equals(type)) {
            Intent intent = WebStoreNavigator.getInstance().createBookDetailIntent(context, bookId);
            context.startActivity(intent);
            return;
        }

        if ("audio".equals(type)) {

            IntentHelper.startAudioBookChapter(context, bookId);
            return;
        }

    }

    @Override
    protected void share(Context context, HashMap<String, String> extras) {

    }

    public void exchangeCode(String code, String msg) {
    }

    @Override
    protected void postEvent(Context context, HashMap<String, String> extras) {
        if (!WebUrlHelper.isInitialVersion(extras.get("version"))) {
            return;
        }
        // Branches are tried in order, so a sign type wins over exchange=done, and exchange=done
        // wins over every later type check. For example, type=visittask with exchange=done posts
        // the exchange events and never calls openTaskVisit.
        String type = extras.get("type");
        if ("sign".equals(type)) {
            // Records today's date under a key that includes the current user id, so each user's
            // sign date is kept separately. This happens before the events are posted.
            PrefsUtils.putString(App.getInstance(), "sign_date" + UserSessionUtils.getUserId(),
                    DeviceUtils.getCurrentDate());
            EventBus.getInstance().postDefault(new Offset(3));
            EventBus.getInstance().postDefault(new SignEvent());
        } else if ("done".equals(extras.get("exchange"))) {
            EventBus.getInstance().postDefault(new Offset(3));
            EventBus.getInstance().postDefault(new ExchangeEvent());
        } else if ("visitsign".equals(type)) {
            openSignVisit();
        } else if ("visitrecharge".equals(type)) {
            openRechargeVisit();
        } else if ("visittask".equals(type)) {
            openTaskVisit();
        } else if ("exchange".equals(type)) {
            // Passes code and msg as given; either is null when its extra is absent.
            exchangeCode(extras.get("code"), extras.get("msg"));
        }
    }

    public void openHome(HashMap<String, String> extras) {

    }

    public void openTaskPage(HashMap<String, String> extras) {

    }

    public void openCouponPage(HashMap<String, String> extras) {

    }

    public void openRechargeVisit() {

    }

    public void openTaskVisit() {

    }

    public void openSignVisit() {

    }



    @Override
    protected void showToast(Context context, HashMap<String, String> extras) {

        // Shows the msg extra as a short toast, with no version check.
        ToastUtils.getInstance().showToastText(context, extras.get("msg"), Toast.LENGTH_SHORT);
    }
    public void openFreeTrial(String bookId) {

    }
    @Override
    protected void openFreeTrial(Context context, HashMap<String, String> extras) {
        if (!WebUrlHelper.isInitialVersion(extras.get("version"))) {
            return;
        }
        if (!TextUtils.isEmpty(extras.get("bookid"))) {

            openFreeTrial(extras.get("bookid"));
        }
    }
    @Override
    protected void openUrl(Context context, HashMap<String, String> extras) {

        // Checks run in order: target _self, then is_privacy equal to true, then type standalone,
        // and otherwise the default store URL page. A request matching several takes the first,
        // and the url extra is passed on as is, even when absent.
        if (extras.get("target") != null
                && "_self".equals(extras.get("target"))) {

            openSelfTarget(extras.get("url"));
        } else if (extras.get("is_privacy") != null
                && "true".equals(extras.get("is_privacy"))) {
            // The third argument true selects the flagged variant of the URL intent for is_privacy
            // requests.
            Intent intent = WebStoreNavigator.getInstance().createUrlIntentWithFlag(
                    context, extras.get("url"), true);
            context.startActivity(intent);
        } else if (extras.containsKey("type") && "standalone".equals(extras.get("type"))) {
            // Uses the static overload, so standalone pages open in BrowserWebPageActivity.
            openBrowser(context, extras.get("url"));
        }else {

            Intent urlIntent = WebStoreNavigator.getInstance().createUrlIntent(context, extras.get("url"));

            context.startActivity(urlIntent);
        }
    }
    public void openSign() {

    }
    public void openAccount() {

    }
    public void openStore() {

    }
    public void openPrime() {

    }
    public void openUserCenter() {

    }
    public void openSelfTarget(String url) {

    }
    public void openListen(HashMap<String, String> extras) {

    }
    public void openGiftCard(String value) {

    }

    public void openGift(HashMap<String, String> extras) {

    }
    public void openRechargeFrom(String key, String value, String from, String bookId, String ext) {

    }
    public void openRechargeAct(String key, String value, String ext) {

    }
    public void openGiftBook(String value) {

    }
    public void openOrderForm(HashMap<String, String> extras) {

    }
    public void openShelf() {

    }
    /**
     * Expects a "view" extra; without one, or with a view that matches no branch, or a branch that
     * lacks its parameters, nothing is opened.
     */
    @Override
    protected void openView(Context context, HashMap<String, String> extras) {
        if (!WebUrlHelper.isInitialVersion(extras.get("version"))) {
            return;
        }
        String view = extras.get("view");
        if (view == null) {
            return;
        }
        if (view.equals("recharge")) {
            // The key is fixed to act, and value, from and bookId stay empty strings when their
            // extras are absent.
            String key = "act";
            String value = "";
            String from = "";
            String bookId = "";
            String ext = "";
            if (extras.containsKey("act")) {
                value = extras.get("act");
            }

            if (extras.containsKey("bookid")) {
                bookId = extras.get("bookid");
            }
            // ext carries every remaining extra, such as from and bookid, minus view, act, sign
            // and version.
            ext = buildQuery(extras);
            if (extras.containsKey("from")) {
                from = extras.get("from");
            }
            // A giftid extra takes precedence over from, and openGift receives the whole extras
            // map.
            if (extras.containsKey("giftid")) {
                openGift(extras);
            } else {


                // An absent or empty from takes the plain act route; any non-empty from also
                // passes bookId and ext.
                if (TextUtils.isEmpty(from)) {
                    openRechargeAct(key, value, ext);
                    return;
                }

                openRechargeFrom(key, value, from, bookId, ext);
            }
        }

        // The recharge branch has no final return, but none of the later checks matches recharge,
        // so nothing further runs for it.
        if (view.equals("chapterslist")) {

            // Without a bookid this branch falls through the remaining checks, none of which
            // matches, so nothing opens.
            if (!TextUtils.isEmpty(extras.get("bookid"))) {

                Intent iCatalog = WebStoreCatalogActivity.newIntent(context, extras.get("bookid"));

                context.startActivity(iCatalog);
                return;
            }

        }
        if (view.equals("sign")) {
            openSign();
            return;
        }

        if (view.equals("rank")) {
            // An empty type falls back to the stored default_tab_store preference. Only girls
            // selects the female list, so any other value, or an absent preference, opens the male
            // list.
            String type = TextUtils.isEmpty(extras.get("type"))
                    ? PrefsUtils.getString(App.getInstance().getApplicationContext(), "default_tab_store") : extras.get("type");
            if ("girls".equals(type)) {

                context.startActivity(WebStoreNavigator.getInstance().createFemaleRankIntent(context));
            } else {

                context.startActivity(WebStoreNavigator.getInstance().createMaleRankIntent(context));
            }

            return;
        }

        if (view.equals("free")) {

            // Uses the same type fallback as rank: girls opens the female free list, and anything
            // else opens the male one.
            String type = TextUtils.isEmpty(extras.get("type"))
                    ? PrefsUtils.getString(App.getInstance().getApplicationContext(), "default_tab_store") : extras.get("type");
            if ("girls".equals(type)) {
                Intent newFemaleIntent = WebStoreNavigator.getInstance().createFemaleFreeIntent(context);

                context.startActivity(newFemaleIntent);

                return;
            }

            Intent newMaleIntent = WebStoreNavigator.getInstance().createMaleFreeIntent(context);

            context.startActivity(newMaleIntent);


            return;
        }
        if ("shelf".equals(view)) {
            openShelf();
            return;
        }
        if ("store".equals(view)) {
            openStore();
            return;
        }

        // cate and discovery lead to the same openPrime call as prime.
        if ("cate".equals(view) || "discovery".equals(view)) {
            openPrime();
            return;
        }

        // Shared by the gift and fans branches, each of which resets them to empty strings first.
        String type = "";
        String bookId = "";
        if ("usercenter".equals(view)) {
            openUserCenter();

            return;
        }
        if ("account".equals(view)) {
            openAccount();
            return;
        }

        if ("orderform".equals(view)) {
            openOrderForm(extras);

            return;
        }

        if ("listen".equals(view)) {
            openListen(extras);

            return;
        }

        if ("classification".equals(view)) {
            // Passes an empty first argument and the mainid extra, which is null when absent.
            Intent intent = BookStoreActivity.newIntent(context, "", extras.get("mainid"));

            context.startActivity(intent);

            return;
        }

        if ("listenlist".equals(view)) {
            Intent intent = AudioBookStoreActivity.newIntent(context, extras.get("url"));
            context.startActivity(intent);

            return;
        }
        if ("feedback".equals(view)) {

            Intent myFeedbackIntent = new Intent(context, ActivityMyFeedbackActivity.class);
            myFeedbackIntent.putExtra("myFeedback", true);

            context.startActivity(myFeedbackIntent);
            return;
        }

        if (view.equals("gift")) {
            type = "";
            bookId = "";
            if (extras.containsKey("type")) {
                type = extras.get("type");
            }
            if (extras.containsKey("bookid")) {
                bookId = extras.get("bookid");
            }

            // Type 1 sends bookId to openGiftBook and type 2 sends it to openGiftCard; other types
            // open nothing.
            if ("1".equals(type)) {

                openGiftBook(bookId);



                return;
            }

            if ("2".equals(type)) {
                openGiftCard(bookId);


                return;
            }
        }

        if (view.equals("fans")) {
            type = "";
            bookId = "";
            if (extras.containsKey("type")) {
                type = extras.get("type");

            }

            if (extras.containsKey("bookid")) {
                bookId = extras.get("bookid");

            }

            // Type 1 opens the fans rank and type 2 the reward rank for bookId, which is empty
            // when no bookid extra was given; other types open nothing.
            if ("1".equals(type)) {

                Intent fanIntent = WebStoreNavigator.getInstance().createFansRankIntent(context, bookId);

                context.startActivity(fanIntent);

                return;
            }

            if ("2".equals(type)) {

                Intent rewardIntent = WebStoreNavigator.getInstance().createRewardRankIntent(context, bookId);

                context.startActivity(rewardIntent);

                return;
            }
        }


        if (view.equals("coupon")) {
            // Opens the fixed coupon URL from NetworkUtils.StoreConstants; none of the extras are
            // used.
            Intent intent = WebStoreNavigator.getInstance().createUrlIntent(
                    context, NetworkUtils.StoreConstants.couponUrl);

            context.startActivity(intent);
            return;
        }


        if (view.equals("prime")) {
            openPrime();

            return;
        }

        if (view.equals("getprime")) {

            // ext is built from the incoming extras, and the rest of the query map holds fixed
            // values that createRechargeIntent receives along with primeUrl.
            String ext = buildQuery(extras);
            HashMap<String, String> query = new HashMap<>();
            String url = NetworkUtils.StoreConstants.primeUrl;
            query.put("from", "6");
            query.put("bookid", "-");
            query.put("PARAM_KEY", "&act");
            query.put("PARAM_VALUE", "prime");
            query.put("ext", ext);
            Intent intent =  WebStoreNavigator.getInstance().createRechargeIntent(context, url, query);
            context.startActivity(intent);
            return;
        }
    }

    public void submitPayment(ParamsHolder params) {

    }
    @Override
    protected void recharge(Context context, HashMap<String, String> extras, String origin) {
        if (!WebUrlHelper.isInitialVersion(extras.get("version"))) {
            return;
        }
        // The via extra sets total: the four recognised names map to 1, 2, 3 and 4 in the order
        // checked. An unknown or missing via leaves total unset here, and the whole extras map
        // still travels in params.
        ParamsHolder params = new ParamsHolder();
        params.extras = extras;
        if ("alipay".equals(extras.get("via"))) {
            params.total = 1;
        } else if ("wxpay".equals(extras.get("via"))) {
            params.total = 2;
        } else if ("qpay".equals(extras.get("via"))) {
            params.total = 3;
        } else if ("shengpay".equals(extras.get("via"))) {
            params.total = 4;
        }

        submitPayment(params);
    }

    @Override
    protected void postComment(Context context, HashMap<String, String> extras) {
        if (!WebUrlHelper.isInitialVersion(extras.get("version"))) {
            return;
        }
        openHome(extras);
    }

    @Override
    protected void login(Context context, HashMap<String, String> extras, String origin) {
        if (!WebUrlHelper.isInitialVersion(extras.get("version"))) {
            return;
        }
        // Starts login through LoginRouter with the call's context; the extras only feed the
        // version check.
        LoginRouter.getInstance().startLoginWithContext(context);
    }

    @Override
    protected void openBrowser(Context context, HashMap<String, String> extras) {

        if (!WebUrlHelper.isInitialVersion(extras.get("version"))) {
            return;
        }
        String url = extras.get("url");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        url = url.trim();
        if (!isHttpUrl(url)) {
            return;
        }
        Uri identName = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, identName);
        context.startActivity(intent);
    }

    @Override
    public void openWechat(String url) {

    }

    @Override
    public void openAlipay(String url) {
    }

    @Override
    public void openQq(String url) {
    }

    @Override
    protected void subscribe(Context context, HashMap<String, String> extras, String origin) {

    }

    @Override
    protected void openHttpUrl(Context context, String url) {
        // Opens the URL in the store's URL page built by WebStoreNavigator.
        Intent homeIntent = WebStoreNavigator.getInstance().createUrlIntent(context, url);

        context.startActivity(homeIntent);
    }

    @Override
    protected void sendFlower(Context context, HashMap<String, String> extras) {
        if (!WebUrlHelper.isInitialVersion(extras.get("version"))) {
            return;
        }
        // Routes to openCouponPage with the full extras.
        openCouponPage(extras);
    }

    @Override
    protected void reward(Context context, HashMap<String, String> extras) {
        if (!WebUrlHelper.isInitialVersion(extras.get("version"))) {
            return;
        }
        // Routes to openTaskPage with the full extras.
        openTaskPage(extras);
    }

    @Override
    public void openDorrezoLink(String url) {
        // Uses the context stored at construction.
        handleUrl(context, url);
    }

    @Override
    public void openCustomUrl(String url) {
        // Only http URLs are routed here, while openDorrezoLink routes any URL.
        if (isHttpUrl(url)) {
            handleUrl(context, url);
        }
    }
    @Override
    public boolean isCustomUrlEnabled() {
        return enabled;
    }
    @Override
    public void onUrlChanged(String url) {

    }
    @Override
    public void onReload() {
    }
    @Override
    public void onPageFinished(String url) {

    }
    @Override
    public void onPageStarted(String url) {
    }
    @Override
    public void onLoadError() {

    }

    @Override
    public WebResourceResponse interceptRequest(WebView webView, String requestUrl) {
        return null;
    }

}
