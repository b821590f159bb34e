/*
 * Holds a drawable resource id with a scale, top adjustment, horizontal scale and left adjustment,
 * set in the constructor by switching on the id.
 */
package com.cyrilin.camera;

import android.content.Context;

public class GhostImage {
	
	Context mContext;
	public int mRid ;
	public float mScale;
	public float mTopAdj;
	public float xScale = 1;
	public float leftAdj = 0;
	
	public GhostImage( Context context ,int rid){
		mContext = context;
        mRid = rid;
        // Ids not listed keep mScale and mTopAdj at 0; left and right also leave mTopAdj at 0.
        switch (rid){
        case R.drawable.center:
        	mTopAdj =-1f;
        	mScale = 1.2f;
        	break;
        case R.drawable.left:
        	mScale = 1.2f;
        	break;
        case R.drawable.right:
        	mScale = 1.2f;
        	break;
        	
        }
    }

}
