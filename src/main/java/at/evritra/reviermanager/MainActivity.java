/*
 * Hosts the web app in a WebViewFragment that fills the activity, and shows a loading dialog until
 * the page reports it is ready. It registers a push token in the background, but only when none is
 * stored yet. After the fragment reports it is initialized, the activity listens for the page's
 * screen changes, device selections and readiness, and feeds GPS fixes to the fragment once
 * location permission is granted. Each screen change stores a ViewState parsed from the page path,
 * and onBackPressed uses that state to choose between loading a fixed URL, going back in the
 * browser history, or finishing.
 */
package at.evritra.reviermanager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import at.evritra.reviermanager.config.Config;
import at.evritra.reviermanager.fragments.WebViewFragment;
import at.evritra.reviermanager.navigation.ViewState;
import at.evritra.reviermanager.web.OnDeviceSelectedListener;
import at.evritra.reviermanager.web.OnViewStateChangedListener;
import at.evritra.reviermanager.web.OnWebViewIsReadyListener;

public class MainActivity extends Activity implements OnViewStateChangedListener,
        OnDeviceSelectedListener, OnWebViewIsReadyListener, LocationListener {

    private static final String TAG = "MainActivity";

    /**
     * Created in onCreate, and every later method uses it without a null check, so they all depend
     * on onCreate having run first.
     */
    private WebViewFragment webViewFragment;
    private ProgressDialog progressDialog;
    /**
     * Stays LAUNCH until the first viewStateChanged call, so a back press before any screen change
     * uses the LAUNCH rule.
     */
    private ViewState viewState = ViewState.LAUNCH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webViewFragment = new WebViewFragment();
        // Replaces whatever sits in the activity's root content view, so the fragment is the only
        // content shown.
        getFragmentManager().beginTransaction().replace(android.R.id.content, webViewFragment).commit();
        // Indeterminate and untitled; it stays up until webViewIsReady dismisses it.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.loading), true);

        // A token kept from an earlier run is reused, so registration happens only until one has
        // been stored.
        if (Config.getConfig(this).getString("registration_id", null) == null) {
            // The task gets the application context, so it does not keep a reference to this
            // activity while it runs.
            new RegisterPushTokenAsyncTask(getApplicationContext()).execute();
        }
    }

    /**
     * The page that loads first is the path of the LAUNCH state.
     */
    public String getStartUrl() {
        return ViewState.getPath(ViewState.LAUNCH);
    }

    /**
     * Listeners are attached only here, so events from the fragment reach this activity only after
     * this call. Location starts at once if permission is already held, or otherwise after
     * onRequestPermissionsResult.
     */
    public void onWebViewInitialized() {
        webViewFragment.setOnViewStateChangedListener(this);
        webViewFragment.setOnDeviceSelectedListener(this);
        webViewFragment.setOnWebViewIsReadyListener(this);

        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        } else {
            // Request code 1 is never checked on return; only the first grant result counts.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as from an interrupted request, or a denial leaves location
        // updates off until the next request.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        }
    }

    /**
     * Lint is silenced because both callers run this only after the permission is granted.
     */
    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Gives the page a position right away; the last known fix may be null if the GPS provider
        // has none.
        webViewFragment.setLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        // Later fixes arrive through onLocationChanged at most every 10000 ms and only after 10 m
        // or more of movement.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        webViewFragment.setLocation(location);
    }

    /**
     * Status and provider changes are ignored; only fixes matter here.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void viewStateChanged(final String screenTitle, final String screenPath) {
        // Listener calls may arrive off the main thread, so the title and viewState are changed
        // only on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For example, a path ending in #/devices/7/settings gives SETTINGS, and a back
                // press then loads the OVERVIEW path.
                viewState = ViewState.parsePath(screenPath);
                setTitle(screenTitle);
            }
        });
    }

    @Override
    public void deviceSelected(final String deviceName, String deviceSerial) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The title shows the device name.
                setTitle(deviceName);
            }
        });
    }

    @Override
    public void webViewIsReady() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back URL is either a URL to load, the marker use_browser_back, or null. For example,
        // GALLERY_DETAIL uses browser history, and OVERVIEW gives null, so the activity finishes.
        String backUrl = ViewState.getBackUrl(viewState);
        if ("use_browser_back".equals(backUrl)) {
            // goBack returning false means there is no history left, so the activity handles the
            // key itself.
            if (!webViewFragment.goBack()) {
                super.onBackPressed();
            }
        } else if (backUrl != null) {
            webViewFragment.loadUrl(backUrl);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Registers for a push token and stores it under registration_id.
     */
    private static class RegisterPushTokenAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * The application context passed in by onCreate.
         */
        private Context context;

        public RegisterPushTokenAsyncTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... args) {
            try {
                // Runs off the main thread, and commit writes the token at once, so the next
                // onCreate finds registration_id and skips registering.
                String token = GoogleCloudMessaging.getInstance(context).register(context.getString(R.string.gcm_sender_id));
                Config.getConfig(context).edit().putString("registration_id", token).commit();
            } catch (IOException e) {
                // On failure nothing is stored, so the next launch tries again.
                Log.e(TAG, "push token registration failed", e);
            }
            return null;
        }
    }
}
