/*
 * Carries one reader font entry: its string id, name, download link and preview picture link, with
 * setters for all but the picture.
 */
package com.dorrezo.reader.api.response;

/**
 * A downloadable reader font; id "0" is the built-in default font.
 */
public class FontResponse {
    /**
     * The id is kept as text, so the default font is matched by the string "0", not by a number.
     */
    private String id;
    private String name;
    private String downloadUrl;
    private String picUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }
}
