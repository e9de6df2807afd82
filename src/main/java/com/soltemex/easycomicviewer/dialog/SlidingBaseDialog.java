package com.soltemex.easycomicviewer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

/**
 * <pre>
 * base of the sliding menu dialogs
 * no title; subclasses call setDialogWidth after setContentView
 * </pre>
**/
public class SlidingBaseDialog extends Dialog
{
	public SlidingBaseDialog(Context context)
	{
		super(context);
		// requested before any setContentView
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	// width setting
	protected void setDialogWidth()
	{
		WindowManager wm = getWindow().getWindowManager();
		Display d = wm.getDefaultDisplay();
		Point size = new Point();
		d.getSize(size);

		WindowManager.LayoutParams params = getWindow().getAttributes();

		// use the shorter side of the screen
		if (size.x > size.y)
		{
			params.width = size.y;
		} else
		{
			params.width = size.x;
		}
		getWindow().setAttributes(params);
	}
}
