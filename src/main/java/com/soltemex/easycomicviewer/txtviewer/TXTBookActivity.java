/*
 * Shows a text file as screen-sized pages, using the TXTBookPageFactory singleton to lay out text
 * and draw it into two off-screen bitmaps that ImageView children of a ViewFlipper display. Taps
 * on either half of the screen, volume keys when enabled, the move seek bar, bookmarks, size or
 * font changes and TTS callbacks all move the factory's position, redraw, and then either animate
 * in a new child or swap the bitmap of child 0. A sliding list menu opens tool popups or other
 * screens, and their results come back through onActivityResult. A minute-tick receiver updates
 * the clock, counts reading minutes to show a bottom ad popup, and counts paused minutes to end
 * the app. onPause saves the reading position to the recent-read table and onCreate restores it,
 * so the factory must be opened before anything is drawn.
 */
package com.soltemex.easycomicviewer.txtviewer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.soltemex.easycomicviewer.ComicDBHelper;
import com.soltemex.easycomicviewer.ComicViewActivity;
import com.soltemex.easycomicviewer.Define;
import com.soltemex.easycomicviewer.NewFolderOpenActivity;
import com.soltemex.easycomicviewer.R;
import com.soltemex.easycomicviewer.dialog.FloatingDialog;
import com.soltemex.easycomicviewer.dialog.SlidingListMenuDialog;
import com.soltemex.easycomicviewer.readfile.ReadFileInfo;
import com.soltemex.easycomicviewer.settings.ViewerSettingActivity;
import com.soltemex.easycomicviewer.settings.SelectBackgroundActivity;
import com.soltemex.easycomicviewer.utils.Logs;
import com.soltemex.easycomicviewer.utils.Preference;
import com.soltemex.easycomicviewer.utils.Utilities;

import java.io.File;
import java.io.IOException;
import java.util.GregorianCalendar;

public class TXTBookActivity extends Activity implements 
			View.OnClickListener, SeekBar.OnSeekBarChangeListener, FontType.FontTypeApplyListener, View.OnTouchListener, TTSManager.OnTTSManagerProgressListener{
	
	/**
	 * Number of minute ticks between ad popups while the viewer is not paused; with 10, ticks 10,
	 * 20, 30 and so on call showAdView.
	 */
	private final static int SHOW_ADS_TIME = 10;
	
	/**
	 * Request codes sent with startActivityForResult and matched by requestCode in
	 * onActivityResult.
	 */
	private final static int REQUEST_FILE_SEARCH = 0;
	private final static int REQUEST_BOOKMARK = 1;
	/**
	 * Request code used when the user-font button opens the folder browser in font search mode.
	 */
	private final static int REQUEST_FONT_SEARCH = 0;
	
	/**
	 * 1000*60*15 = 900000 ms, the pause length after which onResume finishes the activity unless
	 * TTS is on.
	 */
	private final static int LONG_PAUSE_FINISH_TIME = 1000*60*15;
	/**
	 * Direction passed to setAnimation: TOUCH_RIGHT goes with the next page, TOUCH_LEFT with the
	 * previous page.
	 */
	private final static int TOUCH_RIGHT = 0;
	private final static int TOUCH_LEFT = 1;
	
	/**
	 * Text size changes by this much per tap; onClick stops shrinking at or below 14 and growing
	 * at or above 100, so 18 goes to 14 and 98 goes to 102.
	 */
	private final static int FONT_STEP = 4;
	
	private Context mContext;
	
	/**
	 * Bottom ad popup built by initToolAdsPopWin, shown by showAdView and dismissed by
	 * hideToolPopupwindow.
	 */
	private PopupWindow mToolAds;
	
	private AdView mAdView;
	private FrameLayout mAdsLayout;
	private InterstitialAd interstitialAd;
	
	private SeekBar seekBarBrightness;
	private SeekBar seekBarFastMove;
	
	private PopupWindow mToolBrightness;
	private PopupWindow mToolFastMove;
	private PopupWindow mToolFont;

	private PopupWindow mToolTextSize;
	private RelativeLayout mMenuBtnLayout;
	
	/**
	 * Size shown in the text-size popup; setFontSize adds an offset for pen and hand fonts, and
	 * the value is written to Preference only when the text-size popup is hidden.
	 */
	private int mCurrentFontSize;
	private String mPathName;
	private String mFileName;
	/**
	 * Recent-read row for the open file; its stored position string is parsed into the factory's
	 * begin position.
	 */
	private ReadFileInfo mReadFileInfo;
	/**
	 * Night mode flag; it is toggled from the menu, persisted, and makes setBackgroundImage return
	 * early.
	 */
	private boolean isNight;
	
	private ViewFlipper mViewFlipper;
	
	private TextView mTimeTextView;
	private TextView mPercentTextView;
	
	private TextView mTVMovePer;
	private TextView mTVTextSizeView;

	/**
	 * True while a tool popup opened from the menu is up; it makes touches close the popup, lets
	 * Back close it, and lets onProgressChanged act.
	 */
	private boolean mIsPopupWindowShowing;
	/**
	 * Start offset of the shown page when the move popup opens; hideToolPopupwindow resets it to
	 * -1.
	 */
	private int mBackupBufPos;
	
	/**
	 * Both bitmaps have the display width and the display height minus any visible status bar; the
	 * factory draws into them through these canvases, and the flipper's ImageViews display them.
	 */
	private Bitmap mCurPageBitmap, mNextPageBitmap;
	private Canvas mCurPageCanvas, mNextPageCanvas;
	
	/**
	 * Wall-clock milliseconds recorded in onPause and compared in onResume.
	 */
	private long mPauseTime;
	/**
	 * Set in onPause and cleared in onResume; it switches the tick counting and suppresses percent
	 * updates.
	 */
	private boolean mPause;
	/**
	 * Minute ticks counted while paused; reset to 0 on any tick that arrives while not paused.
	 */
	private int mPauseTimeCount;
	/**
	 * Minute ticks counted while reading; hideToolPopupwindow and any paused tick reset it, so the
	 * ad count restarts.
	 */
	private int mTimeCount;
	
	
	/**
	 * Tag of the newest ImageView from makeImageView; removeChildview keeps only the child
	 * carrying this value.
	 */
	private long tagTime;
	/**
	 * True from the start of a flip animation until its posted cleanup runs; a touch-down during
	 * that time is not handled.
	 */
	private boolean aniRunning;
    
	/**
	 * Android sends ACTION_TIME_TICK once a minute, so each counter here counts minutes; the
	 * notification's TTS-stop action stops speech from outside the activity.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String strAction = intent.getAction();
			if (Intent.ACTION_TIME_TICK.equals(strAction)) {
				Logs.e("ACTION_TIME_TICK : " + mTimeCount);
				runOnUiThread(new Runnable() {
					public void run() {
						if (mTimeTextView != null) {
							mTimeTextView.setText(Utilities.getTextViewerCurrentTime());
						}
						
						// The reading and paused counters exclude each other: a tick adds to one
						// and resets the other.
						if (!mPause) {
							mPauseTimeCount = 0;
							if (Utilities.SUPPORT_ADS) {
								mTimeCount++;
								Logs.e("mTimeCount : " + mTimeCount);
								// With SHOW_ADS_TIME 10, tick counts 10 and 20 give a remainder of
								// 0 and show the ad; a count of 15 does not.
								if ((mTimeCount % SHOW_ADS_TIME) == 0) {
									showAdView();
								}
							}
						} else {
							mTimeCount = 0;
							mPauseTimeCount++;
							// The test is strictly greater, so the app-end broadcast goes out on
							// the paused tick after VIEWER_FORCE_FINISH_MIN is reached.
							if (mPauseTimeCount > Utilities.VIEWER_FORCE_FINISH_MIN) {
								//pause 상태가 20분을 넘으면 앱 전체 종료를 알리고 Activity를 종료한다.
								Intent i = new Intent(Utilities.WHOLE_APP_END);
								sendBroadcast(i);
								finish();
							}
						}
					}
				});
			} else if (Define.ACTION_NOTIFICATION_TTS_STOP.equals(strAction)) {
				TTSManager.getInstance().stopTTS(TXTBookActivity.this);
			}
		}
	}; 
	
	/**
	 * Each call loads a fresh ad request into the banner, then shows the ad popup at the bottom of
	 * the flipper and logs an analytics event with the date and time. If initToolAdsPopWin has not
	 * run, mAdView is null and nothing happens. This popup does not set mIsPopupWindowShowing, so
	 * page taps keep working while it is up; its close button or any hideToolPopupwindow call
	 * dismisses it.
	 */
	private void showAdView() {
		AdRequest adRequest = new AdRequest.Builder()
			.build();
		
		if (mAdView != null) {
			mAdView.loadAd(adRequest);
			
			if (mToolAds != null && mViewFlipper != null) {
				runOnUiThread(new Runnable() {
					public void run() {
						mToolAds.showAtLocation(mViewFlipper, Gravity.BOTTOM, 0, 0);
						
		        		Bundle bundle = new Bundle();
		        		bundle.putString("date", Utilities.getCurrentDate(false));
		        		bundle.putString("time", Utilities.getCurrentTime());
						FirebaseAnalytics.getInstance(mContext).logEvent("textviewer_ads", bundle);
					}
				});
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		Utilities.SUPPORT_ADS = true;
		
        setContentView(R.layout.activity_txtviewer_main);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Define.ACTION_NOTIFICATION_TTS_STOP);
		// The receiver is registered before any early finish(), and onDestroy unregisters it on
		// every exit path.
		registerReceiver(mBroadcastReceiver, filter, null, null);
		
		// The status bar height is subtracted only when the bar stays visible; for example, a
		// 1080x1920 display with a 63 px bar gives 1080x1857 page bitmaps, and fullscreen gives
		// 1080x1920.
		int statusBarHeight = 0;
		if (Preference.getTxtViewerStatusBar(mContext)) {
			statusBarHeight = Utilities.getStatusBarHeight(mContext);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);    	              
		}
		
		int width = Utilities.getDisplayMatrixWidth(mContext);
		int height = Utilities.getDisplayMatrixHeight(mContext) - statusBarHeight;
		
		Logs.e("width : " + width);
		Logs.e("height : " + height);
		
		mCurPageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mNextPageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		
        mCurPageCanvas = new Canvas(mCurPageBitmap);
        mNextPageCanvas = new Canvas(mNextPageBitmap);
        
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			Logs.showToast(this, R.string.load_file_error);
			finish();
			return;
		}
		
		// Both names come from the launching intent; the path has to contain a '/' or the activity
		// ends with a toast.
		mPathName = extras.getString("path_name");
		mFileName = extras.getString("file_name");
		
		/*----------------------------------------------------
		 * 해당 파일이 속한 폴더가 별도로 없을 경우 엑티비티를 종료해 버린다.
		 ----------------------------------------------------*/
		int idx = mPathName.lastIndexOf("/");
		if (idx < 0) {
			Toast.makeText(mContext, R.string.not_support_dir, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		idx = mPathName.lastIndexOf("/");
		if (idx < 0) {
			Toast.makeText(mContext, R.string.not_support_dir, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		/*----------------------------------------------------
		 *해당 파일이 존재하지 않을 경우 엑티비티를 종료해 버린다.
		 ----------------------------------------------------*/
		File myPathFile = new File(mPathName, mFileName);
		if (!myPathFile.exists()) {
			Logs.showToast(mContext, getString(R.string.not_exist_file, mPathName));
			finish();
			return;
		}
		
		mPercentTextView = (TextView)findViewById(R.id.percent_text); 
		mTimeTextView = (TextView)findViewById(R.id.time_text);
		mTimeTextView.setText(Utilities.getTextViewerCurrentTime());
		// The in-page clock is hidden when the system status bar, which shows its own time, is
		// visible.
		if (statusBarHeight > 0) {
			mTimeTextView.setVisibility(View.GONE);
		}
		
		// The stored value is the brightness seek bar's 0..100 progress; Utilities.getBacklightVal
		// turns it into the window's screenBrightness.
		int progressVal = Preference.getTxtViewerBacklight(TXTBookActivity.this);
		float backlightVal = Utilities.getBacklightVal(progressVal);
		
		Logs.e("setPreferenceSettings - backlight : " + progressVal + "," + backlightVal);
		
		// 화면 Brightness 조절
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = backlightVal;
		getWindow().setAttributes(lp);
		
		isNight = Preference.getIsNight(mContext);
		setPagefactoryIsNight(isNight);

		mCurrentFontSize = Preference.getFontSize(mContext);
		setFontSize(mCurrentFontSize);
		
		mViewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
		mViewFlipper.setOnTouchListener(this);
		
		mMenuBtnLayout = (RelativeLayout)findViewById(R.id.menu_btn_layout);
		mMenuBtnLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showListMenu();
			}
		});
		
		// The path and name are joined with '/'; if the factory cannot open the file, the activity
		// ends before any page is drawn.
		if (!TXTBookPageFactory.getInstance(TXTBookActivity.this).openbook(mPathName + "/" +mFileName)) {
			Toast.makeText(mContext, R.string.load_file_error, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		FontType.getInstance().setPageFactoryFontType(mContext);
		
		// When a recent-read row exists, its stored offset becomes the begin position and prePage
		// runs from there before drawing into the next-page bitmap. A failed prePage is only
		// printed, and the page is drawn anyway.
		mReadFileInfo = ComicDBHelper.getRecentFileInfo(mContext, mPathName, mFileName);
		if (mReadFileInfo != null) {
			TXTBookPageFactory.getInstance(TXTBookActivity.this).setBeginPos(Integer.parseInt(mReadFileInfo.getmPosition()));
			
			try {
				TXTBookPageFactory.getInstance(TXTBookActivity.this).prePage();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			TXTBookPageFactory.getInstance(TXTBookActivity.this).onDraw(mNextPageCanvas);
			// This is the flipper's only child at start, so changeCurrentPage, which always
			// targets child 0, updates it later.
			mViewFlipper.addView(makeImageView(TXTBookActivity.this, mNextPageBitmap));
		} else {
			TXTBookPageFactory.getInstance(TXTBookActivity.this).onDraw(mCurPageCanvas);
			mViewFlipper.addView(makeImageView(TXTBookActivity.this, mCurPageBitmap));
		}
		displayCurrentPercent();
		
		initToolAdsPopWin();
	}

	@Override
	protected void onResume() {
		if (mPause) {
		    GregorianCalendar gc = new GregorianCalendar();
		    long nowTime = gc.getTimeInMillis();
		    Logs.e("nowTime : " + nowTime);
		    Logs.e("nowTime - mPauseTime : " + (nowTime-mPauseTime));
		    mPause = false;
		    
		    /**************************************************
		     * 15분이상 대기후 화면이 다시 보여졌을때 finish를 호출한다.
		     * TTS기능이 동작중일때는 finish를 호출하지 않는다.
		     **************************************************/
		    if ((nowTime-mPauseTime) > LONG_PAUSE_FINISH_TIME && !TTSManager.getInstance().isTTSOn()) {
		    	finish();
		    } else {
		    	setPreferenceSettings();
		    }
		    
		}
		
		super.onResume();
	}

	@Override
	protected void onPause() {
		// The position is saved first, so a pause that leads to finish still records the page;
		// hiding the popups also resets the ad minute count.
		saveReadFileInfo();
		mPause = true;
		hideToolPopupwindow();
		
	    GregorianCalendar gc = new GregorianCalendar();
	    mPauseTime = gc.getTimeInMillis();
	    Logs.e("mPauseTime : " + mPauseTime);
	    
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		/*----------------------------------------------------
		 * BroadcastReceiver 종료
		 ----------------------------------------------------*/
		unregisterReceiver(mBroadcastReceiver);
		
		TXTBookPageFactory.getInstance(TXTBookActivity.this).destroyPageFactory();
		
		if (mCurPageBitmap != null) {
			Utilities.recycleBitmap(mCurPageBitmap);
		}
		
		if (mNextPageBitmap != null) {
			Utilities.recycleBitmap(mNextPageBitmap);
		}
		
		mCurPageCanvas = null;
		mNextPageCanvas = null;
		
		TXTBookPageFactory.clearInstance();
		
		TTSManager.getInstance().releaseTTS();
 		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first down event of a Menu press opens the list; a NullPointerException there
		// is logged and the key falls through to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && 
				event.getRepeatCount()==0 && event.getAction()==KeyEvent.ACTION_DOWN) {
			hideToolPopupwindow();
			try {
				showListMenu();
				return true;
			} catch (NullPointerException e) {
				Logs.printException(e);
			}
		}
		
		// Back closes an open tool popup instead of leaving the viewer.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && mIsPopupWindowShowing) {
			hideToolPopupwindow();
			return true;
		}
		
		return super.dispatchKeyEvent(event);
	}
	
    private void showInterstitialAd() {
    	interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        
        AdRequest adRequest = new AdRequest.Builder()
			.build();
        
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
        	public void onAdFailedToLoad(int errorCode) {
        	}
			public void onAdLoaded() {
				interstitialAd.show();
				Preference.setAdsDate(mContext, Utilities.getCurrentDate(false));
				Preference.setAdsHour(mContext, Utilities.getCurrentHour());
			}
		});
    }
	
	/**
	 * Has no effect in night mode. A stored index below IMG_BG_COUNT picks a drawable decoded as a
	 * bitmap background; a higher index passes the same list entry to setBgColor. The text colour,
	 * clock and percent turn black. With bSet, both canvases are redrawn and child 0 shows the
	 * next-page bitmap; setPagefactoryIsNight passes false because its callers redraw themselves.
	 */
	public void setBackgroundImage(boolean bSet) {
		Logs.e("setBackgroundImage================================>");
		if (isNight) {
			return;
		}
    	
    	int index = Preference.getBackgroundIndex(mContext);
    	
    	Logs.e("setBackgroundImage -  index : " + index);
    	
    	if (index < Define.IMG_BG_COUNT) {
    		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), Define.mTxtBackgoundList[index]);
    		TXTBookPageFactory.getInstance(TXTBookActivity.this).setBgBitmap(bitmap);
    	} else {
        	TXTBookPageFactory.getInstance(TXTBookActivity.this).setBgColor(Define.mTxtBackgoundList[index]);
    	}
    	TXTBookPageFactory.getInstance(TXTBookActivity.this).setTextColor("#000000");
    	
		mTimeTextView.setTextColor(Color.parseColor("#000000"));
		mPercentTextView.setTextColor(Color.parseColor("#000000"));
		
    	if (bSet) {
    		TXTBookPageFactory.getInstance(TXTBookActivity.this).onDraw(mCurPageCanvas);
            TXTBookPageFactory.getInstance(TXTBookActivity.this).onDraw(mNextPageCanvas);
            changeCurrentPage(mNextPageBitmap);
    	}
	}
	
	/**
	 * Called from onResume; rebuilding the font popup also re-binds FontType to the factory, and
	 * the background step redraws only in day mode.
	 */
	public void setPreferenceSettings() {
		initToolPopupwindow(Define.TXT_MENU_FONT);
		
		FontType.getInstance().setPageFactoryFontType(mContext);
		
		setBackgroundImage(true); 
		displayCurrentPercent();
	}
	
	/**
	 * Stores the factory's current offset, the buffer length and the read date; a row already
	 * present for this path and file is updated, otherwise a new row is added, so each file keeps
	 * one recent entry.
	 */
	private void saveReadFileInfo() {
		ReadFileInfo readFileInfo = new ReadFileInfo();
		readFileInfo.setmPathName(mPathName);
		readFileInfo.setmFileName(mFileName);
		readFileInfo.setmPosition(""+TXTBookPageFactory.getInstance(TXTBookActivity.this).getCurPostion());
		readFileInfo.setmTotalCnt(""+TXTBookPageFactory.getInstance(TXTBookActivity.this).getBufLen());
		readFileInfo.setmReadDate(Utilities.getCurrentDate(true));

		if (ComicDBHelper.getCountZipTxtRecentFile(mContext, mPathName, mFileName) > 0) {
			ComicDBHelper.updateZipTxtFileRecentReadFile(mContext, readFileInfo);
		} else {
			ComicDBHelper.addRecentRead(mContext, readFileInfo);
		}	
	}
	
	/**
	 * Builds the popup for one menu type using the tool_popup_widow_height dimension. The font
	 * popup is dismissed and rebuilt on every call, while the other types are built once by their
	 * callers. Each seek bar listener is attached before setProgress; the progress events this
	 * causes are ignored because mIsPopupWindowShowing is still false.
	 */
	private void initToolPopupwindow(int iType) {
		View view;
        
		int HEIGHT = getResources().getDimensionPixelSize(R.dimen.tool_popup_widow_height);
        switch (iType) {
		case Define.TXT_MENU_FONT:	//폰트
        	if (mToolFont != null) {
        		mToolFont.dismiss();
        		mToolFont = null;
        	}
        	
        	FontType.getInstance().setTXTBookPageFactory(mContext, TXTBookPageFactory.getInstance(TXTBookActivity.this), this);
        	
        	String charSet = TXTBookPageFactory.getInstance(TXTBookActivity.this).getCharSet();
        	
        	// Korean-capable charsets get the Korean font layout at 1.5 times the height; for a
        	// 200 px dimension that is 300 px against 200 px for other charsets.
        	if (charSet.equals("UTF-8") || charSet.equals("EUC-KR")) {
            	view = getLayoutInflater().inflate(R.layout.tool_font_kr, null);
            	FontType.getInstance().setLayoutView(view);
            	FontType.getInstance().setCheckRadioButton(TXTBookActivity.this);
                
        		Button btnUserFont = (Button)view.findViewById(R.id.btn_user_font);
        		btnUserFont.setOnClickListener(this);
        		
                mToolFont = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, (int)(HEIGHT*1.5f));	
        	} else {
        		view = getLayoutInflater().inflate(R.layout.tool_font, null);
            	FontType.getInstance().setLayoutView(view);
            	FontType.getInstance().setCheckRadioButton(TXTBookActivity.this);
                
        		Button btnUserFont = (Button)view.findViewById(R.id.btn_user_font);
        		btnUserFont.setOnClickListener(this);
        		
                mToolFont = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, (int)(HEIGHT*1.0f));
        	}
        	
            break;
        case Define.TXT_MENU_BRIGHT:	//밝기
            view = getLayoutInflater().inflate(R.layout.tool_brightness, null);
            
            //brightness bar
            seekBarBrightness = (SeekBar)view.findViewById(R.id.bright_seekBar);
            seekBarBrightness.setOnSeekBarChangeListener(this);
            
            // The live brightness goes to the window in onProgressChanged; the preference is
            // written only in the dismiss listener below.
            int progressVal = Preference.getTxtViewerBacklight(TXTBookActivity.this);
            
            seekBarBrightness.setMax(100);
            seekBarBrightness.setProgress(progressVal);	
            
            mToolBrightness = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, HEIGHT);
            
            mToolBrightness.setOnDismissListener(new PopupWindow.OnDismissListener() {
				public void onDismiss() {
					int progressVal = seekBarBrightness.getProgress();
					Logs.e("initToolPopupwindow - backlight : " + progressVal);
					Preference.setTxtViewerBacklight(TXTBookActivity.this, progressVal);
				}});
            break;
            
        case Define.TXT_MENU_MOVE:	//책이동
            view = getLayoutInflater().inflate(R.layout.tool_fast_move, null);
            
            //move bar
            seekBarFastMove = (SeekBar)view.findViewById(R.id.move_seekBar);
            seekBarFastMove.setOnSeekBarChangeListener(this);
            // Progress 0..100 maps straight to a fraction of the buffer length in
            // onStopTrackingTouch.
            seekBarFastMove.setMax(100);
            
            mTVMovePer = (TextView) view.findViewById(R.id.tv_move_per);
            
            mToolFastMove = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, HEIGHT);
            break;
            
        case Define.TXT_MENU_TEXTSIZE:	//글자크기
            view = getLayoutInflater().inflate(R.layout.tool_text_size, null);

            Button decreaseBtn = (Button) view.findViewById(R.id.iv_font_discre);
            Button increaseBtn = (Button) view.findViewById(R.id.iv_font_incre);
            mTVTextSizeView = (TextView) view.findViewById(R.id.tv_font_size);
            
            mTVTextSizeView.setText(String.valueOf(mCurrentFontSize)); 
            
            decreaseBtn.setOnClickListener(this); 
            increaseBtn.setOnClickListener(this);
        	
            mToolTextSize = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, HEIGHT);
            break;
        }
	}
	
	/**
	 * The banner goes inside ads_layout; when a click on the ad leaves the app, SUPPORT_ADS is
	 * turned off for the whole app, so the tick receiver stops counting, and the layout is hidden.
	 * The popup is full width and 0.7 times the tool height, for example 140 px for 200 px.
	 */
	private void initToolAdsPopWin() {
		int HEIGHT = getResources().getDimensionPixelSize(R.dimen.tool_popup_widow_height);
        View view = getLayoutInflater().inflate(R.layout.tool_ads, null);
        
        ImageButton closeBtn = (ImageButton)view.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(this);
        
        mAdsLayout = (FrameLayout)view.findViewById(R.id.ads_layout);
        mAdsLayout.setBackgroundColor(Color.BLACK);
    	
        mAdView = Utilities.getGoogleAdView(this, mAdsLayout);
        mAdView.setAdListener(new AdListener() {
        	public void onAdLoaded() {
        		Logs.e("BaseAdsActivity - onAdLoaded");
        	}
        	public void onAdFailedToLoad(int errorCode) {
        		Logs.e("BaseAdsActivity - onAdFailedToLoad");
        	}
        	public void onAdOpened() {
        		Logs.e("BaseAdsActivity - onAdOpened");
        	}
        	public void onAdLeftApplication() {
        		Logs.e("BaseAdsActivity - onAdLeftApplication");
        		Utilities.SUPPORT_ADS = false;
        		mAdsLayout.setVisibility(View.GONE);	//ADS 광고를 안보이게 한다.
        	}
			public void onAdClosed() {
				Logs.e("BaseAdsActivity - onAdClosed");
			}			
        });
        
        mToolAds = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, (int)(HEIGHT*0.7f));
	}
	
	/**
	 * Closes every popup that is showing. The text size is saved only if its popup was open, and
	 * dismissing the brightness popup runs its own save listener. The flag, the backup offset and
	 * the ad minute count are reset here.
	 */
	private void hideToolPopupwindow() {
		if (mToolTextSize != null && mToolTextSize.isShowing()) {
			Preference.setFontSize(mContext, mCurrentFontSize);
			mToolTextSize.dismiss();
		}
		
		if (mToolBrightness != null && mToolBrightness.isShowing()) {
			mToolBrightness.dismiss();
		}
    	
        if (mToolFastMove != null && mToolFastMove.isShowing()) {
            mToolFastMove.dismiss();
        }
        
        if (mToolFont != null && mToolFont.isShowing()) {
            mToolFont.dismiss();
        }
        
        if (mToolAds != null && mToolAds.isShowing()) {
            mToolAds.dismiss();
        }
        
		mIsPopupWindowShowing = false;
		mBackupBufPos = -1;
		mTimeCount = 0;
	}

	SlidingListMenuDialog mSlideListMenudialog;
	/**
	 * Replaces any open menu dialog and closes the tool popups first. Clicked positions go
	 * straight to procSideMenuListItem, so row order in the Define menu tables has to match the
	 * TXT_MENU_* constants. The dismiss listener clears the field, so the next call starts fresh.
	 */
	public void showListMenu() {
		if (mSlideListMenudialog != null && mSlideListMenudialog.isShowing()) {
			mSlideListMenudialog.dismiss();
		}
		hideToolPopupwindow();
		
		int[][] menuList;
    	String charSet = TXTBookPageFactory.getInstance(TXTBookActivity.this).getCharSet();
    	if (charSet.equals("EUC-KR") || charSet.equals("UTF-8")) {
    		menuList = Define.mTxtMenuListKor;
    		if (TTSManager.getInstance().isTTSOn()) {
    			// Writes into the shared Define.mTxtMenuListKor array itself; row TXT_MENU_TTS is the
    			// TTS entry handled by that case of procSideMenuListItem, and its label follows the
    			// current TTS state.
    			menuList[Define.TXT_MENU_TTS][2] = R.string.menu_txttospeech_stop;
    		} else {
    			menuList[Define.TXT_MENU_TTS][2] = R.string.menu_txttospeech_start;
    		}
       	} else {
       		menuList = Define.mTxtMenuList;
       	}
		
        mSlideListMenudialog = new SlidingListMenuDialog(this, Define.MENU_TYPE_TXT, menuList, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				procSideMenuListItem(position);
			}});
        
        mSlideListMenudialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mSlideListMenudialog = null;
			}});
        mSlideListMenudialog.show();
	}
	
	/**
	 * Dispatches a menu row: the file search, bookmark, TTS and settings rows hand off to other
	 * screens or services, and the others show a tool popup or redraw in place, setting
	 * mIsPopupWindowShowing so touches close the popup.
	 */
	private void procSideMenuListItem(int menuId) {
		Intent intent;
		
		switch (menuId) {      
		case Define.TXT_MENU_SEARCH:	//책열기
			intent = new Intent (this, NewFolderOpenActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("call_activity", "TXTBookActivity");
			intent.putExtras(bundle);

			startActivityForResult(intent, REQUEST_FILE_SEARCH);
			break;
		case Define.TXT_MENU_BOOKMARK:	//책갈피 추가
			// The bookmark carries the page's start offset, the buffer length and the trimmed
			// first line; BookmarkActivity sends back begin_pos.
			BookmarkInfo bookmarkInfo = new BookmarkInfo();
			bookmarkInfo.setPath_name(mPathName);
			bookmarkInfo.setFile_name(mFileName);
			bookmarkInfo.setPosition(TXTBookPageFactory.getInstance(TXTBookActivity.this).getCurPostionBeg());
			bookmarkInfo.setTotal_cnt(TXTBookPageFactory.getInstance(TXTBookActivity.this).getBufLen());
			bookmarkInfo.setLine_text(TXTBookPageFactory.getInstance(TXTBookActivity.this).getCurrentPageFirstLine().trim());
			
			bundle = new Bundle();
			bundle.putParcelable("bookmark_info", bookmarkInfo);
			
			intent = new Intent(this, BookmarkActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_BOOKMARK);
			break;
		case Define.TXT_MENU_MOVE:						//책이동
			if (mToolFastMove == null) {
				initToolPopupwindow(Define.TXT_MENU_MOVE);
			}
			
			mBackupBufPos = TXTBookPageFactory.getInstance(TXTBookActivity.this).getCurPostionBeg();
			
			Logs.e("mBackupBufPos : " + mBackupBufPos);
			
			// For example, a page starting at offset 5000 of 20000 gives 0.25 and seek progress
			// 25. An empty buffer gives 0/0 = NaN, which the int cast turns into progress 0.
			float fPercent = (float)(mBackupBufPos*1.0/TXTBookPageFactory.getInstance(TXTBookActivity.this).getBufLen());
			
			Logs.e("fPercent : " + fPercent);

			// This setProgress runs while mIsPopupWindowShowing is still false, so
			// onProgressChanged ignores it and the label is set directly below.
			seekBarFastMove.setProgress((int)(fPercent*100.0f)); 
			
			mTVMovePer.setText(Utilities.getPercentStr(fPercent));

			mToolFastMove.showAtLocation(mViewFlipper, Gravity.CENTER, 0, 0);				
			mIsPopupWindowShowing = true;
			break;
		case Define.TXT_MENU_BRIGHT: //밝기
			if (mToolBrightness == null) {
				initToolPopupwindow(Define.TXT_MENU_BRIGHT);
			}

			mToolBrightness.showAtLocation(mViewFlipper, Gravity.CENTER, 0, 0);				

			mIsPopupWindowShowing = true;
			break;
		case Define.TXT_MENU_FONT:						//폰트
			initToolPopupwindow(Define.TXT_MENU_FONT);

			FontType.getInstance().setCheckRadioButton(TXTBookActivity.this);
			
			mToolFont.showAtLocation(mViewFlipper, Gravity.CENTER, 0, 0);				

			mIsPopupWindowShowing = true;
			break;
		case Define.TXT_MENU_TEXTSIZE: //글자크기
			if (mToolTextSize == null) {
				initToolPopupwindow(Define.TXT_MENU_TEXTSIZE);
			}
			mToolTextSize.showAtLocation(mViewFlipper, Gravity.CENTER, 0, 0);				
			
			mIsPopupWindowShowing = true;
			break;
		case Define.TXT_MENU_DAYNIGHT: //밤낮설정
			// The new mode is applied, persisted and then drawn on both canvases so the shown page
			// changes at once.
			isNight = !isNight;
			setPagefactoryIsNight(isNight);
			
			Preference.setIsNight(mContext, isNight);
			
			TXTBookPageFactory.getInstance(TXTBookActivity.this).onDraw(mCurPageCanvas);
	        TXTBookPageFactory.getInstance(TXTBookActivity.this).onDraw(mNextPageCanvas);
	        changeCurrentPage(mNextPageBitmap);
			break;
		case Define.TXT_MENU_BACKGROUND: //배경이미지
        	startActivity(new Intent(this, SelectBackgroundActivity.class));
			break;
		case Define.TXT_MENU_TTS: //TTS
			Logs.e("!!!!!!!!!!!! : " + TTSManager.getInstance().isTTSOn());
			if (TTSManager.getInstance().isTTSOn()) {
				TTSManager.getInstance().stopTTS(this);
			} else {
				// TTS starts asynchronously; reading begins in onTTSInit once the engine reports
				// success.
				TTSManager.getInstance().initTTSManager(this, this);
				Logs.showToast(this, "알림바를 탭하시면 TTS기능이 정지됩니다.");
			}
			break;
		case Define.TXT_MENU_SETTING: //TXT설정
        	startActivity(new Intent(this, ViewerSettingActivity.class).putExtra("setting_type", ViewerSettingActivity.FRAGMENT_TXT_SETTINGS));
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logs.e("onActivityResult-0");
		
		// Cancelled or failed results are ignored.
		if(resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_FILE_SEARCH:
				// Empty names stay in place when the result has no extras, and the file-type check
				// then decides the route.
				String pathName = "";
				String fileName = "";
				Bundle extras = data.getExtras();
				if (extras != null) {
					pathName = extras.getString("path_name");
					fileName = extras.getString("file_name");
				}
				Logs.e("onActivityResult-1:" + mPathName + "," + mFileName);
				
				// Text files reopen in this viewer; any other type goes to ComicViewActivity with
				// the same extras, and this activity finishes.
				if (Utilities.isTXTFile(fileName)) {
					if (mPathName.equals(pathName) && mFileName.equals(fileName)) {
						//같은 파일을 오픈하면 처리하지 않는다.
						return;
					}
					
					File myPathFile = new File(mPathName + "/" +mFileName);
					// If the new file does not open, the previous file is opened again at the start
					// of the page shown, and the current names stay as they are; they are replaced
					// only after a successful open.
					if (!TXTBookPageFactory.getInstance(TXTBookActivity.this).openbook(pathName + "/" +fileName)) {
						Toast.makeText(mContext, R.string.load_file_error, Toast.LENGTH_LONG).show();
						TXTBookPageFactory.getInstance(TXTBookActivity.this).openbook(mPathName + "/" +mFileName);
						TXTBookPageFactory.getInstance(TXTBookActivity.this).setBeginPos(TXTBookPageFactory.getInstance(TXTBookActivity.this).getCurPostionBeg());
						return;
					}
					FontType.getInstance().setPageFactoryFontType(mContext);
					
					mReadFileInfo = ComicDBHelper.getRecentFileInfo(mContext, pathName, fileName);
					// Same restore path as onCreate, but removeAllViews first so the flipper holds
					// exactly one child showing the new file.
					if (mReadFileInfo != null) {
						TXTBookPageFactory.getInstance(TXTBookActivity.this).setBeginPos(Integer.parseInt(mReadFileInfo.getmPosition()));
						try {
							TXTBookPageFactory.getInstance(TXTBookActivity.this).prePage();
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						TXTBookPageFactory.getInstance(TXTBookActivity.this).onDraw(mNextPageCanvas);

						mViewFlipper.removeAllViews();
						mViewFlipper.addView(makeImageView(TXTBookActivity.this, mNextPageBitmap));
					} else {
						TXTBookPageFactory.getInstance(TXTBookActivity.this).setBeginPos(0);
						TXTBookPageFactory.getInstance(TXTBookActivity.this).onDraw(mCurPageCanvas);
						mViewFlipper.removeAllViews();
						mViewFlipper.addView(makeImageView(TXTBookActivity.this, mCurPageBitmap));
					}
					displayCurrentPercent();
					
					// The names change only after the new file has opened and drawn.
					mPathName = pathName;
					mFileName = fileName;
					
					Logs.showToast(mContext, mFileName);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("path_name", pathName);
					bundle.putString("file_name", fileName);
					
					Intent intent = new Intent(this, ComicViewActivity.class);
					intent.putExtras(bundle);
					
					startActivity(intent);
					finish();
				}
				
				break;
			case REQUEST_BOOKMARK:
				// begin_pos stays 0 when extras are missing; a negative value leaves the page
				// unchanged. setBeginPos followed by nextPage lays the page out forward from the
				// bookmarked offset.
				int beginPos = 0;
				extras = data.getExtras();
				if (extras != null) {
					beginPos = extras.getInt("begin_pos");
				}
				
				if (beginPos >= 0) {
					try {
						TXTBookPageFactory.getInstance(TXTBookActivity.this).setBeginPos(beginPos);
						TXTBookPageFactory.getInstance(TXTBookActivity.this).nextPage();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					TXTBookPageFactory.getInstance(TXTBookActivity.this).onDraw(mCurPageCanvas);
					TXTBookPageFactory.getInstance(TXTBookActivity.this).onDraw(mNextPageCanvas);
		            changeCurrentPage(mNextPageBitmap);
				}
				break;
			}	
		}
	}
 
	/**
	 * Night mode uses light grey text on a dark grey background and colours the clock and percent
	 * to match; day mode reapplies the chosen background without redrawing.
	 */
	private void setPagefactoryIsNight(boolean isNight) {
		if (isNight) {
			TXTBookPageFactory.getInstance(TXTBookActivity.this).setTextColor("#BDBDBD");
			TXTBookPageFactory.getInstance(TXTBookActivity.this).setBgColor("#353535");
			
			mTimeTextView.setTextColor(Color.parseColor("#BDBDBD"));
			mPercentTextView.setTextColor(Color.parseColor("#BDBDBD"));
		} else {
			setBackgroundImage(false); 
		}
	}
	
	/**
	 * mCurrentFontSize keeps the size the user sees; only the value handed to the factory includes
	 * FONT_BRUSH_HAND_OFFSET for pen and hand fonts.
	 */
	private void setFontSize(int fontSize) {
		int fontType = Preference.getFontType(this);
		if (fontType == FontType.FONT_PEN || fontType == FontType.FONT_HAND) {
			TXTBookPageFactory.getInstance(TXTBookActivity.this).setFontSize(fontSize + FontType.FONT_BRUSH_HAND_OFFSET);
		} else {
			TXTBookPageFactory.getInstance(TXTBookActivity.this).setFontSize(fontSize);
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		Bundle bundle;
		
		switch (v.getId()) {
		case R.id.btn_user_font:
			intent = new Intent (this, NewFolderOpenActivity.class);
			bundle = new Bundle();
			bundle.putString("call_activity", "TXTBookActivity");
			bundle.putInt("search_type", NewFolderOpenActivity.SEARCH_FONT);
			intent.putExtras(bundle);

			startActivityForResult(intent, REQUEST_FONT_SEARCH);
			break;
		case R.id.close_btn:
			hideToolPopupwindow();
			break;
		case R.id.iv_font_discre:
			// After the size changes, the page is laid out again from its own start offset with
			// setBeginPos and nextPage, so the same text stays at the top while the page length
			// changes.
			if (mCurrentFontSize <= 14) return;
			mCurrentFontSize = mCurrentFontSize - FONT_STEP;
			
			mTVTextSizeView.setText(String.valueOf(mCurrentFontSize)); 
			
			setFontSize(mCurrentFontSize);
			
			int iCurPostion = 0;
			try {
				iCurPostion = TXTBookPageFactory.getInstance(TXTBookActivity.this).getCurPostionBeg();
				TXTBookPageFactory.getInstance(TXTBookActivity.this).setBeginPos(iCurPostion);

				TXTBookPageFactory.getInstance(TXTBookActivity.this).nextPage();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			TXTBookPageFactory.getInstance(TXTBookActivity.this).onDraw(mCurPageCanvas);
			TXTBookPageFactory.getInstance(TXTBookActivity.this).onDraw(mNextPageCanvas);
            changeCurrentPage(mNextPageBitmap);
            
			break;
		case R.id.iv_font_incre:
			if (mCurrentFontSize >= 100) return;
			mCurrentFontSize = mCurrentFontSize + FONT_STEP;
			
			mTVTextSizeView.setText(String.valueOf(mCurrentFontSize)); 
			
			setFontSize(mCurrentFontSize);

			iCurPostion = 0;
			try {
				iCurPostion = TXTBookPageFactory.getInstance(TXTBookActivity.this).getCurPostionBeg();
				TXTBookPageFactory.getInstance(TXTBookActivity.this).setBeginPos(iCurPostion);
				
				TXTBookPageFactory.getInstance(TXTBookActivity.this).nextPage();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			TXTBookPageFactory.getInstance(TXTBookActivity.this).onDraw(mCurPageCanvas);
			TXTBookPageFactory.getInstance(TXTBookActivity.this).onDraw(mNextPageCanvas);
            changeCurrentPage(mNextPageBitmap);
            
			break;
		}
	}

	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress changes are ignored unless a tool popup is open, which filters out the
		// programmatic setProgress calls.
		if (!mIsPopupWindowShowing) return;
		
		switch (seekBar.getId()) {
		case R.id.bright_seekBar:
			int progressVal = seekBarBrightness.getProgress();
			float backlightVal = Utilities.getBacklightVal(progressVal);
			Logs.e("initToolPopupwindow - backlight : " + progressVal + "," + backlightVal);
			
			// 화면 Brightness 조절
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// CUPCAKE is API level 3, so this check holds on any device this code can run on.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
				lp.screenBrightness = backlightVal;
			}
			getWindow().setAttributes(lp);
			break;
			
		case R.id.move_seekBar:
			// Dragging only updates the percent label, for example progress 37 of 100 shows 0.37;
			// the jump happens when the drag stops.
			int iProgress = seekBarFastMove.getProgress();
			Logs.e("onProgressChanged - move_seekBar : " + iProgress);
			
			float fPercent = (float)(iProgress*1.0/seekBarFastMove.getMax()*1.0);

			mTVMovePer.setText(Utilities.getPercentStr(fPercent));
			break;
		}
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	/**
	 * Unlike onProgressChanged, this jump does not check mIsPopupWindowShowing.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		switch (seekBar.getId()) {
		case R.id.move_seekBar:
			int iProgress = seekBarFastMove.getProgress();
			Logs.e("onProgressChanged - move_seekBar : " + iProgress);
			
			float fPercent = (float)(iProgress*1.0/seekBarFastMove.getMax()*1.0);

			mTVMovePer.setText(Utilities.getPercentStr(fPercent));
			
			Logs.e("onProgressChanged - fPercent : " + fPercent);
			
			// The fraction of the buffer length is rounded down to an even offset; for example 0.5
			// of 10003 gives 5001, which becomes 5000.
			int iBufPos = (int) (fPercent * (TXTBookPageFactory.getInstance(TXTBookActivity.this).getBufLen() * 1.0));
			iBufPos = (iBufPos/2)*2;
			
			Logs.e("onProgressChanged - getBufLen() : " + (TXTBookPageFactory.getInstance(TXTBookActivity.this).getBufLen()));
			Logs.e("onProgressChanged - bufPos : " + iBufPos);
			
			TXTBookPageFactory.getInstance(TXTBookActivity.this).setBeginPos(iBufPos);
			// Redraws through loadPrevPage with animation off; at offset 0 it only reports the first
			// page, so that page is laid out from the start here.
			if (!loadPrevPage(false)) {
				try {
					TXTBookPageFactory.getInstance(TXTBookActivity.this).nextPage();
				} catch (IOException e) {
					e.printStackTrace();
				}
				TXTBookPageFactory.getInstance(TXTBookActivity.this).onDraw(mNextPageCanvas);
				changeCurrentPage(mNextPageBitmap);
			}
			displayCurrentPercent();
			break;
		}	
	}

	@Override
	public void OnFontTypeApply(int type) {
		// Called by FontType after a new typeface is applied; the size is reapplied because pen
		// and hand fonts carry a size offset, and the page is laid out again from its start as in
		// onClick.
		setFontSize(mCurrentFontSize);
		
		int iCurPostion = 0;
		try {
			iCurPostion = TXTBookPageFactory.getInstance(TXTBookActivity.this).getCurPostionBeg();
			TXTBookPageFactory.getInstance(TXTBookActivity.this).setBeginPos(iCurPostion);

			TXTBookPageFactory.getInstance(TXTBookActivity.this).nextPage();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		TXTBookPageFactory.getInstance(TXTBookActivity.this).onDraw(mCurPageCanvas);
		TXTBookPageFactory.getInstance(TXTBookActivity.this).onDraw(mNextPageCanvas);
        changeCurrentPage(mNextPageBitmap);
	} 
	
	/**
	 * When the volume-button preference is on, both volume keys are consumed on key-down, so the
	 * volume does not change and onKeyUp turns the page instead.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		if(pref.getBoolean("pref_set_volume_button", false) &&
		(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) { 
			return true; 
		} 
		// soft-key번호 KEYCODE_VOLUME_DOWN : 25, KEYCODE_VOLUME_UP : 24
		return super.onKeyDown(keyCode, event);
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
			if(pref.getBoolean("pref_set_volume_button", false)) {
				return loadNextPage();
			}
		} else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
			if(pref.getBoolean("pref_set_volume_button", false)) {
				// Volume up goes back with the animation setting, and volume down goes forward
				// through loadNextPage.
				return loadPrevPage(Preference.getIsTxtViewerAnimation(this));
			}
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * While a tool popup is up, every event on the flipper is consumed and the lift closes the
	 * popup; while TTS reads, any event stops it. Otherwise only a touch-down turns the page: on a
	 * 1080 px wide flipper, x below 540 goes back and anything else goes forward.
	 */
	public boolean onTouch(View v, MotionEvent e) {
		if (v == mViewFlipper) {
			Logs.e("mViewFlipper - onTouch - 0");
			if (mIsPopupWindowShowing) {
				Logs.e("mViewFlipper - onTouch - 1 : " + e.getAction());
				if (e.getAction() == MotionEvent.ACTION_UP) {
					Logs.e("mViewFlipper - onTouch - 2 : hideToolPopupwindow");
					hideToolPopupwindow();
				}
				return true;
			}
			
			if (TTSManager.getInstance().isTTSOn()) {
				TTSManager.getInstance().stopTTS(this);
				Logs.showToast(this, "TTS기능이 정지되었습니다.");
				return true;
			}
			
			Logs.e("mViewFlipper - onTouch - 1");
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				// Returning false during a flip means the rest of this gesture is not delivered
				// here.
				if (aniRunning) return false;
				
				Logs.e("mViewFlipper - onTouch - 1-1");
				if (TXTBookPageFactory.getInstance(TXTBookActivity.this).getBufLen() == 0) {
					return true;
				}
				
				Logs.e("mViewFlipper - mViewFlipper.getWidth()/2 : " + mViewFlipper.getWidth()/2);
				Logs.e("mViewFlipper - e.getX() : " + e.getX());
					
				if (mViewFlipper.getWidth()/2 > e.getX()) {
					Logs.e("mViewFlipper - onTouch - 2");
					return loadPrevPage(Preference.getIsTxtViewerAnimation(this));
				} else {
					Logs.e("mViewFlipper - onTouch - 3");
					return loadNextPage(); 
				}
			}
		}
		return false;
	}
	
	/**
	 * prePage moves the factory back; an IOException or arriving at the first page returns false
	 * with nothing redrawn. With aniFlag, a new tagged ImageView is added and shown with the
	 * left-to-right animation, and the older children are removed once it ends; without it, child
	 * 0 just receives the redrawn bitmap.
	 */
	private boolean loadPrevPage(boolean aniFlag) {
		try {
			TXTBookPageFactory.getInstance(TXTBookActivity.this).prePage();
		} catch (IOException e1) {
			Logs.printException(e1);
			return false;
		}
		
		if (TXTBookPageFactory.getInstance(TXTBookActivity.this).isfirstPage()) {            				
			Logs.showToast(mContext, R.string.msg_first_page);
			return false;
		}

		TXTBookPageFactory.getInstance(TXTBookActivity.this).onDraw(mNextPageCanvas);
		if (aniFlag) {
			mViewFlipper.addView(makeImageView(mContext, mNextPageBitmap));
			setAnimation(TOUCH_LEFT);
			mViewFlipper.showPrevious();
		} else {
			changeCurrentPage(mNextPageBitmap);
		}
		
		displayCurrentPercent();
		
		return true;
	}
	
	/**
	 * Works like loadPrevPage going forward, but it reads the animation preference itself and
	 * skips the animation while TTS reads, so spoken pages change in place.
	 */
	private boolean loadNextPage() {
		try {
			TXTBookPageFactory.getInstance(TXTBookActivity.this).nextPage();
		} catch (IOException e1) {
			Logs.printException(e1);
			return false;
		}

		if (TXTBookPageFactory.getInstance(TXTBookActivity.this).islastPage()) {
			Logs.showToast(mContext, R.string.msg_last_page);
			return false;
		}
		
		TXTBookPageFactory.getInstance(TXTBookActivity.this).onDraw(mNextPageCanvas);
		if (Preference.getIsTxtViewerAnimation(this) && !TTSManager.getInstance().isTTSOn()) {
			mViewFlipper.addView(makeImageView(mContext, mNextPageBitmap));
			setAnimation(TOUCH_RIGHT);
			mViewFlipper.showNext();
		} else {
			changeCurrentPage(mNextPageBitmap);
		}
		
		displayCurrentPercent();

		return true;
	}
	 
	/***************************
	 * 진행률을 화면에 표시한다.
	 ****************************/
	private void displayCurrentPercent() {
		// Nothing is updated while paused; the label is set on the UI thread from the factory's
		// progress fraction.
		if (!mPause) {
			runOnUiThread(new Runnable() {
				public void run() {
					String sPer = Utilities.getPercentStr(TXTBookPageFactory.getInstance(TXTBookActivity.this).getCurProgress());
					mPercentTextView.setText(sPer);
				}
			});
		}		
	}
	
	/**
	 * Each view fills the flipper and is tagged with the current millisecond time, which also
	 * becomes tagTime, marking it as the newest child for removeChildview.
	 */
	private ImageView makeImageView(Context context, Bitmap bitmap) {
		ImageView img = new ImageView(context);
		img.setImageBitmap(bitmap);
		
		FrameLayout.LayoutParams lpfv = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		lpfv.gravity = Gravity.CENTER;
		img.setLayoutParams(lpfv);
		
		tagTime = System.currentTimeMillis(); 
		img.setTag(tagTime);
		
		return img;
	}
	
	/**
	 * The animation listeners sit on the in-animation only. When it ends, both animations are
	 * cleared and the cleanup is posted, so children are removed after the flipper has finished
	 * the current frame and aniRunning clears only after that removal.
	 */
	private void setAnimation(int type) {
		if (type == TOUCH_RIGHT) {
			Animation inAnim = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
			mViewFlipper.setInAnimation(inAnim);
			Animation outAnim = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
			mViewFlipper.setOutAnimation(outAnim);
			
			inAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					aniRunning = true;
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					mViewFlipper.setInAnimation(null);
					mViewFlipper.setOutAnimation(null);

					mViewFlipper.post(new Runnable() {
						@Override
						public void run() {
							removeChildview();
							aniRunning = false;
							Log.e("TAG", "TOUCH_RIGHT - flipper.getChildCount() : " + mViewFlipper.getChildCount());
						}
					});
				}
			});
		} else {
			Animation inAnim = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
			mViewFlipper.setInAnimation(inAnim);
			Animation outAnim = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
			mViewFlipper.setOutAnimation(outAnim);
			
			inAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					aniRunning = true;
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					mViewFlipper.setInAnimation(null);
					mViewFlipper.setOutAnimation(null);

					mViewFlipper.post(new Runnable() {
						@Override
						public void run() {
							removeChildview();
							aniRunning = false;
							Log.e("TAG", "TOUCH_LEFT - flipper.getChildCount() : " + mViewFlipper.getChildCount());
						}
					});
				}
			});
		}
	}
		
	/**
	 * Walks from the last child down, so each removal leaves the indexes not yet visited
	 * unchanged, and drops every child whose tag differs from tagTime. Every child comes from
	 * makeImageView, so each tag is a Long.
	 */
	private void removeChildview() {
		for (int loopIndex = mViewFlipper.getChildCount() - 1; loopIndex >= 0; loopIndex--) {
			Log.e("TAG", "loopIndex : " + loopIndex);
			
			long childTag = (Long)mViewFlipper.getChildAt(loopIndex).getTag();

			Log.e("TAG", "indexTime : " + tagTime);
			Log.e("TAG", "childTag : " + childTag);
			
			if (childTag != tagTime) {
				mViewFlipper.removeViewAt(loopIndex);
			}
		}
	}
	
	/**
	 * Child 0 is the only child outside an animation, because removeChildview and removeAllViews
	 * leave a single view.
	 */
	private void changeCurrentPage(Bitmap bitmap) {
		((ImageView)mViewFlipper.getChildAt(0)).setImageBitmap(bitmap);
	}
	
	@Override
	public void onTTSInit(boolean bStatus) {
		if (bStatus) {
			FloatingDialog fd = new FloatingDialog(this);
			fd.mTitle = "TTS 실행됨";
			fd.mMessage = "TTS 동작을 정지하려면 탭하세요.";
			fd.mClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logs.showToast(TXTBookActivity.this, "플로팅 팝업을 눌르셨네요?^^");
				}};
			fd.show();
			
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					String text = TXTBookPageFactory.getInstance(TXTBookActivity.this).getCurrentPage();
					TTSManager.getInstance().startTTS(TXTBookActivity.this, text);
				}}, 500);
		}
	}

	@Override
	public void onTTSStart() {
	}
	
	public void onTTSEnd() {
		// When a page has been spoken, the next page is loaded without animation and spoken in
		// turn; reading ends once stopped or past the last page.
		if (!TTSManager.getInstance().isTTSOn() || !loadNextPage()) {
			TTSManager.getInstance().stopTTS(TXTBookActivity.this);
			return;
		}
		String text = TXTBookPageFactory.getInstance(TXTBookActivity.this).getCurrentPage();
		TTSManager.getInstance().startTTS(TXTBookActivity.this, text);
	}
	
	@Override
	public void onTTSError() {
	}
	
}
