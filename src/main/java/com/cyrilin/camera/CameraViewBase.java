/*
 * Shows a live camera preview with overlays drawn on detected faces, and saves photos that carry
 * the same overlays. The constructor opens the camera and checks storage, and surfaceChanged then
 * calls startPreview. startPreview picks a preview size, sizes the view, registers this view for
 * preview frames and starts one drawing thread. Each frame given to onPreviewFrame is stored and
 * wakes that thread, which runs the subclass's processFrame, draws the returned bitmap centred and
 * adds the overlay chosen by the static mMode. takePicture sends the captured JPEG to
 * pictureCallBack, which redraws the overlays at photo scale, writes the file and restarts the
 * preview.
 */
package com.cyrilin.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.StatFs;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

import org.opencv.core.Rect;

/**
 * Subclasses supply only processFrame. The view itself serves as the surface callback, the preview
 * callback and the drawing thread's Runnable.
 */
public abstract class CameraViewBase extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback, Runnable {

	private static final String TAG = "Halloween::CameraViewBase";

	/**
	 * Null until the constructor opens it, and null again after stopCamera releases it;
	 * ensureCameraDevice then reopens it or reconnects to it.
	 */
	Camera mCamera = null;
	private SurfaceHolder mHolder;
	/**
	 * Latest raw preview buffer. onPreviewFrame writes it under the view's lock, and both the
	 * drawing thread and pictureCallBack read it.
	 */
	private byte[] mFrame;
	private boolean mThreadRun;
	private Thread mWorker;
	private int mFrameWidth;
	private int mFrameHeight;
	private Context mContext;
    /**
     * Estimate from calculatePicturesRemaining, where -1 means no writable storage and -2 means
     * the filesystem could not be queried; takePicture needs it above zero.
     */
    private int mPicturesRemaining;

    static Bitmap mTag = null;

	protected ImageView frameImage;
	/**
	 * Chooses which overlay both run() and pictureCallBack draw; it holds one of the EffectDialog
	 * constants and starts at masks.
	 */
	static int mMode = EffectDialog.MASK;
	public static float mScale = 1.2f;
	/**
	 * Overlay choices per mode. Each list must hold at least one entry before its mode is drawn,
	 * because the index is taken modulo the list's size.
	 */
	protected static List<MaskImage> masks;
    protected static List<FaceImage> fakeFaces;
    protected static List<GhostImage> ghosts;
    protected static List<FrameImage> frames;
	/**
	 * Faces from the latest preview frame that run() processed; pictureCallBack uses them for the
	 * FACE and BODY modes.
	 */
	private static List<Rect> detectedFaces;
    /**
     * First overlay index. Each photo advances it by one, so successive photos cycle through the
     * lists, while the live preview reads it without changing it.
     */
    protected static int idStart;

	/**
	 * Registering as holder callback is what lets surfaceChanged start the preview. Storage is
	 * checked once here and, if lacking, reported in a toast.
	 */
	public CameraViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
        ensureCameraDevice();
		mContext = context;
		mHolder = getHolder();
		mHolder.addCallback(this);
        checkStorage();
	}

    private void checkStorage() {
        mPicturesRemaining = calculatePicturesRemaining();
        updateStorageHint(mPicturesRemaining);
    }

    /**
     * Turns the codes from calculatePicturesRemaining into a toast: -1 means storage is being
     * prepared or absent, -2 means it could not be read, and any other value below 1 means space
     * is short. Positive values show nothing.
     */
    private void updateStorageHint(int remaining) {
        String noStorageText = null;

        if (remaining == -1) {
            if (Environment.MEDIA_CHECKING.equals(Environment.getExternalStorageState())) {
                noStorageText = mContext.getString(R.string.preparing_sd);
            } else {
                noStorageText = mContext.getString(R.string.no_storage);
            }
        } else if (remaining == -2) {
            noStorageText = mContext.getString(R.string.access_sd_fail);
        } else if (remaining < 1) {
            noStorageText = mContext.getString(R.string.not_enough_space);
        }

        if (noStorageText != null) {
            Toast.makeText(getContext(), noStorageText, Toast.LENGTH_LONG).show();
        }
    }

    private static boolean checkFsWritable() {
        // The picture folder must exist (or be creatable) and be writable.
        String directoryName = Environment.getExternalStorageDirectory().toString() + Constant.PIC_FOLDER;
        File directory = new File(directoryName);

        if (!directory.isDirectory()) {
            if (!directory.mkdirs()) {
                return false;
            }
        }
        return directory.canWrite();
    }

    public static boolean hasStorage() {
        return hasStorage(true);
    }

    /**
     * When write access is required, only a mounted card whose picture folder passes
     * checkFsWritable counts; otherwise a read-only mount is accepted too.
     */
    public static boolean hasStorage(boolean requireWriteAccess) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (requireWriteAccess) {
                return checkFsWritable();
            } else {
                return true;
            }
        } else if (!requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Divides free bytes by 1500000 and truncates: 1000 free blocks of 4096 bytes give 4096000
     * bytes, so 2 pictures. Returns -1 without usable storage and -2 when the stat throws.
     */
    public static int calculatePicturesRemaining() {
        try {
            if (!hasStorage()) {
                return -1;
            }
            String storageDirectory = Environment.getExternalStorageDirectory().toString();
            StatFs stat = new StatFs(storageDirectory);
            // The product is taken in float so that large cards cannot overflow int arithmetic.
            float remaining = ((float) stat.getAvailableBlocks()
                    * (float) stat.getBlockSize()) / (1500000);
            return (int) remaining;
        } catch (Exception ex) {
            // if we can't stat the filesystem then we don't know how many
            // pictures are remaining.
            Log.e(TAG, "Fail to access sdcard", ex);
            return -2;
        }
    }

    /**
     * Opens the default camera the first time. When a camera is already held, reconnect takes it
     * back, and a failure there is only printed.
     */
    public void ensureCameraDevice() {
        if (mCamera == null){
            mCamera = Camera.open();
        } else {
            try {
                mCamera.reconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Holds the preview size that startPreview chose; before the first start it is zero.
	 */
	public int getFrameWidth() {
		return mFrameWidth;
	}

	public int getFrameHeight() {
		return mFrameHeight;
	}

	/**
	 * Nothing happens here: the preview starts from surfaceChanged, which follows creation and
	 * carries the surface size.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
	}

	/**
	 * Keeps only the newest buffer and wakes the drawing thread waiting on this view. A frame
	 * arriving while that thread is busy just replaces mFrame, so slow processing drops frames
	 * rather than queueing them.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		synchronized (this) {
			mFrame = data;
			this.notify();
		}
	}

    /**
     * Builds the saved photo. It decodes the JPEG, reruns processFrame on the last preview frame,
     * and scales each overlay from preview coordinates to photo coordinates before writing the
     * file.
     */
    Camera.PictureCallback pictureCallBack = new Camera.PictureCallback() {
        @Override
		public void onPictureTaken(byte[] data, Camera camera) {
			Log.i(TAG, "onPictureTaken start");
			// With preview callbacks off, mFrame stays fixed while this method uses it; the
			// callbacks are set again at the end.
			mCamera.setPreviewCallback(null);
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 2 decodes at half width and height, so a 2048x1536 JPEG becomes
			// 1024x768.
			options.inSampleSize = 2;
			Bitmap origin = BitmapFactory.decodeByteArray(data, 0, data.length, options);

			// Detection reruns on the stored preview frame, so faces come back in preview
			// coordinates. If it returns null nothing is saved, but the preview still restarts
			// below.
			ImageFace faceImage = processFrame(mFrame);
			if (faceImage != null) {
				List<Rect> faces = faceImage.getFaces();
				Bitmap bmp = faceImage.getBitmap();
				
				Bitmap newBmp = Bitmap.createBitmap(origin.getWidth(), origin.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(newBmp);
				canvas.drawARGB (0, 0, 0, 0);	// 清除背景图
				
				canvas.drawBitmap(origin, 0, 0, null);
				// Ratio from preview to photo: a 1024x768 photo over a 640x480 preview gives 1.6
				// on both axes, and every preview position and size is multiplied by it.
				float xScale = (float) origin.getWidth() / bmp.getWidth();
				float yScale = (float) origin.getHeight() / bmp.getHeight();
				origin.recycle();
				bmp.recycle();
				
				// Takes the current idStart and advances the shared counter, so the next photo
				// starts one overlay further on.
				int id = idStart++;
				if (mMode == EffectDialog.MASK) {
					for (Rect r : faces) {
						// The index wraps and then advances, so faces get consecutive overlays:
						// with three masks and id 2, the faces get masks 2, 0 and 1.
						id = id % masks.size();
						MaskImage mi = masks.get(id++);
						
						// The mask is centred on the face and sized mScale times the face, and
						// mTopAdj lifts it by that fraction of the face height. A face spanning x
						// 100 to 200 with mScale 1.2 gives x = 150 - 60 = 90 before scaling.
						float x = (float) ((r.tl().x + r.br().x) / 2 - mi.mScale * r.width / 2);
						float y = (float) ((r.tl().y + r.br().y) / 2 - mi.mScale * r.height / 2 - mi.mTopAdj * r.height);
						int ww = (int) (mi.mScale * r.width * xScale);
						int hh = (int) (mi.mScale * r.height * yScale);
	
						Bitmap mask = ((BitmapDrawable) mContext.getResources()
								.getDrawable(mi.mRid)).getBitmap();
						Bitmap rzPic = Bitmap.createScaledBitmap(mask, ww, hh,
								true);
						canvas.drawBitmap(rzPic, x * xScale, y * yScale, null);
						rzPic.recycle();
						
						// 0.3f matches the value FaceSizeDiag reports for Near; at that setting
						// only the first face gets a mask.
						if (HalloweenCamera.mMinFaceSize == 0.3f) {
							break;
						}
					}
				} else if (mMode == EffectDialog.FACE) {
					// This mode iterates detectedFaces from the live preview, not the faces just
					// returned above.
					for (Rect r : detectedFaces) {
						// At 0.1f, the value FaceSizeDiag gives for Far Away, faces wider than 40%
						// of the preview are skipped: in a 640-pixel preview, any face over 256
						// pixels wide gets no cosmetic.
						if (HalloweenCamera.mMinFaceSize == 0.1f) {
							if ((float)r.width / getFrameWidth() > 0.4f) {
								continue;
							}
						}
						id = id % fakeFaces.size();
						FaceImage mi = fakeFaces.get(id++);
						
						// Width is stretched by the image's xScale. The top sits 15/32 of the
						// scaled height above the face centre, so 17/32 of the image lies below
						// it.
						float x = (float) ((r.tl().x + r.br().x) / 2 - mi.mScale * r.width / 2 * mi.xScale);
						float y = (float) ((r.tl().y + r.br().y) / 2 - mi.mScale * r.height * 15 / 32);
						int ww = (int) (mi.mScale * r.width * mi.xScale * xScale);
						int hh = (int) (mi.mScale * r.height * yScale);
	
						Bitmap mask = ((BitmapDrawable) mContext.getResources()
								.getDrawable(mi.mRid)).getBitmap();
						Bitmap rzPic = Bitmap.createScaledBitmap(mask, ww, hh,
								true);
		                Paint paint = new Paint();
		                // Alpha 100 out of 255 blends the overlay translucently into the photo.
		                paint.setAlpha(100);
						canvas.drawBitmap(rzPic, x * xScale, y * yScale, paint);
						rzPic.recycle();
						
						if (HalloweenCamera.mMinFaceSize == 0.3f) {
							break;
						}
					}
				} else if (mMode == EffectDialog.BODY) {
	            	// Only the first face gets a ghost, because the loop breaks after one pass.
	            	for (Rect r : detectedFaces) {
	            		id = id % ghosts.size();
	        			GhostImage gi = ghosts.get(id++);
                        
	        	        float x;
	        	        // When the face is nearer the left edge, the ghost's left edge lines up
	        	        // with the face's left edge; otherwise the ghost starts three scaled face
	        	        // widths left of the face. In a 640 preview, a face spanning 100 to 200
	        	        // has a left gap of 100 and a right gap of 440, so x is 100.
	        	        if(r.tl().x < (getFrameWidth()- r.br().x)){
	        	        	x = (float)(r.br().x) - r.width;        	        	
	        	        }else{
	        	        	x = (float) (r.tl().x - gi.mScale * r.width * 3);	
	        	        }

	            		// The ghost's top sits a quarter face height above the face, moved down by
	            		// mTopAdj face heights; the ghost is drawn four faces wide and six tall.
	            		float y = (float) r.tl().y - r.height / 4.0f + gi.mTopAdj * r.height;
                		
	                    Bitmap ghost = ((BitmapDrawable) mContext.getResources()
	                    			.getDrawable(gi.mRid)).getBitmap();

	                    Bitmap rzPic = Bitmap.createScaledBitmap(ghost, (int) (r.width * 4 * xScale), (int) (r.height * 6 * yScale), true);
	                    Paint paint = new Paint();
	                    paint.setAlpha(100);
	                    canvas.drawBitmap(rzPic, x * xScale, y * yScale, paint);
                    rzPic.recycle();
		            break;
	            	}
				}	else if (mMode == EffectDialog.FRAME) {
					// The frame is stretched over the whole photo and needs no face, but it still
					// advances through frames with the same wrap-around.
					id = id % frames.size();
					FrameImage fi = frames.get(id++);

					Bitmap mask = ((BitmapDrawable) mContext.getResources()
							.getDrawable(fi.mRid)).getBitmap();
					Bitmap rzPic = Bitmap.createScaledBitmap(mask, newBmp.getWidth(), newBmp.getHeight(), true);
					canvas.drawBitmap(rzPic, 0, 0, null);
					rzPic.recycle();
				}
				bmp.recycle();
				
				// A random UUID name keeps each saved photo from overwriting earlier ones in the
				// picture folder.
				String fileName = UUID.randomUUID().toString() + ".jpg";
				File folder = new File(Environment.getExternalStorageDirectory(), Constant.PIC_FOLDER);
				if(!folder.exists()){
					folder.mkdirs();
				}
				
				try {
					File file = new File(folder, fileName);
					if (!file.exists()) {
						file.createNewFile();
					}

					OutputStream stream = new FileOutputStream(file);
					// The bitmap is written as JPEG at quality 75 and recycled after the stream
					// closes.
					newBmp.compress(Bitmap.CompressFormat.JPEG, 75, stream);
					stream.close();
					newBmp.recycle();
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

            // Preview stops after a capture, so this restores the listener and restarts it. It
            // then re-enables the capture button and refreshes the storage estimate for the next
            // takePicture check.
            mCamera.setPreviewCallback(CameraViewBase.this);
            mCamera.startPreview();
            HalloweenCamera.isPressed = false;
            HalloweenCamera.takePicture.setClickable(true); //还可以继续点下去
            mPicturesRemaining = calculatePicturesRemaining();
			Log.i(TAG, "onPictureTaken end");
		}
	};

	/**
	 * Turns a raw preview buffer into a display bitmap plus face rectangles, or returns null to
	 * skip the frame. Callers recycle the returned bitmap, and both the drawing thread and
	 * pictureCallBack call this.
	 */
	protected abstract ImageFace processFrame(byte[] data);

	/**
	 * Captures only while the last estimate is above zero; otherwise it repeats the storage toast.
	 * The estimate is refreshed after each capture, so a full card blocks the next press.
	 */
	public void takePicture() {
        if (canTakePicture()) {
            mCamera.takePicture(shutterCallback, null, pictureCallBack);
        } else {
            updateStorageHint(mPicturesRemaining);
        }
	}

    private boolean canTakePicture() {
        return mPicturesRemaining > 0;
    }

    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {

        }
    };

	/**
	 * When the surface is destroyed, stop the camera preview and release the
	 * Camera.
	 * 
	 * @param holder
	 *            The SurfaceHolder of this view
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(mPreviewing) {
			stopCamera();
		}
	}

	public void stopCamera() {
	    // Clearing this ends the run() loop only after the thread wakes from its next wait, or when
	    // the view leaves its window.
	    mThreadRun = false;
	    // Stopping and releasing happen under the view lock, the same lock the drawing thread
	    // holds while it calls processFrame, so release does not interleave with processing.
	    if(null != mCamera && mPreviewing) {
	    synchronized (this) {
	    	mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
	    	}
	    }
	    mPreviewing = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// No frame comes once the screen is gone, so the drawing thread is woken to end.
		if (mWorker != null)
			mWorker.interrupt();
	}

	/**
	 * True from the end of startPreview until stopPreview or stopCamera runs; surfaceChanged and
	 * surfaceDestroyed read it to decide whether to restart or release.
	 */
	public boolean mPreviewing = false;
	/**
	 * When the surface changed, start the camera preview again.
	 * 
	 * @param holder
	 *            The SurfaceHolder of this view
	 * @param format
	 *            The format of the surface
	 * @param width
	 *            The width of the surface
	 * @param height
	 *            The height of the surface
	 */
    public void surfaceChanged(SurfaceHolder holder,  int format, int width, int height) {
		
        // Without a surface there is nothing to draw on, so the change is ignored.
        if(holder.getSurface() == null){
            return;
        }

        mHolder = holder;
        if (mCamera != null) {
            // After creation, any change restarts the preview; during creation the preview starts
            // only if it is not already running.
            if (!mPreviewing || !holder.isCreating()) {
			    startPreview(width, height);
            }
        }
    }

    private void stopPreview() {
    	if (null != mCamera && mPreviewing) {
        	mCamera.stopPreview();
    	}
        mPreviewing = false;
    }

    /**
     * Takes the camera back, stops a running preview, then picks the supported size whose height
     * is closest to h. The view is resized to that size and centred horizontally within w.
     */
    public void startPreview(int w, int h) {
        ensureCameraDevice();

    	if (mPreviewing) {
    		stopPreview();
    	}
    	
        Camera.Parameters parameters = mCamera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        mFrameWidth = w;
        mFrameHeight = h;

        // selecting optimal camera preview size
        {
            double minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                // Only height is compared, using a strict test: for h 480 with 800x480 listed
                // before 640x480, the first one wins.
                if (Math.abs(size.height - h) < minDiff) {
                    mFrameWidth = size.width;
                    mFrameHeight = size.height;
                    minDiff = Math.abs(size.height - h);
                }
            }
        }

        parameters.setPreviewSize(getFrameWidth(), getFrameHeight());
        // Copies the current layout params and then sets a left margin of half the spare width: a
        // w of 720 with a 640-wide preview gives 40.
        ViewGroup.MarginLayoutParams layPar = new RelativeLayout.LayoutParams(getLayoutParams());
        layPar.leftMargin = (w - getFrameWidth()) / 2;	// 居中显示
        layPar.topMargin = 0;

        RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(layPar);
        frameParams.width = getFrameWidth();
        frameParams.height = getFrameHeight();
        setLayoutParams(frameParams);
        
        mCamera.setParameters(parameters);

        try {
            mCamera.setPreviewCallback(this);
            // The camera gets no preview surface; what the user sees is what run() draws from the
            // preview callbacks.
            mCamera.setPreviewDisplay(null);
            mCamera.startPreview();
        } catch (Exception e) {
            Log.d(TAG, "Error starting camera preview: " + e.getMessage());
        }

        // A drawing thread left from an earlier start goes on drawing; only one is ever started.
        mThreadRun = true;
        if (mWorker == null || !mWorker.isAlive())
            (mWorker = new Thread(this)).start();
		mPreviewing = true;
	}

	@Override
	/** The bitmap returned by the processFrame method will be drawn on Canvas */
	public void run() {
		mThreadRun = true;
		while (mThreadRun) {
			ImageFace faceImages = null;
			synchronized (this) {
				try {
					this.wait();
					faceImages = processFrame(mFrame);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if(faceImages != null) {
				Bitmap bmp = faceImages.getBitmap();
				// Stored in the shared field so that pictureCallBack reuses the latest faces.
				detectedFaces = faceImages.getFaces();
				Canvas canvas = mHolder.lockCanvas();
				if (canvas != null) {
					canvas.drawColor(Color.BLACK);
					// The frame and its overlays are offset by half the spare canvas space: a
					// 720x1280 canvas with a 640x480 frame shifts everything by 40 and 400.
					canvas.drawBitmap(bmp, (canvas.getWidth() - getFrameWidth()) / 2, (canvas.getHeight() - getFrameHeight()) / 2, null);
					
					if (detectedFaces != null){
						// Reads idStart without advancing it, so the live view shows the overlays
						// that the next photo will start with.
						int id = idStart;
						
						// FRAME has no branch here, so frames appear only in saved photos.
						if (mMode == EffectDialog.MASK) {
							for (Rect r : detectedFaces) {
								id = id % masks.size();
								MaskImage mi = masks.get(id++);
								
								// Same placement as in pictureCallBack, but in canvas pixels: the
								// centring offset is added instead of multiplying by a photo
								// scale.
								float x = (canvas.getWidth() - getFrameWidth()) / 2 + (float) (r.tl().x + r.br().x) / 2
										- mi.mScale * r.width / 2;
								float y = (canvas.getHeight() - getFrameHeight()) / 2 + (float) (r.tl().y + r.br().y) / 2
										- mi.mScale * r.height / 2 - mi.mTopAdj * r.height;

								Bitmap mask = ((BitmapDrawable) mContext.getResources()
										.getDrawable(mi.mRid)).getBitmap();
								Bitmap rzPic = Bitmap.createScaledBitmap(mask,
										(int) (mi.mScale * r.width), (int) (mi.mScale * r.height),
										true);
								canvas.drawBitmap(rzPic, x, y, null);
								rzPic.recycle();
								
								if (HalloweenCamera.mMinFaceSize == 0.3f) {
									break;
								}
							}
						} else if (mMode == EffectDialog.FACE) {
							for (Rect r : detectedFaces) {
								if (HalloweenCamera.mMinFaceSize == 0.1f) {
									if ((float)r.width / getFrameWidth() > 0.4f) {
										continue;
									}
								}
								id = id % fakeFaces.size();
								FaceImage mi = fakeFaces.get(id++);
								
								float x = (canvas.getWidth() - getFrameWidth()) / 2 + (float) (r.tl().x + r.br().x) / 2
								- mi.mScale * r.width / 2 * mi.xScale;
								float y = (canvas.getHeight() - getFrameHeight()) / 2 + (float) (r.tl().y + r.br().y) / 2
							 	- mi.mScale * r.height * 15 / 32;
								
								Bitmap mask = ((BitmapDrawable) mContext.getResources()
										.getDrawable(mi.mRid)).getBitmap();
								Bitmap rzPic = Bitmap.createScaledBitmap(mask,
										(int) (mi.mScale * r.width * mi.xScale), (int) (mi.mScale * r.height),
										true);
					            Paint paint = new Paint();
					            paint.setAlpha(100);
								canvas.drawBitmap(rzPic, x, y, paint);
								rzPic.recycle();
								
								if (HalloweenCamera.mMinFaceSize == 0.3f) {
									break;
								}
							}
						} else if (mMode == EffectDialog.BODY) {
			            	for (Rect r : detectedFaces) {
			            		id = id % ghosts.size();
			        			GhostImage gi = ghosts.get(id++);

			            		float x;	/* ghost goes on the left or the right side of the face */
			        	        if(r.tl().x < (getFrameWidth()- r.br().x)){
			        	        	x = (canvas.getWidth() - getFrameWidth()) / 2 + (float)(r.br().x) - r.width;        	        	
			        	        }else{
			        	        	x = (canvas.getWidth() - getFrameWidth()) / 2 + (float) (r.tl().x - gi.mScale * r.width * 3);
			        	        		
			        	        }
			
			            		float y = (canvas.getHeight() - getFrameHeight()) / 2 + (float) r.tl().y - r.height / 4.0f + gi.mTopAdj * r.height;
			                    Bitmap ghost = ((BitmapDrawable) mContext.getResources().getDrawable(gi.mRid)).getBitmap();
			                    // Unlike the photo path, the sizes here are plain multiples of the
			                    // face, four wide and six tall, with no scale factor.
			                    Bitmap rzPic = Bitmap.createScaledBitmap(ghost, r.width * 4, r.height * 6, true);
			                    Paint paint = new Paint();
			                    paint.setAlpha(100);
			                    canvas.drawBitmap(rzPic, x, y, paint);
			                    rzPic.recycle();
			            		break;
			            	}
						}
					}
					mHolder.unlockCanvasAndPost(canvas);
				}
				// The processFrame bitmap is recycled after every frame, whether it was drawn or
				// not.
				bmp.recycle();
			}
		}
	}

}
