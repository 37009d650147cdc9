/*
 * Before a web view loads a URL, it requests that URL once, keeps the cookies from the answer in
 * the app's CookieManager, then copies them into the platform CookieManager for that URL.
 */
package at.evritra.reviermanager.util;

import android.util.Log;
import android.webkit.WebView;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import at.evritra.reviermanager.web.CookieManager;

public class CommonUtils {

    private static final String TAG = CommonUtils.class.getSimpleName();

    /**
     * Stores the cookies that url answers with, then hands the app's cookie store to the web view.
     */
    public static void prepareCookieWebView(WebView webView, String url) {
        android.webkit.CookieManager webCookieManager = android.webkit.CookieManager.getInstance();
        // Without this, the platform store would refuse the copied cookies.
        webCookieManager.setAcceptCookie(true);

        try {
            // This blocks on the network, so it must not run on the main thread.
            URLConnection connection = new URL(url).openConnection();
            connection.connect();
            CookieManager.getInstance().storeCookies(connection);
        } catch (IOException e) {
            // A failed request is only logged, and the sync below still runs with whatever cookies
            // the app already holds.
            Log.e(TAG, "could not get cookies from " + url, e);
        }

        CookieManager.getInstance().syncCookies(webCookieManager, url);
    }
}
