/*
 * Runs a whole store flow under Robolectric. It starts a local StampServer, points NexonStore at
 * it over plain HTTP, initializes the store, buys one product for one user, restores that user's
 * transactions, and then opens the user info dialog and prints its two labels. Each asynchronous
 * step reports through an AtomicReference that a callback fills, and await pumps the main looper
 * until the value appears. The finally block stops the server even when a step throws.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.callalin.npaccount.R;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.Billing;
import com.callalin.platform.store.billing.Transaction;

import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.NPAccountForUnity;
import kr.co.callalin.toy.android.ui.baseplate.NPUserInfoDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stampserver.StampServer;

/**
 * The game app's part: starts the replacement stamp server, initializes the store, buys a product
 * for a user, restores, and shows the user info dialog. Run: mvn -q test -Dtest=GameExample
 * [-Dproduct=gem_100] [-Duser=player1]
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void run() throws Exception {
        // A run can pick the product and user with system properties; without -D flags the
        // defaults gem_100 and player1 apply.
        String product = System.getProperty("product", "gem_100");
        String user = System.getProperty("user", "player1");

        StampServer server = StampServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.INTERNET, "com.android.vending.BILLING");
            NexonStore.setServerDomain("127.0.0.1:" + server.getPort());
            NexonStore.setServerScheme("http");
            NexonStore.setClientId("1234");

            AtomicReference<Object> initialized = new AtomicReference<>();
            // A null error is stored as the string ok, so await still sees a non-null value; a
            // non-null error is stored as it is.
            NexonStore.initialize(app, error -> initialized.set(error == null ? "ok" : error));
            System.out.println("initialize: " + await(initialized));

            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            AtomicReference<Transaction> purchased = new AtomicReference<>();
            Billing.purchase(activity, user, product, null, null, purchased::set);
            Transaction transaction = await(purchased);
            System.out.println("purchase: " + transaction.getState() + " " + transaction);

            AtomicReference<Object> restored = new AtomicReference<>();
            Billing.restore(user, restored::set);
            System.out.println("restore: " + await(restored));

            NPAccountForUnity.getInstance(activity);
            NPUserInfoDialog.newInstance(null, 103).show(activity.getFragmentManager(), NPUserInfoDialog.TAG);
            // Showing the dialog only queues the fragment transaction; idling the main looper runs
            // it, so getLatestDialog can find the dialog.
            ShadowLooper.idleMainLooper();
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            System.out.println("user info: " + ((TextView) dialog.findViewById(R.id.title)).getText()
                    + " / " + ((TextView) dialog.findViewById(R.id.login_text)).getText());
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper until a callback has set the value. */
    private static <T> T await(AtomicReference<T> value) throws InterruptedException {
        // Each round idles the main looper and then sleeps 10 ms, up to 1000 rounds, about ten
        // seconds in all, so background work can post its callback. After that the current value
        // is returned, even if it is still null.
        for (int i = 0; i < 1000 && value.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return value.get();
    }
}
