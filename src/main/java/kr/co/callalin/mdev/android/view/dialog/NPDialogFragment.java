package kr.co.callalin.mdev.android.view.dialog;

import android.app.DialogFragment;
import android.os.Bundle;

/** A DialogFragment styled with the theme in its "android:theme" argument. */
public class NPDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, getArguments().getInt("android:theme"));
    }
}
