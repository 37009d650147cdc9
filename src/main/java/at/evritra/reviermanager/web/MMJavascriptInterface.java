/*
 * Lets page JavaScript read and write app data and report UI events. The @JavascriptInterface
 * methods return small hand-built JSON strings. They read or change the username, password and
 * notification token kept in the default SharedPreferences. They also turn JSON messages about
 * screen changes and device choices into listener calls. The fragment pushes in the current
 * location and the listeners through the plain setters; until a listener is set, its events are
 * dropped. The WebView calls bridge methods on a thread other than the main thread, so the
 * listeners run there too.
 */
package at.evritra.reviermanager.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;
import android.webkit.JavascriptInterface;

import at.evritra.reviermanager.config.Config;
import at.evritra.reviermanager.fragments.WebViewFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Javascript bridge exposed to the web view as "MM".
 */
public class MMJavascriptInterface {
    private WebViewFragment mWebViewFragment;
    private Context mContext;
    private OnViewStateChangedListener onViewStateChangedListener;
    private OnDeviceSelectedListener onDeviceSelectedListener;
    private OnWebViewIsReadyListener onWebViewIsReadyListener;
    /**
     * Last location pushed by the fragment; null until the first one arrives, and getGeolocation
     * answers '{}' while it is null.
     */
    private Location mLocation;

    public MMJavascriptInterface(WebViewFragment webViewFragment, Context context) {
        mWebViewFragment = webViewFragment;
        mContext = context;
    }

    @JavascriptInterface
    public String getGeolocation() {
        Log.i("JavascriptInterface", "get geolocation called");
        String result = "{}";
        if (mLocation != null) {
            // Coordinates go out as JSON strings, e.g. { "lat": "1.5", "lng": "2.5"}.
            result = "{ \"lat\": \"" + mLocation.getLatitude() + "\", \"lng\": \"" + mLocation.getLongitude() + "\"}";
        }
        return result;
    }

    /**
     * Returns '{}' when no username is stored; otherwise both values, each escaped by
     * JSONObject.quote so that they form valid JSON strings.
     */
    @JavascriptInterface
    public String getUserData() {
        SharedPreferences config = Config.getConfig(mContext);
        String result = "{}";
        String username = config.getString("username", null);
        String password = config.getString("password", null);
        if (username != null) {
            result = "{ \"username\": " + JSONObject.quote(username) + ", \"password\": " + JSONObject.quote(password) + " }";
        }
        Log.i("JavascriptInterface", "get userdata called for: " + username);

        return result;
    }

    @JavascriptInterface
    public void setUserData(String userdata) {
        if (userdata != null) {
            String username = null;
            String password = null;

            // Keys missing from the JSON stay null, and so do both after a parse error. putString
            // with null removes that key, so such a call clears the stored value.
            try {
                JSONObject jsonUserData = new JSONObject(userdata);
                if (jsonUserData.has("username")) {
                    username = jsonUserData.getString("username");
                }
                if (jsonUserData.has("password")) {
                    password = jsonUserData.getString("password");
                }
            } catch (JSONException e) {
                Log.e("JavascriptInterface", "could not parse user data", e);
            }

            Log.i("JavascriptInterface", "set userdata called for: " + username);
            // store config
            SharedPreferences.Editor configEditor = Config.getConfig(mContext).edit();
            configEditor.putString("username", username);
            configEditor.putString("password", password);
            configEditor.commit();
        }
    }

    @JavascriptInterface
    public void webViewIsReady() {
        Log.i("JavascriptInterface", "webview is ready called ");

        if (onWebViewIsReadyListener != null) {
            onWebViewIsReadyListener.webViewIsReady();
        }
    }

    @JavascriptInterface
    public String getNotificationToken() {
        SharedPreferences config = Config.getConfig(mContext);
        String result = "{}";

        String token = config.getString("registration_id", null);
        Log.i("JavascriptInterface", "gcm token: " + token);
        if (token != null) {
            result = "{ \"notificationToken\": \"" + token + "\", \"platform\": \"android\" }";
        }
        Log.i("JavascriptInterface", "get notification token called with: " + result);

        return result;
    }

    @JavascriptInterface
    public void clearUserData() {
        Log.i("JavascriptInterface", "clear userdata called");
        // clear config
        SharedPreferences.Editor configEditor = Config.getConfig(mContext).edit();
        configEditor.putString("username", null);
        configEditor.putString("password", null);
        configEditor.commit();
    }

    @JavascriptInterface
    public void screenChanged(String data) {
        if (data != null) {
            String screenTitle = null;
            String screenPath = null;

            try {
                JSONObject jsonScreenData = new JSONObject(data);
                if (jsonScreenData.has("title")) {
                    screenTitle = jsonScreenData.getString("title");
                }
                if (jsonScreenData.has("path")) {
                    screenPath = jsonScreenData.getString("path");
                }
            } catch (JSONException e) {
                Log.e("JavascriptInterface", "could not parse screen data", e);
            }

            Log.i("JavascriptInterface", "screen changed: " + screenTitle + ", " + screenPath);

            if (onViewStateChangedListener != null && screenTitle != null && screenPath != null) {
                onViewStateChangedListener.viewStateChanged(screenTitle, screenPath);
            }
        }
    }

    @JavascriptInterface
    public void deviceSelected(String data) {

        if (data != null) {
            String deviceName = null;
            String deviceSerial = null;

            try {
                JSONObject jsonDeviceData = new JSONObject(data);
                if (jsonDeviceData.has("deviceId")) {
                    deviceSerial = jsonDeviceData.getString("deviceId");
                }
                if (jsonDeviceData.has("title")) {
                    deviceName = jsonDeviceData.getString("title");
                }
            } catch (JSONException e) {
                Log.e("JavascriptInterface", "could not parse device data", e);
            }

            Log.i("JavascriptInterface", "device selected: " + deviceName + ", " + deviceSerial);
            if (onDeviceSelectedListener != null && deviceName != null && deviceSerial != null) {
                onDeviceSelectedListener.deviceSelected(deviceName, deviceSerial);
            }
        }
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    public void setOnViewStateChangedListener(OnViewStateChangedListener onViewStateChangedListener) {
        this.onViewStateChangedListener = onViewStateChangedListener;
    }

    public void setOnDeviceSelectedListener(OnDeviceSelectedListener onDeviceSelectedListener) {
        this.onDeviceSelectedListener = onDeviceSelectedListener;
    }

    public void setOnWebViewIsReadyListener(OnWebViewIsReadyListener onWebViewIsReadyListener) {
        this.onWebViewIsReadyListener = onWebViewIsReadyListener;
    }
}
