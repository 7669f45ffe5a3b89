// Stand-in for Crashlytics (com.crashlytics.android, served only from Fabric's own repository).
// Keeps the user it is handed for crash reports; sends nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    static String userIdentifier;
    static String userEmail;
    static String userName;

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setUserEmail(String email) {
        userEmail = email;
    }

    public static void setUserName(String name) {
        userName = name;
    }
}
