/*
 * Slides two bitmaps horizontally across the view to show a page turn, one page leaving while the
 * other comes in. startTransImage picks the direction from the click area, centres both bitmaps
 * and places the incoming one a full view width away, then runs the first step. Each step moves
 * both draw positions by the speed, clamps them, schedules the next step through the handler and
 * invalidates so onDraw paints them. Once the incoming bitmap has travelled a full width, the step
 * recycles both bitmaps and calls ComicViewMgr.endFlipAndTransAnimation.
 */
package com.soltemex.easycomicviewer.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.soltemex.easycomicviewer.R;
import com.soltemex.easycomicviewer.manager.ComicViewMgr;
import com.soltemex.easycomicviewer.utils.Logs;
import com.soltemex.easycomicviewer.utils.Utilities;

public class TransImageView extends ImageView {
    final static String TAG = "funviewer";
    final static String SUB_TAG = "TransImageView";
    final static boolean mLog = false;

	
	private Bitmap mFirstBmp;
	private Bitmap mSecondBmp;
	
    /**
     * Start positions stay fixed during one animation; the finish check and the clamps compare
     * draw positions against start plus or minus mWidth.
     */
    private int mFirstStartXPos;
    private int mSecondStartXPos;
    private int mFirstDrawXPos;
    private int mSecondDrawXPos;
    
    private int mFirstDrawYPos;
    private int mSecondDrawYPos;

    private int mWidth;	

    int mDispWidth = 0;
	/**
	 * Never reassigned in this class, so the incoming bitmap starts exactly one view width from
	 * its centred place.
	 */
	private int page_offset = 0;
	private int mTransSpeed = 0;
	Context mContext;
    private int mClickArea;

    private  TranseAnimationHandler mAnimationHandler;
    int mUpdateRate;
	
	public TransImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
                                mContext = context;
		

                                mAnimationHandler = new TranseAnimationHandler();
                		// Delay in milliseconds between animation steps.
                		mUpdateRate = 10;
         
                                setVisibility(View.INVISIBLE);
	}

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}	

	@Override
	protected void onDraw(Canvas canvas) {
		if (mFirstBmp != null && !mFirstBmp.isRecycled()) 
			canvas.drawBitmap(mFirstBmp, mFirstDrawXPos, mFirstDrawYPos, null);
		if (mSecondBmp != null && !mSecondBmp.isRecycled()) 
			canvas.drawBitmap(mSecondBmp, mSecondDrawXPos, mSecondDrawYPos, null);
		super.onDraw(canvas);
	}

	private int calImageXPosition(Bitmap bitmap) 
	{
		// Centres horizontally, for example a view 1080 wide and a bitmap 800 wide give 540 - 400
		// = 140.
		return (getWidth() /2 - bitmap.getWidth()/2);
	}
	
	private int calImageYPosition(Bitmap bitmap) 
	{
		int height = getHeight();
		// With ads, the ad area height is removed so the image centres in the rest, for example
		// (1920 - 150) / 2 - 1000 / 2 = 385.
		if (Utilities.SUPPORT_ADS) {
			int dimensionPixelSize = (int) ((Activity)mContext).getResources().getDimension(R.dimen.ads_area_height);
			height = height - dimensionPixelSize;
		} 
		return height /2 - bitmap.getHeight()/2;
	}

	public void startTransImage(Bitmap bmp1, Bitmap bmp2, int clickArea, int speed) 
	{
		setVisibility(View.VISIBLE);
		mTransSpeed = speed;
		// Read once per animation, so this is the full travel distance of each bitmap.
		mWidth = getWidth();
		mClickArea = clickArea;
		
		if (mClickArea == ComicViewMgr.CLICK_RIGHT) 
		{
			// first image starts centered, second one right of the screen; both slide left
			mFirstBmp = bmp1;
			mSecondBmp = bmp2;
			mFirstStartXPos = mFirstDrawXPos = calImageXPosition(mFirstBmp);
			mFirstDrawYPos = calImageYPosition(mFirstBmp);
			// For example width 1080 and offset 140 give a start of 1220, and the bitmap ends
			// centred at 140 after moving 1080.
			mSecondStartXPos = mSecondDrawXPos = mWidth+calImageXPosition(mSecondBmp)+ page_offset ;
			mSecondDrawYPos = calImageYPosition(mSecondBmp);

			rightTransAnimationStep();
		}
		else {
			// second bitmap starts left of the screen, first one centered; both slide right
			mFirstBmp = bmp2;
			mSecondBmp = bmp1;
			// Mirror case: -1080 + 140 = -940, sliding right until it reaches 140.
			mFirstStartXPos = mFirstDrawXPos = (-1)*mWidth+calImageXPosition(mFirstBmp) - page_offset;
			mFirstDrawYPos = calImageYPosition(mFirstBmp);
			mSecondStartXPos = mSecondDrawXPos = calImageXPosition(mSecondBmp);
			mSecondDrawYPos = calImageYPosition(mSecondBmp);
			leftTransAnimationStep();
			
		}
	}

	public void stopTransImage() {
		// Dropping the pending message ends the step chain, since each step only runs from the
		// handler.
		mAnimationHandler.removeMessages(0);
		Utilities.recycleBitmap(mFirstBmp);
		Utilities.recycleBitmap(mSecondBmp);
	}
	private void rightTransAnimationStep() {
		// Clamping makes the position land exactly on start - width, for example 1220 with speed
		// 100 clamps 120 to 140, and the next call ends. Speed must be positive to ever get here.
		if (mSecondDrawXPos <= (mSecondStartXPos - mWidth)) {
			mFirstBmp.recycle();
			mSecondBmp.recycle();
         				mFirstBmp = null;
         				mSecondBmp = null;			
			ComicViewMgr.getInstance().endFlipAndTransAnimation();
			Logs.e("EndTransImage ===================================================");
			return;
		}

             mFirstDrawXPos = mFirstDrawXPos - mTransSpeed;
            if (mFirstDrawXPos < (mFirstStartXPos - mWidth)) 
				mFirstDrawXPos = mFirstStartXPos - mWidth;
            mSecondDrawXPos = mSecondDrawXPos - mTransSpeed;
             if (mSecondDrawXPos < (mSecondStartXPos - mWidth)) 
				mSecondDrawXPos = mSecondStartXPos - mWidth;
		// Queues the next step before redrawing; the handler calls this method again.
		mAnimationHandler.sleep(mUpdateRate);
		invalidate();
	}


	private void leftTransAnimationStep() {
		// In this direction the incoming bitmap is mFirstBmp, so its travel decides the end.
		if (mFirstDrawXPos >= (mFirstStartXPos+ mWidth)) {
			mFirstBmp.recycle();
			mSecondBmp.recycle();
         				mFirstBmp = null;
         				mSecondBmp = null;
			ComicViewMgr.getInstance().endFlipAndTransAnimation();
			return;
		}
		
             mFirstDrawXPos = mFirstDrawXPos + mTransSpeed;
             if (mFirstDrawXPos >(mFirstStartXPos + mWidth)) 
				mFirstDrawXPos = mFirstStartXPos + mWidth;
             mSecondDrawXPos = mSecondDrawXPos + mTransSpeed;
             if (mSecondDrawXPos > (mSecondStartXPos + mWidth)) 
					mSecondDrawXPos = mSecondStartXPos + mWidth;
      
		mAnimationHandler.sleep(mUpdateRate);
		invalidate();
	}


	class TranseAnimationHandler extends Handler {

		public void handleMessage(Message msg) {

			// Continues in the direction chosen by startTransImage; CLICK_RIGHT slides left,
			// anything else slides right.
			if (mClickArea == ComicViewMgr.CLICK_RIGHT) {
	  			rightTransAnimationStep();	
				return;
			}
			leftTransAnimationStep();
		}

		public void sleep(long delayMills) {
			// Clears any queued step first, so only one step chain is ever pending.
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMills);
		}
	}



}
