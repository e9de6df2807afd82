/*
 * Slides a page image sideways on screen. openFlowImageView loads a 3x3 matrix, shows the view and
 * starts a step loop. Each step moves the X translation by mFlowSpeed toward mAniTargetPos and
 * applies the matrix. It then asks the handler to run the next step after mUpdateRate ms. Once the
 * target is reached, the loop notifies ComicViewMgr. Drawing always uses the manager's bitmap,
 * with optional color inversion.
 */
package com.soltemex.easycomicviewer.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.soltemex.easycomicviewer.manager.ComicViewMgr;

public class FlowImageView extends ImageView {

	static final String TAG = "FlowImageView";

	private Matrix 	mMatrix = new Matrix();
	int 			mDrawXPos, mDrawYPos;
	int 			mDispWidth = 0;
	
	private int					mFlowSpeed = 0;
	private FlipAnimationHandler	mAnimationHandler = new FlipAnimationHandler();
	int							mUpdateRate = 10;	//milis를 단위로 함.

	int			mAniTargetPos = 0;
	
	public FlowImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mDrawXPos = 0;
		
        // 이미지 스크롤을 가능하게 만들려면 반드시 MATRIX를 사용해야 한다.
        setScaleType(ScaleType.MATRIX);
        // Stays hidden until openFlowImageView makes it visible.
        setVisibility(View.INVISIBLE);
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
		
		if( getDrawable() == null ) return;
		
		Bitmap bitmap = ComicViewMgr.getInstance().getOriginDisplayBitmap();
		
		if( bitmap != null && !bitmap.isRecycled() ) {
			
			if(ComicViewMgr.getInstance().getmInvertColor()==1) {

				ColorMatrix cm = new ColorMatrix();  
				cm.setSaturation(0); 
				// Maps each RGB channel c to 255 - c and keeps alpha. This call replaces the whole
				// matrix, so the saturation set above has no effect.
				cm.set( new float[] {
						-1, 0, 0, 0, 255,
						0, -1, 0, 0, 255,
						0, 0, -1, 0, 255,
						0, 0,  0, 1, 0 
						});  
				ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);			        
				Paint paint = new Paint();   
				paint.setColorFilter( cf );

				canvas.drawBitmap(bitmap , mMatrix , paint );

			} else {
				
				// Without inversion, the bitmap is set on every draw, and ImageView applies the
				// image matrix.
				setImageBitmap( bitmap );
				super.onDraw(canvas);
				
			}
			
		}
		
	}		
		
	// matrix를 갱신한다. parameter aniTargetPos는 목표 위치이다.
	public void openFlowImageView( float[] rcMatrix, int aniTargetPos, int flowSpeed ) {
		mMatrix.setValues( rcMatrix );
		setImageMatrix( mMatrix );
			
		// Indices 2 and 5 are the X and Y translations in Android's matrix value layout.
		mDrawXPos = (int) rcMatrix[ 2 ];
		mDrawYPos = (int) rcMatrix[ 5 ];
		
		mAniTargetPos = aniTargetPos;
		
		mFlowSpeed = flowSpeed;
		setVisibility( View.VISIBLE );
		FlipAnimationStep();
	}

	
	// 에니메이션 포인터를 이동한다.
	private void FlipAnimationStep() {
		
		// Each step clamps to the target, so the exact equality check ends the loop.
		if( mDrawXPos == mAniTargetPos ) {
			ComicViewMgr.getInstance().flowImageViewMoveEnd();
			return;
		}
		
		float[] rcMatrix = new float[9]; 
		mMatrix.getValues( rcMatrix );
		
		// A target of 0 is approached by increasing X, and any other target by decreasing X. For
		// example, with X=-250, speed 100 and target 0, X goes -150, then -50, then clamps to 0.
		if( mAniTargetPos == 0 ) {
			if( (mDrawXPos+mFlowSpeed) < mAniTargetPos ) {
				mDrawXPos += mFlowSpeed;
			} else {
				mDrawXPos = mAniTargetPos;
			}
		} else {
			if( (mDrawXPos-mFlowSpeed) > mAniTargetPos ) {
				mDrawXPos -= mFlowSpeed;
			} else {
				mDrawXPos = mAniTargetPos;
			}
		}
		
		rcMatrix[ 2 ] = mDrawXPos;
		mMatrix.setValues( rcMatrix );
		setImageMatrix( mMatrix );
		
		mAnimationHandler.sleep( mUpdateRate );

		invalidate();	
	}

	// 에니메이션 핸들러.
	class FlipAnimationHandler extends Handler {
		public void handleMessage( Message msg ) {
			FlipAnimationStep();
		}
		public void sleep( long delayMillis ) {
			// Dropping any queued step first keeps only one step pending. A restart therefore does
			// not run two loops at once.
			this.removeMessages(0);
			sendMessageDelayed( obtainMessage(0), delayMillis );
		}
	};
}
