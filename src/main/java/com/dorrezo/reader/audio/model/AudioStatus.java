/*
 * Mutable holder for one audio chapter's price, download and pay states, formatted duration and
 * file size, and sell type; MusicProvider keeps one per chapter and changes payStatus and
 * downStatus in place.
 */
package com.dorrezo.reader.audio.model;

public class AudioStatus {
    public String price;
    /**
     * Set to 0, 1 or 2 by MusicProvider, with 2 once the chapter file is downloaded.
     */
    public int downStatus;
    public int payStatus;
    public String duration;
    public String fileSize;
    public int sourceStatus;


    public AudioStatus(String price, int downStatus, int payStatus, String duration, String fileSize, int sourceStatus){
        this.price = price;
        this.downStatus = downStatus;
        this.payStatus = payStatus;
        this.duration = duration;
        this.fileSize = fileSize;
        this.sourceStatus = sourceStatus;
    }

    @Override
    public String toString() {
        return "AudioStatus{" +
                "price='" + price + '\'' +
                ", downStatus=" + downStatus +
                ", payStatus=" + payStatus +
                ", duration='" + duration + '\'' +
                ", fileSize='" + fileSize + '\'' +
                '}';
    }
}
