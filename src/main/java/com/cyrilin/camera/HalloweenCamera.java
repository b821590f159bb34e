/*
 * Runs a full-screen landscape camera screen that hosts a CameraView and four half-screen buttons,
 * one in each quadrant. A confirmed tap shows the buttons with slide-in animations, and a delayed
 * handler message hides them again. The buttons switch between single and group face size, open
 * scene and effect dialogs bound to the camera view, or move to PreviewActivity. The shutter
 * requests one picture until onResume clears the static isPressed flag. onResume and onPause start
 * and stop the camera preview, and viewMode and mMinFaceSize are shared as public statics.
 */
package com.cyrilin.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

public class HalloweenCamera extends Activity {
	private static final String TAG = "HalloweenCamera::Activity";
	
	/**
	 * Preview mode ids; viewMode holds the current one and starts at RGBA.
	 */
	public static final int VIEW_MODE_RGBA = 0;
	public static final int VIEW_MODE_GRAY = 1;
	public static final int VIEW_MODE_CANNY = 2;
	public static final int VIEW_MODE_SEPIA = 3;
	public static final int VIEW_MODE_SOBEL = 4;
	public static final int VIEW_MODE_BLUR = 5;
	public static final int VIEW_MODE_ZOOM = 6;
	public static final int VIEW_MODE_NIGHT = 7;
	
	public static int        viewMode = VIEW_MODE_RGBA;
	
	private CameraView mCameraView;
	
	private SceneDialog  mSceneDiag;
	
	private MenuItem           mItemPreviewRGBA;
    private MenuItem           mItemPreviewGray;
    private MenuItem           mItemPreviewCanny;
    private MenuItem           mItemPreviewSepia;
    private MenuItem           mItemPreviewSobel;
    private MenuItem           mItemPreviewBlur;
    private MenuItem           mItemPreviewZoom;
    private MenuItem           mItemPreviewNight;

    /**
     * Static so the shutter button can be reached without an activity reference; it is reassigned
     * in each onCreate.
     */
    public static Button takePicture;
    private GestureDetector      mGestureDetector;

    private Animation mRightAppear;
    private Animation mRightDisappear;
    private Animation mLeftAppear;
    private Animation mLeftDisappear;

	private boolean mPausing;
	
	private Button headBtn;
	private Button sceneBtn;
	private Button styleBtn;
	private Button previewBtn;
	
	private boolean          mPreviewRunning = false;
	private EffectDialog modelDiag = null;

	/**
	 * Every message hides the buttons, whatever its content; messages are built with new
	 * Message(), so their what is 0, which removeMessages(0) in onTapped matches.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
				hideButtons();
		}
	};
	/**
	 * Static shutter guard: the first press sets it so repeated presses are ignored, and onResume
	 * clears it.
	 */
	public static boolean isPressed = false;
	// Minimum face size for detection: large in single mode, small in group mode
	public static float mMinFaceSize = 0.3f;
	/**
	 * 0 is single-face mode and 1 is group mode; headListener toggles it.
	 */
	int mode = 0;
	View.OnClickListener headListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each click flips mode and the static face-size threshold together, for example from
			// 0 and 0.3 to 1 and 0.1, and swaps the icon to match.
			if( mode == 0){
				v.setBackgroundResource(R.drawable.group_icon);
				mode = 1;
				mMinFaceSize = 0.1f;
			}else{
				v.setBackgroundResource(R.drawable.single_icon);
				mode = 0;
				mMinFaceSize = 0.3f;
				
			}
		}
	};
	View.OnClickListener sceneClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The dialog is created on the first click and reused afterwards, still bound to the
			// same camera view.
			if( mSceneDiag == null){
	            
		        mSceneDiag = new SceneDialog(HalloweenCamera.this,mCameraView);
	        }
	        mSceneDiag.show();
		}
	};
	View.OnClickListener adjustHeadsizeListener= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showButtons();
		}
	};
	View.OnClickListener modelListener= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(modelDiag == null){
				
				modelDiag = new EffectDialog(HalloweenCamera.this,mCameraView);
			}
			modelDiag.show();
		}
	};
	View.OnClickListener previewListener= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			 // This activity is finished after the preview screen starts instead of staying on the
			 // back stack.
			 Intent viewIntent = new Intent( HalloweenCamera.this ,PreviewActivity.class); 
			 startActivity(viewIntent) ;
			 HalloweenCamera.this.finish() ; 
		}
	};
	View.OnClickListener takePictureListener = new View.OnClickListener() {
    	@Override
    	public void onClick(View v) {
    		// Further presses are ignored until isPressed is cleared, so only one capture is
    		// requested at a time.
    		if(isPressed){
    			Log.i(TAG, "is pressed");
    		}else{
    			isPressed = true;
    			mCameraView.takePicture();
    		}
    	}
    };


	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,	  
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        setContentView(R.layout.main);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        mCameraView = (CameraView) findViewById(R.id.camera);
		 
		 takePicture = (Button) findViewById(R.id.take_picture);
		 takePicture.setSoundEffectsEnabled(false);
	     takePicture.setOnClickListener(takePictureListener);
	     
	     mGestureDetector = new GestureDetector(this,new TapGestureListener());
	     // Screen size in pixels, used to give each button half the width and half the height.
	     DisplayMetrics dm = new DisplayMetrics();    
	     getWindowManager().getDefaultDisplay().getMetrics(dm);   
	     int screenWidth = dm.widthPixels;                 
	     int screenHeight = dm.heightPixels; 
	     
	     headBtn = (Button)findViewById(R.id.head_size);
	     headBtn.setOnClickListener(headListener);
	     // Each button gets a copy of layout params with margins that place it in a quadrant; on
	     // an 800x480 screen each is 400x240, with head at (0,0), scene at (0,240), style at
	     // (400,0) and preview at (400,240).
	     ViewGroup.LayoutParams vlp = headBtn.getLayoutParams();
	     ViewGroup.MarginLayoutParams mp = new RelativeLayout.LayoutParams(vlp);
	     mp.leftMargin = 0;
	     mp.topMargin = 0;
	     RelativeLayout.LayoutParams lp_head = new RelativeLayout.LayoutParams(mp);
	     lp_head.width = screenWidth / 2;                 
	     lp_head.height = screenHeight / 2;
	     headBtn.setLayoutParams(lp_head);
	     
  	     sceneBtn = (Button)findViewById(R.id.scene_model);
  	     sceneBtn.setOnClickListener(sceneClickListener);
	     vlp = sceneBtn.getLayoutParams();
	     mp = new ViewGroup.MarginLayoutParams(vlp);
	     mp.leftMargin = 0;
	     mp.topMargin = screenHeight / 2;
	     RelativeLayout.LayoutParams lp_scene = new RelativeLayout.LayoutParams(mp);
	     lp_scene.width = screenWidth / 2;                 
	     lp_scene.height = screenHeight / 2;
	     sceneBtn.setLayoutParams(lp_scene);
	     
	     
   	     styleBtn = (Button)findViewById(R.id.style);
   	     styleBtn.setOnClickListener(modelListener);
	     vlp = styleBtn.getLayoutParams();
	     mp = new ViewGroup.MarginLayoutParams(vlp);
	     mp.leftMargin = screenWidth / 2;
	     mp.topMargin = 0;
	     RelativeLayout.LayoutParams lp_style = new RelativeLayout.LayoutParams(mp);
	     lp_style.width = screenWidth / 2;                 
	     lp_style.height = screenHeight / 2;
	     styleBtn.setLayoutParams(lp_style);

	     previewBtn = (Button)findViewById(R.id.preview);
	     previewBtn.setOnClickListener(previewListener);
	     // Layout params are copied from styleBtn, not previewBtn; only the margins and size set
	     // below differ.
	     vlp = styleBtn.getLayoutParams();
	     mp = new ViewGroup.MarginLayoutParams(vlp);
	     mp.leftMargin = screenWidth / 2;
	     mp.topMargin = screenHeight / 2;
	     RelativeLayout.LayoutParams lp_preview= new RelativeLayout.LayoutParams(mp);
	     lp_preview.width = screenWidth / 2;                 
	     lp_preview.height = screenHeight / 2;
	     previewBtn.setLayoutParams(lp_preview);

	     showButtons();
	     
		 // Buttons are shown at start and hidden by the handler after 5 seconds, unless a tap
		 // has replaced that hide with its own.
		 mHandler.sendMessageDelayed(new Message(), 5000); 
		 
    }

	@Override
    public void onBackPressed() {
		// Finishes, then ends the whole process with exit status 0 instead of returning to the
		// system.
		this.finish();
		System.runFinalizersOnExit(true);
		System.exit(0);
    }
	protected void onDestroy() {
        super.onDestroy();
    }
	/**
	 * Makes all four buttons visible and slides them in, style and preview from the right and head
	 * and scene from the left; each animation is loaded once and shared by the two buttons on its
	 * side.
	 */
	protected void showButtons() {
		 headBtn.setVisibility(View.VISIBLE);
		 sceneBtn.setVisibility(View.VISIBLE);
		 styleBtn.setVisibility(View.VISIBLE);
		 previewBtn.setVisibility(View.VISIBLE);
		 if(mRightAppear == null){
		        mRightAppear = AnimationUtils.loadAnimation(this, R.anim.right_appear);
		 }
		 if(mLeftAppear == null){
		        mLeftAppear = AnimationUtils.loadAnimation(this, R.anim.left_appear);
		 }
		 styleBtn.startAnimation(mRightAppear);
		 previewBtn.startAnimation(mRightAppear);
		 headBtn.startAnimation(mLeftAppear);
		 sceneBtn.startAnimation(mLeftAppear);
	}

	/**
	 * Sets all four buttons visible first, so every GONE check below passes and each button plays
	 * its disappear animation even if it was already hidden.
	 */
	protected void hideButtons() {
		 headBtn.setVisibility(View.VISIBLE);
		 sceneBtn.setVisibility(View.VISIBLE);
		 styleBtn.setVisibility(View.VISIBLE);
		 previewBtn.setVisibility(View.VISIBLE);
	        if (View.GONE != styleBtn.getVisibility()) {
	        	styleBtn.setVisibility(View.GONE);
	        	if(mRightDisappear == null){
			        mRightDisappear = AnimationUtils.loadAnimation(this, R.anim.right_disappear);
			     }
	        	styleBtn.startAnimation(mRightDisappear);
	        }
	        if (View.GONE != previewBtn.getVisibility()) {
	        	previewBtn.setVisibility(View.GONE);
	        	if(mRightDisappear == null){
			        mRightDisappear = AnimationUtils.loadAnimation(this, R.anim.right_disappear);
			     }
	        	previewBtn.startAnimation(mRightDisappear);
	        }
	        if (View.GONE != headBtn.getVisibility()) {
	        	headBtn.setVisibility(View.GONE);
	        	if(mLeftDisappear == null){
			        mLeftDisappear = AnimationUtils.loadAnimation(this, R.anim.left_disappear);
			     }
	        	headBtn.startAnimation(mLeftDisappear);
	        }
	        if (View.GONE != sceneBtn.getVisibility()) {
	        	sceneBtn.setVisibility(View.GONE);
	        	if(mLeftDisappear == null){
			        mLeftDisappear = AnimationUtils.loadAnimation(this, R.anim.left_disappear);
			     }
	        	sceneBtn.startAnimation(mLeftDisappear);
	        }
	    }
	
	/**
	 * Only a confirmed single tap, not part of a double tap, triggers onTapped.
	 */
	private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {           
        	onTapped();
            return true;         
        }
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		// Passes every touch to the gesture detector and consumes it by returning true.
		super.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

	public void onTapped() {
		 showButtons();
		 // Each tap replaces the pending hide, so buttons hide 3 seconds after the latest tap.
		 mHandler.removeMessages(0);
		 mHandler.sendMessageDelayed(new Message(), 3000); 
    }
	@Override
	protected void onResume() {
		super.onResume();
		// Re-arms the shutter each time the activity comes back.
		isPressed = false;
		// Starts the preview at the display size only when the camera view exists and is not
		// already previewing.
		if (mCameraView != null && !mCameraView.mPreviewing) {
	        Display display = getWindowManager().getDefaultDisplay();
	        int width = display.getWidth();             
	        int height = display.getHeight(); 
			mCameraView.startPreview(width,height);
        }
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the camera while paused if a preview is running; onResume starts it again when
		// mPreviewing is false.
		if(mCameraView.mPreviewing){
			mCameraView.stopCamera();
		}
	}
}
