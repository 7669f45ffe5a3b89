package com.dorrezo.reader.api.response;

/**
 * The rewarded video ad the server offers, if any.
 */
public class ToutiaoVideoResponse {
    private ToutiaoVideo rewardVideo;

    public ToutiaoVideo getRewardVideo() {
        return rewardVideo;
    }

    public static class ToutiaoVideo {
    }
}
