/*
 * Checks two rules of the NPOptionManager singleton through setOptions and getOptions. Login-type
 * lists have invalid entries removed, a list with no valid entry leaves the stored list unchanged,
 * and a lone 0 clears it. The skip-push-agree flag changes only when an NPOptions explicitly sets
 * it.
 */
package kr.co.callalin.npaccount.setting;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;

@RunWith(RobolectricTestRunner.class)
public class NPOptionManagerTest {
    private final NPOptionManager manager = NPOptionManager.getInstance();

    @Before
    public void setUp() {
        // Before each test, the preference controller is initialised with Robolectric's
        // application, ahead of any manager call.
        NPCommonPrefCtl.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void loginTypesDropInvalidAndResetOnZero() {
        // Expected result: 0, -1 and 42 are dropped, and 103 and 9999 keep their order.
        manager.setOptions(new NPOptions(Arrays.asList(103, 0, -1, 42, 9999)));
        assertEquals(Arrays.asList(103, 9999), manager.getOptions().getLoginTypeList());

        // A list whose only entry is invalid leaves the earlier [103, 9999] in place.
        manager.setOptions(new NPOptions(Collections.singletonList(42)));
        assertEquals(Arrays.asList(103, 9999), manager.getOptions().getLoginTypeList());

        // A list of just 0 resets the stored list to empty.
        manager.setOptions(new NPOptions(Collections.singletonList(0)));
        assertEquals(Collections.emptyList(), manager.getOptions().getLoginTypeList());
    }

    @Test
    public void pushAgreeKeptWhenNotInitialized() {
        assertFalse(manager.getOptions().isSkipPushAgree());

        NPOptions options = new NPOptions();
        options.setSkipPushAgree(true);
        manager.setOptions(options);
        assertTrue(manager.getOptions().isSkipPushAgree());

        // Options built from a login list never set the flag, so the stored true is expected to
        // survive.
        manager.setOptions(new NPOptions(Collections.singletonList(4)));
        assertTrue(manager.getOptions().isSkipPushAgree());

        // The same options object is reused, and this time an explicit false does overwrite the
        // stored flag.
        options.setSkipPushAgree(false);
        manager.setOptions(options);
        assertFalse(manager.getOptions().isSkipPushAgree());
    }
}
