// Stand-in for the ShareSDK (Mob) share/sign-in SDK: the signed-in user of one platform,
// kept in the app's SharedPreferences.
package cn.sharesdk.framework;

import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

import org.json.JSONObject;

import java.util.Map;

public class PlatformDb {

    private final SharedPreferences prefs;

    PlatformDb(String platformName) {
        prefs = Utils.getApp().getSharedPreferences("sharesdk_" + platformName, 0);
    }

    public String get(String key) {
        return prefs.getString(key, null);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getUserId() {
        return get("userID");
    }

    public void removeAccount() {
        prefs.edit().clear().apply();
    }

    /** All fields of the user as a JSON object. */
    public String exportData() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
                json.put(e.getKey(), e.getValue());
            }
        } catch (Exception ignored) {
            // keys are non-null strings
        }
        return json.toString();
    }
}
