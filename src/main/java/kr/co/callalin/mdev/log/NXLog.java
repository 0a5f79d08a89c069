package kr.co.callalin.mdev.log;

import android.util.Log;

/** Debug log of the account code. */
public class NXLog {

    public static void debug(String msg) {
        Log.d("NXLog", msg);
    }
}
