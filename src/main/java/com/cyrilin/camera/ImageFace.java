/*
 * Bundles a bitmap with a copy of its face rectangles; a null list leaves mRects null.
 */
package com.cyrilin.camera;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Rect;

public class ImageFace {
	
	public Bitmap mImg;
	public List<Rect> mRects ;
	
	public ImageFace(Bitmap img, List<Rect>rects ){
		mImg = img;
		// Copying the list keeps later changes to the caller's list out of this one.
		if(rects != null ){
			mRects = new ArrayList<Rect>();
			mRects.addAll(rects);
		}
	}
	
	public Bitmap getBitmap(){
		return mImg;
	}
	
	public List<Rect> getFaces(){
		return mRects;
	}

}
