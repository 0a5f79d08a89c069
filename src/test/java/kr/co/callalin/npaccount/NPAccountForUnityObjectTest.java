/*
 * Robolectric tests that drive NPAccountForUnityObject only through ExecuteMethod, its
 * string-named entry point, and then check the fields it filled and what reached the UnityPlayer
 * stub. setUp builds a fresh activity and object for game code "G1" before each test and clears
 * the stub's last method and message, so the assertions see only that test's own sends. tearDown
 * restores the US default locale, because one test changes the JVM-wide default.
 */
package kr.co.callalin.npaccount;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NPAccountForUnityObjectTest {
    private Activity activity;
    private NPAccountForUnityObject unity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        unity = new NPAccountForUnityObject(activity, "G1");
        // Only the method and message are cleared; lastGameObject keeps its old value, so a test
        // that checks it must first cause a send of its own.
        UnityPlayer.lastMethod = UnityPlayer.lastMessage = null;
    }

    @After
    public void tearDown() {
        // Locale.setDefault affects the whole JVM, so without this the KOREA default set in
        // loadsComputeFromDeviceAndPrefs would carry into later tests.
        Locale.setDefault(Locale.US);
    }

    /**
     * Every call passes "onResult" as the Unity callback method, which the assertions on
     * UnityPlayer.lastMethod depend on.
     */
    private void run(String method, String param) {
        unity.ExecuteMethod(activity, method, param, "onResult");
    }

    @Test
    public void loadsComputeFromDeviceAndPrefs() throws Exception {
        // Robolectric keeps Settings.Secure in memory, so this ANDROID_ID is the value the object
        // reads back; the test expects it inside mapNexonDeviceId.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        Locale.setDefault(Locale.KOREA);
        // mapGetGlobalDefaultValues runs last, after loadCountry and loadLocale, and the JSON it
        // is expected to produce repeats the same country 410 and locale 1.
        for (String m : new String[]{"loadCountry", "loadLocale", "loadLoginType", "loadUUID", "isEnableGamePlatform",
                "mapGetNexonDeviceId", "mapGetGlobalDefaultValues"}) {
            run(m, null);
        }
        assertEquals(410, unity.country);
        assertEquals(1, unity.locale);
        assertEquals(-1, unity.loginType);
        // This is expected to be false because the Play Games APP_ID meta-data is only added
        // further down.
        assertFalse(unity.isEnableGamePlatform);
        assertEquals("{\"androidId\":\"a1b2c3\"}", unity.mapNexonDeviceId);
        assertEquals("{\"gameCode\":\"G1\",\"country\":410,\"locale\":1}", unity.mapGlobalDefaultValue);

        // The first value is kept so a second loadUUID can be compared with it: a 36-character
        // UUID string that must stay the same, not be regenerated.
        String uuid = unity.uuid;
        run("loadUUID", null);
        assertEquals(36, uuid.length());
        assertEquals(uuid, unity.uuid);

        Bundle meta = new Bundle();
        meta.putString("com.google.android.gms.games.APP_ID", "123");
        // getInternalMutablePackageInfo edits the package info that Robolectric's package manager
        // hands out, so meta-data set after setup is visible to the next isEnableGamePlatform run.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = meta;
        run("isEnableGamePlatform", null);
        assertTrue(unity.isEnableGamePlatform);
    }

    @Test
    public void setOptionsReadsBackThroughGetOptions() {
        // 42 is expected to be dropped while 103 and 9999 are kept in order, and skipPushAgree 1
        // is echoed back as 1.
        run("setOptions", "{\"defaultLoginTypeList\":[103,42,9999],\"skipPushAgree\":1}");
        // getOptions is expected both to store npOptionJsonStr and to send the same string to the
        // onResult callback.
        run("getOptions", null);
        assertEquals("{\"defaultLoginTypeList\":[103,9999],\"skipPushAgree\":1}", unity.npOptionJsonStr);
        assertEquals("onResult", UnityPlayer.lastMethod);
        assertEquals(unity.npOptionJsonStr, UnityPlayer.lastMessage);

        // skipPushAgree left out: NotInitialized, the stored flag stays
        run("setOptions", "{\"defaultLoginTypeList\":[4]}");
        run("getOptions", null);
        assertEquals("{\"defaultLoginTypeList\":[4],\"skipPushAgree\":1}", unity.npOptionJsonStr);
    }

    @Test
    public void endingBannerSendsChoiceToUnity() {
        run("showEndingBanner", null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks queued on the main looper, so any work the click posted has finished
        // before the assertions.
        ShadowLooper.idleMainLooper();
        assertEquals(NPAccountForUnity.UNITY_GAME_OBJECT, UnityPlayer.lastGameObject);
        assertEquals("onResult", UnityPlayer.lastMethod);
        assertEquals("quit", UnityPlayer.lastMessage);
        assertFalse(dialog.isShowing());
    }
}
