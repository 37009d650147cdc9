/*
 * Handles install-referrer intents on the IntentService worker thread: it reads the "referrer"
 * extra, passes it with a context to ay.d, then hands the full intent to a CampaignTrackingService
 * that is created on first use.
 */
package com.google.android.gms.tagmanager;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingService;

public final class InstallReferrerService extends IntentService {
	CampaignTrackingService campaignTrackingService;
	/**
	 * When non-null, used in place of the application context.
	 */
	Context context;

	public InstallReferrerService() {
		super("InstallReferrerService");
	}

	private void processReferrerIntent(Context context, Intent intent) {
		if (this.campaignTrackingService == null) {
			// Created once and reused for later intents.
			this.campaignTrackingService = new CampaignTrackingService();
		}
		this.campaignTrackingService.processIntent(context, intent);
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		// Null when the intent carries no referrer extra; passed on unchanged.
		String referrer = intent.getStringExtra("referrer");
		Context context;
		if (this.context != null) {
			context = this.context;
		} else {
			context = getApplicationContext();
		}
		ay.d(context, referrer);
		processReferrerIntent(context, intent);
	}
}
