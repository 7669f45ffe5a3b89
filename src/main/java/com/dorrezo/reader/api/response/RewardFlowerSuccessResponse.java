/*
 * Pairs a DanmuResponse with a num string taken from a reply.
 */
package com.dorrezo.reader.api.response;

public class RewardFlowerSuccessResponse {
    /**
     * Package-private, not private, so code in this package can read or set it without the
     * accessors.
     */
    DanmuResponse danmu;
    private String num;

    public DanmuResponse getDanmu() {
        return danmu;
    }

    public String getNum() {
        return num;
    }

    public void setDanmu(DanmuResponse danmu) {
        this.danmu = danmu;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
