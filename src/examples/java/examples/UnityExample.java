/*
 * Calls NPAccountForUnityObject the way Unity would: ExecuteMethod once per method name, with the
 * optional param property and the callback name OnNPAccountResult. It then prints every public
 * field and the last method and message that UnityPlayer recorded.
 */
package examples;

import android.app.Activity;
import android.content.DialogInterface;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

import kr.co.callalin.npaccount.NPAccountForUnityObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Unity's part: calls NPAccountForUnityObject.ExecuteMethod for each method and prints the fields.
 * Run: mvn -q test -Dtest=UnityExample [-Dmethod=setOptions -Dparam='{"defaultLoginTypeList":[103],"skipPushAgree":1}']
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    /**
     * This default sequence runs when no -Dmethod is given; showEndingBanner comes last because it
     * needs a button click on its dialog.
     */
    private static final String[] METHODS = {"loadCountry", "loadLocale", "loadLoginType", "loadUUID",
            "isEnableGamePlatform", "mapGetNexonDeviceId", "getOptions", "mapGetGlobalDefaultValues", "showEndingBanner"};

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Gives the device a fixed ANDROID_ID before the object is built, so the methods that read
        // device ids see a set value.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        NPAccountForUnityObject unity = new NPAccountForUnityObject(activity, System.getProperty("gameCode", "1001"));

        String method = System.getProperty("method");
        for (String name : method == null ? METHODS : new String[] {method}) {
            unity.ExecuteMethod(activity, name, System.getProperty("param"), "OnNPAccountResult");
            // Idling lets any callback or dialog posted by this method run before the next method
            // starts.
            ShadowLooper.idleMainLooper();
            if (name.equals("showEndingBanner")) {
                // The player presses Quit on the banner.
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                ShadowLooper.idleMainLooper();
            }
        }
        // getFields lists only public fields, including inherited ones.
        for (Field field : NPAccountForUnityObject.class.getFields()) {
            System.out.println(field.getName() + " = " + field.get(unity));
        }
        System.out.println("last UnitySendMessage: " + UnityPlayer.lastMethod + " " + UnityPlayer.lastMessage);
    }
}
