/*
 * Wraps the private "NPCommonPref" SharedPreferences in a singleton that each init call replaces.
 * When a key was never stored, getters return a default: null for the strings, NotInitialized for
 * skip-push-agree and -1 for the login type.
 */
package kr.co.callalin.npaccount.pref;

import android.content.Context;
import android.content.SharedPreferences;

import kr.co.callalin.npaccount.setting.NPOptions;

/** Account preferences: option memberships (JSON text), skip-push-agree, login type, UUID. */
public class NPCommonPrefCtl {
    private static NPCommonPrefCtl instance;
    private final SharedPreferences prefs;

    private NPCommonPrefCtl(Context context) {
        prefs = context.getSharedPreferences("NPCommonPref", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new NPCommonPrefCtl(context.getApplicationContext());
    }

    /**
     * Null until init has been called.
     */
    public static NPCommonPrefCtl getInstance() {
        return instance;
    }

    public String getOptionUseMemberships() {
        return prefs.getString("optionUseMemberships", null);
    }

    public void setOptionUseMemberships(String json) {
        // apply() updates memory at once and disk asynchronously, so the next get already returns
        // the new value.
        prefs.edit().putString("optionUseMemberships", json).apply();
    }

    public int getSkipPushAgree() {
        // NotInitialized comes back until setSkipPushAgree stores a value.
        return prefs.getInt("skipPushAgree", NPOptions.PushAgreeOption.NotInitialized);
    }

    public void setSkipPushAgree(int skipPushAgree) {
        prefs.edit().putInt("skipPushAgree", skipPushAgree).apply();
    }

    public int getLoginType() {
        return prefs.getInt("loginType", -1);
    }

    public String getUUID() {
        return prefs.getString("uuid", null);
    }

    public void setUUID(String uuid) {
        prefs.edit().putString("uuid", uuid).apply();
    }
}
