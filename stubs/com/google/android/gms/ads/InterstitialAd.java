// Stand-in for the Google Mobile Ads InterstitialAd: no ad network here; every load reports no fill and nothing is shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd
{
	private String mAdUnitId;
	private AdListener mAdListener;

	public InterstitialAd(Context context)
	{
	}

	public void setAdUnitId(String adUnitId)
	{
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener)
	{
		mAdListener = listener;
	}

	/**
	 * Fails with code 3 (no fill), posted to the main thread; the listener is read when the
	 * failure is delivered, so one set right after loadAd still receives it.
	 */
	public void loadAd(AdRequest adRequest)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (mAdListener != null)
				{
					mAdListener.onAdFailedToLoad(3);
				}
			}
		});
	}

	// never loaded, so there is nothing to show
	public void show()
	{
	}
}
