package com.dorrezo.reader.api.response;

/**
 * An agreement page linked from the settings screen.
 */
public class SettingAgreementBean {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
