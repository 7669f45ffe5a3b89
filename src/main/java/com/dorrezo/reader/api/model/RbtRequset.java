/*
 * Builds the request body for an ad fetch out of nested sections for slot, app, book, device,
 * media, network, OS and user. createRequset fills each section from device utilities, preferences
 * and the user session, then attaches it through its setter. gender and netWorkType turn a stored
 * preference and the current network type into the integer codes those sections carry.
 * App.getInstance must already be available before any of these static methods run.
 */
package com.dorrezo.reader.api.model;

import android.os.Build;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.utils.DensityUtils2;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.LongParseUtils;
import com.dorrezo.reader.utils.Md5Utils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.NumberUtils;
import com.dorrezo.reader.utils.PrefsUtils;
import com.dorrezo.reader.utils.UserSessionUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 广告请求值对象
 */
public class RbtRequset {

    /**
     * 请求的广告个数
     */
    private int req_num;
    /**
     * Copied into ad_slot.id by createRequset.
     */
    public static final String AD_SLOT_ID = "6";
    /**
     * MEDIA_ID and MEDIA_NAME are copied into the media_info section by createRequset.
     */
    public static final String MEDIA_ID = "5";
    public static final String MEDIA_NAME = "示例书城";
    /**
     * Each section field stays null until createRequset, or a caller, sets it.
     */
    private Ad_slot ad_slot;


    private App_info app_info;
    private Book_info book_info;
    private Device_info device_info;
    private Media_info media_info;
    private Net_info net_info;
    private Os_info os_info;
    private User_info user_info;


    /**
     * Book, section and page arrive as strings and become numeric fields through LongParseUtils
     * and NumberUtils, so those helpers decide what non-numeric input sends. reqNum is passed
     * through unchanged as the number of ads requested.
     */
    public static RbtRequset createRequset(
            String bookId,
            String sectionIndex,
            String sectionNo,
            int reqNum
    ) {

        RbtRequset rbtRequset = new RbtRequset();
        Ad_slot ad_slot = new Ad_slot();
        // An empty list rather than null, so Gson, which omits null fields by default, writes
        // type_ids as an empty array. Nothing in this class adds entries to it.
        ad_slot.type_ids = new ArrayList<>();
        ad_slot.id = RbtRequset.AD_SLOT_ID;//广告位id
        rbtRequset.setAd_slot(ad_slot);

        App_info app_info = new App_info();
        app_info.app_name = DeviceUtils.getAppName();//app名称
        app_info.app_version = DeviceUtils.getVersionCode();//app版本号
        app_info.channel = DeviceUtils.getCurrentChannel();//渠道号
        app_info.pkg_name = DeviceUtils.getPackageName2();//包名
        rbtRequset.setApp_info(app_info);

        Book_info book_info = new Book_info();
        // page_number comes from sectionIndex and section_id from sectionNo. Callers must pass
        // them in that order.
        book_info.book_id = LongParseUtils.parseStringToLong(bookId);//书籍id
        book_info.page_number = NumberUtils.parseStringToInt(sectionIndex);//阅读页码
        book_info.section_id = LongParseUtils.parseStringToLong(sectionNo);//章节id
        rbtRequset.setBook_info(book_info);

        Device_info device_info = new Device_info();
        device_info.android_id = DeviceUtils.getAndroidId();
        // horizontal is always 0 here. model takes Build.MANUFACTURER while vendor takes
        // Build.BRAND.
        device_info.horizontal = 0;//横向竖向
        device_info.imei = DeviceUtils.getDeviceImei();
        device_info.mac = URLDecoder.decode(DeviceUtils.getNoneValue());//wifi物理地址
        device_info.model = android.os.Build.MANUFACTURER;
        // Both screen dimensions are measured through DensityUtils2 against the App instance when
        // the request is built.
        device_info.screen_height = DensityUtils2.getScreenHeight(App.getInstance());//屏幕高度
        device_info.screen_width = DensityUtils2.getScreenWidth(App.getInstance());//屏幕宽度
        device_info.vendor = android.os.Build.BRAND;
        rbtRequset.setDevice_info(device_info);

        Media_info media_info = new Media_info();
        media_info.id = RbtRequset.MEDIA_ID;
        media_info.name = RbtRequset.MEDIA_NAME;//平台名称
        rbtRequset.setMedia_info(media_info);

        Net_info net_info = new Net_info();
        // For example, a network reported as "wifi" sends 2, and an unrecognised type sends 0.
        net_info.net_type = netWorkType();//2g(4),3g(5),4g(6),wifi(2)
        // The operator code is always 0.
        net_info.operator = 0;
        rbtRequset.setNet_info(net_info);

        Os_info os_info = new Os_info();
        // The integer API level is sent as a string, so SDK_INT 30 becomes "30".
        os_info.api_level = String.valueOf(android.os.Build.VERSION.SDK_INT);//Android系统api level版本
        os_info.language = DeviceUtils.getUserLanguage();//语言
        os_info.os = "android";//操作系统
        os_info.os_version = DeviceUtils.getOsVersion();//操作系统版本
        rbtRequset.setOs_info(os_info);

        rbtRequset.setReq_num(reqNum);//请求的广告个数

        User_info user_info = new User_info();
        // The hash input is the user id, an underscore and the raw bookId string. For user "u1"
        // and book "123" the input is "u1_123", so the key stays the same across requests for one
        // user and book and differs between books.
        user_info.dedup_key = Md5Utils.getInstance().md5String(UserSessionUtils.getUserId() + "_" + bookId);//去重所用的key: 用户ID_bookId 的 md5
        user_info.gender = gender();//性别 -1:未知 0:女 1:男
        // Location is not collected: lalo_type, latitude and longitude are always 0.
        user_info.lalo_type = 0;//地址类型
        user_info.latitude = 0;//纬度
        user_info.longitude = 0;//经度
        user_info.user_agent = DeviceUtils.getWebViewUserAgent();//User_Agent
        user_info.user_id = UserSessionUtils.getUserId();//用户ID
        rbtRequset.setUser_info(user_info);

        return rbtRequset;
    }

    /**
     * Reads the "default_tab_store" preference, with "" when it is missing. A value containing
     * "boy" gives 1, one containing "girl" gives 0, and every other value, including the missing
     * case, gives -1.
     */
    public static int gender() {

        String sex = PrefsUtils.getStringOrDefault(App.getInstance(), "default_tab_store", "");
        // "boy" is tested first, so a stored value containing both "boy" and "girl" gives 1.
        if (sex.contains("boy")) return 1;
        else if (sex.contains("girl")) return 0;
        else return -1;
    }

    /**
     * Maps the string from NetworkUtils to a code by exact, case-sensitive match: "4g" gives 6,
     * "3g" 5, "2g" 4 and "wifi" 2. Any other string gives 0.
     */
    public static int netWorkType() {
        switch (NetworkUtils.getNetworkType(App.getInstance())) {
            case "4g":
                return 6;
            case "3g":
                return 5;
            case "2g":
                return 4;
            case "wifi":
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Each setter stores the section object itself, so later changes to that object show up in
     * this request.
     */
    public void setAd_slot(Ad_slot ad_slot) {
        this.ad_slot = ad_slot;
    }

    public void setApp_info(App_info app_info) {
        this.app_info = app_info;
    }

    public void setBook_info(Book_info book_info) {
        this.book_info = book_info;
    }

    public void setDevice_info(Device_info device_info) {
        this.device_info = device_info;
    }

    public void setMedia_info(Media_info media_info) {
        this.media_info = media_info;
    }

    public void setNet_info(Net_info net_info) {
        this.net_info = net_info;
    }

    public void setOs_info(Os_info os_info) {
        this.os_info = os_info;
    }

    public void setReq_num(int req_num) {
        this.req_num = req_num;
    }

    public void setUser_info(User_info user_info) {
        this.user_info = user_info;
    }

    /**
     * Getters return the stored sections, not copies.
     */
    public Ad_slot getAd_slot() {
        return ad_slot;
    }

    public App_info getApp_info() {
        return app_info;
    }

    public Book_info getBook_info() {
        return book_info;
    }

    public Device_info getDevice_info() {
        return device_info;
    }

    public Media_info getMedia_info() {
        return media_info;
    }

    public Net_info getNet_info() {
        return net_info;
    }

    public Os_info getOs_info() {
        return os_info;
    }

    public int getReq_num() {
        return req_num;
    }

    public User_info getUser_info() {
        return user_info;
    }

    /**
     * gender holds the -1, 0 or 1 code from gender(). dedup_key holds the hash built from user id
     * and bookId.
     */
    public static class User_info {
        private String dedup_key;
        private int gender;
        private int lalo_type;
        private int latitude;
        private int longitude;
        private String user_agent;
        private String user_id;

        public void setDedup_key(String dedup_key) {
            this.dedup_key = dedup_key;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public void setLalo_type(int lalo_type) {
            this.lalo_type = lalo_type;
        }

        public void setLatitude(int latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(int longitude) {
            this.longitude = longitude;
        }

        public void setUser_agent(String user_agent) {
            this.user_agent = user_agent;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getDedup_key() {
            return dedup_key;
        }

        public int getGender() {
            return gender;
        }

        public int getLalo_type() {
            return lalo_type;
        }

        public int getLatitude() {
            return latitude;
        }

        public int getLongitude() {
            return longitude;
        }

        public String getUser_agent() {
            return user_agent;
        }

        public String getUser_id() {
            return user_id;
        }
    }

    /**
     * Every field here is a string, including api_level.
     */
    public static class Os_info {
        private String api_level;
        private String language;
        private String os;
        private String os_version;

        public void setApi_level(String api_level) {
            this.api_level = api_level;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public void setOs(String os) {
            this.os = os;
        }

        public void setOs_version(String os_version) {
            this.os_version = os_version;
        }

        public String getApi_level() {
            return api_level;
        }

        public String getLanguage() {
            return language;
        }

        public String getOs() {
            return os;
        }

        public String getOs_version() {
            return os_version;
        }
    }

    /**
     * net_type holds a code from netWorkType (6, 5, 4, 2, or 0 for anything else). operator is set
     * to 0 by createRequset.
     */
    public static class Net_info {
        private int net_type;
        private int operator;

        public void setNet_type(int net_type) {
            this.net_type = net_type;
        }

        public void setOperator(int operator) {
            this.operator = operator;
        }

        public int getNet_type() {
            return net_type;
        }

        public int getOperator() {
            return operator;
        }
    }

    /**
     * createRequset fills id and name from MEDIA_ID and MEDIA_NAME.
     */
    public static class Media_info {
        /**
         * 平台id
         */
        private String id;
        private String name;

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Screen sizes are in whatever units DensityUtils2 returns. mac is the URL-decoded value from
     * DeviceUtils.getNoneValue.
     */
    public static class Device_info {
        private String android_id;
        private int horizontal;
        private String imei;
        private String mac;
        private String model;
        private int screen_height;
        private int screen_width;
        private String vendor;

        public void setAndroid_id(String android_id) {
            this.android_id = android_id;
        }

        public void setHorizontal(int horizontal) {
            this.horizontal = horizontal;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setScreen_height(int screen_height) {
            this.screen_height = screen_height;
        }

        public void setScreen_width(int screen_width) {
            this.screen_width = screen_width;
        }

        public void setVendor(String vendor) {
            this.vendor = vendor;
        }

        public String getAndroid_id() {
            return android_id;
        }

        public int getHorizontal() {
            return horizontal;
        }

        public String getImei() {
            return imei;
        }

        public String getMac() {
            return mac;
        }

        public String getModel() {
            return model;
        }

        public int getScreen_height() {
            return screen_height;
        }

        public int getScreen_width() {
            return screen_width;
        }

        public String getVendor() {
            return vendor;
        }
    }

    /**
     * book_id and section_id are long and page_number is int, matching the parsers createRequset
     * applies to its string arguments.
     */
    public static class Book_info {
        private long book_id;
        private int page_number;
        private long section_id;

        public void setBook_id(long book_id) {
            this.book_id = book_id;
        }

        public void setPage_number(int page_number) {
            this.page_number = page_number;
        }

        public void setSection_id(long section_id) {
            this.section_id = section_id;
        }

        public long getBook_id() {
            return book_id;
        }

        public int getPage_number() {
            return page_number;
        }

        public long getSection_id() {
            return section_id;
        }
    }

    /**
     * app_version is stored as a string, holding what DeviceUtils.getVersionCode returns.
     */
    public static class App_info {
        private String app_name;
        private String app_version;
        private String channel;
        private String pkg_name;

        public void setApp_name(String app_name) {
            this.app_name = app_name;
        }

        public void setApp_version(String app_version) {
            this.app_version = app_version;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setPkg_name(String pkg_name) {
            this.pkg_name = pkg_name;
        }

        public String getApp_name() {
            return app_name;
        }

        public String getApp_version() {
            return app_version;
        }

        public String getChannel() {
            return channel;
        }

        public String getPkg_name() {
            return pkg_name;
        }
    }

    /**
     * id is set from AD_SLOT_ID. type_ids stays the empty list createRequset gives it unless a
     * caller replaces it.
     */
    public static class Ad_slot {
        private String id;
        private List<String> type_ids;

        public void setId(String id) {
            this.id = id;
        }

        public void setType_ids(List<String> type_ids) {
            this.type_ids = type_ids;
        }

        public String getId() {
            return id;
        }

        public List<String> getType_ids() {
            return type_ids;
        }
    }


}
