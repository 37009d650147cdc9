package at.evritra.reviermanager.web;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CookieManager {

    private static final String TAG = CookieManager.class.getSimpleName();

    private static CookieManager instance;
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

    public void syncCookies(android.webkit.CookieManager cookieManager, String url) {
        Set<Map.Entry<String, Map<String, Map>>> entrySet = store.entrySet();

        for (Map.Entry<String, Map<String, Map>> e : entrySet) {
            String domain = "." + e.getKey();
            Map<String, Map> domainStore = e.getValue();

            for(String cookieName : domainStore.keySet()) {
                Map cookie = domainStore.get(cookieName);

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
