/*
 * Robolectric tests of store setup: the client id from meta-data or the setter, permission checks,
 * billing-service failure, the debug log switch, and stamp API calls, some against a local stamp
 * server. Each test starts and ends with the store disposed and no client id, so one test's state
 * does not reach the next.
 */
package com.callalin.platform.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.callalin.platform.store.billing.Constants.ErrorCode;
import com.callalin.platform.store.billing.api.IssueRequest;
import com.callalin.platform.store.billing.api.StampApiError;
import com.callalin.platform.store.billing.api.StampApiRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stampserver.StampServer;

@RunWith(RobolectricTestRunner.class)
public class NexonStoreTest {
    /**
     * Meta-data key the store reads its client id from.
     */
    private static final String CLIENT_ID = "com.callalin.platform.store.NexonStoreClientId";
    private Application app;
    private StampServer server;

    /**
     * Keeps the last response or error so a test can assert on it after the looper has run.
     */
    private static class Answer implements StampApiRequest.Callback {
        JSONObject response;
        StampApiError error;

        public void onResponse(JSONObject response) { this.response = response; }
        public void onError(StampApiError error) { this.error = error; }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        NexonStore.dispose();
        NexonStore.setClientId(null);
    }

    @After
    public void tearDown() {
        NexonStore.dispose();
        NexonStore.setClientId(null);
        // Restores an inline executor, because one test installs an executor that fails on use.
        NexonStore.setExecutor(Runnable::run);
        if (server != null) server.stop();
    }

    private void grant() {
        // The two permissions Validate checks; without them initialize throws.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, "com.android.vending.BILLING");
    }

    private void putClientIdMetaData(Object value) {
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // Creates the meta-data bundle when the package has none; an Integer is stored with putInt
        // so the client id type check can be tested.
        Bundle metaData = info.metaData == null ? info.metaData = new Bundle() : info.metaData;
        if (value instanceof Integer) metaData.putInt(CLIENT_ID, (Integer) value);
        else metaData.putString(CLIENT_ID, (String) value);
    }

    private List<NexonStore.Error> initialize() {
        List<NexonStore.Error> answers = new ArrayList<>();
        NexonStore.initialize(app, answers::add);
        // Runs the tasks posted to the main looper so the initialize answer arrives before the
        // list is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return answers;
    }

    @Test
    public void initializeTakesClientIdFromMetaDataOrSetterAndAnswersRepeatAtOnce() {
        grant();
        putClientIdMetaData("NXP_1234");
        // A list holding one null means a single answer with no error; the "NXP_" prefix of the
        // meta-data value is dropped from the client id.
        assertEquals(Collections.singletonList(null), initialize());
        assertTrue(NexonStore.isInitialized());
        assertEquals("1234", NexonStore.getClientId());
        assertTrue(NexonStore.getTicket().startsWith("ttc.ne1."));

        List<NexonStore.Error> repeat = new ArrayList<>();
        // The looper is not idled here, so an initialized store answers a repeated call at once.
        NexonStore.initialize(app, repeat::add);
        assertEquals(Collections.singletonList(null), repeat);

        NexonStore.dispose();
        // After dispose, the setter's value is used unchanged.
        NexonStore.setClientId("abc");
        assertEquals(Collections.singletonList(null), initialize());
        assertEquals("abc", NexonStore.getClientId());
    }

    @Test
    public void initializeRefusesMissingPermissionAndIntegerClientId() {
        // No permissions have been granted yet, so initialize throws and the store stays
        // uninitialized.
        assertThrows(NexonStoreException.class, this::initialize);
        assertFalse(NexonStore.isInitialized());

        grant();
        // An integer client id is refused even with both permissions granted.
        putClientIdMetaData(1234);
        assertThrows(NexonStoreException.class, this::initialize);
        assertFalse(NexonStore.isInitialized());
    }

    @Test
    public void vendorFailureClearsInitialized() {
        grant();
        NexonStore.setClientId("1234");
        // Binding to the billing service fails, so initialize answers with one non-null error and
        // leaves the store uninitialized.
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        List<NexonStore.Error> answers = initialize();
        assertEquals(1, answers.size());
        assertNotNull(answers.get(0));
        assertFalse(NexonStore.isInitialized());
    }

    @Test
    public void debugLogOnlyWhenEnabled() {
        NexonStore.setIsDebugEnabled(false);
        kr.co.callalin.utility.Logger.d("T", "off");
        NexonStore.setIsDebugEnabled(true);
        kr.co.callalin.utility.Logger.d("T", "on");
        NexonStore.setIsDebugEnabled(false);
        // Logger.d writes only while the switch set through the store is on.
        assertEquals(1, ShadowLog.getLogsForTag("T").size());
        assertEquals("on", ShadowLog.getLogsForTag("T").get(0).msg);
    }

    @Test
    public void getClientIdRefusedBeforeInitialize() {
        NexonStore.setClientId("1234");
        // A client id set before initialize still cannot be read until initialize has run.
        assertThrows(NexonStoreException.class, NexonStore::getClientId);
    }

    @Test
    public void issueRequestWithEmptyUserIdSendsNothing() {
        // An executor that fails the test proves the empty user id is rejected before any request
        // is queued, and the error arrives synchronously.
        NexonStore.setExecutor(r -> fail("a request was sent"));
        Answer answer = new Answer();
        IssueRequest.request("", "gem_100", "1234", "{}", new JSONObject(), null, "normal", answer);
        assertEquals(ErrorCode.ParameterInvalidError.getValue(), answer.error.getCode());
    }

    @Test
    public void stampApiRequestReachesResponseOrError() throws Exception {
        server = StampServer.start();
        // Points requests at the local server over plain HTTP and runs them inline; the main
        // looper is idled afterwards so answers posted there arrive.
        NexonStore.setServerDomain("127.0.0.1:" + server.getPort());
        NexonStore.setServerScheme("http");
        NexonStore.setExecutor(Runnable::run);

        Answer issued = new Answer();
        IssueRequest.request("user1", "gem_100", "1234", "{}", new JSONObject(), null, "normal", issued);
        Map<String, String> params = new HashMap<>();
        params.put("stamp_id", "unknown");
        // An unknown stamp id with an empty receipt makes the server answer with
        // ParameterInvalidError.
        params.put("receipt", "");
        Answer refused = new Answer();
        StampApiRequest.request(1, "purchase", params, refused);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(issued.response.getString("stamp_id").length() > 0);
        assertEquals(ErrorCode.ParameterInvalidError.getValue(), refused.error.getCode());
    }
}
