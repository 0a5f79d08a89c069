/*
 * Robolectric tests for three pieces of the toy UI and model. One checks how NPLoginUIUtil maps
 * login type codes to an icon resource and a label. One shows NPUserInfoDialog through the
 * activity's FragmentManager, reads its views, then closes it. One round-trips an
 * NXToyBillingTransaction through JSON. setUp builds a fresh activity and initialises
 * NXToyLocaleManager with it before every test, so the UI strings checked later are resolved with
 * that manager already set up.
 */
package kr.co.callalin.toy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.callalin.npaccount.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;
import kr.co.callalin.toy.android.ui.baseplate.NPUserInfoDialog;
import kr.co.callalin.toy.api.result.model.NXToyBillingTransaction;

@RunWith(RobolectricTestRunner.class)
public class ToyUiAndModelTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NXToyLocaleManager.init(activity);
    }

    @Test
    public void loginIconAndLabel() {
        // 103 maps to the Google button drawable and the label "Google"; the unknown code 42 is
        // expected to give -1 and an empty string rather than throw.
        assertEquals(R.drawable.btn_account_google, NPLoginUIUtil.loginIconType(103));
        assertEquals("Google", NPLoginUIUtil.getNameFromLoginType(103));
        assertEquals(-1, NPLoginUIUtil.loginIconType(42));
        assertEquals("", NPLoginUIUtil.getNameFromLoginType(42));
    }

    @Test
    public void userInfoDialogShowsLoginAndCloses() {
        // show only schedules the fragment transaction; executePendingTransactions runs it right
        // away, so getDialog returns the created dialog.
        NPUserInfoDialog fragment = NPUserInfoDialog.newInstance(null, 103);
        fragment.show(activity.getFragmentManager(), NPUserInfoDialog.TAG);
        activity.getFragmentManager().executePendingTransactions();
        Dialog dialog = fragment.getDialog();

        // The expected texts are English, the language Robolectric runs under unless a test
        // changes the locale.
        assertEquals("Setting", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("You are signed in with your Google account",
                ((TextView) dialog.findViewById(R.id.login_text)).getText().toString());
        ImageView icon = (ImageView) dialog.findViewById(R.id.login_type_icon);
        // getCreatedFromResId confirms the icon was loaded from the same resource that
        // loginIconType(103) returns.
        assertEquals(R.drawable.btn_account_google, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // After the click, idling the main looper lets the dismissal run before isShowing is
        // checked.
        dialog.findViewById(R.id.closeBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void billingTransactionJsonCarriesStateCode() {
        NXToyBillingTransaction transaction = new NXToyBillingTransaction();
        transaction.state = NXToyBillingTransaction.State.Issued;
        // The test writes to error.code directly, so it relies on a new transaction already having
        // a non-null error object.
        transaction.error.code = 2001;
        String json = transaction.toString();
        // The state is expected to be written as its numeric value 10, quoted as a string, not as
        // the enum name.
        assertTrue(json, json.contains("\"state\":\"10\""));

        NXToyBillingTransaction back = NXJsonUtil.fromObject(json, NXToyBillingTransaction.class);
        assertEquals(NXToyBillingTransaction.State.Issued, back.state);
        assertEquals(2001, back.error.code);
        // getStateFromValue maps 10 back to Issued and gives null for a value with no state, here
        // 1.
        assertEquals(NXToyBillingTransaction.State.Issued, NXToyBillingTransaction.State.getStateFromValue(10));
        assertNull(NXToyBillingTransaction.State.getStateFromValue(1));
    }
}
