/*
 * Serializes app and user state into a JSON string whenever toString() is called, so each call
 * takes a fresh snapshot. The network type comes from the application context, and the user fields
 * come from the current session. With no session user, userid is "0" and username is empty.
 */
package com.dorrezo.reader.ui.webstore.reward;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.UserSessionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeParams {

    @Override
    public String toString() {
        String networkStatus = NetworkUtils.getNetworkType(App.getInstance().getApplicationContext());
        String userId;
        String uname;
        // getCurrentUser() is read up to three times. With a user, the numeric id becomes its
        // decimal string, so 42 gives "42".
        if (UserSessionUtils.getCurrentUser() == null) {
            userId = "0";
            uname = "";
        } else {
            userId = String.valueOf(UserSessionUtils.getCurrentUser().getUserId());
            uname = UserSessionUtils.getCurrentUser().getNickName();
        }
        JSONObject result = new JSONObject();
        try {
            result.put("appname", "dorrezo");
            result.put("version", "1");
            result.put("network", networkStatus);
            result.put("userid", userId);
            // With the org.json library, putting a null value removes the key, so a null nickname
            // leaves username out of the output rather than writing null.
            result.put("username", uname);
            result.put("platform", "Android");
            result.put("bridgetype", "url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

}
