package com.cyrilin.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery that moves exactly one picture per fling, whatever its speed, and reports single taps
 * to its TapListener.
 */
public class SingleStepGallery extends Gallery {

	private TapListener mTapListener;

	public SingleStepGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTapListener(TapListener l) {
		mTapListener = l;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling to the right shows the previous picture, to the left the next one.
		int key = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(key, null);
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (mTapListener != null) {
			mTapListener.onImageTapped();
		}
		return super.onSingleTapUp(e);
	}

	public interface TapListener {
		void onImageTapped();
	}
}
