/*
 * Checks which ViewState parsePath picks for sample app URLs.
 */
package at.evritra.reviermanager.navigation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ViewStateTest {

    @Test
    public void parsePathAppliesItsRulesInOrder() {
        // More specific paths must win: stream/3 is GALLERY_DETAIL, plain stream is GALLERY,
        // devices with or without a trailing slash is OVERVIEW, devices/7 is CAMERA, and an
        // unknown path falls back to LAUNCH.
        assertEquals(ViewState.GALLERY_DETAIL, ViewState.parsePath("http://app.example/#/devices/7/stream/3"));
        assertEquals(ViewState.GALLERY, ViewState.parsePath("http://app.example/#/devices/7/stream"));
        assertEquals(ViewState.SETTINGS, ViewState.parsePath("http://app.example/#/devices/7/settings"));
        assertEquals(ViewState.OVERVIEW, ViewState.parsePath("http://app.example/#/devices"));
        assertEquals(ViewState.OVERVIEW, ViewState.parsePath("http://app.example/#/devices/"));
        assertEquals(ViewState.CAMERA, ViewState.parsePath("http://app.example/#/devices/7"));
        assertEquals(ViewState.REGISTER, ViewState.parsePath("http://app.example/#/register"));
        assertEquals(ViewState.LOGIN, ViewState.parsePath("http://app.example/#/login"));
        assertEquals(ViewState.LAUNCH, ViewState.parsePath("http://app.example/#/unknown"));
    }
}
