/*
 * Notification-like dialog that appears at the top of the screen with a transparent background and
 * no dimming, while touches outside it still reach the activity. The public title, message and
 * click listener fields are read only in onCreate, so callers must set them before the first
 * show(). On creation it plays the default notification sound, if one is set. It dismisses itself
 * after 4.5 seconds unless the activity is finishing or destroyed. Its width is the shorter side
 * of the screen.
 */
package com.soltemex.easycomicviewer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.soltemex.easycomicviewer.R;
import com.soltemex.easycomicviewer.utils.Logs;

/**
 * <pre>
 * floating dialog 
 * appears for a few seconds 
 * </pre>
**/
public class FloatingDialog extends Dialog
{
	/**
	 * Read once in onCreate; an empty or null value keeps the layout's own title text.
	 */
	public String mTitle;
	public String mMessage;
	/**
	 * When set, tapping the body calls it and then closes the dialog; when null, the body is not
	 * clickable.
	 */
	public View.OnClickListener mClickListener;
	private Activity mActivity;

	public FloatingDialog(Activity activity)
	{
		super(activity);
		mActivity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// no frame
		getWindow().setGravity(Gravity.TOP);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Without FLAG_NOT_TOUCH_MODAL the dialog would block touches on the activity behind it
		// while it is visible.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

		setContentView(R.layout.dialog_floating);
		setDialogWidth();
		// Back does not close it; only a tap with a listener set, or the timer, does.
		setCancelable(false);

		if (!TextUtils.isEmpty(mTitle)) ((TextView) findViewById(R.id.tv_title)).setText(mTitle);
		if (!TextUtils.isEmpty(mMessage)) ((TextView) findViewById(R.id.tv_msg)).setText(mMessage);

		if (mClickListener != null)
		{
			View layoutBody = findViewById(R.id.layout_body);
			layoutBody.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The listener runs before dismiss, so it still sees the dialog as showing.
					mClickListener.onClick(v);
					dismiss();
				}
			});
		}

		try
		{
			// Returns null when the user has no default notification sound, and then nothing
			// plays.
			Uri notification = RingtoneManager.getActualDefaultRingtoneUri(mActivity, RingtoneManager.TYPE_NOTIFICATION);
			if (notification != null)
			{
				Ringtone r = RingtoneManager.getRingtone(mActivity, notification);
				if (r != null)
				{
					r.play();
				}
			}
		} catch (NullPointerException e)
		{
			Logs.printException(e);
		}

		// Auto-dismiss after 4500 ms. A dialog already closed by a tap is dismissed again here,
		// which has no effect.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// Dismissing after the activity's window is gone would fail, so the timer does
				// nothing then.
				if (!mActivity.isFinishing() && !mActivity.isDestroyed())
				{
					dismiss();
				}
			}
		}, 4500);
	}

	// width setting
	protected void setDialogWidth()
	{
		WindowManager wm = getWindow().getWindowManager();
		Display d = wm.getDefaultDisplay();
		Point size = new Point();
		d.getSize(size);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		// The show and hide animations come from FloatingDialogAnimation.
		params.windowAnimations = R.style.FloatingDialogAnimation;

		// use the shorter side of the screen
		if (size.x > size.y)
		{
			// For example, a 2400 x 1080 landscape screen gives width 1080, and a 1080 x 2400
			// portrait screen also gives width 1080.
			params.width = size.y;
		} else
		{
			params.width = size.x;
		}
		getWindow().setAttributes(params);
	}

}
