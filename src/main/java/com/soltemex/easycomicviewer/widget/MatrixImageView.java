package com.soltemex.easycomicviewer.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.soltemex.easycomicviewer.ComicViewActivity;
import com.soltemex.easycomicviewer.R;
import com.soltemex.easycomicviewer.manager.ComicViewMgr;
import com.soltemex.easycomicviewer.utils.Logs;
import com.soltemex.easycomicviewer.utils.Preference;
import com.soltemex.easycomicviewer.utils.Utilities;

/**
 * Page view that handles drag, pinch zoom and tap-to-turn. The tap side, the reading direction and
 * the current scroll decide whether a tap scrolls within a two-page image or changes page.
 */
public class MatrixImageView extends ImageView  implements View.OnTouchListener {
	
	private static final String TAG = "MatrixImageView";
	static final boolean mLog = false;
	
	ComicViewActivity	mContext;
	
	private static final int NONE = 0;		// 터치 중지상태
	private static final int DRAG = 1;		// 드래그 상태
	private static final int ZOOM = 2;		// 줌 상태
	
	private static final int ONE_PAGE = 0;		//한페이지
	private static final int TWO_PAGE = 1;		//두페이지
	
	private static final int IMAGE_START_POS_NONE = 0;		// 좌우 위치 초기화가 필요 없는 상태.(default)
	private static final int IMAGE_START_POS_ZERO = 1;		// 왼쪽 0위치로 설정하는 상태.
	private static final int IMAGE_START_POS_CENTER = 2;	// 오른쪽 끝(두번째 페이지) 위치로 설정하는 상태.

	private Matrix mMatrix = new Matrix();					// 현재 상태
	private Matrix savedMatrix = new Matrix();				// 기록해놓은 최초의 상태
	private Matrix savedMatrix2 = new Matrix();				// 기록해놓은 최초의 상태(주로 matrixTurning 사용시)
	
	
	private int mode = NONE;								// 현재 터치상태
	
	// Remember some things for zooming
	private PointF start = new PointF();					// 드래그 시작 위치
	private PointF mid = new PointF();						// 줌 중심점
	private float oldDist = 1f;								// 줌 시작 시 두 손가락 사이의 거리

	private int	mImageStartPos = IMAGE_START_POS_NONE;		// 로딩된 페이지의 위치가 좌우 어디서 부터 나타나야 하는지.
	
	private boolean	mIsFirstLoad;							// 최초 로딩 이미지 인지 설정해주는 boolean 값.
	
	int		mFlowAniScaleHeight;							// reset(화면에 맞추기) 시 설정된 실제 이미지 높이값.
	private boolean mShowMenu = false;
	
	public MatrixImageView( Context context, AttributeSet attrs, int defStyle ) {
		super( context, attrs, defStyle );
		// The context must be a ComicViewActivity, or this cast throws.
		mContext = (ComicViewActivity)context;
		setOnTouchListener(this);
		
        // 이미지 스크롤을 가능하게 만들려면 반드시 MATRIX를 사용해야 한다.
        setScaleType(ScaleType.MATRIX);		

        mIsInit = false;
        mIsDragged = false;
        
        mRightToLeft = true;
        mFlowAniScaleHeight = 0;
        
        mIsFirstLoad = false;
        
        // This height is taken off the usable view height whenever ads are supported, so the page
        // is fitted above the ad area.
        mAdsHeight = (int)mContext.getResources().getDimension(R.dimen.ads_area_height);
        
	}
	
	boolean mRightToLeft;
	public MatrixImageView( Context context, AttributeSet attrs ) {
		this(context, attrs, 0);
	}

	public MatrixImageView( Context context ) {
		this( context, null );
	}
	
	boolean mIsInit;
	@Override
	protected void onLayout( boolean changed, int left, int top, int right, int bottom ) {
		super.onLayout( changed, left, top, right, bottom );
		
		// The view size is known only after layout, so fitting waits until here. It runs once
		// until fitScreenSize() clears mIsInit.
		if( !mIsInit ) {
			init();
			mIsInit = true;
		}
	}
	
	@Override
    protected void onDraw( Canvas canvas ) {
		if( getDrawable() == null ) return;
		
		Bitmap bitmap = ComicViewMgr.getInstance().getOriginDisplayBitmap();
		
		if( bitmap != null && !bitmap.isRecycled() ) {
			
			if( ComicViewMgr.getInstance().getmInvertColor() == 1 ) {

				ColorMatrix cm = new ColorMatrix();  
				cm.setSaturation(0); 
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
				try{
					super.onDraw(canvas);
				} catch (RuntimeException e) {
					Logs.printException(e);
				}
			}
		} else {
			// 로컬 이미지 버퍼가 없는 경우에는 Bitmaps 버퍼를 참조한다.
			if( ComicViewMgr.getInstance().getDecodeBitmap() ) {				
				setNewImageBMP();
				invalidate();
			}			
		}
		
	}

	protected void init() {
		setImageMatrix( mMatrix );
		setImagePit();
	}

	private int mAdsHeight;
	/**
	 * Sets an absolute fit scale from the view and image sizes, ignoring the current zoom, then
	 * positions the image. For a 720x1280 usable area and a 600x400 image: 1280/400 = 3.2 gives
	 * 1920 px wide. That exceeds 2×720, so the scale becomes 1440/600 = 2.4.
	 */
	public void setImagePit() {
		Logs.e( "setImagePit" );
		float[] value = new float[9]; 
		mMatrix.getValues(value);
		
		int width	= getWidth();
		int height	= getHeight();

		if( Utilities.SUPPORT_ADS ) {
			height = 	height - mAdsHeight;
		}
		
		Logs.e( "setImagePit - width:" + width + ",height" + getHeight() + ",mAdsHeight:" + mAdsHeight );
		
		Drawable drawable = getDrawable();
		if( drawable == null ) return;
		
	    int imageWidth = drawable.getIntrinsicWidth();
		int imageHeight = drawable.getIntrinsicHeight();
	    Logs.e( "setImagePit - imageWidth:"+ imageWidth + ",imageHeight"+ imageHeight);
		
	    int scaleWidth = (int)( value[ Matrix.MSCALE_X ] * imageWidth );
		int scaleHeight = (int)( value[ Matrix.MSCALE_Y ] * imageHeight );
	    Logs.e( "setImagePit - scaleWidth:"+ scaleWidth + ",scaleHeight"+ scaleHeight);
		
		// If the image fits but matches neither branch below, the existing scale is kept.
		if( imageWidth <= width && imageHeight <= height ) {
			
			// 두 페이지가 들어갈 수 있는 경우.
			if( width < height && imageWidth > imageHeight ) {
			
				value[ Matrix.MSCALE_X ] = height / (float) imageHeight;
		    	value[ Matrix.MSCALE_Y ] = value[ Matrix.MSCALE_X ];

		    	scaleWidth = (int)( value[ Matrix.MSCALE_X ] * imageWidth );
		    	if( scaleWidth > ( width * 2 ) ) {     // 만약 배율이 최대치를 넘었다면 딱 두 페이지 나올 수 있는 정도로 설정.
		    		value[ Matrix.MSCALE_X ] = ( width * 2 ) / (float)imageWidth;
			    	value[ Matrix.MSCALE_Y ] = value[ Matrix.MSCALE_X ];
		    	}
				
			} else if( imageWidth < width && imageHeight < height ) {
				
				// 한페이지가 들어갈 수 있는 경우.
				value[ Matrix.MSCALE_X ] = width / (float) imageWidth;
		    	value[ Matrix.MSCALE_Y ] = value[ Matrix.MSCALE_X ];

		    	scaleHeight = (int)( value[ Matrix.MSCALE_Y ] * imageHeight );
		    	if( scaleHeight > height ) {     // 높이가 화면을 넘으면 화면 높이에 맞춘다.
		    		value[ Matrix.MSCALE_X ] = height / (float)imageHeight;
			    	value[ Matrix.MSCALE_Y ] = value[ Matrix.MSCALE_X ];
		    	}
				
			}
			
		} else {
		
			// target = 0 : portrait, target = 1 : landscape
			int target = (imageWidth < imageHeight) ? 0 : 1;
	    	Logs.e( "setImagePit - target:" + target);
			if( target == 1 ) {															
				// 2 page 사용시...
				value[ Matrix.MSCALE_X ] = height / (float)imageHeight;				
			    value[ Matrix.MSCALE_Y ] = value[ Matrix.MSCALE_X ];
			    
			    scaleWidth = (int)( value[ Matrix.MSCALE_X ] * imageWidth );

			    if( scaleWidth > ( width * 2 ) ) {     // 만약 배율이 최대치를 넘었다면 딱 두 페이지 나올 수 있는 정도로 설정.
		    		value[ Matrix.MSCALE_X ] = ( width * 2 ) / (float)imageWidth;
			    	value[ Matrix.MSCALE_Y ] = value[ Matrix.MSCALE_X ];
			    }
			} else {
				// 1 page 사용시
				value[ Matrix.MSCALE_X ] = height / (float)imageHeight;				
			    value[ Matrix.MSCALE_Y ] = value[ Matrix.MSCALE_X ];
			    
			    scaleWidth = (int)( value[ Matrix.MSCALE_X ] * imageWidth );

			    if( scaleWidth > width ) {     // 너비가 화면을 넘으면 딱 한 페이지 나올 수 있는 정도로 설정.
		    		value[ Matrix.MSCALE_X ] = width / (float)imageWidth;
			    	value[ Matrix.MSCALE_Y ] = value[ Matrix.MSCALE_X ];
			    }
			}
		}
		
		scaleWidth = (int)( value[ Matrix.MSCALE_X ] * imageWidth );
		scaleHeight = (int)( value[ Matrix.MSCALE_Y ] * imageHeight );

	    
	    Logs.e("setImagePit - scaleWidth:"+scaleWidth);
	    Logs.e("setImagePit - scaleHeight:"+scaleHeight);
	    
	    if( width >= scaleWidth ) {
	    	value[ Matrix.MTRANS_X ] = (width / 2.0f) - (scaleWidth / 2.0f);
	    } else {
	    	// 여러페이지 일 때만 설정규칙 사용.
			//만일 연속적으로 페이지를 넘기거나 reset 해야하는 버튼을 눌렀을때 왼쪽에서 시작하는 페이지라면 zero로 시작하는 페이지로 설정.
			//단 처음 실행시에는 읽는 방향에 따라 시작 위치를 정한다.
	    	if( !mIsFirstLoad ) {
	    		mIsFirstLoad = true;

		    	if(mRightToLeft) {
		    		value[ Matrix.MTRANS_X ] = ( scaleWidth - width ) * -1;
		    	} else {
		    		value[ Matrix.MTRANS_X ] = 0;
				}    	
	    	} else {
		    	if( mImageStartPos == IMAGE_START_POS_ZERO ) {
		    		value[ Matrix.MTRANS_X ] = 0;
		    	}
		    	else if( mImageStartPos == IMAGE_START_POS_CENTER ) {
		    		value[ Matrix.MTRANS_X ] = ( scaleWidth - width ) * -1;
		    	}
	    	}
	    }
	    
	    // Vertically the image is centred only when it fits. Otherwise the current Y is kept.
	    if( height >= scaleHeight ) {
	    	value[ Matrix.MTRANS_Y ] = ( height / 2.0f ) - ( scaleHeight / 2.0f );
	    }
	    
	    Logs.e("setImagePit - value[2]:"+value[2]);
	    
	    // Remembered so page taps can skip the flow animation when zoomed in too far.
	    mFlowAniScaleHeight = scaleHeight;
	    mMatrix.setValues( value );
		setImageMatrix( mMatrix );
	}
	
	// 여러페이지일때 현재, 마지막 페이지의 좌표.
	private int getSecondPagePos( float[] value ) {
		int width = getWidth();

		Drawable drawable = getDrawable();
		if( drawable == null ) return 0;
	    int imageWidth = drawable.getIntrinsicWidth();

	    // This is the X translation that aligns the image's right edge with the view's right edge.
	    // For example, 1440 scaled width in a 720 view gives -720.
	    return ( (int)( value[ Matrix.MSCALE_X ] * imageWidth ) - width ) * -1;
	}

	private boolean prevPageMoveAreaCheck( ImageView imageView, float[] value ) {
		// The left edge counts as reached while within 20 px of it.
		if( ( value[ Matrix.MTRANS_X ] + 20 ) > 0 ) {
			return true;
		}
		return false;
	}
	
	private boolean nextPageMoveAreaCheck( ImageView imageView, float[] value ) {
		int secondPagePos = getSecondPagePos( value );
		// The right end counts as reached within the same 20 px slack.
		if( ( value[ Matrix.MTRANS_X ] - 20 ) < secondPagePos ) {
			return true;
		}
		return false;
	}
	
	public void setNewImageBMP() {
		if( ComicViewMgr.getInstance().getOriginDisplayBitmap() != null ) {
			setImageBitmap( ComicViewMgr.getInstance().getOriginDisplayBitmap() );
			if( Preference.getPrefFitScreen( mContext ) ) {
				setImagePit();					
			}
		}
		
	}

	
	private void goMovePage( int x, ImageView imageView) {
		
		float[] value = new float[ 9 ];
		mMatrix.getValues( value );

		Logs.e( "goMovePage - value[2]:" + value[ Matrix.MTRANS_X ] + ",value[5]:" + value[ Matrix.MTRANS_Y ] );
		Logs.e( "goMovePage - value[0]:" + value[ Matrix.MSCALE_X ] + ",value[4]:" + value[ Matrix.MSCALE_Y ] );
		// right area.
		if( imageView.getWidth() / 2 <= x ) {

			// this page is a single page
			if( ComicViewMgr.getInstance().getCurrentPageCnt() == 1 ) {
				if( mRightToLeft ) {
					if( ComicViewMgr.getInstance().goPrevPage() ) {
						//새로운 페이지이므로 왼쪽 위치에서 시작하도록 하려면 IMAGE_START_POS_ZERO
						Logs.e( "goMovePage - 3" );
						mImageStartPos = IMAGE_START_POS_ZERO;
					}
				} else {
					if( ComicViewMgr.getInstance().goNextPage() ) {
						//새로운 페이지이므로 왼쪽 위치에서 시작하도록 하려면 IMAGE_START_POS_ZERO
						Logs.e( "goMovePage - 3" );
						mImageStartPos = IMAGE_START_POS_ZERO;
					}
				}
			// 페이지가 두 개인데 현재 페이지가 2인 경우
			} else if( nextPageMoveAreaCheck( imageView, value ) ) {
				if( mRightToLeft ) {
					if( ComicViewMgr.getInstance().goPrevPage() ) {
						Logs.e( "goMovePage - 4" );
						//새로운 페이지이므로 왼쪽 위치에서 시작하도록 하려면 IMAGE_START_POS_ZERO
						mImageStartPos = IMAGE_START_POS_ZERO;
					}
				} else {
					if( ComicViewMgr.getInstance().goNextPage() ) {
						Logs.e( "goMovePage - 5" );
						//새로운 페이지이므로 왼쪽 위치에서 시작하도록 하려면 IMAGE_START_POS_ZERO
						mImageStartPos = IMAGE_START_POS_ZERO;
					}
				}					
			} else {
	
				// for click event
				Logs.e( "goMovePage - 6" );
				mImageStartPos = IMAGE_START_POS_CENTER;
				
				// 확대가 과하지 않을 때만 흐름 애니메이션을 실행한다.
				if (mFlowAniScaleHeight <= (imageView.getHeight()*2)) {
					ComicViewMgr.getInstance().flowNextPageMove( getSecondPagePos( value ), value );
				}			
			}
		// left area.
		} else {

			// Left-half tap. It turns the page once the left edge is shown, and otherwise scrolls
			// to X = 0.
			if( prevPageMoveAreaCheck( imageView, value ) ) {
				
				if( mRightToLeft ) {
					//페이지가 완전이 바뀔 경우에는 가운데 위치에서 시작하도록 하려면 IMAGE_START_POS_CENTER;
					if( ComicViewMgr.getInstance().goNextPage() ) {
						Logs.e( "goMovePage - 0" );
						mImageStartPos = IMAGE_START_POS_CENTER;
					}
				} else {
					//페이지가 완전이 바뀔 경우에는 가운데 위치에서 시작하도록 하려면 IMAGE_START_POS_CENTER;
					if( ComicViewMgr.getInstance().goPrevPage() ) {
						Logs.e( "goMovePage - 1" );
						if( ComicViewMgr.getInstance().getCurrentPageCnt() == 1 ) {
							mImageStartPos = IMAGE_START_POS_ZERO;
						} else {
							mImageStartPos = IMAGE_START_POS_CENTER;
						}
					}
				}					
			} else {
				
				// for click event
				Logs.e( "goMovePage - 2" );
				mImageStartPos = IMAGE_START_POS_ZERO;

				// 확대가 과하지 않을 때만 흐름 애니메이션을 실행한다.
				if (mFlowAniScaleHeight <= (imageView.getHeight()*2)) {
					ComicViewMgr.getInstance().flowNextPageMove( 0, value );
				}
			}
						
		}

	}
	
	private boolean mIsDragged;

        
	public boolean onTouch( View v, MotionEvent event ) {
		
		ImageView imageView = (ImageView) v;
		
		// Cleared on every event, so only the page turn in this same ACTION_UP sets where
		// matrixTurning places the image.
		mImageStartPos = IMAGE_START_POS_NONE;
		int pageCenter = imageView.getWidth() / 2;

		float value[] = new float[ 9 ];
		mMatrix.getValues( value );

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set( mMatrix );
			start.set( event.getX(), event.getY() );
			mode = DRAG;								// 드래그 상태
			break;
			
		case MotionEvent.ACTION_POINTER_DOWN:			// 멀티터치 발생
			oldDist = spacing( event );
			// Zoom starts only when the fingers are more than 10 px apart, which keeps the later
			// newDist/oldDist ratio away from tiny divisors.
			if( oldDist > 10f ) {
				savedMatrix.set( mMatrix );
				midPoint( mid, event );
				mode = ZOOM;							// 줌 상태
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:				// 멀티터치 중 손가락이 떨어진 경우
			mode = NONE;
			break;
		case MotionEvent.ACTION_UP:
			mode = NONE;
			if( !mIsDragged ) {
				// The tap side comes from the touch-down point, not the release point.
				goMovePage( (int)start.x, imageView);
				ComicViewMgr.getInstance().resetAutoFlipHandler();
			} else {				
				if( mShowMenu ) {
					mShowMenu = false;
					try{
						mContext.showListMenu();
					}
					catch(NullPointerException e) {
						Log.e("oobs!", "NullPointerException");
					}
					
				}
				
			}
			mIsDragged = false;
			
			matrixTurning( mMatrix, imageView );
			imageView.setImageMatrix( mMatrix );	
			break;
		case MotionEvent.ACTION_MOVE:
			mIsDragged = true;
			if( mode == DRAG ) {						// 드래그에 의한 위치변화.
				// Each move is applied to the matrix saved at touch down, so offsets do not
				// accumulate. The same holds for the zoom scale.
				mMatrix.set( savedMatrix );		
				
				Logs.e("ACTION_MOVE event.getX() : " +event.getX());
				Logs.e("ACTION_MOVE event.getY() : " +event.getY());
				mMatrix.postTranslate( event.getX() - start.x, event.getY()	- start.y );		

				int x = (int) (event.getX() - start.x);
				// Positive y means the finger moved up.
				int y = (int) (start.y - event.getY());
				if( x < 0 ) { x *= -1; }
				// 위로 길게 끌어올린 경우에만 메뉴를 보여준다.
				if( x < 15 && ( y < 0 ? y * -1 : y ) < 15 ) {
					mIsDragged = false;
				} else if( x < 50 && y > 150 ) {
					mShowMenu = true;
				} else {
					mShowMenu = false;
				}
			} else if( mode == ZOOM ) {					// 멀티터치(줌)에 의한 변화.
				float newDist = 0;
				try {
					newDist = spacing( event );
				} catch( IllegalArgumentException e ) {
					Logs.printException(e);
				}
				if( newDist > 10f ) {
					mMatrix.set( savedMatrix );

					// The scale is relative to the finger distance at zoom start. For example, 100
					// px growing to 150 px gives 1.5x about the midpoint.
					float scale = newDist / oldDist;	
					mMatrix.postScale( scale, scale, mid.x, mid.y );
				}
			}
			
			matrixTurning( mMatrix, imageView );
			imageView.setImageMatrix( mMatrix );
			break;
		}
		return true;
	}
	
	// 두 손가락 사이의 거리를 계산하는 메소드
	private float spacing(MotionEvent event) throws IllegalArgumentException {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	
	// 두손가락 터치한 곳의 중점 계산.
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	
	/**
	 * Keeps the matrix within bounds. Translation is clamped against the right and bottom first,
	 * then the left and top, so if the image is smaller than the view the top-left wins until it
	 * is recentred below.
	 */
	private void matrixTurning(Matrix matrix, ImageView imageView) {
		
		float[] value = new float[9];
		matrix.getValues(value);
		float[] value2 = new float[9];
		savedMatrix2.getValues(value2);
		
		int width = imageView.getWidth();
		int height = imageView.getHeight();
		
		if( Utilities.SUPPORT_ADS ) {
			height = height - mAdsHeight;
		}
		
		Drawable drawable = imageView.getDrawable();
		if( drawable == null ) return;

	    int imageWidth = drawable.getIntrinsicWidth();
		int imageHeight = drawable.getIntrinsicHeight();

		// 현재 배율이 적용된 이미지 크기
		int scaleWidth = (int)( imageWidth * value[ Matrix.MSCALE_X ] );
		int scaleHeight = (int)( imageHeight * value[ Matrix.MSCALE_Y ] );

		if( value[ Matrix.MTRANS_X ] < width - scaleWidth )
			value[ Matrix.MTRANS_X ] = width - scaleWidth;
			
		if( value[ Matrix.MTRANS_Y ]  <	height - scaleHeight )
			value[ Matrix.MTRANS_Y ]  = height - scaleHeight;
				
		// 좌, 상단에 공백이 생기면 안된다.
		if( value[ Matrix.MTRANS_X ] > 0 )
			value[ Matrix.MTRANS_X ] = 0;
		if( value[ Matrix.MTRANS_Y ] > 0 )
			value[ Matrix.MTRANS_Y ] = 0;
		
		// 배율이 5.0배일때 더이상 줌이 먹지 않도록 한다.(max:5.0)
		if( value[ Matrix.MSCALE_X] > 5f || value[ Matrix.MSCALE_Y] > 5f ) {
			value[ Matrix.MSCALE_X] = value2[ Matrix.MSCALE_X];
			value[ Matrix.MSCALE_Y] = value2[ Matrix.MSCALE_Y];
			value[ Matrix.MTRANS_X] = value2[ Matrix.MTRANS_X];
			value[ Matrix.MTRANS_Y] = value2[ Matrix.MTRANS_Y];
		}
		
		// 이미지가 화면 안에 들어가는지 확인한다.
		if( !( imageWidth > width || imageHeight > height ) ) {
			
			// 배율이 1보다 작아지지 않도록 한다.
			if(value[ Matrix.MSCALE_X] < 1)		value[ Matrix.MSCALE_X] = 1;
			if(value[ Matrix.MSCALE_Y] < 1)		value[ Matrix.MSCALE_Y] = 1;
			
		} else {
			
			// 세로 이미지는 한 페이지, 가로 이미지는 두 페이지 너비를 기준으로 한다.
			int fakeScale = 1;
			
			if(imageWidth < imageHeight) {
				fakeScale = 1;
			}
			else {
				fakeScale = 2;
			}
			// A large image zoomed below the fitted size on both axes snaps back to fit the
			// height. Its width is capped at one view width for portrait images and two for
			// landscape.
			if(scaleWidth < width*fakeScale && scaleHeight < height) {
				value[ Matrix.MSCALE_X ] = height /(float) imageHeight;
		    	value[ Matrix.MSCALE_Y ] = value[ Matrix.MSCALE_X ];
		    	int tempScaleWidth = (int)( value[ Matrix.MSCALE_X ] * imageWidth );
		    	if( tempScaleWidth > ( width*fakeScale ) ) {     // 너비가 기준을 넘으면 기준 너비에 맞춘다.
		    		value[ Matrix.MSCALE_X ] = (  width * fakeScale ) / (float)imageWidth;
			    	value[ Matrix.MSCALE_Y ] = value[ Matrix.MSCALE_X ];
		    	}
			}
			
		}
		
		scaleWidth = (int)( value[ Matrix.MSCALE_X ] * imageWidth );
		scaleHeight = (int)( value[ Matrix.MSCALE_Y ] * imageHeight );
	    
		if( scaleWidth <= width ) {
			value[ Matrix.MTRANS_X ] = (width / 2.0f) - (scaleWidth / 2.0f);
		} else {
		// 여러페이지 일 때만 설정규칙 사용.
			if( mImageStartPos == IMAGE_START_POS_ZERO )
				value[ Matrix.MTRANS_X ] = 0;
			else if( mImageStartPos == IMAGE_START_POS_CENTER )
				value[ Matrix.MTRANS_X ] = ( scaleWidth - width ) * -1;
		}
		
		if( scaleHeight <= height ) {
			value[ Matrix.MTRANS_Y ] = ( height / 2.0f ) - ( scaleHeight / 2.0f );
		}
		
		
		mFlowAniScaleHeight = scaleHeight;
		
		matrix.setValues( value );
		// Stored as the last accepted state for the 5x limit above.
		savedMatrix2.set( matrix );

	}
	
	// 화면에 맞추기 등에 쓰이는 함수. onLayout에서 다시 초기화되도록 mIsInit값만 false로 만들어 줌.
	public void fitScreenSize() {
		mIsInit = false;
	}
	
	// 시작하는 이미지의 좌표조정을 위한 함수
	public void setInitImageXPos() {
		mIsFirstLoad = false;
	}

	public void setReadRightToLeft(boolean value) {
		mRightToLeft = value;
	}
	

	//현재 matrix의 값들을 리턴해준다.
	public float[] getValueOfMatrix() {
		float[] value = new float[9];
		mMatrix.getValues(value);
		return value;
	}
	
	//왼쪽 동작 버튼을 눌렀을 때의 기능이 들어간다.
	public void clickLeftButtonProc() {
		// x = 40 lands in the left half whenever the view is wider than 80 px. The right button
		// uses width minus 40 in the same way.
		goMovePage(40, this);
		matrixTurning( mMatrix, this );
		
		setImageMatrix(mMatrix);
		invalidate();
	}
	
	//오른쪽 동작 버튼을 눌렀을 때의 기능이 들어간다.
	public void clickRightButtonProc() {
		
		
		Logs.e( "matriximageview - getWidth() : " + getWidth());
		
		goMovePage(getWidth()-40, this);
		matrixTurning( mMatrix, this );
		
		setImageMatrix(mMatrix);
		invalidate();
	}
	
}
