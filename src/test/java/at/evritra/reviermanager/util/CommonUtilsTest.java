/*
 * Runs a local HTTP server that answers with three cookies, then checks that prepareCookieWebView
 * leaves the two live ones in the platform cookie store and drops the expired one.
 */
package at.evritra.reviermanager.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void cookiesOfTheAnswerReachTheWebViewUnlessExpired() throws Exception {
        // The date pattern of the Set-Cookie expires attribute.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd-MMM-yyyy hh:mm:ss z");
        // One year in milliseconds, which gives dates far enough on either side of now to be
        // clearly live or clearly expired.
        long year = 365L * 24 * 3600 * 1000;
        final String ahead = format.format(new Date(System.currentTimeMillis() + year));
        final String past = format.format(new Date(System.currentTimeMillis() - year));
        // Port 0 lets the system choose a free port, which the URL reads back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Set-Cookie", "session=s1; Path=/; HttpOnly");
            exchange.getResponseHeaders().add("Set-Cookie", "keep=k1; expires=" + ahead);
            exchange.getResponseHeaders().add("Set-Cookie", "old=o1; expires=" + past);
            // A length of -1 sends the headers with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            CommonUtils.prepareCookieWebView(new WebView(RuntimeEnvironment.getApplication()), url);
            // Read from the platform store, which is where syncCookies copies the cookies.
            String cookies = CookieManager.getInstance().getCookie(url);
            assertTrue(cookies, cookies.contains("session=s1"));
            assertTrue(cookies, cookies.contains("keep=k1"));
            // Past expiry the cookie must not be kept.
            assertFalse(cookies, cookies.contains("old=o1"));
        } finally {
            // Stops the server at once, even if an assertion failed.
            server.stop(0);
        }
    }
}
