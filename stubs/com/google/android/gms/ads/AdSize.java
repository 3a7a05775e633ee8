// Stand-in for the Google Mobile Ads SDK, which is not served here: no advert is fetched or shown.
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();
}
