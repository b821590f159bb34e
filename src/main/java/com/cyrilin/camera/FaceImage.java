/*
 * Holds one cosmetic overlay: its drawable id and the scaling the camera view applies, where
 * xScale widens it horizontally.
 */
package com.cyrilin.camera;

import android.content.Context;

public class FaceImage {
    
    public float mScale = 1.0f;
    public float mTopAdj;
    public float xScale = 1.2f;
    public float leftAdj = .0f;

    public int mRid;
    Context mContext;

    public FaceImage(Context context, int rid) {
            mContext = context;
            mRid = rid;
    }

}
