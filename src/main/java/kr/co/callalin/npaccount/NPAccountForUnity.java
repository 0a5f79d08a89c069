/*
 * Answers queries from a Unity game on the device's region, language, login type, persistent UUID
 * and options, returning JSON text or numbers. Dialog choices and option results go back through
 * UnitySendMessage to the NPAccountForUnity game object. getInstance must run first: it keeps the
 * application context and rebuilds the locale manager and preferences store that the other methods
 * read.
 */
package kr.co.callalin.npaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.icu.util.Region;
import android.os.Bundle;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.npaccount.setting.NPOptionManager;
import kr.co.callalin.npaccount.setting.NPOptions;

/** Answers of the Unity bridge, computed from the device and the account preferences. */
public class NPAccountForUnity {
    public static final String UNITY_GAME_OBJECT = "NPAccountForUnity";

    private static NPAccountForUnity instance;
    private Context context;
    private String gameCode;

    /**
     * Creates the singleton lazily but rebinds its context and rebuilds both helper singletons on
     * every call, so the latest activity's application context is used; keeping the application
     * context avoids holding on to an activity.
     */
    public static synchronized NPAccountForUnity getInstance(Activity activity) {
        if (instance == null) {
            instance = new NPAccountForUnity();
        }
        instance.context = activity.getApplicationContext();
        NXToyLocaleManager.init(instance.context);
        NPCommonPrefCtl.init(instance.context);
        return instance;
    }

    /**
     * Sets gameCode on the shared instance, so the value remains for later one-argument calls
     * until it is replaced; mapGetGlobalDefaultValues reports it.
     */
    public static NPAccountForUnity getInstance(Activity activity, String gameCode) {
        NPAccountForUnity account = getInstance(activity);
        account.gameCode = gameCode;
        return account;
    }

    /** Asks whether to quit; the choice ("quit" or "cancel") goes to Unity's callback method. */
    public void showEndingBanner(Activity activity, String callback) {
        // setCancelable(false) stops the back key and outside touches from closing the dialog, so
        // it ends only through a button that sends its word to Unity.
        new AlertDialog.Builder(activity)
                .setMessage("Quit the game?")
                .setCancelable(false)
                .setPositiveButton("Quit", (dialog, which) -> UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, callback, "quit"))
                .setNegativeButton("Cancel", (dialog, which) -> UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, callback, "cancel"))
                .show();
    }

    public Country getCountry() {
        return new Country(Locale.getDefault().getCountry());
    }

    public NXToyLocaleManager.ToyLocale getLocale() {
        return NXToyLocaleManager.getInstance().getLocale();
    }

    public int getLoginType() {
        return NPCommonPrefCtl.getInstance().getLoginType();
    }

    /** Made once, then read from the preferences. */
    public String getUUID() {
        // apply() updates the in-memory preferences at once, so the read below already sees the
        // new UUID before it reaches disk; later calls return that same value.
        NPCommonPrefCtl pref = NPCommonPrefCtl.getInstance();
        if (pref.getUUID() == null) {
            pref.setUUID(UUID.randomUUID().toString());
        }
        return pref.getUUID();
    }

    public boolean isEnableGamePlatform() {
        try {
            // True only when the application's manifest meta-data has the Play Games app id key;
            // the key's value is not checked.
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta != null && meta.containsKey("com.google.android.gms.games.APP_ID");
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public String mapGetNexonDeviceId() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        return NXJsonUtil.toJsonString(map);
    }

    public String getNpOptionJsonStr() {
        return NPOptionManager.getInstance().getOptions().toString();
    }

    /**
     * LinkedHashMap keeps insertion order, e.g. a US device in English with game code g1 gives
     * {"gameCode":"g1","country":840,"locale":2}.
     */
    public String mapGetGlobalDefaultValues() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("gameCode", gameCode);
        map.put("country", getCountry().getCountryCodeNumber());
        map.put("locale", getLocale().getLocaleCodeNumber());
        return NXJsonUtil.toJsonString(map);
    }

    /** setOptions takes the JSON that getOptions gives and sends the stored options to Unity. */
    public void ExecuteMethod(Activity activity, String method, String param, String callback) {
        // Only setOptions is handled; the reply is the options as read back after storing them,
        // not the param echoed back.
        if (method.equals("setOptions")) {
            NPOptions.NPOptionsResult result = NXJsonUtil.fromObject(param, NPOptions.NPOptionsResult.class);
            NPOptionManager.getInstance().setOptions(result.toNPOptions());
            UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, callback, getNpOptionJsonStr());
        } else {
            NXLog.debug("ExecuteMethod: unknown method " + method);
        }
    }

    /** The device region; its number is the ISO 3166 numeric code. */
    public static class Country {
        private final String code;

        Country(String code) {
            this.code = code;
        }

        public int getCountryCodeNumber() {
            return Region.getInstance(code).getNumericCode();
        }
    }
}
