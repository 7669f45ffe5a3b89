/*
 * Carries a display message. Each factory returns a new notice with a fixed Chinese text for one
 * download state: started, already in progress or finished.
 */
package com.dorrezo.reader.event;

public class VoiceDownloadNotice {
    public String message;

    /**
     * Each call builds a new instance, so callers may change message without affecting later
     * notices.
     */
    public static VoiceDownloadNotice createFinishedNotice() {
        VoiceDownloadNotice notice = new VoiceDownloadNotice();
        notice.message = "语音文件已下载";
        return notice;
    }

    public static VoiceDownloadNotice createInProgressNotice() {
        VoiceDownloadNotice notice = new VoiceDownloadNotice();
        notice.message = "语音文件已经在下载";
        return notice;
    }

    public static VoiceDownloadNotice createStartNotice() {
        VoiceDownloadNotice notice = new VoiceDownloadNotice();
        notice.message = "开始下载语音文件";
        return notice;
    }
}
