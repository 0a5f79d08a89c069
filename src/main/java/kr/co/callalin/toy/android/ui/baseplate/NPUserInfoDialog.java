/*
 * Shows a full-screen dialog describing how the user is logged in: a title, an icon and a
 * localized message chosen from the login type code. newInstance packs the title, the code and a
 * theme into the fragment arguments, and onCreateDialog reads them back when the dialog is built,
 * so the values survive fragment re-creation. The back button is always hidden, and the close
 * button only dismisses.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;

public class NPUserInfoDialog extends NPDialogFragment{
    public static final String TAG = "NPUserInfoDialog";

    public static final String KEY_TITLE = "title";
    public static final String KEY_LOGIN_TYPE = "loginType";

    public static NPUserInfoDialog newInstance(String title, int loginType) {
        NPUserInfoDialog alert = new NPUserInfoDialog();

        Bundle args = new Bundle();
        args.putInt("android:theme", R.style.ToyDialogTheme);
        args.putString(KEY_TITLE, title);
        args.putInt(KEY_LOGIN_TYPE, loginType);

        alert.setArguments(args);
        return alert;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout is set on the dialog returned by super rather than inflated into a view, so
        // its children are looked up on the dialog itself.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(R.layout.user_info);
        // Stretches the window to match the parent in both directions, giving a full-screen
        // dialog.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        NXToyLocaleManager toyLocaleManager = NXToyLocaleManager.getInstance();

        TextView loginText = dialog.findViewById(R.id.login_text);
        TextView titleText = dialog.findViewById(R.id.title);
        ImageView icon = dialog.findViewById(R.id.login_type_icon);
        RelativeLayout backButton = dialog.findViewById(R.id.backBtn);
        RelativeLayout closeBtn = dialog.findViewById(R.id.closeBtn);

        // 로그인 타입
        int loginType = getArguments().getInt(KEY_LOGIN_TYPE, 0);
        // An absent or null title arrives as an empty string; the literal Setting is shown
        // whenever NXStringUtil.isNotNull rejects it.
        String title = getArguments().getString(KEY_TITLE, "");

        String text = "";
        // If no case matches, for example a missing code read as 0, text stays empty and imgResId
        // stays 0, so the icon gets no drawable and the message is blank.
        int imgResId = 0;
        backButton.setVisibility(View.GONE);

        if(NXStringUtil.isNotNull(title)) {
            titleText.setText(title);
        }else{
            titleText.setText("Setting");
        }

        switch (loginType) {
            default:
                break;
            // Only the guest message is used as is. Every other branch runs its message through
            // String.format with one empty-string argument, which fills the string's first format
            // specifier, if it has one, with nothing.
            case 9999:
                text = toyLocaleManager.getString(R.string.nplogin_login_text_msg_guest);
                imgResId = R.drawable.btn_account_guest;
                break;
            case 103:
                text =  String.format(toyLocaleManager.getString(R.string.nplogin_login_text_msg_google),"");
                imgResId = R.drawable.btn_account_google;
                break;
            case 101:
                text =  String.format(toyLocaleManager.getString(R.string.nplogin_login_text_msg_facebook),"");
                imgResId = R.drawable.btn_account_facebook;
                break;
            case 3:
            case 104:
                text =  String.format(toyLocaleManager.getString(R.string.nplogin_login_text_msg_naver),"");
                imgResId = R.drawable.btn_account_naver;
                break;
            case 1:
            case 8:
                text =  String.format(toyLocaleManager.getString(R.string.nplogin_login_text_msg_nxcom),"");
                imgResId = R.drawable.btn_account_nexon;
                break;
            case 4:
                text =  String.format(toyLocaleManager.getString(R.string.nplogin_login_text_msg_email),"");
                imgResId = R.drawable.btn_account_email;
                break;
            case 102:
                text =  String.format(toyLocaleManager.getString(R.string.nplogin_login_text_msg_twitter),"");
                imgResId = R.drawable.btn_account_twitter;
                break;
            case 9998:
                text =  String.format(toyLocaleManager.getString(R.string.nplogin_login_text_msg_gamecenter),"");
                imgResId = R.drawable.btn_account_playgame_white;
                break;
            case 106:
                text =  String.format(toyLocaleManager.getString(R.string.nplogin_login_text_msg_lego),"");
                imgResId = R.drawable.btn_account_legoid;
                break;
        }

        // Square brackets are stripped from whichever message was chosen, after formatting, so
        // they never appear on screen.
        text = text.replace("[", "");
        text = text.replace("]", "");
        icon.setImageResource(imgResId);
        loginText.setText(text);

        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return dialog;
    }

}
