/*
 * Robolectric tests of the purchase, restore and finish flows against a local stamp server and a
 * test Play billing service driven through PlayStoreTestHelper. Each test starts with an
 * initialized store pointed at that server. tearDown resets the server, the store and the Play
 * state, so purchases held at Play do not carry over. Transactions are checked by state, error
 * code and the list of states they passed through.
 */
package com.callalin.platform.store.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.android.vending.billing.PlayStoreTestHelper;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.Constants.ErrorCode;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stampserver.StampServer;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private static final String USER = "user1";
    private Application app;
    private StampServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, "com.android.vending.BILLING");
        server = StampServer.start();
        NexonStore.setServerDomain("127.0.0.1:" + server.getPort());
        NexonStore.setServerScheme("http");
        NexonStore.setExecutor(Runnable::run);
        NexonStore.setClientId("1234");
        // The inline executor and the idled main looper make initialize finish here; any error
        // fails setup.
        NexonStore.initialize(app, error -> assertNull(error));
        ShadowLooper.idleMainLooper();
        // An activity that has been set up is needed to launch Play's purchase screen and to
        // receive its result.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        NexonStore.dispose();
        NexonStore.setClientId(null);
        NexonStore.setActivityForDebug(null);
        PlayStoreTestHelper.reset();
    }

    /** Starts a purchase; with paid, Play's purchase screen result is handed back unless held. */
    private List<Transaction> purchase(String productId, boolean paid, boolean handResult) throws Exception {
        List<Transaction> answers = new ArrayList<>();
        // With paid false no paid result is stored, so data below is null and nothing is handed
        // back.
        PlayStoreTestHelper.setPaid(paid);
        Billing.purchase(activity, USER, productId, null, new JSONObject().put("item", productId), answers::add);
        ShadowLooper.idleMainLooper();
        Intent data = PlayStoreTestHelper.takePurchaseResult();
        if (data != null && handResult) {
            // The request code of the last intent-sender launch routes the result to the purchase
            // that started it.
            NexonStore.handleActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, data);
            ShadowLooper.idleMainLooper();
        }
        return answers;
    }

    private Transaction buy(String productId) throws Exception {
        // First answer of a paid purchase whose result is handed back.
        return purchase(productId, true, true).get(0);
    }

    private List<Transaction> restore() {
        // restore answers once, with a list of transactions, and that list is returned.
        List<List<Transaction>> answers = new ArrayList<>();
        Billing.restore(USER, answers::add);
        ShadowLooper.idleMainLooper();
        return answers.get(0);
    }

    @Test
    public void paidPurchaseCompletesThroughActivityResult() throws Exception {
        Transaction t = buy("gem_100");
        assertEquals(Transaction.State.PaymentCompleted, t.getState());
        assertTrue(t.getStampToken().length() > 0);
        // The billing log holds every state in this list except the final one, as the check below
        // shows.
        assertEquals("[0, 5, 10, 15, 20, 29, 30, 31, 35]", t.getStateTransitionInfo());
        // Nothing stays owned at Play, so the purchase was consumed there.
        assertEquals(0, PlayStoreTestHelper.ownedCount());
        // A billing log before every step.
        assertEquals(List.of("0", "5", "10", "15", "20", "29", "30", "31"),
                server.getLogs().stream().map(log -> log.get("state")).collect(Collectors.toList()));
    }

    @Test
    public void purchaseEndsCanceledOrFailed() throws Exception {
        Transaction unpaid = purchase("gem_100", false, true).get(0);
        assertEquals(Transaction.State.Canceled, unpaid.getState());
        assertEquals(ErrorCode.PurchaseCanceled.getValue(), unpaid.getError().code);
        // An unpaid purchase leaves the flow after three states and ends canceled with its error
        // code set.
        assertEquals("[0, 5, 10, 93]", unpaid.getStateTransitionInfo());

        // gem_x is unknown to Play, so the transaction fails with a product-not-found code.
        Transaction unknown = purchase("gem_x", true, true).get(0);
        assertEquals(Transaction.State.Failed, unknown.getState());
        assertEquals(ErrorCode.BillingProductNotFoundError.getValue(), unknown.getError().code);
    }

    @Test
    public void restoreResumesPlayHeldPurchasesAndConsumedStamps() throws Exception {
        Transaction done = buy("gem_100");                         // consumed stamp at the server
        assertTrue(purchase("gem_500", true, false).isEmpty());    // Play holds it, with a stamp payload
        PlayStoreTestHelper.own(app.getPackageName(), "gem_100", null);  // promotion: no payload

        // Restore consumes every purchase Play held and returns one completed transaction for
        // each: the held gem_500, the promotion, and the order already completed at the server,
        // which is resumed.
        List<Transaction> restored = restore();
        assertEquals(0, PlayStoreTestHelper.ownedCount());
        assertEquals(List.of("gem_100", "gem_100", "gem_500"),
                restored.stream().map(Transaction::getProductId).sorted().collect(Collectors.toList()));
        for (Transaction t : restored) {
            assertEquals(Transaction.State.PaymentCompleted, t.getState());
            if (t.getStampId().equals(done.getStampId())) {
                // The resumed order gets a new stamp token but keeps the service payload given at
                // purchase time.
                assertNotEquals(done.getStampToken(), t.getStampToken());
                assertEquals("[30, 30, 35]", t.getStateTransitionInfo());
                assertEquals("gem_100", t.getServicePayload().getString("item"));
            }
        }
    }

    @Test
    public void receiptTheServerConsumedIsConsumedAtPlayAndFails() throws Exception {
        Transaction done = buy("gem_100");
        // Play is made to hold a receipt carrying the payload of an order the server has already
        // consumed.
        PlayStoreTestHelper.own(app.getPackageName(), "gem_100", done.getPayload());
        restore();
        // Even a receipt the server refused is consumed at Play, so nothing stays owned.
        assertEquals(0, PlayStoreTestHelper.ownedCount());
        // The resumed order failed with the server's refusal (its last log, at Failed).
        assertTrue(server.getLogs().stream().anyMatch(log -> "99".equals(log.get("state"))
                && done.getStampId().equals(log.get("stamp_id"))
                && log.get("transaction").contains("code:" + ErrorCode.AlreadyConsumedReceipt.getValue())));
    }

    @Test
    public void finishEndsFinishedAndLeavesRestore() throws Exception {
        Transaction t = buy("gem_100");
        List<Transaction> finished = new ArrayList<>();
        // finish answers through the callback after the main looper runs; t itself also records
        // the new states.
        Billing.finish(t, finished::add);
        ShadowLooper.idleMainLooper();
        assertEquals(Transaction.State.Finished, finished.get(0).getState());
        assertTrue(t.getStateTransitionInfo().endsWith("35, 40, 50]"));
        // A finished transaction no longer comes back from restore.
        assertTrue(restore().isEmpty());

        // The server refuses a second finish.
        Billing.finish(t, finished::add);
        ShadowLooper.idleMainLooper();
        assertEquals(Transaction.State.Failed, finished.get(1).getState());
        // The error is read from t, which shows that finish updates the transaction it was given.
        assertEquals(ErrorCode.BillingInvalidTransactionStateError.getValue(), t.getError().code);
    }

    @Test
    public void breakPointContinuesOrStops() throws Exception {
        // With a debug activity set, each step stops at a dialog titled with the state's class
        // name; the positive button continues and the negative one stops.
        NexonStore.setActivityForDebug(activity);
        // Paid is false and no result is handed back; only the dialogs drive the steps checked
        // here.
        List<Transaction> answers = purchase("gem_100", false, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("OrderVendorCheckState", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("OrderIssueState", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        Transaction t = answers.get(0);
        // Stopping at the second break point leaves the state reached before it and sets
        // BreakPointStoppedError.
        assertEquals(Transaction.State.VendorChecked, t.getState());
        assertEquals(ErrorCode.BreakPointStoppedError.getValue(), t.getError().code);
    }
}
