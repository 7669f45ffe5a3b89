/*
 * Carries the per-user settings: subscribed channels, the end of the limited-free period,
 * promotion pictures for a floating dialog and a floating button, an ad switch and two slogans.
 * LimitFreeInfo groups two lists of LimitInfo, each a picture with an action and a start and end
 * time, so one type serves both placements.
 */
package com.dorrezo.reader.api.response;

import java.util.List;

/**
 * Per-user configuration: channel subscription, limited-free promotion pictures, ad switch, slogans.
 */
public class UserConfResponse {
    private List<ChannelResponse> subscription;
    /**
     * A primitive long, so an absent value reads as 0 rather than null.
     */
    private long limitFreeUserEndTime;
    private LimitFreeInfo limitFreeInfo;
    private Ad ad;
    private String writerSlogan;
    private String membershipSlogan;

    public List<ChannelResponse> getSubscription() {
        return subscription;
    }

    public long getLimitFreeUserEndTime() {
        return limitFreeUserEndTime;
    }

    public LimitFreeInfo getLimitFreeInfo() {
        return limitFreeInfo;
    }

    public Ad getAd() {
        return ad;
    }

    public String getWriterSlogan() {
        return writerSlogan;
    }

    public String getMembershipSlogan() {
        return membershipSlogan;
    }

    public static class LimitFreeInfo {
        private List<LimitInfo> floatDialogInfo;
        private List<LimitInfo> floatButtonInfo;

        public List<LimitInfo> getFloatDialogInfo() {
            return floatDialogInfo;
        }

        public List<LimitInfo> getFloatButtonInfo() {
            return floatButtonInfo;
        }
    }

    public static class LimitInfo {
        private String pic;
        private String action;
        /**
         * Each picture carries its own time window, so one list can hold entries for different
         * periods.
         */
        private long startTime;
        private long endTime;

        public String getPic() {
            return pic;
        }

        public String getAction() {
            return action;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }
    }

    public static class Ad {
        /**
         * The ad switch is kept as text rather than as a boolean.
         */
        private String showAd;

        public String getShowAd() {
            return showAd;
        }
    }
}
