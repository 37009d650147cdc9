/*
 * Names the web app's screens and maps between them and their hash-route urls, including where
 * back leads from each screen.
 */
package at.evritra.reviermanager.navigation;

public enum ViewState {

    LAUNCH,
    LOGIN,
    LOGOUT,
    REGISTER,
    OVERVIEW,
    CAMERA,
    GALLERY,
    GALLERY_DETAIL,
    SETTINGS;

    /**
     * Substring tests run in order, so order decides: '/stream/' precedes '/stream', and
     * '/settings' precedes 'devices'. E.g. '#/devices/7/stream' gives GALLERY, '#/devices/7'
     * CAMERA, '#/devices/' OVERVIEW, anything unmatched LAUNCH; null throws NullPointerException.
     */
    public static ViewState parsePath(String pathSegment) {
        return pathSegment.contains("#/register") ? REGISTER
                : pathSegment.contains("/stream/") ? GALLERY_DETAIL
                : pathSegment.contains("/stream") ? GALLERY
                : pathSegment.contains("/settings") ? SETTINGS
                : pathSegment.contains("#/login") ? LOGIN
                : pathSegment.contains("#/logout") ? LOGOUT
                : pathSegment.endsWith("/devices") || pathSegment.endsWith("/devices/") ? OVERVIEW
                : pathSegment.contains("devices") ? CAMERA
                : LAUNCH;
    }

    public static String getPath(ViewState viewState) {
        // SETTINGS, CAMERA and GALLERY hold a %s for the device segment and must be formatted
        // before loading; GALLERY_DETAIL and null give null.
        return viewState == REGISTER ? "http://app.example/#/register"
                : viewState == SETTINGS ? "http://app.example/#/devices/%s/settings"
                : viewState == OVERVIEW ? "http://app.example/#/devices"
                : viewState == CAMERA ? "http://app.example/#/devices/%s"
                : viewState == GALLERY ? "http://app.example/#/devices/%s/stream"
                : viewState == LOGOUT ? "http://app.example/#/logout"
                : viewState == LOGIN ? "http://app.example/#/login"
                : viewState == LAUNCH ? "http://app.example/"
                : null;
    }

    public static String getBackUrl(ViewState viewState) {
        // GALLERY_DETAIL yields the marker 'use_browser_back' instead of a url; LAUNCH, LOGIN,
        // LOGOUT and OVERVIEW give null.
        return viewState == REGISTER ? getPath(LOGIN)
                : viewState == SETTINGS ? getPath(OVERVIEW)
                : viewState == CAMERA ? getPath(OVERVIEW)
                : viewState == GALLERY ? getPath(OVERVIEW)
                : viewState == GALLERY_DETAIL ? "use_browser_back"
                : null;
    }
}
