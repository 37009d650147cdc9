/*
 * Robolectric tests that drive MainActivity through the JavaScript bridge object registered on the
 * web view as MM. They check the loaded start URL, stored user data, titles and back-key behaviour
 * after screen changes, dismissal of the loading dialog, location fixes passed to the page, and
 * the push token. Work posted to the main thread only runs when the main looper is idled, so each
 * bridge call is followed by an idle before its effect is checked.
 */
package at.evritra.reviermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import at.evritra.reviermanager.config.Config;
import at.evritra.reviermanager.navigation.ViewState;
import at.evritra.reviermanager.web.MMJavascriptInterface;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private WebView webView;
    private MMJavascriptInterface mm;

    /** Starts the activity and waits for the fragment's cookie task to attach the web view. */
    private void start() throws InterruptedException {
        activity = Robolectric.setupActivity(MainActivity.class);
        ViewGroup container = activity.findViewById(R.id.container_web);
        waitForWebView(container);
        webView = (WebView) container.getChildAt(0);
        mm = (MMJavascriptInterface) shadowOf(webView).getJavascriptInterface("MM");
    }

    private void waitForWebView(ViewGroup container) throws InterruptedException {
        // Polls up to 200 times at 50 ms each, about 10 s in all, and idles the main looper each
        // time so work posted from the background can add the view.
        for (int i = 0; i < 200 && container.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void grantLocation() {
        // Must run before start to take the path where updates begin without asking for
        // permission.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void startShowsTheWebViewWithTheStartUrlAndTheBridge() throws Exception {
        start();
        assertNotNull(webView);
        assertEquals(ViewState.getPath(ViewState.LAUNCH), shadowOf(webView).getLastLoadedUrl());
        assertNotNull(mm);
    }

    @Test
    public void leavingWhileCookiesArePreparedDoesNotCrash() throws Exception {
        // The activity is destroyed while the cookie step may still be running; the view is still
        // expected to appear later without a crash.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup container = controller.get().findViewById(R.id.container_web);
        controller.pause().stop().destroy();
        waitForWebView(container);
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void userDataIsStoredAnsweredAndCleared() throws Exception {
        start();
        mm.setUserData("{\"username\": \"anna\", \"password\": \"secret\"}");
        // Stored data comes back reformatted with spaces, not as the text that was passed in.
        assertEquals("{ \"username\": \"anna\", \"password\": \"secret\" }", mm.getUserData());
        mm.setUserData("{\"username\": \"anna\", \"password\": \"se\\\"cr\\\\et\"}");
        // Escaped quotes and backslashes survive a round trip.
        assertEquals("se\"cr\\et", new JSONObject(mm.getUserData()).getString("password"));
        mm.clearUserData();
        assertEquals("{}", mm.getUserData());
        // Broken JSON stores nothing, so the cleared state "{}" remains.
        mm.setUserData("{\"username\": \"anna\"");
        assertEquals("{}", mm.getUserData());
    }

    @Test
    public void screenChangesSetTheTitleAndTheBackKey() throws Exception {
        start();
        // The settings path gives SETTINGS, whose back URL is the OVERVIEW path.
        mm.screenChanged("{\"title\": \"Settings\", \"path\": \"http://app.example/#/devices/7/settings\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Settings", activity.getTitle().toString());
        activity.onBackPressed();
        assertEquals(ViewState.getPath(ViewState.OVERVIEW), shadowOf(webView).getLastLoadedUrl());

        // Input that is not JSON is ignored, so the title does not change.
        mm.screenChanged("not json");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Settings", activity.getTitle().toString());

        // A stream path with an id gives GALLERY_DETAIL, which uses browser history. With history
        // available, back calls goBack and the activity keeps running.
        mm.screenChanged("{\"title\": \"Picture\", \"path\": \"http://app.example/#/devices/7/stream/3\"}");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // a page load seen by the web view client counts as a screen change too
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        webView.loadUrl(ViewState.getPath(ViewState.OVERVIEW));
        // The finished load goes through MMWebViewClient to the activity as OVERVIEW, which has no
        // back URL, so back finishes the activity.
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deviceSelectionShowsTheDeviceName() throws Exception {
        start();
        // The title shows the device's title, not its id.
        mm.deviceSelected("{\"deviceId\": \"SN-1\", \"title\": \"Hochstand\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hochstand", activity.getTitle().toString());
    }

    @Test
    public void readyPageDismissesTheLoadingIndicator() throws Exception {
        start();
        // The dialog opened in onCreate is still showing until the page reports it is ready.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        mm.webViewIsReady();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private void sendFix() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(47.5);
        location.setLongitude(13.25);
        // Sends a GPS fix at 47.5, 13.25 through the shadow LocationManager to the listener the
        // activity registered.
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageGetsTheLastFix() throws Exception {
        grantLocation();
        start();
        // The permission is held, but no fix exists yet, so the page sees an empty object.
        assertEquals("{}", mm.getGeolocation());
        sendFix();
        assertEquals("{ \"lat\": \"47.5\", \"lng\": \"13.25\"}", mm.getGeolocation());
    }

    @Test
    public void locationPermissionIsAskedForBeforeUpdates() throws Exception {
        start();
        // Without the permission, initialization asks for fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        grantLocation();
        // Granting through the result callback starts updates, so a later fix reaches the page.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        sendFix();
        assertEquals("{ \"lat\": \"47.5\", \"lng\": \"13.25\"}", mm.getGeolocation());
    }

    @Test
    public void pageGetsTheRegisteredPushToken() throws Exception {
        start();
        // The first start has no stored token, so the registration task stores one.
        String token = Config.getConfig(activity).getString("registration_id", null);
        assertNotNull(token);
        JSONObject answer = new JSONObject(mm.getNotificationToken());
        // The bridge answers with the stored token and the platform name android.
        assertEquals(token, answer.getString("notificationToken"));
        assertEquals("android", answer.getString("platform"));
    }

    @Test
    public void storedPushTokenIsKept() throws Exception {
        // A token stored before start keeps registration from running, so it is not replaced.
        Config.getConfig(RuntimeEnvironment.getApplication()).edit().putString("registration_id", "stored").commit();
        start();
        assertEquals("stored", new JSONObject(mm.getNotificationToken()).getString("notificationToken"));
    }
}
