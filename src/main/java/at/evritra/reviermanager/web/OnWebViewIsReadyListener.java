/*
 * Callback for the page's signal that the web view is ready.
 */
package at.evritra.reviermanager.web;

public interface OnWebViewIsReadyListener {
    void webViewIsReady();
}
