package com.soltemex.easycomicviewer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image only inside the largest circle centred in its content area
 * (the view less its padding).
 */
public class CircleImageView extends ImageView
{
	private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// keeps the image only where the circle is drawn
		mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int width = getWidth() - left - getPaddingRight();
		int height = getHeight() - top - getPaddingBottom();
		if (width <= 0 || height <= 0)
		{
			return;
		}

		// The image is drawn into its own layer, then everything outside the circle is cleared
		// from that layer before it is put on the canvas.
		int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		super.onDraw(canvas);
		canvas.drawCircle(left + width / 2f, top + height / 2f, Math.min(width, height) / 2f, mMaskPaint);
		canvas.restoreToCount(saveCount);
	}
}
