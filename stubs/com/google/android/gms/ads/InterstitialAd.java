// Stand-in for the Google Mobile Ads SDK, which is not served here: every request loads at once,
// and show() logs the advert and closes it straight away.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private AdListener listener;
	private boolean loaded = false;

	public InterstitialAd(Context context) {}

	public void setAdUnitId(String id) {}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * The real interstitial stays on screen until the user dismisses it.
	 */
	public void show() {
		Log.i("InterstitialAd", "shown");
		loaded = false;
		if (listener != null)
			listener.onAdClosed();
	}
}
