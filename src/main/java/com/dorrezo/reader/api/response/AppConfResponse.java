/*
 * A read-only snapshot of server configuration, filled only by Gson because no field has a setter
 * apart from HotSearchBean's. Field names are the JSON keys. An absent list stays null rather than
 * empty, and an absent int reads 0. The nested bean classes are static so Gson can create them
 * without an outer instance.
 */
package com.dorrezo.reader.api.response;

import java.util.List;

/**
 * The app configuration loaded at start: ads, feedback/report choices, book classifications, shelf recommendations, announcements, hot searches and switches.
 */
public class AppConfResponse {
    /**
     * The ads and shelfActivity entries share one shape, AdsBean.
     */
    private List<AdsBean> ads;
    private List<AdsBean> shelfActivity;
    /**
     * The ad settings mix types: counts and switches are ints, while adType and chargeAd are text.
     * The meaning of each value is decided by the code that reads them.
     */
    private int adVideoFreq;
    private String adType;
    private int adSwitch;
    private int splashAdFreq;
    private String chargeAd;
    /**
     * These disable* switches arrive as text, not booleans, so checks must compare strings.
     */
    private String disableOfflineCache;
    private String disableSonic;
    private String disableOfflineCacheMd5Check;
    /**
     * There are two separate upload addresses, and each may be null when the key is absent.
     */
    private String logUploadUrl;
    private String wkLogUploadUrl;
    /**
     * Null when the key is absent, which callers must tell apart from an empty list.
     */
    private List<String> whiteHosts;
    /**
     * The element types are nested in FeedbackAndReportResponse. Only the list fields live here.
     */
    private List<FeedbackAndReportResponse.FeedBackItemResponse> feedBackItemResponseList;
    private List<FeedbackAndReportResponse.ReprotItemResponse> reprotItemResponseList;
    /**
     * Each classification may carry its own SubClassification list, forming a two-level tree.
     */
    private List<classificationBean> classifications;
    /**
     * The recommendBooks and bannerBooks lists share the RecommendBooksBean shape.
     */
    private List<RecommendBooksBean> recommendBooks;
    private List<RecommendBooksBean> bannerBooks;
    private List<AnnouncementBean> announcement;
    private List<HotSearchBean> hotSearch;

    public List<AdsBean> getAds() {
        return ads;
    }

    public List<AdsBean> getShelfActivity() {
        return shelfActivity;
    }

    public int getAdVideoFreq() {
        return adVideoFreq;
    }

    public String getAdType() {
        return adType;
    }

    public int getAdSwitch() {
        return adSwitch;
    }

    public int getSplashAdFreq() {
        return splashAdFreq;
    }

    public String getChargeAd() {
        return chargeAd;
    }

    public String getDisableOfflineCache() {
        return disableOfflineCache;
    }

    public String getDisableSonic() {
        return disableSonic;
    }

    public String getDisableOfflineCacheMd5Check() {
        return disableOfflineCacheMd5Check;
    }

    public String getLogUploadUrl() {
        return logUploadUrl;
    }

    public String getWkLogUploadUrl() {
        return wkLogUploadUrl;
    }

    public List<String> getWhiteHosts() {
        return whiteHosts;
    }

    public List<FeedbackAndReportResponse.FeedBackItemResponse> getFeedBackItemResponseList() {
        return feedBackItemResponseList;
    }

    public List<FeedbackAndReportResponse.ReprotItemResponse> getReprotItemResponseList() {
        return reprotItemResponseList;
    }

    public List<classificationBean> getClassifications() {
        return classifications;
    }

    public List<RecommendBooksBean> getRecommendBooks() {
        return recommendBooks;
    }

    public List<RecommendBooksBean> getBannerBooks() {
        return bannerBooks;
    }

    public List<AnnouncementBean> getAnnouncement() {
        return announcement;
    }

    public List<HotSearchBean> getHotSearch() {
        return hotSearch;
    }

    /**
     * startTime and endTime are longs with no unit implied here, and 0 when absent. fullScreen is
     * text.
     */
    public static class AdsBean {
        private String id;
        private String imageUrl;
        private String actionUrl;
        private long startTime;
        private long endTime;
        private String fullScreen;

        public String getId() {
            return id;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getActionUrl() {
            return actionUrl;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public String getFullScreen() {
            return fullScreen;
        }
    }

    public static class AnnouncementBean {
        private String label;
        private String text;
        private String url;

        public String getLabel() {
            return label;
        }

        public String getText() {
            return text;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * The only nested bean with setters, so callers can build or change entries after parsing.
     */
    public static class HotSearchBean {
        private String keyword;
        private String flag;

        public String getKeyword() {
            return keyword;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public String getFlag() {
            return flag;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }
    }

    public static class RecommendBooksBean {
        private String bookId;
        private String bookName;
        private String bookAuthor;
        private String bookCoverUrl;
        private String bookDescription;
        /**
         * Held as an int. A missing key reads 0.
         */
        private int isShowAd;

        public String getBookId() {
            return bookId;
        }

        public String getBookName() {
            return bookName;
        }

        public String getBookAuthor() {
            return bookAuthor;
        }

        public String getBookCoverUrl() {
            return bookCoverUrl;
        }

        public String getBookDescription() {
            return bookDescription;
        }

        public int getIsShowAd() {
            return isShowAd;
        }
    }

    /**
     * The lowercase class name is what the classifications list refers to. Renaming it needs that
     * field changed too.
     */
    public static class classificationBean {
        private String id;
        private String title;
        private String backgroundImageUrl;
        private List<SubClassification> subClassification;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getBackgroundImageUrl() {
            return backgroundImageUrl;
        }

        public List<SubClassification> getSubClassification() {
            return subClassification;
        }
    }

    public static class SubClassification {
        private String id;
        private String title;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
