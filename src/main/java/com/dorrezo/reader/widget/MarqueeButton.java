/*
 * Shows one announcement from a bound list as scrolling text and, when tapped, routes that
 * announcement's link to a screen, a toast, login or a web page. Callers set the list with
 * setMdata and the position with setIndex, then call bindText, which sets the text and replaces
 * the default listener; until then a tap only flips the marquee flag. handleAnnouncement sends
 * logged-out users a Visibility event, splits custom-scheme links into a path and query parameters
 * for the open and show helpers, and opens plain http or https links in the web store view. The
 * view reports itself focused at all times, so TextView's marquee can run without real focus.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.dorrezo.reader.api.response.AppConfResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.audio.ui.AudioBookStoreActivity;
import com.dorrezo.reader.event.EventBus;
import com.dorrezo.reader.event.Visibility;
import com.dorrezo.reader.ui.catalog.WebStoreCatalogActivity;
import com.dorrezo.reader.ui.login.v2.LoginRouter;
import com.dorrezo.reader.ui.webstore.BookStoreActivity;
import com.dorrezo.reader.ui.webstore.WebStoreNavigator;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.utils.IntentHelper;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.PrefsUtils;
import com.dorrezo.reader.webaction.check.WebUrlHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MarqueeButton extends android.support.v7.widget.AppCompatTextView implements View.OnClickListener {
    /**
     * Context captured at construction and used for every navigation started from
     * handleAnnouncement.
     */
    private  Context context;
    /**
     * Flipped by the default click listener through startMarquee and stopMarquee; public, so
     * callers can read it directly.
     */
    public boolean marquee = false;

    /**
     * Position in announcements that bindText displays and that the bound click listener reads at
     * tap time.
     */
    private int index;
    private List<AppConfResponse.AnnouncementBean> announcements;

    /**
     * Each constructor installs this view as its own click listener, so taps toggle the marquee
     * flag until bindText replaces it.
     */
    public MarqueeButton(Context context) {
        super(context);
        initClickListener();
        this.context = context;
    }

    public MarqueeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClickListener();
        this.context = context;
    }

    public MarqueeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClickListener();
        this.context = context;
    }

    /**
     * Opens a book only when WebUrlHelper accepts the version parameter and bookid is non-empty.
     * An empty or normal type opens the web store detail page, audio opens the audio chapter
     * screen, and any other type does nothing; for example bookid=12&type=audio calls
     * startAudioBookChapter with 12.
     */
    private void openBook(final Context context, HashMap<String, String> params) {
        if (!WebUrlHelper.isInitialVersion(params.get("version"))) {
            return;
        }
        String bookId = params.get("bookid");
        String type = params.get("type");
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        if (!TextUtils.isEmpty(type) && !"normal".equals(type)) {
            if ("audio".equals(type)) {
                IntentHelper.startAudioBookChapter(context, bookId);
            }
        } else {
            //打开正常书籍详细页
            Intent intent = WebStoreNavigator.getInstance().createBookDetailIntent(context, bookId);
            context.startActivity(intent);
        }
    }

    /**
     * Starts login; the parameters and path are accepted but not read.
     */
    private void openLogin(final Context context, HashMap<String, String> params , String path) {
        //打开登录页面
        LoginRouter.getInstance().startLoginWithContext(context);
    }

    private void openWebUrl(final Context context , String url)
    {
        Intent intent = WebStoreNavigator.getInstance().createUrlIntent(context, url);
        context.startActivity(intent);
    }

    /**
     * Opens the url parameter as given; a missing url passes null to createUrlIntent.
     */
    private void openUrlFromParams(final Context context, HashMap<String, String> params) {
        //打开参数中的链接
        String rankUrl = params.get("url");
        Intent intent = WebStoreNavigator.getInstance().createUrlIntent(context, rankUrl);
        context.startActivity(intent);
    }

    /**
     * Dispatches on the view parameter; an absent value or one matching no branch opens nothing.
     */
    private void openView(final Context context, HashMap<String, String> params) {
        String openViewType = params.get("view");
        if (openViewType == null) {
            return;
        }
        if (openViewType.equals("recharge")) {
            //如果是未登录状态或者设备登录状态，则需要进行登录页弹出
            if (!UserSessionUtils.isLoggedIn(context) || UserSessionUtils.getCurrentUser().getDeviceOnly() == 1) {
                LoginRouter.getInstance().startLoginWithContext(context);
                return;
            }
            // The remaining parameters travel to the recharge page in ext. Example: view=recharge,
            // act=5, foo=1 gives ext foo=1, url RECHARGE_URL plus &act=5, and PARAM_KEY &act with
            // PARAM_VALUE 5 alongside from 6 and bookid -.
            String ext = this.buildQueryString(params);
            String url = NetworkUtils.UrlConstants.RECHARGE_URL;
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("from","6");
            map.put("bookid","-");
            map.put("ext", ext);
            if (params.containsKey("act")){
                String act_value = params.get("act");
                url = url + "&act=" + act_value;
                map.put("PARAM_KEY","&act");
                map.put("PARAM_VALUE",act_value);
            }
            Intent rechargeINtent =  WebStoreNavigator.getInstance().createRechargeIntent(context,url, map);
            context.startActivity(rechargeINtent);
        }
        else if (openViewType.equals("chapterslist")) {
            String bookid = params.get("bookid");
            if (!TextUtils.isEmpty(bookid)) {
                Intent intent = WebStoreCatalogActivity.newIntent(context, bookid);
                context.startActivity(intent);
            }
        }
        else if (openViewType.equals("sign")) {
            String rankUrl = NetworkUtils.UrlConstants.SIGN_URL;
            Intent intent = WebStoreNavigator.getInstance().createUrlIntent(context, rankUrl);
            context.startActivity(intent);
        } else if (openViewType.equals("rank")) {
            //SPprefs中获取
            String type = params.get("type");
            // A missing type falls back to the stored default store tab; only girls picks the
            // female ranking, anything else, null included, the male one.
            if (TextUtils.isEmpty(type)) type = PrefsUtils.getString(App.getInstance().getApplicationContext(), "default_tab_store");
            if ("girls".equals(type)) {
                Intent intent = WebStoreNavigator.getInstance().createFemaleRankIntent(context);
                context.startActivity(intent);
            } else {
                Intent intent = WebStoreNavigator.getInstance().createMaleRankIntent(context);
                context.startActivity(intent);
            }
        } else if (openViewType.equals("free")) {
            String type = params.get("type");
            // Same tab choice as the rank branch, applied to the free list.
            if (TextUtils.isEmpty(type)) type = PrefsUtils.getString(App.getInstance().getApplicationContext(), "default_tab_store");
            if ("girls".equals(type)) {
                Intent intent = WebStoreNavigator.getInstance().createFemaleFreeIntent(context);
                context.startActivity(intent);
            } else {
                Intent intent = WebStoreNavigator.getInstance().createMaleFreeIntent(context);
                context.startActivity(intent);
            }
        }
        else if (openViewType.equals("classification")) {
                String mainid = params.get("mainid");
                if (!TextUtils.isEmpty(mainid)) {
                    // Opens BookStoreActivity with an empty first argument and mainid as the
                    // second; nothing opens without mainid.
                    Intent intent = BookStoreActivity.newIntent(context, "", mainid);
                    context.startActivity(intent);
                }
        }
        else if("listenlist".equals(openViewType)){
            //打开听书控制器书籍页面
            String url = params.get("url");
            // The url is null when the parameter is missing.
            Intent intent = AudioBookStoreActivity.newIntent(context,url);
            context.startActivity(intent);
        }
        else if (openViewType.equals("gift")) {
            // Absent keys leave empty strings; only type 1 or 2 opens a page, the related-book
            // page for 1 and the book web page for 2, each with bookid.
            String bgift_type = "";
            String bgift_bookid = "";
            if (params.containsKey("type")) {
                bgift_type = params.get("type");
            }
            if (params.containsKey("bookid")) {
                bgift_bookid = params.get("bookid");
            }
            if ("1".equals(bgift_type)) {
                Intent intent = WebStoreNavigator.getInstance().createBookRelatedIntent(context, bgift_bookid);
                context.startActivity(intent);
            } else if ("2".equals(bgift_type)) {
                Intent intent = WebStoreNavigator.getInstance().createBookWebIntent(context, bgift_bookid);
                context.startActivity(intent);
            }
        } else if (openViewType.equals("fans")) {
            // As with gift, type 1 opens the fans ranking and 2 the reward ranking for bookid;
            // other types do nothing.
            String bgift_type = "";
            String bgift_bookid = "";
            if (params.containsKey("type")) {
                bgift_type = params.get("type");
            }
            if (params.containsKey("bookid")) {
                bgift_bookid = params.get("bookid");
            }
            if ("1".equals(bgift_type)) {
                Intent intent = WebStoreNavigator.getInstance().createFansRankIntent(context, bgift_bookid);
                context.startActivity(intent);
            } else if ("2".equals(bgift_type)) {
                Intent intent = WebStoreNavigator.getInstance().createRewardRankIntent(context, bgift_bookid);
                context.startActivity(intent);
            }
        } else if (openViewType.equals("coupon")) {
            if (null != context ) {
                Intent intent = WebStoreNavigator.getInstance().createUrlIntent(context, NetworkUtils.UrlConstants.COUPON_URL);
                context.startActivity(intent);
            }
        }

    }

    private void showToast(final Context context, HashMap<String, String> params) {
        //显示参数中的提示文字
        String rankUrl = params.get("msg");
        ToastUtils.getInstance().showToastText(context, rankUrl, Toast.LENGTH_SHORT);
    }

    private void initClickListener(  ) {

        setOnClickListener(this);

    }

    /**
     * Copies params so the caller's map is untouched, drops the view, act, sign and version keys,
     * and joins the rest as key=value pairs with &. Pair order follows HashMap iteration and is
     * not fixed; an empty map gives an empty string, and a null value is written as the text null.
     */
    private String buildQueryString(HashMap<String, String> params) {
        HashMap<String, String> ext_map = new HashMap<String, String>();
        ext_map.putAll(params);
        ext_map.remove("view");
        ext_map.remove("act");
        ext_map.remove("sign");
        ext_map.remove("version");
        Iterator iter = ext_map.entrySet().iterator();
        StringBuilder sb = new StringBuilder();
        while (iter.hasNext()) {
            HashMap.Entry entry = (HashMap.Entry) iter.next();
            Object key = entry.getKey();
            Object val = entry.getValue();
            sb.append(key + "=" + val + "&");
        }
        String ext = sb.toString();
        // Strips the single trailing & the loop leaves after the last pair, e.g. a=1&b=2& becomes
        // a=1&b=2.
        if (!ext.isEmpty() && ext.endsWith("&")) {
            ext = ext.substring(0, ext.length() - 1);
        }
        return  ext;
    }


    public  int  getIndex()
    {
        return  index;
    }

    public  List<AppConfResponse.AnnouncementBean> getMdata()
    {
        return  announcements;
    }


    /**
     * Needs setMdata called with a list that holds index, or get throws. The new listener reads
     * index when tapped, so a later setIndex changes what a tap opens even before the next
     * bindText, and the marquee toggle listener no longer runs.
     */
    public void bindText() {
        this.setText(announcements.get(index).getText());//设置文本
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAnnouncement(announcements.get(index));
            }
        });
    }



    public  boolean  isHttpUrl(String  url)
    {
        // Case-sensitive prefix check; null and empty give false.
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }



    /**
     * Ignores null beans; a logged-out user gets a Visibility event instead of any navigation.
     */
    public void  handleAnnouncement(AppConfResponse.AnnouncementBean anBean)
    {
        if (anBean == null ) return ;
        String href = anBean.getUrl();
        //未登录状态
        if (!UserSessionUtils.isLoggedIn(this.context)) {
            //触发Visibility事件
            EventBus.getInstance().postDefault(new com.dorrezo.reader.event.Visibility());
            return;
        }
        if(href.startsWith("dorrezo:")) {
            href = href.replaceAll("dorrezo://","");
            String[] args = href.split("\\?");
            if (args == null || args.length == 0) return;
            HashMap<String, String> params = WebStoreNavigator.getInstance().parseQueryParams(anBean.getUrl());
            String path = args[0];
            if (path.equals("app/event") || path.equals("app/addtoshelf") || path.equals("app/freetrail")) {

            } else if (path.equals("app/openview")) {
                openView(this.context, params);
            } else if (path.equals("app/toast")) {
                showToast(this.context, params);
            } else if (path.equals("app/openbrowser") || path.equals("app/reward") || path.equals("app/flower") || path.equals("app/postcomment")) {

            } else if (path.equals("app/book")) {
                openBook(this.context, params);
            } else if (path.equals("app/share") || path.equals("app/download") || path.equals("app/delfromshelf") || path.equals("app/deldownloadedbook")) {

            } else if (path.equals("app/openurl")) {
                openUrlFromParams(this.context, params);
            } else if (path.equals("app/search") || path.equals("app/recharge")) {

            } else if (path.equals("app/login")) {
                // Passes the query text after ?, or an empty string when there is none.
                openLogin(this.context, params ,args.length > 1 ? args[1] : "");
            }
        } else if(isHttpUrl(href)){
            openWebUrl(this.context , href);
        }
    }

    /**
     * Both only set the flag and request a redraw.
     */
    public void startMarquee() {
        marquee = true;
        this.invalidate();
    }
    public void stopMarquee() {
        marquee = false;
        this.invalidate();
    }

    public  void  setIndex(int index)
    {
        this.index = index;
    }

    public  void setMdata(List<AppConfResponse.AnnouncementBean>  mdata)
    {
        this.announcements = mdata;
    }
        /**
         * Default listener until bindText: each tap flips between start and stop.
         */
        @Override
    public void onClick(View v) {
        if (marquee) {
            stopMarquee();
        } else {
            startMarquee();
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Focus losses are never forwarded, so TextView is not told the view lost focus.
        if (focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public boolean isFocused() {
        // Always true, which lets TextView run its marquee without the view holding focus.
        return true;
    }
    @Override
    public void onWindowFocusChanged(boolean focused) {
        // Window focus losses are likewise not forwarded.
        if (focused) {
            super.onWindowFocusChanged(focused);
        }
    }

}
