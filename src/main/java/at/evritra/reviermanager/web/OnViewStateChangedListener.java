/*
 * Receives a screen's title and path when the page reports a screen change.
 */
package at.evritra.reviermanager.web;

public interface OnViewStateChangedListener {
    void viewStateChanged(String screenTitle, String screenPath);
}
