/*
 * Robolectric tests for InstallReferrerService: an intent with a referrer extra should leave that
 * referrer in two SharedPreferences stores, gtm_install_referrer and campaign_tracking. The second
 * test sets the service's context field before the intent is handled and checks that this context,
 * not the application, is where the stores are written.
 */
package com.google.android.gms.tagmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerServiceTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The intent is handled on the service's worker looper, so every looper is idled before the
     * stores are read.
     */
    private void handle(IntentServiceController<InstallReferrerService> controller) {
        controller.startCommand(0, 1);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
    }

    /**
     * Reads the referrer key from the named store, or null if nothing was written.
     */
    private String referrer(Context context, String store) {
        return context.getSharedPreferences(store, Context.MODE_PRIVATE).getString("referrer", null);
    }

    @Test
    public void referrerReachesTagManagerAndCampaignTracking() {
        Intent intent = new Intent(app, InstallReferrerService.class).putExtra("referrer", "utm_source=test");
        handle(Robolectric.buildIntentService(InstallReferrerService.class, intent).create());
        assertEquals("utm_source=test", referrer(app, "gtm_install_referrer"));
        assertEquals("utm_source=test", referrer(app, "campaign_tracking"));
    }

    @Test
    public void presetContextIsUsedBeforeTheApplicationContext() {
        Context preset = new ContextWrapper(app) {
            @Override
            public SharedPreferences getSharedPreferences(String name, int mode) {
                // Prefixing every store name with preset_ shows in the results which context did
                // the writing.
                return super.getSharedPreferences("preset_" + name, mode);
            }
        };
        Intent intent = new Intent(app, InstallReferrerService.class).putExtra("referrer", "utm_source=preset");
        IntentServiceController<InstallReferrerService> controller =
                Robolectric.buildIntentService(InstallReferrerService.class, intent).create();
        controller.get().context = preset;
        handle(controller);
        assertEquals("utm_source=preset", referrer(app, "preset_gtm_install_referrer"));
        assertEquals("utm_source=preset", referrer(app, "preset_campaign_tracking"));
        // The application's own store stays empty when a preset context is used.
        assertEquals(null, referrer(app, "gtm_install_referrer"));
    }
}
