/*
 * Maps integer login type codes to a button drawable resource id and to a localized display name
 * fetched through NXToyLocaleManager. The two tables are separate switches that do not cover the
 * same codes, and each has its own result for unknown codes.
 */
package kr.co.callalin.toy.android.ui.auth.util;

import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NXToyLocaleManager;

public class NPLoginUIUtil {

    public static int loginIconType(int loginType) {
        // Stays -1 for any code not listed, which is not a usable resource id; for example 0, 7,
        // 9001 and 9002 have names below but no icon here.
        int imgResId = -1;
        switch (loginType) {
            case 9999:
                imgResId = R.drawable.btn_account_guest;
                break;
            case 103:
                imgResId = R.drawable.btn_account_google;
                break;
            case 101:
                imgResId = R.drawable.btn_account_facebook;
                break;
            // Codes 3 and 104 share one icon, as do 1 and 8 below.
            case 3:
            case 104:
                imgResId = R.drawable.btn_account_naver;
                break;
            // 5 has an icon but no entry in getNameFromLoginType, where it yields an empty string.
            case 5:
                imgResId = R.drawable.btn_account_daum;
                break;
            case 1:
            case 8:
                imgResId = R.drawable.btn_account_nexon;
                break;
            case 4:
                imgResId = R.drawable.btn_account_email;
                break;
            case 102:
                imgResId = R.drawable.btn_account_twitter;
                break;
            case 9998:
                imgResId = R.drawable.btn_account_playgame_white;
                break;
            case 106:
                imgResId = R.drawable.btn_account_legoid;
                break;
        }

        return imgResId;
    }

    public static String getNameFromLoginType(int loginType) {
        // Unknown codes return this empty string rather than null.
        String loginTypeStr = "";
        NXToyLocaleManager toyLocaleManager = NXToyLocaleManager.getInstance();

        switch (loginType) {
            // -1 and 0 have names but no icon; loginIconType returns -1 for both.
            case -1:
                loginTypeStr = toyLocaleManager.getString(R.string.nplogin_type_notlogined_btn);
                break;
            case 0:
                loginTypeStr = toyLocaleManager.getString(R.string.nplogin_type_default_btn);
                break;
            // 3 and 104, and likewise 1 and 8, resolve to the same string, matching their shared
            // icons.
            case 3:
            case 104:
                loginTypeStr = toyLocaleManager.getString(R.string.nplogin_type_naver_btn);
                break;
            case 1:
            case 8:
                loginTypeStr = toyLocaleManager.getString(R.string.nplogin_type_nexon_btn);
                break;
            case 4:
                loginTypeStr = toyLocaleManager.getString(R.string.nplogin_type_email_btn);
                break;
            case 7:
                loginTypeStr = toyLocaleManager.getString(R.string.nplogin_type_mapleid_btn);
                break;
            case 9998:
                loginTypeStr = toyLocaleManager.getString(R.string.nplogin_type_gamecenter_btn);
                break;
            case 103:
                loginTypeStr =  toyLocaleManager.getString(R.string.nplogin_type_gplus_btn);
                break;
            case 101:
                loginTypeStr = toyLocaleManager.getString(R.string.nplogin_type_facebook_btn);
                break;
            case 102:
                loginTypeStr = toyLocaleManager.getString(R.string.nplogin_type_twitter_btn);
                break;
            case 9002:
                loginTypeStr = toyLocaleManager.getString(R.string.nplogin_type_playpark_btn);
                break;
            case 9999:
                loginTypeStr = toyLocaleManager.getString(R.string.nplogin_type_guest_btn);
                break;
            case 106:
                loginTypeStr = toyLocaleManager.getString(R.string.nplogin_type_lego_btn);
                break;
            case 9001:
                loginTypeStr = toyLocaleManager.getString(R.string.nplogin_type_kakao_btn);
                break;
        }

        return loginTypeStr;
    }
}
