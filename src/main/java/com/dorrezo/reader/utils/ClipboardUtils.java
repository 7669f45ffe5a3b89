/*
 * Copies text to the system clipboard and reads an invite code back from it. readInviteCode takes
 * the first plain-text item. For an HTTP URL it returns the icode query parameter; otherwise it
 * returns the text between ZL# and #ZL. Once a code is found the clipboard is overwritten with
 * empty text. In every other case it returns an empty string.
 */
package com.dorrezo.reader.utils;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.ui.webstore.WebStoreNavigator;

import java.util.HashMap;

public class ClipboardUtils {

    private static void clearClipboard(ClipboardManager clipboard) {
        ClipData cd = ClipData.newPlainText("", "");
        clipboard.setPrimaryClip(cd);
    }

    public static void copyText(String text) {
        ClipboardManager clipboard = (ClipboardManager) App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData cd = ClipData.newPlainText("zl_label", text);
        clipboard.setPrimaryClip(cd);
    }

    public static String readInviteCode() {
        ClipboardManager clipboard = (ClipboardManager) App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        // Any missing clip, non-plain-text type or null text ends here with an empty string.
        if (!clipboard.hasPrimaryClip()) {
            return "";
        }
        ClipDescription clipDescription = clipboard.getPrimaryClipDescription();
        if (!clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            return "";
        }
        ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);

        if (item.getText() == null) {
            return "";
        }
        String inviteCode = item.getText().toString();
        if (DeviceUtils.isHttpUrl(inviteCode)) {
            HashMap<String, String> paramsMap = WebStoreNavigator.getInstance().parseQueryParams(inviteCode);
            if (paramsMap.containsKey("icode")) {
                clearClipboard(clipboard);
                return paramsMap.get("icode");
            }
        } else {
            // Only non-URL text is upper-cased, so the markers match in any case: "hi zl#ab12#zl"
            // becomes "HI ZL#AB12#ZL" and returns "AB12".
            inviteCode = inviteCode.toUpperCase();
        }
        // A URL without icode falls through to this marker search without upper-casing.
        int index = inviteCode.indexOf("ZL#");
        if (index >= 0) {
            String subLink = inviteCode.substring(index + 3);
            int end = subLink.indexOf("#ZL");
            if (end >= 0) {
                clearClipboard(clipboard);
                return subLink.substring(0, end);
            }
        }
        return "";
    }
}
