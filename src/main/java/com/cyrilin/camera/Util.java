/*
 * Hands out one shared click listener that does nothing. It is created on the first request, and
 * the synchronized getter makes concurrent first calls receive the same instance.
 */
package com.cyrilin.camera;

import android.view.View;

public class Util {
	private final static String TAG = "Util";

	private static View.OnClickListener sNullOnClickListener;
	
	private Util() {
    }
	
	public synchronized static View.OnClickListener getNullOnClickListener() {
        if (sNullOnClickListener == null) {
            sNullOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            };
        }
        return sNullOnClickListener;
    }
	
}
