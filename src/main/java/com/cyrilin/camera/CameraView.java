/*
 * Runs camera preview frames through face detection and supplies converted bitmaps with face
 * rectangles to the base class, acting as the listener for effect and scene dialogs. The
 * constructor copies a bundled LBP face cascade to a file, loads it, then prepares mode 0 assets.
 * loadCascade builds the overlay list for the chosen mode (masks, fake faces, ghosts or a
 * full-frame picture) and picks a random starting index. surfaceChanged allocates the OpenCV
 * buffers that processFrame fills, and run releases them when the base loop ends; both lock on
 * this. setSene maps a dialog choice to camera color effect, white balance and scene mode.
 */
package com.cyrilin.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

public class CameraView extends CameraViewBase implements EffectDialog.CascadeChange, SceneDialog.SceneChangeListener {
	private static final String TAG = "HalloweenCamera::CameraView";

	private CascadeClassifier mCascade;
    private Mat mYuv;
    private Mat mRgba;
    private Mat mGray;
    private Context mContext;
    private Camera.Parameters   mParams;

    static {
        nu.pattern.OpenCV.loadLocally();
    }
    
    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        try {
        	// load cascade file from application resources
            InputStream is = mContext.getResources().openRawResource(R.raw.lbpcascade_frontalface);
            // CascadeClassifier loads from a file path, so the raw resource is copied into a
            // private app directory first.
            File cascadeDir = mContext.getDir("cascade", Context.MODE_PRIVATE);
            File cascadeFile = new File(cascadeDir, "mode.xml");
            FileOutputStream os = new FileOutputStream(cascadeFile);

            byte[] buffer = new byte[4096];
            int bytesRead = 0;
            while ((bytesRead = is.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
            is.close();
            os.close();

            mCascade = new CascadeClassifier(cascadeFile.getAbsolutePath());
            // An empty classifier becomes null, which makes processFrame skip detection and return
            // a null face list.
            if (mCascade.empty()) {
                mCascade = null;
            }

            // the classifier is loaded, so remove the temporary cascade files
            cascadeFile.delete();
            cascadeDir.delete();

        } catch (IOException e) {
            e.printStackTrace();
        }
        
        loadCascade(EffectDialog.MASK);
    }
    
    @Override
    public void loadCascade(int mode){
    	// Mode 0 is masks, 1 fake faces, 2 ghosts and 3 a frame picture; any other value only
    	// stores the mode.
    	mMode = mode;
		
		if(mode == EffectDialog.MASK){
			// The frame overlay exists only after mode 3 has run once, hence the null check before
			// hiding it.
			if(frameImage != null)
				frameImage.setVisibility(GONE);
			
			//MASK PREPARATION
			masks = new ArrayList<MaskImage>();
								
			MaskImage iv = new MaskImage(mContext, R.drawable.man_grey);		
			masks.add(iv);
			
			iv = new MaskImage(mContext, R.drawable.mask);
			masks.add(iv);
			
			iv = new MaskImage(mContext, R.drawable.black_big);
			masks.add(iv);
			
			iv = new MaskImage(mContext, R.drawable.blue_normal);
			masks.add(iv);
			
			iv = new MaskImage(mContext, R.drawable.green_normal);
			masks.add(iv);
			
			Random generator = new Random();
			// idStart is a random index into the list just built, e.g. 0 to 4 for the five masks.
			idStart = generator.nextInt(masks.size());
			
		}
		else if(EffectDialog.FACE == mode) {//FakeFace preparation
	    	if(frameImage != null)
				frameImage.setVisibility(GONE);
			
	    	fakeFaces = new ArrayList<FaceImage>();

			FaceImage fi = new FaceImage(mContext, R.drawable.face_a);
			fakeFaces.add(fi);
			
			fi = new FaceImage(mContext, R.drawable.face_b);
			fakeFaces.add(fi);
			
			fi = new FaceImage(mContext, R.drawable.face_c);
			fakeFaces.add(fi);
			
			fi = new FaceImage(mContext, R.drawable.face_d);
			fakeFaces.add(fi);
			
			fi = new FaceImage(mContext, R.drawable.face_e);
			fakeFaces.add(fi);
			
			Random generator = new Random();
			idStart = generator.nextInt(fakeFaces.size());
			
	    }
		else if(EffectDialog.BODY == mode) {//GHOST preparation
			if(frameImage != null)
				frameImage.setVisibility(GONE);
						
			ghosts = new ArrayList<GhostImage>();
			
			GhostImage fi = new GhostImage(mContext, R.drawable.left);
			ghosts.add(fi);
			
			fi = new GhostImage(mContext, R.drawable.right);
			ghosts.add(fi);
			
			fi = new GhostImage(mContext, R.drawable.center);
			ghosts.add(fi);
			
			Random generator = new Random();
			idStart = generator.nextInt(ghosts.size());
			
	    }
		
		else if(EffectDialog.FRAME == mode) {//FRAME preparation
			frames = new ArrayList<FrameImage>();
			
			FrameImage fi = new FrameImage(mContext, R.drawable.house);
			frames.add(fi);
			
			Random generator = new Random();
			idStart = generator.nextInt(frames.size());

			fi = frames.get(idStart);
			
			// The frame picture is stretched to the camera frame size so it covers the whole
			// preview.
			Bitmap source = ((BitmapDrawable)mContext.getResources().getDrawable(fi.mRid)).getBitmap();
			Bitmap scaledFrame = Bitmap.createScaledBitmap(source, getFrameWidth(), getFrameHeight(), true);
			
			frameImage = (ImageView) getRootView().findViewById(R.id.frame);
			frameImage.setImageBitmap(scaledFrame);
			frameImage.setVisibility(VISIBLE);
			
	    }		
    }
    
    @Override
    protected ImageFace processFrame(byte[] data) {
    	// Returns null until surfaceChanged has allocated the Mats, and again after run releases
    	// them.
    	if(mYuv == null || mRgba == null)
    		return null;
    	
        // The preview data is NV21: a full-height luminance plane followed by half-height
        // interleaved chroma, which is why mYuv has height * 1.5 rows.
        mYuv.put(0, 0, data);
        Imgproc.cvtColor(mYuv, mRgba, Imgproc.COLOR_YUV420sp2RGB, 4);

        List<Rect> faces = null;
        
        // Detection is skipped in frame mode, so faces stays null there.
        if(mCascade != null && mMode != EffectDialog.FRAME) {
			int height = mGray.rows();
			// Minimum face side is a fraction of the frame height, e.g. 480 rows with a fraction
			// of 0.2 gives 96 pixels.
			int faceSize = Math.round(height * HalloweenCamera.mMinFaceSize);
			faces = new LinkedList<Rect>();
			MatOfRect found = new MatOfRect();
			// Scale factor 1.05 enlarges the search window by 5% per step; at least 2 overlapping
			// hits are needed to keep a face.
			mCascade.detectMultiScale(mGray, found, 1.05, 2, 2, // flags: CV_HAAR_SCALE_IMAGE
			new Size(faceSize, faceSize));
			faces.addAll(found.toList());
		}
        
        Bitmap bmp = Bitmap.createBitmap(mRgba.cols(), mRgba.rows(), Bitmap.Config.ARGB_8888);
        if (Utils.matToBitmap(mRgba, bmp)) {
            return new ImageFace(bmp, faces);
        } else {
            // When conversion fails the new bitmap is recycled and the frame is dropped.
            bmp.recycle();
            return null;
        }
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.surfaceChanged(holder, format, width, height);
        synchronized (this) {
            // Releases the Mats of an earlier surface change before making new ones.
            if (mYuv != null)
                mYuv.release();
            if (mGray != null)
                mGray.release();
            if (mRgba != null)
                mRgba.release();
            // initialize Mats before usage
            mYuv = new Mat(getFrameHeight() + getFrameHeight() / 2, getFrameWidth(), CvType.CV_8UC1);
            // mGray is a view of the first getFrameHeight rows, the luminance plane, so detection
            // reads grayscale without a separate conversion.
            mGray = mYuv.submat(0, getFrameHeight(), 0, getFrameWidth());

            mRgba = new Mat();
        }
    }

    @Override
    public void run() {
        super.run();

        synchronized (this) {
            // Explicitly deallocate Mats
            if (mRgba != null)
                mRgba.release();
            if (mGray != null)
                mGray.release();
            if (mYuv != null)
                mYuv.release();

            mRgba = null;
            mGray = null;
            mYuv = null;
        }
    }

	@Override
	public void setSene(int choice) {
		// Each case reads fresh parameters, applies the requested setting only if the device lists
		// it, and resets the other two settings to auto or none; SCENE_AUTO resets all three.
		switch(choice){
		case SceneDialog.SCENE_BLACK_WHITE:
			String effect = Camera.Parameters.EFFECT_MONO;
			
			mParams = mCamera.getParameters();
			
			if (isSupported(effect, mParams.getSupportedColorEffects()))
			    mParams.setColorEffect(effect);

			mParams.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
			mParams.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
			
			break;
			
		case SceneDialog.SCENE_DAY_LIGHT:
			String whiteBalance = Camera.Parameters.WHITE_BALANCE_DAYLIGHT;
			
			mParams = mCamera.getParameters();
			
			if (isSupported(whiteBalance, mParams.getSupportedWhiteBalance()))
				mParams.setWhiteBalance(whiteBalance);
			
			mParams.setColorEffect(Camera.Parameters.EFFECT_NONE);
			mParams.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
			
			break;
			
		case SceneDialog.SCENE_NIGHT:
			String sceneMode = Camera.Parameters.SCENE_MODE_NIGHT;
			
			mParams = mCamera.getParameters();
			
			if (isSupported(sceneMode, mParams.getSupportedSceneModes()))
				mParams.setSceneMode(sceneMode);
			
			mParams.setColorEffect(Camera.Parameters.EFFECT_NONE);
			mParams.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
			
			break;
			
		case SceneDialog.SCENE_INDOOR:
			sceneMode = Camera.Parameters.SCENE_MODE_PARTY;
			
			mParams = mCamera.getParameters();
			
			if (isSupported(sceneMode, mParams.getSupportedSceneModes()))
				mParams.setSceneMode(sceneMode);
			
			mParams.setColorEffect(Camera.Parameters.EFFECT_NONE);
			mParams.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
			
			break;
			
		case SceneDialog.SCENE_CANDLE:
			sceneMode = Camera.Parameters.SCENE_MODE_CANDLELIGHT;
			
			mParams = mCamera.getParameters();
			
			if (isSupported(sceneMode, mParams.getSupportedSceneModes()))
			    mParams.setSceneMode(sceneMode);
			
			mParams.setColorEffect(Camera.Parameters.EFFECT_NONE);
			mParams.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
			
			break;
			
		case SceneDialog.SCENE_AUTO:
			mParams = mCamera.getParameters();
			
			mParams.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
			mParams.setColorEffect(Camera.Parameters.EFFECT_NONE);
			mParams.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
			
			break;
		}
			
		// Parameters are only changed in the copy until this call applies them to the camera.
		mCamera.setParameters(mParams);
	}
	
	private static boolean isSupported(String value, List<String> supported) {
	    // A null list counts as unsupported.
	    return supported == null ? false : supported.indexOf(value) >= 0;
	}
}
