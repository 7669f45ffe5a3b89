/*
 * Holds the two parts as plain public fields. Each part takes its text and link values once, in
 * the constructor, and its local image path later through a setter; none of the values is checked
 * or copied.
 */
package com.dorrezo.m.thirdloginshare;

/** What one share sends: a QQ/Qzone part and a WeChat part, each a link card or a local image. */
public class ShareItem {
    /**
     * Both start null; whoever reads a ShareItem has to handle a part that was never set.
     */
    public QQ qq;
    public Weichat weichat;

    public static class QQ {
        private final String title;
        private final String summry;
        private final String actionUrl;
        private final String coverUrl;
        /**
         * The only QQ field that can change after construction; null until setImageFilePath is
         * called.
         */
        private String imageFilePath;

        public QQ(String title, String summry, String actionUrl, String coverUrl) {
            this.title = title;
            this.summry = summry;
            this.actionUrl = actionUrl;
            this.coverUrl = coverUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getSummry() {
            return summry;
        }

        public String getActionUrl() {
            return actionUrl;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public String getImageFilePath() {
            return imageFilePath;
        }

        public void setImageFilePath(String imageFilePath) {
            this.imageFilePath = imageFilePath;
        }
    }

    public static class Weichat {
        private final String title;
        private final String description;
        private final String webpageUrl;
        /**
         * Kept as the caller's array itself, so later writes to that array show through
         * getThumbData.
         */
        private final byte[] thumbData;
        /**
         * As in QQ, null until set.
         */
        private String imageFilePath;

        public Weichat(String title, String description, String webpageUrl, byte[] thumbData) {
            this.title = title;
            this.description = description;
            this.webpageUrl = webpageUrl;
            this.thumbData = thumbData;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getWebpageUrl() {
            return webpageUrl;
        }

        public byte[] getThumbData() {
            return thumbData;
        }

        public String getImageFilePath() {
            return imageFilePath;
        }

        public void setImageFilePath(String imageFilePath) {
            this.imageFilePath = imageFilePath;
        }
    }
}
