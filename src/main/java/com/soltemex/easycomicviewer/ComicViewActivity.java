/*
 * Displays a comic book, either an archive file or a folder of images, and wraps it in reader
 * controls: page-move buttons, a side menu, dialogs for brightness, reading direction, sleep
 * timer, auto flip and page jump, plus its own clock and battery display. onCreate checks the
 * intent extras, binds the views, registers a receiver for minute ticks and battery changes, and
 * starts LoadImageThread. That thread loads the images through the object returned by
 * ComicViewMgr.getInstance() and then sends messages 1 and 2 to LoadImageHandler, which runs
 * procImageHandler on the UI thread. Message 1 shows the first bitmap and hands the views to the
 * manager; message 2 applies the preferences, closes the progress dialog and marks loading
 * complete. Most settings live in the default SharedPreferences, and each control rereads them
 * when it is used.
 */
package com.soltemex.easycomicviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.soltemex.easycomicviewer.dialog.SlidingListMenuDialog;
import com.soltemex.easycomicviewer.manager.AcvFileMgr;
import com.soltemex.easycomicviewer.manager.ComicViewMgr;
import com.soltemex.easycomicviewer.readfile.ReadFileInfo;
import com.soltemex.easycomicviewer.settings.ButtonSettingsActivity;
import com.soltemex.easycomicviewer.settings.ViewerSettingActivity;
import com.soltemex.easycomicviewer.txtviewer.TXTBookActivity;
import com.soltemex.easycomicviewer.utils.Logs;
import com.soltemex.easycomicviewer.utils.Preference;
import com.soltemex.easycomicviewer.utils.Utilities;
import com.soltemex.easycomicviewer.widget.FlowImageView;
import com.soltemex.easycomicviewer.widget.MatrixImageView;
import com.soltemex.easycomicviewer.widget.TransImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Acts as the editor-action listener for the page-number field in the page-move dialog and as the
 * change listener for the brightness dialog's seek bar, so both callbacks are methods of this
 * class.
 */
public class ComicViewActivity extends Activity implements OnEditorActionListener, OnSeekBarChangeListener {
	/**
	 * Request code passed when menu item 0 launches NewFolderOpenActivity; onActivityResult only
	 * reloads when the result carries this code.
	 */
	private final static int REQUEST_SEARCH_FILE       = 0;

	private MatrixImageView     mMatrixImage;
	private FlowImageView       mFlowImage;
	private TransImageView      mTransImageView;
	private TextView            mPageIndex;
	private TextView            mNoImage;
	/**
	 * Side marker passed to ComicViewMgr.setPageIndexString when message 1 hands over the views.
	 */
	public static final String PAGE_SIDE_A = "a";
	public static final String PAGE_SIDE_B = "b";

	EditText                    mMoveIndex;
	private EditText            mAutoFlipTime;
	TextView mCurrentBook;
	private String mPathName;
	private String mFileName;

	/**
	 * Created in onCreate before the load thread starts, because the thread posts its messages
	 * through this handler.
	 */
	private LoadImageHandler    mImgHandler;
	private ProgressExDialog    mProgressExDialog;

	/**
	 * Set in onPause and cleared in onResume; onResume uses it to restore the button arrows, and
	 * the minute tick counts idle minutes only while it is true.
	 */
	private boolean             mPause = false;
	/**
	 * False from startLoadImageThread until message 2 arrives; while false, onResume skips
	 * setPrefSettings and onPause skips ComicViewMgr.statusPause.
	 */
	private boolean             mImageLoadComplete = false;
	/**
	 * Holds 0 or 1; it starts from the recent-file record (staying 0 when there is none), and menu
	 * item 5 flips it and passes it to the manager.
	 */
	private int mInvertColor;

	private Context             mContext;
	TextView                    mTotalCnt;

	private LinearLayout        mBtnGroupLayout;
	private Button              mMove1Btn;
	private Button              mMove2Btn;
	private Button              mMove3Btn;
	private Button              mMove4Btn;
	private Button              mMove5Btn;

	private FrameLayout m1BtnFrameLayout;
	private FrameLayout m2BtnFrameLayout;
	private FrameLayout m3BtnFrameLayout;
	private FrameLayout m4BtnFrameLayout;
	private FrameLayout m5BtnFrameLayout;


	private ImageView           mMove1BtnImage;
	private ImageView           mMove2BtnImage;
	private ImageView           mMove3BtnImage;
	private ImageView           mMove4BtnImage;
	private ImageView           mMove5BtnImage;

	private ImageView mMenuBtn;

	private LinearLayout        mBatteryLayout;
	private TextView mBatteryLevelTextView;
	private ImageView           mBatteryLevelIcon;
	private TextView            mResolutionView;
	private TextView mCurrentTimeView;

	private SeekBar             mBrightSeekBar;
	private TextView            mBrightEditText;
	private ImageView           mBrightImage;
	private CheckBox            mBrightSystem;

	private FrameLayout         mViewerHelpLayout;
	private LinearLayout mHelpTopBtnLayout;
	private LinearLayout        mHelpBottomBtnLayout;
	private ImageView mHelpCloseBtn;

	/**
	 * Replaced by a fresh thread in each startLoadImageThread call and set to null once message 2
	 * is handled, so a finished Thread object is never started again.
	 */
	LoadImageThread mLoadImageThread = new LoadImageThread();
	/**
	 * Minutes left on the sleep timer, taken from the auto_off_value array and decremented once
	 * per minute tick; at 0 the activity finishes.
	 */
	private int                 mAutoOffMin = 0;
	private LinearLayout        mSleepTimeLayout;
	private TextView            mSleepTimeTextView;
	/**
	 * Selected row of the auto-off dialog; row 0 means no sleep timer, and the minute tick then
	 * counts idle minutes instead of counting down.
	 */
	private int                 mSleepListIdx = 0;
	/**
	 * Consecutive minute ticks received while paused with no sleep timer set; it resets to 0
	 * whenever a tick arrives while resumed.
	 */
	private int                 mTimeTickCount = 0;

	SlidingListMenuDialog mSlideListMenudialog;

	private FrameLayout mAdsLayout;

	/**
	 * Runs mMoveBtnTextInvisibleRunnable 3000 ms after loading finishes and after each resume, so
	 * the arrow hints show briefly and then hide.
	 */
	private Handler mMoveBtnTextInvisibleHandler = new Handler();

	InterstitialAd interstitialAd;

	/**
	 * Shows a full-screen ad at most once per stored date and hour period: the ad is skipped only
	 * when the saved date is today and the saved hour falls in the same period (by
	 * Utilities.getAdsHourPriod) as the current hour.
	 */
	private void showInterstitialAd() {
		if (!(Preference.getAdsDate(mContext).equals(Utilities.getCurrentDate(false))
				&& Utilities.getAdsHourPriod(Preference.getAdsHour(mContext)) == Utilities.getAdsHourPriod(Utilities.getCurrentHour()))) {
			// A new ad object is built on each qualifying call and loaded straight away; it is
			// shown only from onAdLoaded.
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(final int errorCode) {
				}
				@Override
				public void onAdLoaded() {
					// The date and hour are saved only when the ad is actually shown, so a failed
					// load leaves the next call free to try again.
					interstitialAd.show();
					Preference.setAdsDate(mContext, Utilities.getCurrentDate(false));
					Preference.setAdsHour(mContext, Utilities.getCurrentHour());
				}
			});
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		Utilities.SUPPORT_ADS = true;

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Title Bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The window goes fullscreen unless the user chose to keep the system status bar, which
		// defaults to false.
		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_set_display_statusbar", false)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		Bundle bundle = getIntent().getExtras();

		// The caller passes the folder as path_name and the entry as file_name; with no extras at
		// all, the file cannot be opened.
		if (bundle != null) {
			mPathName = bundle.getString("path_name");
			mFileName = bundle.getString("file_name");

			// A path with no slash is rejected; for example "/sdcard/comics" passes while "comics"
			// shows the not-supported message and finishes.
			if (mPathName.lastIndexOf("/")<0) {
				Toast.makeText(mContext, R.string.not_support_dir, Toast.LENGTH_LONG).show();
				finish();
				return;
			}
		} else { // 파일을 OPEN 할 수 없다
			Toast.makeText(mContext, R.string.load_file_error, Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		setContentView(R.layout.activity_cartoon_main);

		mImgHandler = new LoadImageHandler(this);

		// Checks that the chosen file or folder entry exists before any view is bound or the load
		// starts.
		File file = new File(mPathName, mFileName);

		// 선택한 파일이 존재하는지 확인한다.
		if (!file.exists()) {
			Logs.showToast(mContext, getString(R.string.not_exist_file , mPathName));
			finish();
			return;
		}

		// Invert Color
		mReadFileInfo = ComicDBHelper.getRecentFileInfo(mContext, mPathName, mFileName);
		if (mReadFileInfo!=null) {
			mInvertColor  = mReadFileInfo.getmInvert_color();
		}

		// MAIN VIEW
		mMatrixImage = (MatrixImageView) findViewById(R.id.matrix_image_view);
		mFlowImage   = (FlowImageView) findViewById(R.id.flow_image_view);
		mPageIndex   = (TextView) findViewById(R.id.page_idx);
		mNoImage     = (TextView) findViewById(R.id.tv_no_image);
		mTransImageView   = (TransImageView) findViewById(R.id.trans_image_view);


		mBtnGroupLayout = (LinearLayout) findViewById(R.id.btn_group_layout);
		m1BtnFrameLayout = (FrameLayout) findViewById(R.id.move_btn_1_layout);
		m2BtnFrameLayout = (FrameLayout) findViewById(R.id.move_btn_2_layout);
		m3BtnFrameLayout = (FrameLayout) findViewById(R.id.move_btn_3_layout);
		m4BtnFrameLayout = (FrameLayout) findViewById(R.id.move_btn_4_layout);
		m5BtnFrameLayout = (FrameLayout) findViewById(R.id.move_btn_5_layout);

		// Applies the per-button visibility and the left or right hand placement before the
		// buttons are wired up.
		setMoveButtonFrameLayoutStatus();

		// Each button only passes its slot number; actionMoveBtn looks up whether that slot means
		// next or previous at click time, so changes in ButtonSettingsActivity apply without
		// rebinding.
		mMove1Btn = (Button) findViewById(R.id.viewer_btn_1);
		mMove1Btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				actionMoveBtn(Preference.MOVE_BTN_1);
			}
		});

		mMove2Btn = (Button) findViewById(R.id.viewer_btn_2);
		mMove2Btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				actionMoveBtn(Preference.MOVE_BTN_2);
			}
		});

		mMove3Btn = (Button) findViewById(R.id.viewer_btn_3);
		mMove3Btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				actionMoveBtn(Preference.MOVE_BTN_3);
			}
		});

		mMove4Btn = (Button) findViewById(R.id.viewer_btn_4);
		mMove4Btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				actionMoveBtn(Preference.MOVE_BTN_4);
			}
		});

		mMove5Btn = (Button) findViewById(R.id.viewer_btn_5);
		mMove5Btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				actionMoveBtn(Preference.MOVE_BTN_5);
			}
		});

		mMenuBtn = (ImageView) findViewById(R.id.menu_btn);
		mMenuBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showListMenu();
			}
		});

		mMove1BtnImage = (ImageView) findViewById(R.id.viewer_btn_image_1);
		mMove2BtnImage = (ImageView) findViewById(R.id.viewer_btn_image_2);
		mMove3BtnImage = (ImageView) findViewById(R.id.viewer_btn_image_3);
		mMove4BtnImage = (ImageView) findViewById(R.id.viewer_btn_image_4);
		mMove5BtnImage = (ImageView) findViewById(R.id.viewer_btn_image_5);

		// Picks the next or prev arrow for each button from the same per-slot setting that
		// actionMoveBtn reads.
		setMoveButtonActionImage();

		mViewerHelpLayout = (FrameLayout) findViewById(R.id.comicview_help_layout);

		mHelpTopBtnLayout = (LinearLayout) findViewById(R.id.help_btn_top_layout);
		mHelpBottomBtnLayout = (LinearLayout) findViewById(R.id.help_btn_bottom_layout);
		mHelpCloseBtn = (ImageView) findViewById(R.id.help_close_btn);
		mHelpCloseBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewerHelpLayout.setVisibility(View.GONE);
				Preference.setHelpLayoutStatus(mContext, true);
			}
		});

		// The help overlay appears only until it has been closed once, and only on KitKat or
		// later; both the close button and Back store that it was seen.
		if (!Preference.getHelpLayoutStatus(mContext)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				mViewerHelpLayout.setVisibility(View.VISIBLE);
			}
		}

		mCurrentTimeView = (TextView) findViewById(R.id.time_text);
		mCurrentTimeView.setText(Utilities.getCurrentTimeTitle(mContext));
		mBatteryLayout = (LinearLayout) findViewById(R.id.battery_layout);
		mBatteryLevelIcon = (ImageView) findViewById(R.id.battery_icon);
		mBatteryLevelTextView = (TextView) findViewById(R.id.battery_level_text);
		mResolutionView = (TextView) findViewById(R.id.resolution_text);

		mSleepTimeLayout  = (LinearLayout) findViewById(R.id.sleep_time_layout);
		mSleepTimeTextView  = (TextView) findViewById(R.id.sleep_time_text);


		// ACTION_TIME_TICK arrives once a minute and drives the clock, the sleep countdown and the
		// idle counter. ACTION_BATTERY_CHANGED is sticky, so the battery display fills in as soon
		// as the receiver is registered.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_TIME_TICK);
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(mBroadcastReceiver, intentFilter,
				null, null);

		// LOAD IMAGE
		ComicViewMgr.getInstance().setmInvertColor(mInvertColor);

		startLoadImageThread();

		loadBannerAds();

	}

	/**
	 * Puts a banner into ads_layout; if the user leaves the app through the banner, ads are
	 * switched off globally and the layout is hidden.
	 */
	private void loadBannerAds() {
		((TextView) findViewById(R.id.tv_thank)).setTextColor(getResources().getColor(R.color.white));
		mAdsLayout = (FrameLayout) findViewById(R.id.ads_layout);
		mAdsLayout.setBackgroundColor(Color.BLACK);

		AdView adView = Utilities.getGoogleAdView(this, mAdsLayout);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {Logs.e("BaseAdsActivity - onAdLoaded");}
			@Override
			public void onAdFailedToLoad(int errorCode) {Logs.e("BaseAdsActivity - onAdFailedToLoad");}
			@Override
			public void onAdOpened() {
				Logs.e("BaseAdsActivity - onAdOpened");
			}
			@Override
			public void onAdLeftApplication() {
				Logs.e("BaseAdsActivity - onAdLeftApplication");
				Utilities.SUPPORT_ADS = false;
				mAdsLayout.setVisibility(View.GONE);
			}
			@Override
			public void onAdClosed() {
				Logs.e("BaseAdsActivity - onAdClosed");
			}
		});
	}

	/**
	 * Called from onCreate and from onActivityResult after a new file is picked. Clearing
	 * mImageLoadComplete keeps onResume and onPause from touching the manager while the load runs.
	 * The progress dialog is created only when none is held.
	 */
	private void startLoadImageThread() {
		mImageLoadComplete = false;
		showProgressDialog();
		mLoadImageThread = new LoadImageThread();
		mLoadImageThread.start();
	}

	/**
	 * Static, and holds the activity only weakly, so queued messages do not keep a destroyed
	 * activity alive; messages for a missing or finishing activity are dropped.
	 */
	static class LoadImageHandler extends Handler {
		WeakReference<ComicViewActivity> mMainActivity;

		LoadImageHandler(ComicViewActivity activity) {
			mMainActivity = new WeakReference<ComicViewActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final ComicViewActivity activity = mMainActivity.get();

			if (activity != null && !activity.isFinishing()) {
				activity.procImageHandler(msg);
			}
		}
	}

	/**
	 * Message codes: 1 shows the first image and hands over the views, 2 finishes the load
	 * (preferences, progress dialog, toast, flag), and 3 hides the arrow images on the move
	 * buttons.
	 */
	private void procImageHandler(Message msg) {
		switch (msg.what) {
			case 1:
				Logs.e("handleMessage - 1");
				// The current bitmap is decoded only when at least one image was found.
				if (ComicViewMgr.getInstance().getImageTotalCount() > 0) {
					ComicViewMgr.getInstance().getDecodeBitmap();
				}

				mMatrixImage.setImageBitmap(ComicViewMgr.getInstance().getOriginDisplayBitmap());
				// A pref_read_direction value of "0" means left-to-right reading; any other value
				// sets right-to-left.
				mMatrixImage.setReadRightToLeft(!PreferenceManager.getDefaultSharedPreferences(mContext).getString("pref_read_direction", "0").equals("0"));
				mMatrixImage.fitScreenSize();
				mMatrixImage.setVisibility(View.VISIBLE);

				// ComicViewMgr
				ComicViewMgr.getInstance().setMatrixImageView(mMatrixImage);
				ComicViewMgr.getInstance().setFlowImageView(mFlowImage);
				ComicViewMgr.getInstance().setTransImageView(mTransImageView);
				ComicViewMgr.getInstance().setPageIndexTextView(mPageIndex);
				ComicViewMgr.getInstance().setPageIndexString(PAGE_SIDE_A);
				ComicViewMgr.getInstance().setNoImageTextView(mNoImage);
				ComicViewMgr.getInstance().setResolutionTextView(mResolutionView);

				break;
			case 2:
				// Arrives about 500 ms after message 1, as sent by LoadImageThread.
				Logs.e("handleMessage - 2");
				setPrefSettings();
				dismissProgressDialog();

				// By now the thread has sent its last message, so interrupting it and dropping the
				// reference lets the next load create a fresh thread.
				if (mLoadImageThread != null) {
					mLoadImageThread.interrupt();
					mLoadImageThread = null;
				}

				// Archives are announced by file name and folders by their last path segment; for
				// example "/sdcard/comics/vol1" toasts "vol1".
				if (Utilities.isAchiveFile(mFileName)) {
					Logs.showToast(mContext, mFileName);
				} else {
					// 마지막 폴더 이름만 출력한다
					int findIdx = mPathName.lastIndexOf("/");
					if (findIdx != -1) {
						String parseFolderName = mPathName.substring(findIdx + 1, mPathName.length());
						Logs.showToast(mContext, parseFolderName);
					}
				}

				mImageLoadComplete = true;

				// Starts the 3 s timer that ends in message 3, hiding the arrow hints once the
				// book is ready.
				mMoveBtnTextInvisibleHandler.postDelayed(mMoveBtnTextInvisibleRunnable, 3000);

				break;

			// Only the arrow images are hidden; the buttons themselves keep their visibility and
			// still respond to clicks.
			case 3:
				mMove1BtnImage.setVisibility(View.INVISIBLE);
				mMove2BtnImage.setVisibility(View.INVISIBLE);
				mMove3BtnImage.setVisibility(View.INVISIBLE);
				mMove4BtnImage.setVisibility(View.INVISIBLE);
				mMove5BtnImage.setVisibility(View.INVISIBLE);

				break;

		}
	}

	/**
	 * Loading runs on this background thread, which then logs an analytics event with the path and
	 * image count. It posts message 1, waits half a second, and posts message 2. If the sleep is
	 * interrupted, the exception is logged and message 2 is never sent.
	 */
	private class LoadImageThread extends Thread {
		@Override
		public void run() {
			ComicViewMgr.getInstance().loadCommicImage(ComicViewActivity.this, mPathName, mFileName);

			Bundle params = new Bundle();
			params.putString("file_path", mPathName+"/"+mFileName);
			params.putInt("image_cnt", ComicViewMgr.getInstance().getImageTotalCount());
			FirebaseAnalytics.getInstance(mContext).logEvent("open_comic_book",params);

			try {
				mImgHandler.sendMessage(Message.obtain(mImgHandler, 1));

				// 0.5초 WAIT
				Thread.sleep(500);

				mImgHandler.sendMessage(Message.obtain(mImgHandler, 2));
			} catch (Exception e) {
				Logs.printException(e);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		Logs.e("onResume onResume onResume");
		if (mPause) {
			setMoveButtonActionImage();

			mMove1BtnImage.setVisibility(View.VISIBLE);
			mMove2BtnImage.setVisibility(View.VISIBLE);
			mMove3BtnImage.setVisibility(View.VISIBLE);
			mMove4BtnImage.setVisibility(View.VISIBLE);
			mMove5BtnImage.setVisibility(View.VISIBLE);

			mMoveBtnTextInvisibleHandler.postDelayed(mMoveBtnTextInvisibleRunnable, 3000);

			mPause = false;
		}

		// Preferences and the fit-to-screen are applied again only after loading, because
		// setPrefSettings and the fit both rely on the loaded views.
		if (mImageLoadComplete) {
			setPrefSettings();
			mMatrixImage.fitScreenSize();
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		mPause = true;

		if (mImageLoadComplete) {
			ComicViewMgr.getInstance().statusPause();
		}

		ComicViewMgr.getInstance().removeCallbackAutoFlipHandler();

		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private ReadFileInfo mReadFileInfo;

	@Override
	protected void onDestroy() {

		String imagePath;
		File   backupImage;

		imagePath = mContext.getFilesDir().getAbsolutePath();
		backupImage = new File(imagePath + "/" + AcvFileMgr.BACKUP_IMAGE_FILE);

		if (backupImage.exists()) {
			backupImage.delete();
		}

		ComicViewMgr.getInstance().finishApp();

		// Image Release
		Utilities.recycleBitmap(mMatrixImage);
		Utilities.recycleBitmap(mFlowImage);
		Utilities.recycleBitmap(mTransImageView);

		try {
			if (mBroadcastReceiver != null) {
				unregisterReceiver(mBroadcastReceiver);
			}
		} catch (IllegalArgumentException e) {
			Logs.printException(e);
		}

		try {
			mMoveBtnTextInvisibleHandler.removeCallbacks(mMoveBtnTextInvisibleRunnable);
		} catch (Exception e) {
			Logs.printException(e);
		}

		// Message 2 is dropped once the activity is finishing, so a dialog still held is closed here.
		if (mProgressExDialog != null && mProgressExDialog.isShowing()) {
			mProgressExDialog.dismiss();
		}

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (mViewerHelpLayout.getVisibility() == View.VISIBLE) {
			mViewerHelpLayout.setVisibility(View.GONE);
			Preference.setHelpLayoutStatus(mContext, true);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Applies the viewer preferences to the manager, window and views; it is called when message 2
	 * arrives and on each resume after loading.
	 */
	public void setPrefSettings() {
		// 확대 화면이미지 - 가로 세로 사이즈를 구한다.
		int displayWidth    = Utilities.getDisplayMatrixWidth(mContext);
		int displayHeight   = Utilities.getDisplayMatrixHeight(mContext);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);

		// 읽는 방향
		if (pref.getString("pref_read_direction", "0").equals("0")) {
			ComicViewMgr.getInstance().setReadRightToLeft(false);
		} else {
			ComicViewMgr.getInstance().setReadRightToLeft(true);
		}

		// 전화면 효과
		ComicViewMgr.getInstance().setTransAnimation(pref.getBoolean("pref_set_animation", true));

		// 화면 방향
		if (pref.getString("pref_set_orientation", "0").equals("1")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (pref.getString("pref_set_orientation", "0").equals("2")) {
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}

		//	페이지 번호
		if (!pref.getBoolean("pref_set_screen_number", true)) {
			mPageIndex.setVisibility(View.INVISIBLE);
		} else {
			mPageIndex.setVisibility(View.VISIBLE);
		}

		// 이동 버튼 표시
		if (!pref.getBoolean("pref_set_move_button", true) || (displayWidth > displayHeight)) {
			mBtnGroupLayout.setVisibility(View.INVISIBLE);
			mHelpTopBtnLayout.setVisibility(View.INVISIBLE);
			mHelpBottomBtnLayout.setVisibility(View.INVISIBLE);
		} else {
			mBtnGroupLayout.setVisibility(View.VISIBLE);
			mHelpTopBtnLayout.setVisibility(View.VISIBLE);
			mHelpBottomBtnLayout.setVisibility(View.VISIBLE);
			setMoveButtonFrameLayoutStatus();
		}

		// Backlight
		int backlight = pref.getInt("backlight_val", Utilities.BACKLIGHT_DEFAULT_VAL);
		float backlightVal = Utilities.getBacklightVal(backlight);
		Logs.e("SetBackLightHandler.backlight - " + backlight + "," + backlightVal);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = backlightVal;
		getWindow().setAttributes(lp);

		// 배터리 표시
		if (!pref.getBoolean("pref_set_display_statusbar", false)) {
			if (!pref.getBoolean("pref_set_display_battery", true)) {
				mBatteryLayout.setVisibility(View.INVISIBLE);
			} else {
				mBatteryLayout.setVisibility(View.VISIBLE);
			}
		} else {
			mBatteryLayout.setVisibility(View.INVISIBLE);
		}

		if (Preference.getDisplayMenuBtn(mContext)) {
			mMenuBtn.setVisibility(View.VISIBLE);
		} else {
			mMenuBtn.setVisibility(View.GONE);
		}

		// X, Y Position Set
		int paddingLeft   = 0;
		int paddingRight  = 0;
		int paddingTop    = 0;
		int paddingBottom = 0;

		mPageIndex.setPadding(paddingLeft,paddingTop,paddingRight,paddingBottom);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			if(ComicViewMgr.getInstance().isNowAutoFlip()) {
				ComicViewMgr.getInstance().StartAutoFlip();
			}
		} else {
			if(ComicViewMgr.getInstance().isNowAutoFlip()) {
				ComicViewMgr.getInstance().removeCallbackAutoFlipHandler();
			}
		}

		super.onWindowFocusChanged(hasFocus);
	}

	// 화면 ROTATE용
	@Override
	public void onConfigurationChanged(Configuration conf) {
		Context appContext =  getApplicationContext();
		Resources resources = appContext.getResources();

		DisplayMetrics dm = resources.getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		if (width > height) {
			mBtnGroupLayout.setVisibility(View.INVISIBLE);
			mHelpTopBtnLayout.setVisibility(View.INVISIBLE);
			mHelpBottomBtnLayout.setVisibility(View.INVISIBLE);
		} else {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
			if (!pref.getBoolean("pref_set_move_button", true)) {
				mBtnGroupLayout.setVisibility(View.INVISIBLE);
				mHelpTopBtnLayout.setVisibility(View.INVISIBLE);
				mHelpBottomBtnLayout.setVisibility(View.INVISIBLE);
			} else {
				mBtnGroupLayout.setVisibility(View.VISIBLE);
				mHelpTopBtnLayout.setVisibility(View.VISIBLE);
				mHelpBottomBtnLayout.setVisibility(View.VISIBLE);
				setMoveButtonFrameLayoutStatus();
			}
		}

		mMatrixImage.setInitImageXPos();
		mMatrixImage.fitScreenSize();

		super.onConfigurationChanged(conf);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logs.e("onActivityResult-0");
		if (resultCode == RESULT_OK) {
			if (requestCode ==  REQUEST_SEARCH_FILE) {
				Bundle bunData = data.getExtras();

				if (bunData != null) {
					mPathName = bunData.getString("path_name");
					mFileName = bunData.getString("file_name");
				}

				if (Utilities.isTXTFile(mFileName)) {
					Bundle bundle = new Bundle();
					bundle.putString("path_name", mPathName);
					bundle.putString("file_name", mFileName);

					Intent i = new Intent(this, TXTBookActivity.class);
					i.putExtras(bundle);
					startActivity(i);

					finish();
					return;
				}
				startLoadImageThread();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The positive button stores direction "0" (left-to-right) and the negative button stores "1"
	 * (right-to-left); both update the manager at once, and the message shows the current value.
	 */
	private void setDirectionDialog() {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		String settingMenu = getResources().getString(R.string.pref_read_direction_summary)+"\n\n";
		String setMessage = null;

		if (PreferenceManager.getDefaultSharedPreferences(mContext).getString("pref_read_direction", "0").equals("0")) {
			setMessage = settingMenu + " Now : "+ getResources().getString(R.string.pref_read_direction_val_0);
		} else {
			setMessage = settingMenu + " Now : "+ getResources().getString(R.string.pref_read_direction_val_1);
		}

		alt_bld.setMessage(setMessage);
		alt_bld.setPositiveButton(getResources().getString(R.string.pref_read_direction_val_0),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						SharedPreferences sharefPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
						Editor editor = sharefPreference.edit();
						editor.putString("pref_read_direction", "0");
						editor.commit();

						ComicViewMgr.getInstance().setReadRightToLeft(false);

						dialog.dismiss();
					}
				});
		alt_bld.setNegativeButton(getResources().getString(R.string.pref_read_direction_val_1),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						SharedPreferences sharefPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
						Editor editor = sharefPreference.edit();
						editor.putString("pref_read_direction", "1");
						editor.commit();

						ComicViewMgr.getInstance().setReadRightToLeft(true);

						dialog.dismiss();
					}
				});

		alt_bld.setTitle(R.string.pref_read_direction);
		alt_bld.show();
	}

	/**
	 * Lists the auto_off labels with the current choice preselected; Cancel leaves everything
	 * unchanged.
	 */
	private void setAutoOffDialog() {
		ArrayList<String> arr = new ArrayList<String>(
				Arrays.asList(getResources().getStringArray(R.array.auto_off)));

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_singlechoice, arr);

		Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setSingleChoiceItems(adapter, mSleepListIdx, null);
		alertDialog.setPositiveButton(getResources().getString(R.string.menu_save), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The checked row indexes both the label array and auto_off_value; row 0 hides the
				// countdown box and turns the sleep timer off.
				int checkedPos = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

				if (checkedPos == 0) {
					mSleepTimeLayout.setVisibility(View.INVISIBLE);
				} else {
					mSleepTimeLayout.setVisibility(View.VISIBLE);
				}

				mSleepListIdx = checkedPos;

				int[] sleepList = getResources().getIntArray(R.array.auto_off_value);
				// For example, a value of 30 sets a 30-minute countdown, which
				// displaySleepTimeText shows as "00:30".
				mAutoOffMin = sleepList[checkedPos];

				displaySleepTimeText();

				dialog.dismiss();
			}
		});

		alertDialog.setNegativeButton(getResources().getString(R.string.menu_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.setTitle(R.string.menu_auto_off);
		alertDialog.setCancelable(true);
		alertDialog.show();
	}

	/**
	 * Checks a 1-based page number typed by the user: it rejects an empty string, "0", and any
	 * value above the image count, showing a toast for each. With 120 images, "120" passes and
	 * "121" is rejected.
	 */
	private boolean checkDialogInputVal(String indexString) {
		if (indexString.equals("")) {
			Toast.makeText(mContext, R.string.dialog_msg_input_page_num, Toast.LENGTH_SHORT).show();
			return false;
		} else if (indexString.equals("0")) {
			Toast.makeText(mContext, R.string.dialog_msg_start_zero, Toast.LENGTH_SHORT).show();
			return false;
		} else {
			if (Integer.parseInt(indexString) > ComicViewMgr.getInstance().getImageTotalCount()) {
				String endOverMsg = String.format(getResources().getString(R.string.dialog_msg_end_over), ComicViewMgr.getInstance().getImageTotalCount());
				Toast.makeText(mContext, endOverMsg, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		return true;
	}

	/**
	 * Keeps the EditText in mMoveIndex so that both the Move button and the keyboard's Done action
	 * in onEditorAction read the same field; the hint shows the valid range, such as "( 1 ~ 120
	 * )".
	 */
	private void PageMoveAlertDialog() {
		Builder ad = new AlertDialog.Builder(mContext);

		final View mainInputView = View.inflate(this, R.layout.dialog_page_move, null);
		mMoveIndex = (EditText) mainInputView.findViewById(R.id.move_index);
		mMoveIndex.setText("");
		mMoveIndex.setOnEditorActionListener(this);

		mTotalCnt = (TextView) mainInputView.findViewById(R.id.total_count);
		String totalCount = "( 1 ~ "+ComicViewMgr.getInstance().getImageTotalCount().toString()+" )";
		mTotalCnt.setText(totalCount);

		mCurrentBook = (TextView) mainInputView.findViewById(R.id.current_book);
		mCurrentBook.setSelected(true);
		// Archives show their file name and folders show their folder name, as in the load toast.
		if (Utilities.isAchiveFile(ComicViewMgr.getInstance().getCurrentFileName())) {
			mCurrentBook.setText(ComicViewMgr.getInstance().getCurrentFileName());
		} else {
			mCurrentBook.setText(ComicViewMgr.getInstance().getCurrentFolderName());
		}

		ad.setTitle(getString(R.string.dialog_move_page_title)); // 제목 설정

		ad.setPositiveButton(getResources().getString(R.string.dialog_move_page_button), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String indexString = mMoveIndex.getText().toString();
				if (!checkDialogInputVal(indexString)) {
					return;
				}

				// Converts to a 0-based index, so typing "5" moves to index 4.
				Integer moveIndex = Integer.parseInt(indexString)-1;
				ComicViewMgr.getInstance().setMovePageIndex(moveIndex);
				dialog.dismiss();
			}
		});

		ad.setNegativeButton(getResources().getString(R.string.menu_cancel),new DialogInterface. OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss(); // AlertDialog를 닫는다.
			}
		});

		ad.setView(mainInputView);

		ad.setCancelable(true);
		ad.show(); // AlertDialog.Builder로 만든 AlertDialog를 보여준다.
	}

	/**
	 * Runs on every close of the brightness dialog, whether by OK, Cancel or back. It restores the
	 * window brightness from the stored value and the orientation from preferences, so a previewed
	 * brightness that was never saved is reverted.
	 */
	private OnDismissListener onDismissListener = new OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			Logs.e("onDismiss");
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
			float backlightVal = Utilities.getBacklightVal(pref.getInt("backlight_val", Utilities.BACKLIGHT_DEFAULT_VAL));
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness = backlightVal;
			getWindow().setAttributes(lp);

			// ORIENTATION SETTING
			if (pref.getString("pref_set_orientation", "0").equals("1")) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (pref.getString("pref_set_orientation", "0").equals("2")) {
				setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}
	};

	/**
	 * Locks portrait while the dialog is open; the dismiss listener restores the preferred
	 * orientation afterwards. The seek bar runs from 0 to 100 and starts at the stored value.
	 * Dragging only previews the value until OK saves it.
	 */
	private void BrightnessAlertDialog() {
		// 밝기 설정 중에는 PORTRAIT로 화면을 고정시킨다.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Builder ad = new AlertDialog.Builder(mContext);

		final View mainInputView = View.inflate(this, R.layout.dialog_brightness, null);
		mBrightImage = (ImageView) mainInputView.findViewById(R.id.bright_image);
		mBrightImage.setImageBitmap(ComicViewMgr.getInstance().getOriginalBitmap());

		mBrightSeekBar = (SeekBar) mainInputView.findViewById(R.id.seekBar1);
		mBrightSeekBar.setOnSeekBarChangeListener(ComicViewActivity.this);
		mBrightSeekBar.setMax(100);

		mBrightEditText = (TextView) mainInputView.findViewById(R.id.eidt_val);

		Integer backlight = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("backlight_val", Utilities.BACKLIGHT_DEFAULT_VAL);
		String backlightVal = backlight.toString() + "%";
		mBrightEditText.setText(backlightVal);
		mBrightSeekBar.setProgress(backlight);

		mBrightSystem = (CheckBox) mainInputView.findViewById(R.id.system_bright);
		mBrightSystem.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true) {
					try {
						// When the system uses automatic brightness there is no fixed level to
						// copy, so the box is unchecked again with a message.
						if (Utilities.getSystemAutoBrightness(mContext) == true) {
							Toast.makeText(mContext, getString(R.string.msg_set_auto_backlight_not_get_val),
									Toast.LENGTH_LONG).show();
							buttonView.setChecked(false);
						} else {
							int systemBrightness = Settings.System.getInt(getContentResolver(),
									Settings.System.SCREEN_BRIGHTNESS);

							Logs.e("system bright : " + systemBrightness);

							// Scales the system range 0 to 255 down to 0 to 100 with integer
							// division; for example 128 gives 12800 / 255 = 50.
							Integer progress = systemBrightness * 100 / 255;
							float backlightVal = Utilities.getBacklightVal(progress);
							WindowManager.LayoutParams lp = getWindow().getAttributes();
							lp.screenBrightness = backlightVal;
							getWindow().setAttributes(lp);

							String backlightText = progress.toString() + "%";
							mBrightEditText.setText(backlightText);
							mBrightSeekBar.setProgress(progress);
						}
					} catch (SettingNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					// Unchecking applies the viewer's own backlight value from Preference and puts
					// it on the slider and label.
					int viewerBaklight = Preference.getViewerBacklightVal(mContext);
					float backlightVal = Utilities.getBacklightVal(viewerBaklight);

					Logs.e("SetBackLightHandler.backlight - " + viewerBaklight + "," + backlightVal);
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.screenBrightness = backlightVal;
					getWindow().setAttributes(lp);

					String backlightTextVal = viewerBaklight + "%";
					mBrightEditText.setText(backlightTextVal);
					mBrightSeekBar.setProgress(viewerBaklight);
				}
			}
		});

		ad.setPositiveButton(getResources().getString(R.string.app_close_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences sharefPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
				Editor editor = sharefPreference.edit();
				// The value is committed before dismiss, so the dismiss listener reads the new
				// value rather than the old one.
				editor.putInt("backlight_val", mBrightSeekBar.getProgress());
				editor.commit();

				// ORIENTATION SETTING
				if (sharefPreference.getString("pref_set_orientation", "0").equals("1")) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else if (sharefPreference.getString("pref_set_orientation", "0").equals("2")) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}

				dialog.dismiss();
			}
		});

		ad.setNegativeButton(getResources().getString(R.string.app_close_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss(); // AlertDialog를 닫는다.
			}
		});

		ad.setTitle(getString(R.string.dialog_brightness_title));
		ad.setView(mainInputView);
		ad.setCancelable(true);
		ad.setOnDismissListener(onDismissListener);
		ad.show();

	}

	/**
	 * Shows the stored interval in seconds with the cursor at the end of the text. While auto flip
	 * is running, the button reads Stop and the field is disabled. This dialog only writes the
	 * auto_flip and auto_flip_sec preferences; it calls nothing on the manager.
	 */
	private void AutoFlipDialog() {
		Builder ad = new AlertDialog.Builder(mContext);

		final View mainInputView = View.inflate(this, R.layout.dialog_auto_flip, null);
		mAutoFlipTime = (EditText) mainInputView.findViewById(R.id.auto_flip_time);

		Integer val = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("auto_flip_sec", Utilities.AUTOFLIP_DEFAULT_SEC);
		mAutoFlipTime.setText(String.valueOf(val));
		mAutoFlipTime.setSelection(String.valueOf(val).length());

		ad.setTitle(getString(R.string.menu_auto_flip));

		String positive_str = null;

		// 자동 넘김 중이면 STOP 버튼을 표시한다
		if (ComicViewMgr.getInstance().isNowAutoFlip()) {
			positive_str = getResources().getString(R.string.dialog_auto_flip_stop);
			mAutoFlipTime.setEnabled(false);
		} else {
			positive_str = getResources().getString(R.string.dialog_auto_flip_start);
			mAutoFlipTime.setEnabled(true);
		}

		ad.setPositiveButton(positive_str,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences sharefPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
						Editor editor = sharefPreference.edit();

						String val = mAutoFlipTime.getText().toString();

						// An empty field writes nothing. Otherwise Stop stores false, and Start
						// stores true together with the typed seconds.
						if (!TextUtils.isEmpty(val)) {
							if (ComicViewMgr.getInstance().isNowAutoFlip()) {
								editor.putBoolean("auto_flip", false);
							} else {
								editor.putBoolean("auto_flip", true);
								int second = Integer.parseInt(val);
								editor.putInt("auto_flip_sec", second);
							}
							editor.commit();
						}

						dialog.dismiss();
					}
				});

		ad.setNegativeButton(getResources().getString(R.string.menu_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss(); // AlertDialog를 닫는다.
					}
				});

		ad.setView(mainInputView);

		ad.setCancelable(true);
		ad.show(); // AlertDialog.Builder로 만든 AlertDialog를 보여준다.
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			String indexString = mMoveIndex.getText().toString();

			if (!checkDialogInputVal(indexString)) {
				return true;
			}

			Integer moveIndex = Integer.parseInt(indexString)-1;
			ComicViewMgr.getInstance().setMovePageIndex(moveIndex);

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mMoveIndex.getWindowToken(), 0);
		}

		return false;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("pref_set_volume_button", false)) {
			if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
			if (pref.getBoolean("pref_set_volume_button", false)) {
				if (pref.getString("pref_read_direction", "0").equals("0")) {
					mMatrixImage.clickRightButtonProc();
				} else {
					mMatrixImage.clickLeftButtonProc();
				}
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
			if (pref.getBoolean("pref_set_volume_button", false)) {
				if (pref.getString("pref_read_direction", "0").equals("0")) {
					mMatrixImage.clickLeftButtonProc();
				} else {
					mMatrixImage.clickRightButtonProc();
				}
				return true;
			}
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		Integer currentVal = mBrightSeekBar.getProgress();
		float backlightValue = Utilities.getBacklightVal(currentVal);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = backlightValue;
		getWindow().setAttributes(lp);

		String backlightVal = currentVal.toString() + "%";
		mBrightEditText.setText(backlightVal);

		mBrightSystem.setChecked(false);
	}

	/**
	 * A slot set to next presses the right side in left-to-right mode and the left side in
	 * right-to-left mode; previous does the opposite and does nothing when there are no images.
	 * Any handled press restarts the auto-flip timer.
	 */
	private void actionMoveBtn(int btnIndex) {
		if (Preference.getMoveBtnAction(mContext, btnIndex) == Preference.MOVE_ACTION_NEXT) {
			if (PreferenceManager.getDefaultSharedPreferences(mContext).getString("pref_read_direction", "0").equals("0")) {
				mMatrixImage.clickRightButtonProc();
			} else {
				mMatrixImage.clickLeftButtonProc();
			}
		} else {
			if (ComicViewMgr.getInstance().getImageTotalCount() == 0) {
				return;
			}
			if (PreferenceManager.getDefaultSharedPreferences(mContext).getString("pref_read_direction", "0").equals("0")) {
				mMatrixImage.clickLeftButtonProc();
			} else {
				mMatrixImage.clickRightButtonProc();
			}
		}

		ComicViewMgr.getInstance().resetAutoFlipHandler();
	}

	/**
	 * Hides the arrows through message 3, so the handler's finishing check also applies to this
	 * delayed task.
	 */
	private Runnable mMoveBtnTextInvisibleRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				mImgHandler.sendMessage(Message.obtain(mImgHandler, 3));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Picks a next or prev arrow for each of the five buttons from the same per-slot setting that
	 * actionMoveBtn reads.
	 */
	private void setMoveButtonActionImage() {
		// 1번 버튼
		if (Preference.getMoveBtnAction(mContext, Preference.MOVE_BTN_1) == Preference.MOVE_ACTION_NEXT) {
			mMove1BtnImage.setImageResource(R.drawable.ic_btn_next);
		} else {
			mMove1BtnImage.setImageResource(R.drawable.ic_btn_prev);
		}

		// 2번 버튼
		if (Preference.getMoveBtnAction(mContext, Preference.MOVE_BTN_2) == Preference.MOVE_ACTION_NEXT) {
			mMove2BtnImage.setImageResource(R.drawable.ic_btn_next);
		} else {
			mMove2BtnImage.setImageResource(R.drawable.ic_btn_prev);
		}

		// 3번 버튼
		if (Preference.getMoveBtnAction(mContext, Preference.MOVE_BTN_3) == Preference.MOVE_ACTION_NEXT) {
			mMove3BtnImage.setImageResource(R.drawable.ic_btn_next);
		} else {
			mMove3BtnImage.setImageResource(R.drawable.ic_btn_prev);
		}

		// 4번 버튼
		if (Preference.getMoveBtnAction(mContext, Preference.MOVE_BTN_4) == Preference.MOVE_ACTION_NEXT) {
			mMove4BtnImage.setImageResource(R.drawable.ic_btn_next);
		} else {
			mMove4BtnImage.setImageResource(R.drawable.ic_btn_prev);
		}

		// 5번 버튼
		if (Preference.getMoveBtnAction(mContext, Preference.MOVE_BTN_5) == Preference.MOVE_ACTION_NEXT) {
			mMove5BtnImage.setImageResource(R.drawable.ic_btn_next);
		} else {
			mMove5BtnImage.setImageResource(R.drawable.ic_btn_prev);
		}
	}


	/**
	 * A hidden button uses INVISIBLE, so it keeps its place and the remaining buttons do not move.
	 * The group is anchored right and vertically centred by default, or left when the right-hand
	 * option is off.
	 */
	private void setMoveButtonFrameLayoutStatus() {
		// 1번 버튼
		if (Preference.getMoveBtnVisible(mContext, Preference.MOVE_BTN_1)) {
			m1BtnFrameLayout.setVisibility(View.VISIBLE);
		} else {
			m1BtnFrameLayout.setVisibility(View.INVISIBLE);
		}

		// 2번 버튼
		if (Preference.getMoveBtnVisible(mContext, Preference.MOVE_BTN_2)) {
			m2BtnFrameLayout.setVisibility(View.VISIBLE);
		} else {
			m2BtnFrameLayout.setVisibility(View.INVISIBLE);
		}

		// 3번 버튼
		if (Preference.getMoveBtnVisible(mContext, Preference.MOVE_BTN_3)) {
			m3BtnFrameLayout.setVisibility(View.VISIBLE);
		} else {
			m3BtnFrameLayout.setVisibility(View.INVISIBLE);
		}

		// 4번 버튼
		if (Preference.getMoveBtnVisible(mContext, Preference.MOVE_BTN_4)) {
			m4BtnFrameLayout.setVisibility(View.VISIBLE);
		} else {
			m4BtnFrameLayout.setVisibility(View.INVISIBLE);
		}

		// 5번 버튼
		if (Preference.getMoveBtnVisible(mContext, Preference.MOVE_BTN_5)) {
			m5BtnFrameLayout.setVisibility(View.VISIBLE);
		} else {
			m5BtnFrameLayout.setVisibility(View.INVISIBLE);
		}

		// 이동 버튼 위치 설정
		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mBtnGroupLayout.getLayoutParams();
		if (PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("pref_set_move_button_right_hand" , true)) {
			param.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		} else {
			param.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		}
		mBtnGroupLayout.setLayoutParams(param);
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (Intent.ACTION_TIME_TICK.equals(action)) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (mCurrentTimeView != null) {
							mCurrentTimeView.setText(Utilities.getCurrentTimeTitle(mContext));
						}

						// With no sleep timer, minutes spent paused are counted; once the count
						// passes VIEWER_FORCE_FINISH_MIN, WHOLE_APP_END is broadcast and this
						// activity finishes.
						if (mSleepListIdx == 0) {
							if (mPause) {
								mTimeTickCount++;
								if (mTimeTickCount > Utilities.VIEWER_FORCE_FINISH_MIN) {
									Intent intent = new Intent(Utilities.WHOLE_APP_END);
									sendBroadcast(intent);
									finish();
								}
							} else {
								mTimeTickCount = 0;
							}
						} else {
							// With a timer set, each tick takes a minute off; for example 30 ends
							// the activity on the 30th tick, and the box is updated on every other
							// tick.
							mTimeTickCount = 0;
							mAutoOffMin--;
							if (mAutoOffMin == 0) {
								Toast.makeText(mContext, R.string.msg_auto_exit, Toast.LENGTH_LONG).show();
								finish();
							} else {
								displaySleepTimeText();
							}
						}
					}
				});
			} else if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

				int percentage = 0;
				// For example, level 45 and scale 100 give 45%; when either extra is missing, -1
				// fails the check and 0% is shown.
				if (level >= 0 && scale >= 0) {
					percentage = (level * 100) / scale;
				}

				mBatteryLevelIcon.setImageResource(getBatteryResId(percentage));
				String info = String.valueOf(percentage) + "%";
				mBatteryLevelTextView.setText(info);
			} else if (Utilities.WHOLE_APP_END.equals(action)) {
				finish();
			}
		}
	};



	/**
	 * Maps a percentage to one of six icons by lower bound: 45 gives the 40 icon, 5 gives the 0
	 * icon, and negative values also give the 0 icon.
	 */
	private int getBatteryResId(int percentage) {
		if (percentage >= 80) {
			return R.drawable.stat_sys_battery_80;
		} else if (percentage >= 60 && percentage < 80) {
			return R.drawable.stat_sys_battery_60;
		} else if (percentage >= 40 && percentage < 60) {
			return R.drawable.stat_sys_battery_40;
		} else if (percentage >= 20 && percentage < 40) {
			return R.drawable.stat_sys_battery_20;
		} else if (percentage >= 10 && percentage < 20) {
			return R.drawable.stat_sys_battery_10;
		} else {
			return R.drawable.stat_sys_battery_0;
		}
	}

	/**
	 * Formats the remaining minutes as zero-padded hours and minutes, for example 90 gives "01:30"
	 * and 605 gives "10:05"; hours above 99 simply print more digits.
	 */
	private void displaySleepTimeText() {
		String sleepBoxTime;

		// Text Message Display
		int sleepHour       = mAutoOffMin/60;
		int sleepMin        = mAutoOffMin%60;

		String sleepHourString = String.valueOf(sleepHour);
		String sleepMinString  = String.valueOf(sleepMin);

		if (sleepHourString.length() < 2) {
			sleepHourString = "0"+sleepHourString;
		}

		if (sleepMinString.length() < 2) {
			sleepMinString = "0"+sleepMinString;
		}

		sleepBoxTime = sleepHourString + ":" + sleepMinString;
		if (mSleepTimeTextView != null) {
			mSleepTimeTextView.setText(sleepBoxTime);
		}
	}

	/**
	 * The position is the row index in Define.mComicMenuList; rows 0 to 8 each open one action,
	 * and any other index does nothing.
	 */
	private void procSideMenuListItem(int position) {
		switch (position) {

		case 0:
			Intent intent = new Intent(this, NewFolderOpenActivity.class);
			Bundle bunData = new Bundle();
			bunData.putString("call_activity", "ComicViewActivity");
			intent.putExtras(bunData);

			startActivityForResult(intent, REQUEST_SEARCH_FILE);
			break;

		case 1: // 페이지 이동
			PageMoveAlertDialog();
			break;

		case 2: // 화면 밝기
			BrightnessAlertDialog();
			break;

		case 3: // 읽는 방향 설정
			setDirectionDialog();
			break;

		case 4: // 슬립 모드
			setAutoOffDialog();
			break;

		case 5: // 인버트 ON/OFF
			// Toggles between 0 and 1 and redraws the image so the manager's new invert flag takes
			// effect at once.
			if(mInvertColor==0){
				mInvertColor = 1;
			} else {
				mInvertColor = 0;
			}

			ComicViewMgr.getInstance().setmInvertColor(mInvertColor);
			mMatrixImage.invalidate();
			break;

		case 6: // 자동 넘김
			AutoFlipDialog();
			break;

		case 7:
			Intent intentbutton = new Intent(this, ButtonSettingsActivity.class);
			startActivity(intentbutton);
			break;

		case 8:
			Intent intentSetting = new Intent(this, ViewerSettingActivity.class);
			startActivity(intentSetting);
			break;

		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
				try {
					showListMenu();
					return true;
				} catch (NullPointerException ne) {
					Logs.printException(ne);
				}
			}
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Closes any open side menu before building a new one, and clears the field on dismiss so a
	 * closed dialog is not kept.
	 */
	public void showListMenu() {
		if (mSlideListMenudialog != null && mSlideListMenudialog.isShowing()) {
			mSlideListMenudialog.dismiss();
		}
		mSlideListMenudialog = new SlidingListMenuDialog(
				this,
				Define.MENU_TYPE_COMIC,
				Define.mComicMenuList,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						procSideMenuListItem(position);
					}
				}
		);

		mSlideListMenudialog.setOnDismissListener(
				new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						mSlideListMenudialog = null;
					}
				}
		);

		mSlideListMenudialog.show();
	}


	/**
	 * Shows at most one progress dialog, and none while the activity is finishing or destroyed.
	 */
	public void showProgressDialog() {
		if(!isFinishing() && !isDestroyed()) {
			if (mProgressExDialog == null) {
				mProgressExDialog = new ProgressExDialog(mContext);
				mProgressExDialog.show();
			}
		}
	}

	public void dismissProgressDialog() {
		if(!isFinishing() && !isDestroyed()) {
			// The dismiss is skipped while finishing, and in that case the field keeps its
			// reference until onDestroy closes the dialog.
			if (mProgressExDialog != null && mProgressExDialog.isShowing()) {
				mProgressExDialog.dismiss();
				mProgressExDialog = null;
			}
		}
	}
}
