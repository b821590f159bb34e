/*
 * Stores a drawable resource id with a scale factor and a top offset, both picked when constructed
 * by switching on the id.
 */
package com.cyrilin.camera;

import android.content.Context;

public class MaskImage {
	Context mContext;
	public int mRid ;
	public float mScale;
	public float mTopAdj;
	
	public MaskImage( Context context ,int rid){
		mContext = context;
        mRid = rid;
        // Ids other than these five leave mScale and mTopAdj at 0.
        switch (rid){
        case R.drawable.mask:
        	mScale = 1.4f;
        	mTopAdj = 0f;
        	break;
        case R.drawable.man_grey:
        	mScale = 1.0f;
        	mTopAdj = 0.125f;
        	break;
        case R.drawable.green_normal:
        	mScale = 1.4f;
        	mTopAdj = 0.3f;
        	break;
        case R.drawable.blue_normal:
        	mScale = 1.4f;
        	mTopAdj = 0.3f;
        	break;
        case R.drawable.black_big:
        	mScale = 1.0f;
        	mTopAdj = 0.2f;
        	break;
        }
    }

}
