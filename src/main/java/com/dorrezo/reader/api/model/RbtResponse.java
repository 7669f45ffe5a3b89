/*
 * Holds a reply describing ads as a tree of plain beans: a top-level code and message wrap a Data
 * object, Data carries a list of Ads, and each Ads points to its Ad_app_info, Material and
 * Rpt_urls objects. No method computes or checks anything, and every getter returns the stored
 * reference, so callers share and can alter the same lists. The fields use snake_case names, which
 * is what a reflective binder such as Gson matches against JSON keys, so renaming a field changes
 * which key fills it. A key absent from the input leaves object fields null and int fields 0, so
 * callers must check each level before walking down the tree.
 */
package com.dorrezo.reader.api.model;

import java.util.List;

public class RbtResponse {
    /**
     * Stays 0 when the reply lacks this key, so a sent 0 cannot be told apart from an absent
     * value.
     */
    private int code;
    /**
     * Null when the reply has no data object, so callers of getData() must check it before calling
     * getAds().
     */
    private Data data;
    private String message;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Static nested, so it can be created without an RbtResponse instance, unlike Rpt_urls.
     */
    public static class Data {
        private List<Ads> ads;
        /**
         * Set independently of ads, and no code here keeps it equal to ads.size(), so loops should
         * be bounded by the list itself.
         */
        private int count;
        private String dl_confirm;
        private String qid;

        public List<Ads> getAds() {
            return ads;
        }

        public int getCount() {
            return count;
        }

        public String getDl_confirm() {
            return dl_confirm;
        }

        public String getQid() {
            return qid;
        }

        public void setAds(List<Ads> ads) {
            this.ads = ads;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setDl_confirm(String dl_confirm) {
            this.dl_confirm = dl_confirm;
        }

        public void setQid(String qid) {
            this.qid = qid;
        }
    }

    /**
     * Declared without static, so every instance belongs to an enclosing RbtResponse, and Java
     * code can only create one through an outer instance, as in response.new Rpt_urls().
     */
    public class Rpt_urls {
        /**
         * Each getter returns the stored list itself, so adding to the returned list changes this
         * object; all nine lists are null until they are set or filled from input.
         */
        public List<String> getClick_urls() {
            return click_urls;
        }

        public List<String> getDeep_link_fail_5s_urls() {
            return deep_link_fail_5s_urls;
        }

        public List<String> getDeep_link_fail_uninstalled_urls() {
            return deep_link_fail_uninstalled_urls;
        }

        public List<String> getDeep_link_success_urls() {
            return deep_link_success_urls;
        }

        public List<String> getFinish_download_urls() {
            return finish_download_urls;
        }

        public List<String> getInstalled_urls() {
            return installed_urls;
        }

        public List<String> getInview_urls() {
            return inview_urls;
        }

        public List<String> getShow_urls() {
            return show_urls;
        }

        public List<String> getStart_download_urls() {
            return start_download_urls;
        }

        public void setClick_urls(List<String> click_urls) {
            this.click_urls = click_urls;
        }

        public void setDeep_link_fail_5s_urls(List<String> deep_link_fail_5s_urls) {
            this.deep_link_fail_5s_urls = deep_link_fail_5s_urls;
        }

        public void setDeep_link_fail_uninstalled_urls(List<String> deep_link_fail_uninstalled_urls) {
            this.deep_link_fail_uninstalled_urls = deep_link_fail_uninstalled_urls;
        }

        public void setDeep_link_success_urls(List<String> deep_link_success_urls) {
            this.deep_link_success_urls = deep_link_success_urls;
        }

        public void setFinish_download_urls(List<String> finish_download_urls) {
            this.finish_download_urls = finish_download_urls;
        }

        public void setInstalled_urls(List<String> installed_urls) {
            this.installed_urls = installed_urls;
        }

        public void setInview_urls(List<String> inview_urls) {
            this.inview_urls = inview_urls;
        }

        public void setShow_urls(List<String> show_urls) {
            this.show_urls = show_urls;
        }

        public void setStart_download_urls(List<String> start_download_urls) {
            this.start_download_urls = start_download_urls;
        }

        /**
         * These names, such as deep_link_fail_5s_urls, must match the input keys character for
         * character, digits and underscores included.
         */
        private List<String> click_urls;
        private List<String> deep_link_fail_5s_urls;
        private List<String> deep_link_fail_uninstalled_urls;
        private List<String> deep_link_success_urls;
        private List<String> finish_download_urls;
        private List<String> installed_urls;
        private List<String> inview_urls;
        private List<String> show_urls;
        private List<String> start_download_urls;

    }

    /**
     * One entry of Data.ads, grouping its identifiers with the nested Ad_app_info, Material and
     * Rpt_urls objects, any of which may be null.
     */
    public static class Ads {
        private Ad_app_info ad_app_info;
        private String ad_id;
        private String ad_type;
        /**
         * Held as int, so only whole numbers fit here.
         */
        private int cpm;
        private Material material;
        private Rpt_urls rpt_urls;
        private String slot_id;
        private String source;
        private String type_id;

        public Ad_app_info getAd_app_info() {
            return ad_app_info;
        }

        public String getAd_id() {
            return ad_id;
        }

        public String getAd_type() {
            return ad_type;
        }

        public int getCpm() {
            return cpm;
        }

        public Material getMaterial() {
            return material;
        }

        public Rpt_urls getRpt_urls() {
            return rpt_urls;
        }

        public String getSlot_id() {
            return slot_id;
        }

        public String getSource() {
            return source;
        }

        public String getType_id() {
            return type_id;
        }

        public void setAd_app_info(Ad_app_info ad_app_info) {
            this.ad_app_info = ad_app_info;
        }

        public void setAd_id(String ad_id) {
            this.ad_id = ad_id;
        }

        public void setAd_type(String ad_type) {
            this.ad_type = ad_type;
        }

        public void setCpm(int cpm) {
            this.cpm = cpm;
        }

        public void setMaterial(Material material) {
            this.material = material;
        }

        public void setRpt_urls(Rpt_urls rpt_urls) {
            this.rpt_urls = rpt_urls;
        }

        public void setSlot_id(String slot_id) {
            this.slot_id = slot_id;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public void setType_id(String type_id) {
            this.type_id = type_id;
        }
    }

    public static class Ad_app_info {
        private String app_icon;
        private String app_name;
        private String pkg_name;

        public String getApp_icon() {
            return app_icon;
        }

        public String getApp_name() {
            return app_name;
        }

        public String getPkg_name() {
            return pkg_name;
        }

        public void setApp_icon(String app_icon) {
            this.app_icon = app_icon;
        }

        public void setApp_name(String app_name) {
            this.app_name = app_name;
        }

        public void setPkg_name(String pkg_name) {
            this.pkg_name = pkg_name;
        }
    }

    /**
     * Text and links for one ad; image_urls is a list, so one ad may carry zero, one or several
     * image addresses.
     */
    public static class Material {
        private String content;
        private String deeplink_url;
        private String download_url;
        private List<String> image_urls;
        private String landing_url;
        private String title;

        public String getContent() {
            return content;
        }

        public String getDeeplink_url() {
            return deeplink_url;
        }

        public String getDownload_url() {
            return download_url;
        }

        public List<String> getImage_urls() {
            return image_urls;
        }

        public String getLanding_url() {
            return landing_url;
        }

        public String getTitle() {
            return title;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setDeeplink_url(String deeplink_url) {
            this.deeplink_url = deeplink_url;
        }

        public void setDownload_url(String download_url) {
            this.download_url = download_url;
        }

        public void setImage_urls(List<String> image_urls) {
            this.image_urls = image_urls;
        }

        public void setLanding_url(String landing_url) {
            this.landing_url = landing_url;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
