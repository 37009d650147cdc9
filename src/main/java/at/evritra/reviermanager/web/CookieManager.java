/*
 * Keeps cookies from URLConnection responses in memory, grouped by host, and copies the unexpired
 * ones into the platform WebView cookie manager. storeCookies fills the store after a request, and
 * syncCookies must run afterwards to pass the cookies on. Expiry is checked only at sync time. One
 * lazily created instance holds the store for the whole process.
 */
package at.evritra.reviermanager.web;

import android.util.Log;

import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class CookieManager {

    private static final String TAG = CookieManager.class.getSimpleName();

    private static CookieManager instance;
    /**
     * Raw map from host to a map of cookie name to attribute map, as built in storeCookies.
     */
    private Map store;
    private DateFormat dateFormat;

    private CookieManager() {
        store = new HashMap();
        dateFormat = new SimpleDateFormat("EEE, dd-MMM-yyyy hh:mm:ss z");
    }

    public static CookieManager getInstance() {
        if (instance == null) {
            instance = new CookieManager();
        }

        return instance;
    }

    /**
     * A cookie without expires counts as valid. A date that fails to parse, or that lies before
     * now, marks it expired, so such cookies are skipped at sync.
     */
    private boolean isNotExpired(String cookieExpires) {
        boolean value = true;

        if (cookieExpires != null) {
            Date today = new Date();
            try {
                Date date = dateFormat.parse(cookieExpires);

                if (today.compareTo(date) > 0) {
                    value = false;
                }
            } catch (ParseException pe) {
                pe.printStackTrace();
                value = false;
            }
        }

        return value;
    }

    /**
     * Keeps each Set-Cookie of the response under the connection's host: cookie name, then a map
     * holding the name with its value and each attribute under its lower-case name.
     */
    public void storeCookies(URLConnection connection) {
        String host = connection.getURL().getHost();
        Map<String, Map> domainStore = (Map<String, Map>) store.get(host);
        if (domainStore == null) {
            domainStore = new HashMap<String, Map>();
            store.put(host, domainStore);
        }

        // The header name is matched ignoring case; the status line's entry, whose key is null
        // with HttpURLConnection, simply fails the check.
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                for (String setCookie : header.getValue()) {
                    String[] parts = setCookie.split(";");
                    // E.g. 'sid=ab=c; Path=/; HttpOnly' is stored as sid to 'ab=c', 'path' to '/'
                    // and 'httponly' to ''; the split limit of 2 keeps '=' inside values.
                    String cookieName = parts[0].split("=", 2)[0].trim();
                    Map<String, String> cookie = new HashMap<String, String>();
                    for (int i = 0; i < parts.length; i++) {
                        String[] attribute = parts[i].split("=", 2);
                        String name = i == 0 ? cookieName : attribute[0].trim().toLowerCase(Locale.US);
                        cookie.put(name, attribute.length > 1 ? attribute[1].trim() : "");
                    }
                    // A later cookie of the same name on the same host replaces the earlier one.
                    domainStore.put(cookieName, cookie);
                }
            }
        }
    }

    public void syncCookies(android.webkit.CookieManager cookieManager, String url) {
        Set<Map.Entry<String, Map<String, Map>>> entrySet = store.entrySet();

        for (Map.Entry<String, Map<String, Map>> e : entrySet) {
            String domain = "." + e.getKey();
            Map<String, Map> domainStore = e.getValue();

            for(String cookieName : domainStore.keySet()) {
                Map cookie = domainStore.get(cookieName);

                // Only name and value are written out; the other stored attributes serve just this
                // expiry check.
                if (isNotExpired((String) cookie.get("expires"))) {
                    cookieManager.setCookie(domain, cookieName + "=" + cookie.get(cookieName));
                    Log.i(TAG, "add cookie: " + domain + " - " + cookieName + "=" + cookie.get(cookieName));
                }
            }
        }
    }

    @Override
    public String toString() {
        return store.toString();
    }
}
