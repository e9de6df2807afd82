// Stand-in for the Google Mobile Ads AdSize: the banner sizes the app asks for, as bare tokens.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize
{
	public static final AdSize BANNER = new AdSize();

	private AdSize()
	{
	}

	public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width)
	{
		return new AdSize();
	}
}
