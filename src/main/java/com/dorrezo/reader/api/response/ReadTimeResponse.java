/*
 * Holds today's and total reading time as two strings; the class fixes no unit or format, so
 * callers must parse them as the source writes them.
 */
package com.dorrezo.reader.api.response;

public class ReadTimeResponse {
    private String todayReadTime;

    private String totalReadTime;

    public String getTodayReadTime() {
        return todayReadTime;
    }

    public String getTotalReadTime() {
        return totalReadTime;
    }

    public void setTodayReadTime(String todayReadTime) {
        this.todayReadTime = todayReadTime;
    }

    public void setTotalReadTime(String totalReadTime) {
        this.totalReadTime = totalReadTime;
    }
}
