package com.dorrezo.reader.api.response;

/**
 * Daily sign-in state: signed is 1 once signed today, keep the streak text, button the button label.
 */
public class SignResponse {
    private int signed;
    private String keep;
    private String button;
    private String alertOnExit;
    private String entranceSlogan;

    public int getSigned() {
        return signed;
    }

    public String getKeep() {
        return keep;
    }

    public String getButton() {
        return button;
    }

    public String getAlertOnExit() {
        return alertOnExit;
    }

    public String getEntranceSlogan() {
        return entranceSlogan;
    }
}
