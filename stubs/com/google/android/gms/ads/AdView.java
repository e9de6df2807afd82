// Stand-in for the Google Mobile Ads AdView: an empty banner view with no ad network; every load reports no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout
{
	private String mAdUnitId;
	private AdSize mAdSize;
	private AdListener mAdListener;

	public AdView(Context context)
	{
		super(context);
	}

	// used when inflated from a layout
	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setAdUnitId(String adUnitId)
	{
		mAdUnitId = adUnitId;
	}

	public String getAdUnitId()
	{
		return mAdUnitId;
	}

	public void setAdSize(AdSize adSize)
	{
		mAdSize = adSize;
	}

	public AdSize getAdSize()
	{
		return mAdSize;
	}

	public void setAdListener(AdListener listener)
	{
		mAdListener = listener;
	}

	/**
	 * There is no ad network here, so the load fails with code 3 (no fill). The failure is posted
	 * to the main thread and the listener is read when it is delivered, so a listener set right
	 * after loadAd still receives it.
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

	public void pause()
	{
	}

	public void resume()
	{
	}

	public void destroy()
	{
	}
}
