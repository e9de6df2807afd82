/*
 * Builds one banner AdView when constructed and starts loading an ad for the unit ID kept in
 * default shared preferences. That same view is then placed, resumed, paused and destroyed when
 * the caller asks. Because the constructor runs initAdmob first, mAdmob_adView already exists when
 * startAdview adds it. startAdview also keeps the layout it was given, so destroyAdview can empty
 * that layout before destroying the ad.
 */
package com.soltemex.easycomicviewer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.soltemex.easycomicviewer.utils.Logs;

public class AdsController7 {
	static final String TAG = "AdsController";
	static final boolean mLog = false;

	private AdView mAdmob_adView = null;
	private FrameLayout mFrameLayout = null;

	public AdsController7(Context context) {
		initAdmob(context);
	}

	public void startAdview(Context context, FrameLayout layout){
		mFrameLayout = layout;
		// Removes whatever the layout held before, so the banner becomes its only child, centered
		// horizontally at wrap-content height.
		mFrameLayout.removeAllViews();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		mFrameLayout.addView(mAdmob_adView, lp);
	}
	public void resumAdview(){
		if(mAdmob_adView!=null){
			mAdmob_adView.resume();
		}
	}
	public void pauseAdview(){
		if(mAdmob_adView!=null){
			mAdmob_adView.pause();
		}
	}

	/**
	 * Empties the remembered layout first, so the ad view is detached before destroy() is called
	 * on it.
	 */
	public void destroyAdview(){
		try{
		if(mFrameLayout!=null){
			mFrameLayout.removeAllViews();
		}
		if(mAdmob_adView!=null){
			mAdmob_adView.destroy();		
		}
		}catch(NullPointerException e){}
	}
	
	//admob ads
	private void initAdmob(Context context){
		Logs.e("initAdmob");
		mAdmob_adView = new AdView(context);
		mAdmob_adView.setAdSize(AdSize.BANNER);
		// The ID is read once here, so an ID saved with setAdmobID only affects controllers built
		// afterwards.
		mAdmob_adView.setAdUnitId(getAdmobID(context));

		AdRequest adRequest = new AdRequest.Builder().build();
		mAdmob_adView.loadAd(adRequest);
		
		mAdmob_adView.setAdListener(new AdListener() {
			@Override public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode); 
			}

			@Override public void onAdLoaded() {
				super.onAdLoaded(); 
			}
		}); 
	}
	
	/**
	 * Returns the value stored under pref_admob_id, or Define.ADS_UNIT_ID when nothing has been
	 * saved there.
	 */
	public static String getAdmobID(Context context){	
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);		
		return sp.getString("pref_admob_id", Define.ADS_UNIT_ID);
	}
	public static void setAdmobID(Context context, String id){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("pref_admob_id", id);
		// commit() writes synchronously and returns whether it succeeded; that result is not
		// checked here.
		editor.commit();
	}
}
