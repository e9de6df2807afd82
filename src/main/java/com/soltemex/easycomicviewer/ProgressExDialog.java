package com.soltemex.easycomicviewer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * <pre>
 * progress dialog
 * an indeterminate spinner shown while loading
 * </pre>
**/
public class ProgressExDialog extends Dialog
{
	public ProgressExDialog(Context context)
	{
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// no frame, only the spinner
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Back does not close it. The callers keep the dialog until their own dismiss, and a
		// cancelled one would stay held without showing.
		setCancelable(false);

		ProgressBar progressBar = new ProgressBar(getContext());
		progressBar.setIndeterminate(true);
		setContentView(progressBar);
	}
}
