/*
 * Stand-in for Google Play services' Tag Manager class ay, which Maven Central does not serve:
 * d keeps the install referrer in the context's SharedPreferences "gtm_install_referrer" under
 * "referrer".
 */
package com.google.android.gms.tagmanager;

import android.content.Context;

class ay {

	static void d(Context context, String referrer) {
		context.getSharedPreferences("gtm_install_referrer", Context.MODE_PRIVATE).edit()
				.putString("referrer", referrer).commit();
	}
}
