/*
 * Hosts the WebView that runs the web app and wires it to its MainActivity host. onCreateView
 * builds the view in code but leaves it detached. onViewCreated configures it, loads the start url
 * and starts PrepareCookiesAsyncTask. After a background cookie step, that task attaches the view,
 * loads the url again and calls the activity's onWebViewInitialized. Page scripts reach the app
 * through an MMJavascriptInterface, and the location and listener setters forward into it and into
 * the MMWebViewClient. Both are created in onViewCreated, so setter calls made before that are
 * dropped.
 */
package at.evritra.reviermanager.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import at.evritra.reviermanager.MainActivity;
import at.evritra.reviermanager.R;
import at.evritra.reviermanager.util.CommonUtils;
import at.evritra.reviermanager.web.MMJavascriptInterface;
import at.evritra.reviermanager.web.MMWebViewClient;
import at.evritra.reviermanager.web.OnDeviceSelectedListener;
import at.evritra.reviermanager.web.OnViewStateChangedListener;
import at.evritra.reviermanager.web.OnWebViewIsReadyListener;

public class WebViewFragment extends Fragment {

    private View fragmentView;
    /**
     * Stays empty until the cookie task adds the WebView in onPostExecute.
     */
    private RelativeLayout webContainer;
    private WebView webView;
    /**
     * Null until initWebView runs; the setters check it to tell whether the bridge exists yet.
     */
    private MMJavascriptInterface mmJavascriptInterface;
    private MMWebViewClient mmWebViewClient;

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_webview, container, false);

        webContainer = fragmentView.findViewById(R.id.container_web);

        // Made in code rather than inflated, so it can stay out of the layout until the cookies
        // are ready; it fills the container once added.
        webView = new WebView(getActivity());
        webView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Log.d("WebViewFragment", "user agent: " + webView.getSettings().getUserAgentString());

        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initWebView();

        // The host must be a MainActivity. This first load runs while the view is still detached;
        // the cookie task loads the same url once more when it is done.
        String startUrl = ((MainActivity) getActivity()).getStartUrl();

        webView.loadUrl(startUrl);


        super.onViewCreated(view, savedInstanceState);
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void initWebView() {

        mmWebViewClient = new MMWebViewClient(getActivity());
        webView.setWebViewClient(mmWebViewClient);
        // set javascript webview bridge
        mmJavascriptInterface = new MMJavascriptInterface(this, getActivity());
        // Page JavaScript sees the bridge as the global object MM, e.g. MM.getUserData().
        webView.addJavascriptInterface(mmJavascriptInterface, "MM");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d("JSConsole", cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId() );
                // True marks the message as handled once it has been copied to logcat.
                return true;
            }
        });
        // enable enter key (requires hw or soft keyboard)
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);

        // enable javascript
        webView.getSettings().setJavaScriptEnabled(true);
        // disable caching, allow local storage
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        // for smaller devices
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // allow zooming
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        // scrollbar overlays the content
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Started last, so the cookie step sees the view with its client, bridge and settings
        // already in place.
        new PrepareCookiesAsyncTask(((MainActivity) getActivity()).getStartUrl()).execute();
    }

    /**
     * True when there was history and the view stepped back; false means there was nothing to go
     * back to, the page stays and the back action is left to the caller.
     */
    public boolean goBack() {
        // Check if this was the last page
        boolean value = false;
        if (webView.canGoBack()) {
            webView.goBack();
            value = true;
        }
        return value;
    }

    /**
     * Stops any running load first; returns true even when no view exists yet and nothing is
     * loaded.
     */
    public boolean loadUrl(String url) {
        if (webView != null) {
            webView.stopLoading();
            webView.loadUrl(url);
        }
        return true;
    }

    public void setLocation(Location location) {

        if (mmJavascriptInterface != null) {
            mmJavascriptInterface.setLocation(location);
        }
    }

    public void setOnViewStateChangedListener(OnViewStateChangedListener onViewStateChangedListener) {

        if (mmJavascriptInterface != null) {
            mmJavascriptInterface.setOnViewStateChangedListener(onViewStateChangedListener);
            // The client gets the same listener; it is non-null here because initWebView creates
            // it together with the bridge.
            mmWebViewClient.setOnViewStateChangedListener(onViewStateChangedListener);
        }
    }

    public void setOnDeviceSelectedListener(OnDeviceSelectedListener onDeviceSelectedListener) {
        if (mmJavascriptInterface != null) {
            mmJavascriptInterface.setOnDeviceSelectedListener(onDeviceSelectedListener);
        }
    }

    public void setOnWebViewIsReadyListener(OnWebViewIsReadyListener onWebViewIsReadyListener) {
        if (mmJavascriptInterface != null) {
            mmJavascriptInterface.setOnWebViewIsReadyListener(onWebViewIsReadyListener);
        }
    }


    /**
     * Prepares the web view cookies, then attaches the web view and loads the given url.
     */
    private class PrepareCookiesAsyncTask extends AsyncTask<Void, Integer, Boolean> {

        private String url;

        public PrepareCookiesAsyncTask(String url) {
            this.url = url;
        }

        /**
         * Runs off the main thread. The 500 ms pause gives the cookie writes time to take effect;
         * an interrupt just ends the pause early and is logged, and the task still returns true.
         */
        @Override
        protected Boolean doInBackground(final Void... args) {
            // set the cookies and give the CookieManager a moment before loading

            CommonUtils.prepareCookieWebView(webView, url);

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Log.e("WebViewFragment", "thread interrupted", e);
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            webContainer.addView(webView);
            // print cookies to console
            String cookies = CookieManager.getInstance().getCookie(url);
            Log.v("WebViewFragment", "cookies before loading: " + cookies);

            webView.loadUrl(url);

            // the activity is gone if the user left while the cookies were prepared
            if (getActivity() != null) {
                ((MainActivity)getActivity()).onWebViewInitialized();
            }
        }
    }
}
