/*
 * Builds an AlertDialog whose custom view is the closing-ad layout with a progress bar and a
 * banner AdView. The constructor inflates that layout, shows the progress bar, starts loading the
 * ad and installs a listener. The listener logs ad events and hides the progress bar when loading
 * fails or the ad takes the user out of the app. Callers add their own buttons and messages
 * through the inherited builder methods before showing it.
 */
package com.soltemex.easycomicviewer.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.soltemex.easycomicviewer.R;
import com.soltemex.easycomicviewer.utils.Logs;

/*****************************************************************
 * AppFinishDialogBuilder
 * 
 ****************************************************************/
public class AppFinishDialogBuilder extends AlertDialog.Builder
{
	private ProgressBar mADProgressBar;
	private Context mContext;

	/**
	 * <pre>
	 * constructor
	 * </pre>
	 *
	 * @param context
	 */
	public AppFinishDialogBuilder(Context context)
	{
		super(context);
		mContext = context;
		View layout = View.inflate(mContext, R.layout.close_ad_dialog, null);
		mADProgressBar = (ProgressBar) layout.findViewById(R.id.ad_progressbar);
		// Stays visible until the ad fails to load or sends the user out of the app; the loaded
		// callback leaves it as it is.
		mADProgressBar.setVisibility(View.VISIBLE);
		AdView adView = (AdView) layout.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded()
			{
			}

			@Override
			public void onAdClosed()
			{
				super.onAdClosed();
				Logs.d("onAdClosed : ");
			}

			@Override
			public void onAdFailedToLoad(int errorCode)
			{
				Logs.d("onAdFailedToLoad : " + errorCode);
				// Hides the spinner when no ad arrives, leaving the rest of the layout in place.
				mADProgressBar.setVisibility(View.GONE);
			}

			@Override
			public void onAdLeftApplication()
			{
				super.onAdLeftApplication();
				Logs.d("onAdLeftApplication  ");
				mADProgressBar.setVisibility(View.GONE);
			}

			@Override
			public void onAdOpened()
			{
				super.onAdOpened();
				Logs.d("onAdOpened  ");
			}
		});
		// The same inflated layout, with the ad already loading, becomes the dialog body for every
		// dialog this builder creates.
		setView(layout);
	}

}
