/*
 * A web view client that reports each finished page load, with the page title and URL, to the
 * listener as a screen change.
 */
package at.evritra.reviermanager.web;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Reports each finished page load to the OnViewStateChangedListener.
 */
public class MMWebViewClient extends WebViewClient {
    /**
     * Null until set; page loads before that go unreported.
     */
    private OnViewStateChangedListener onViewStateChangedListener;

    public MMWebViewClient(Context context) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (onViewStateChangedListener != null) {
            // The title is read from the web view after loading ends, so it is the finished page's
            // title.
            onViewStateChangedListener.viewStateChanged(view.getTitle(), url);
        }
    }

    public void setOnViewStateChangedListener(OnViewStateChangedListener onViewStateChangedListener) {
        this.onViewStateChangedListener = onViewStateChangedListener;
    }
}
