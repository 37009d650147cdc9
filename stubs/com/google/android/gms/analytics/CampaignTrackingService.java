/*
 * Stand-in for Google Play services' analytics CampaignTrackingService, which Maven Central does
 * not serve: processIntent keeps the intent's campaign referrer in the context's SharedPreferences
 * "campaign_tracking" under "referrer".
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.Intent;

public class CampaignTrackingService {

	public void processIntent(Context context, Intent intent) {
		context.getSharedPreferences("campaign_tracking", Context.MODE_PRIVATE).edit()
				.putString("referrer", intent.getStringExtra("referrer")).commit();
	}
}
