/*
 * Base for screens built from a shared layout with a content frame and an ad frame. onCreate
 * inflates that layout and places the subclass's createBodyView() result in the content frame. It
 * then calls initialize and loads a banner ad into the ad frame. The ad listener logs each event
 * and hides the ad frame once an ad takes the user out of the app. Subclasses also get one
 * progress dialog at a time through showProgressDialog and dismissProgressDialog.
 */
package com.soltemex.easycomicviewer.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.soltemex.easycomicviewer.ProgressExDialog;
import com.soltemex.easycomicviewer.R;
import com.soltemex.easycomicviewer.utils.Logs;
import com.soltemex.easycomicviewer.utils.Utilities;

public abstract class BaseAdsActivity extends AppCompatActivity
{

	/** ------------------------------------------------
	 * Class Overhead
	 ------------------------------------------------*/

	private static String			TAG				= "BaseAdsActivity";

	/**
	 * Null when no progress dialog exists; the show method creates it and the dismiss method
	 * clears it.
	 */
	private ProgressExDialog		mProgressExDialog;
	/**
	 * Set in onPause and cleared in the next onResume.
	 */
	private boolean					mPause;

	private FrameLayout				mAdsLayout;


	/** ------------------------------------------------
	 * Override Activity Methods
	 ------------------------------------------------*/

	@SuppressWarnings("ConstantConditions")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Inflated without a parent and then set as the whole content view; the body view is
		// nested in its content_layout frame.
		ViewGroup root = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_ads_base, null);
		setContentView(root);

		FrameLayout contentHolder = (FrameLayout) root.findViewById(R.id.content_layout);
		// The body view is attached before initialize(savedInstanceState), so initialize can look
		// up body views with findViewById.
		contentHolder.addView(createBodyView());

		initialize(savedInstanceState);

		// Looked up after initialize, so the ad is requested only once the subclass has set up its
		// body.
		mAdsLayout = (FrameLayout) findViewById(R.id.ads_layout);

		AdView adView = Utilities.getGoogleAdView(this, mAdsLayout);
		AdRequest adrequest = new AdRequest.Builder().build();
		adView.loadAd(adrequest);

		// The listener is attached after loadAd is called.
		adView.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded()
			{
				Logs.e(TAG + " - onAdLoaded");
			}

			@Override
			public void onAdFailedToLoad(int errorCode)
			{
				Logs.e(TAG + " - onAdFailedToLoad");
			}

			@Override
			public void onAdOpened()
			{
				Logs.e(TAG + " - onAdOpened");
			}

			@Override
			public void onAdLeftApplication()
			{
				Logs.e(TAG + " - onAdLeftApplication");
				// Once an ad click sends the user away, the ad frame is hidden and nothing in this
				// class shows it again.
				mAdsLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAdClosed()
			{
				Logs.e(TAG + " - onAdClosed");
			}
		});
	}


	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		if (mPause)
		{
			mPause = false;
		}
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		mPause = true;
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * <pre>
	 * start progressDialog...
	 * </pre>
	 *
	 */
	public void showProgressDialog()
	{
		// Showing a dialog on a window that is going away would fail, so the request is dropped.
		if (isFinishing() || isDestroyed())
		{
			return;
		}

		// A second call while a dialog exists does nothing, so nested calls do not stack dialogs.
		if (mProgressExDialog == null)
		{
			mProgressExDialog = new ProgressExDialog(this);
			mProgressExDialog.show();
		}
	}

	/**
	 * <pre>
	 * dismiss progressDialog...
	 * </pre>
	 *
	 */
	public void dismissProgressDialog()
	{
		// A finishing activity still closes its dialog, so the window does not leak.
		if (isDestroyed())
		{
			return;
		}

		if (mProgressExDialog != null && mProgressExDialog.isShowing())
		{
			mProgressExDialog.dismiss();
			// Cleared so the next showProgressDialog creates and shows a new dialog.
			mProgressExDialog = null;
		}
	}

	/** ------------------------------------------------
	 * Define Abstract Methods
	 ------------------------------------------------*/

	public abstract void initialize(Bundle savedInstanceState);
	/**
	 * Called once in onCreate, before initialize; its result fills the content frame.
	 */
	public abstract View createBodyView();

}
