/*
 * Robolectric tests for the Expo module's startAsync, which opens the authorize URL in a browser
 * tab and settles a promise with the outcome. DemoDevice.login runs a start, returns the launched
 * intent and ends the tab through its third argument, which acts on an ActivityController.
 * RecordingPromise records the value, error or code and can be awaited. The tests cover a
 * redirect, a closed tab, a recreated activity, an unrelated activity result and a context without
 * an activity.
 */
package expo.modules.mitidlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;

import expo.modules.kotlin.AppContext;

import io.zaldarex.enterprise.rn.demo.DemoDevice;
import io.zaldarex.enterprise.rn.demo.RecordingPromise;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MitIDLoginExpoModuleTest {

    private final DemoDevice device = new DemoDevice();
    private final AppContext expo = device.startExpo();
    private final RecordingPromise promise = new RecordingPromise();

    @Test
    public void redirectResolvesWithTheRedirectUri() throws Exception {
        // The launched intent must be a VIEW on exactly the authorize URL.
        Intent tab = device.login(expo, promise, DemoDevice::redirect);
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(DemoDevice.AUTHORIZE_URL, tab.getDataString());
        // Resolves with the full redirect URI, query included.
        assertEquals(DemoDevice.REDIRECT_URI + "?code=demo-code", promise.await().value);
    }

    @Test
    public void tabClosedWithoutRedirectResolvesNull() throws Exception {
        device.login(expo, promise, DemoDevice::closeTab);
        // Closing the tab resolves with null instead of rejecting, so both error and value are
        // null.
        assertNull(promise.await().error);
        assertNull(promise.value);
    }

    @Test
    public void tabClosedAfterTheOsRecreatedTheLoginResolvesNull() throws Exception {
        // Even after recreation the closed tab still resolves the pending promise with null.
        device.login(expo, promise, ActivityController::recreate);
        assertNull(promise.await().error);
        assertNull(promise.value);
    }

    @Test
    public void resultForAnotherRequestLeavesThePromisePending() {
        // startAsync is called directly, so no tab is ended for this request.
        expo.callFunction("MitIDLoginExpo", "startAsync",
                List.of(Map.of("authorizeUrl", DemoDevice.AUTHORIZE_URL, "redirectUri", DemoDevice.REDIRECT_URI)), promise);
        Activity main = device.mainActivity.get();
        Intent pick = new Intent(Intent.ACTION_PICK);
        // A result for an unrelated request code 21 must not settle the promise.
        main.startActivityForResult(pick, 21);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked/1")));
        shadowOf(Looper.getMainLooper()).idle();
        // isSettled is checked instead of await, since await would wait for a settlement that
        // never comes.
        assertFalse(promise.isSettled());
    }

    @Test
    public void startWithoutCurrentActivityRejects() throws Exception {
        // A bare ReactApplicationContext has no current activity, so startAsync rejects with code
        // MissingActivity.
        AppContext withoutActivity = new AppContext(new ReactApplicationContext(device.application));
        withoutActivity.registerModule(new MitIDLoginExpoModule());
        withoutActivity.callFunction("MitIDLoginExpo", "startAsync",
                List.of(Map.of("authorizeUrl", DemoDevice.AUTHORIZE_URL, "redirectUri", DemoDevice.REDIRECT_URI)), promise);
        assertEquals("MissingActivity", promise.await().code);
    }
}
