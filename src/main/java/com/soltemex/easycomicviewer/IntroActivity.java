/*
 * Shows a splash screen with the app's version name and, after one second, checks that both
 * storage permissions are granted. If they are, it opens ReadFileListActivity and finishes. If
 * not, it requests them, first showing an explanatory dialog when the system says a rationale is
 * due. onRequestPermissionsResult continues to the file list on a grant or shows a toast
 * otherwise. A pause followed by a resume finishes the activity. onDestroy drops the pending
 * delayed check.
 */
package com.soltemex.easycomicviewer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AnimationSet;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.soltemex.easycomicviewer.readfile.ReadFileListActivity;
import com.soltemex.easycomicviewer.utils.Logs;
import com.soltemex.easycomicviewer.utils.Preference;

/**
 *
 * IntroActivity
 * 인트로 화면 출력 
 *
 *
**/
public class IntroActivity extends Activity
{

	/**
	 * Request code passed to every requestPermissions call and matched in
	 * onRequestPermissionsResult to pick out this request.
	 */
	private static final int			MY_PERMISSIONS_REQUEST_READ_STORAGE	= 1;
	/**
	 * Both permissions are requested together in this order, so grantResults[0] in the result
	 * callback is the read permission.
	 */
	private static String[]				PERMISSIONS_STORAGE					= { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
	private AnimationSet				mAniSet;
	// Context
	private Context						mContext;
	/**
	 * Set in onPause and never cleared, so once the activity has been paused, every later onResume
	 * finishes it.
	 */
	private boolean						mPause								= false;
	private String						version;
	/** Holds the delayed permission check, so onDestroy can drop it if the user leaves first. */
	private final Handler				mIntroHandler						= new Handler();

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro_main);

		mContext = this;
		try
		{
			// If the package lookup fails, version stays null and the version TextView gets null
			// text.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = packageInfo.versionName;
			Logs.e("version : " + version);
		} catch (NameNotFoundException e)
		{
			Logs.printException(e);
		}
		((TextView) findViewById(R.id.version)).setText(version);
		// Set to true every time the intro screen is created, before any permission check.
		Preference.setGoDirectComicViewerFlag(mContext, true);

		// Waits 1000 ms before checking permissions; onDestroy removes this runnable if the
		// activity goes away first.
		mIntroHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				checkPermission();
			}
		}, 1000);
	}

	@Override
	protected void onResume()
	{
		// Returning to this screen after leaving it closes the intro instead of showing it again.
		if (mPause)
		{
			finish();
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
	protected void onDestroy()
	{
		// Passing null removes every pending callback, so checkPermission cannot run on a
		// destroyed activity.
		mIntroHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Three outcomes: both granted opens the file list; a missing one with a rationale due shows
	 * the dialog; otherwise the system request appears directly.
	 */
	private void checkPermission()
	{
		int writePermission = ContextCompat.checkSelfPermission(IntroActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int readPermission = ContextCompat.checkSelfPermission(IntroActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);

		// 파일 퍼미션 체크 및 퍼미션을 요청합니다.
		if (writePermission != PackageManager.PERMISSION_GRANTED || readPermission != PackageManager.PERMISSION_GRANTED)
		{
			// 퍼미션 체크를 사용자에게 알려야 하는지 여부.
			if (ActivityCompat.shouldShowRequestPermissionRationale(IntroActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				// Only the write permission decides whether the rationale dialog is shown.
				PermissionAlertDialog();
			} else
			{
				// 필요한 퍼미션이 요청됩니다.
				ActivityCompat.requestPermissions(IntroActivity.this, PERMISSIONS_STORAGE, MY_PERMISSIONS_REQUEST_READ_STORAGE);
			}
		} else
		{
			// 퍼미션 체크가 허용이 되었을 때의 로직
			goReadFileList();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		switch (requestCode)
		{
		// Only the first result, the read permission, is checked. An empty grantResults, as when
		// the request is interrupted, falls through to the toast and the activity stays on the
		// intro screen.
		case MY_PERMISSIONS_REQUEST_READ_STORAGE:
		{
			// 허용된 경우 파일 목록으로 이동합니다.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				goReadFileList();
			} else
			{
				// 취소를 누른 경우.
				Toast.makeText(IntroActivity.this, getString(R.string.msg_dialog_permission_msg_2), Toast.LENGTH_LONG).show();
			}
		}
		}
	}

	/**
	 * 퍼미션 요청에 대한 처리를 수행하는 다이얼로그
	 */
	private void PermissionAlertDialog()
	{
		// Built on mContext, which is this activity.
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(mContext);
		alt_bld.setMessage(getString(R.string.msg_dialog_permission_msg_1) + "\n\n" + getString(R.string.msg_dialog_permission_msg_2));
		alt_bld.setTitle(getString(R.string.msg_dialog_permission_title));
		// 확인 버튼을 눌렀을 때
		alt_bld.setPositiveButton(getResources().getString(R.string.app_close_ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// 화면에 퍼미션 승인을 요청하는 창을 다시 띄웁니다.
				ActivityCompat.requestPermissions(IntroActivity.this, PERMISSIONS_STORAGE, MY_PERMISSIONS_REQUEST_READ_STORAGE);
				dialog.dismiss();
			}
		});
		// Not cancelable, so the only way out is the button, which asks for the permissions again.
		alt_bld.setCancelable(false);
		alt_bld.show();
	}

	private void goReadFileList()
	{
		startActivity(new Intent(IntroActivity.this, ReadFileListActivity.class));
		// Finishing removes the intro from the back stack, so Back from the file list does not
		// return here.
		finish();
	}
}
