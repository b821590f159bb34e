/*
 * Asks for the subject's distance in a single-choice dialog that is built on its first show and
 * reused after that, and reports a minimum face size to a FaceSizeChange listener.
 */
package com.cyrilin.camera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class FaceSizeDiag {

	private Context mContext;
	private FaceSizeChange mFaceChange;
	private AlertDialog mDiag;
	
	public FaceSizeDiag(Context context, FaceSizeChange l) {
		super();
		this.mContext = context;
		this.mFaceChange = l;
	}

	public void show() {
		if (mDiag == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("Distance");
			
			CharSequence des[] = new CharSequence[]{"Near", "Far Away"};
			
			builder.setSingleChoiceItems(des, -1, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Near maps to 0.3f and Far Away to 0.1f, the exact values CameraViewBase
					// compares its setting against; no item starts out selected.
					float size = 0.0f;
					if (which == 0) {
						size = 0.3f;
					} else if (1 == which) {
						size = 0.1f;
					}
					
					mFaceChange.changeMinFaceSize(size);
					dialog.dismiss();
				}
			});
			mDiag = builder.create();
		}
		
		mDiag.show();
	}
	
	public interface FaceSizeChange {
		void changeMinFaceSize(float size);
	}
}
