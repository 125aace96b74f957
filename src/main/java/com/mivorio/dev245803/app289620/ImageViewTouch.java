package com.mivorio.dev245803.app289620;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ImageViewTouch extends ImageViewTouchBase {

	protected float scaleStep;
	protected int zoomDirection;
	
	public ImageViewTouch(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Double-tap zoom cycle. While zooming in, it steps up from scale if scale + 2 * scaleStep <= max.
	 * With scale 1, step 1 and max 4, it returns 2. Otherwise it returns max and turns around, and
	 * the next call returns 1 and zooms in again.
	 */
	protected final float nextDoubleTapScale(float scale, float max) {
		if (zoomDirection == 1) {
			if (scaleStep * 2.0f + scale <= max) {
				return scale + scaleStep;
			}
			zoomDirection = -1;
			return max;
		}
		zoomDirection = 1;
		return 1;
	}

	protected int touchSlop;
	protected ImageGestureListener gestureListener;
	protected ImageScaleListener scaleListener;
	protected GestureDetector gestureDetector;
	ScaleDetector scaleDetector;
	protected float baseScale;
	protected boolean pinched;

	@Override
	protected final void init() {
		super.init();
		touchSlop = ViewConfiguration.getTouchSlop();
		gestureListener = new ImageGestureListener(this);
		scaleListener = new ImageScaleListener(this, (byte) 0);

		// pick the scale detector by API level
		if(Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO){
			scaleDetector = new BasicScaleDetector(getContext());			
		}
		else{			
			scaleDetector = new AdvancedScaleDetector(getContext());			
		}
		scaleDetector.listener = scaleListener; 

		if(Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO){
			gestureDetector = new GestureDetector(getContext(), gestureListener);
		} else {
			gestureDetector = new GestureDetector(getContext(), gestureListener, null, true);
		}

		baseScale = 1.0f;
		scaleStep = getMaxZoom() / 3f;
		zoomDirection = 1;
	}

	@Override 
	protected final void onScaleChanged(float newscale) {
		super.onScaleChanged(newscale);

		// Only scale changes made outside a pinch become the new baseScale.
		if (!scaleDetector.isInProgress()) {
			baseScale = newscale;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);

		// While a pinch is in progress, taps and flings are withheld from the gesture detector.
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}

		// Masking drops the pointer index, so secondary-finger events match the cases below.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_DOWN:
			pinched = false;
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// On release, zoom snaps back inside the range from 1 to the maximum.
			if (getScale() < 1f) {
				zoomTo(1f, 50f);
			}
			if (getScale() > getMaxZoom()) {
				zoomTo(getMaxZoom(), 500f);
			}			
			break;
		}
		return true;
	}

}
