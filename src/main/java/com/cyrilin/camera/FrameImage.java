/*
 * Pairs a context with a public drawable resource id, nothing more.
 */
package com.cyrilin.camera;

import android.content.Context;

public class FrameImage {
	
	Context mContext;
	public int mRid ;
	
	public FrameImage( Context context ,int rid){
		mContext = context;
        mRid = rid;
    }

}
