/*
 * Loads image files into ImageViews on a single background thread, showing a ProgressBar until
 * each bitmap is ready. DisplayImage serves cached bitmaps at once and otherwise queues a request;
 * the ImagesLoader thread waits on the queue's list as a monitor, decodes a downscaled bitmap,
 * optionally caches it and posts an ImageDisplayer to the UI thread. A request is shown only if
 * the view's tag still equals its path, so views reused for another path ignore stale results.
 */
package com.cyrilin.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class AsyncImageLoader {
	/**
	 * Filled by the loader thread only when mCache is true and the bitmap was decoded; keyed by file
	 * path, and clearCache empties it. Synchronized, as the UI thread reads it while the loader fills it.
	 */
	private Map<String, Bitmap> imageCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	
	ImagesQueue imagesQueue = new ImagesQueue();
	ImagesLoader imageLoaderThread = new ImagesLoader();
	/**
	 * Requests are dropped once more than this many are still waiting behind the one just taken.
	 */
	int maxElement = 6;
	private int mImageWidth;
	private int mAlpha;
	private boolean mCache;
	
	public AsyncImageLoader(int width, int alpha, boolean cache){
		imageLoaderThread.setPriority(Thread.NORM_PRIORITY-1);
		
		mImageWidth = width;
		mAlpha = alpha;
		mCache = cache;
	}
	
	public void DisplayImage(String path, Activity activity, ImageView imageView, ProgressBar bar)
	{
		if(imageCache.containsKey(path))
		{
			imageView.setImageBitmap(imageCache.get(path));
			imageView.setVisibility(View.VISIBLE);
			bar.setVisibility(View.GONE);
		}
		else
		{
			queueImage(path, activity, imageView, bar);
			imageView.setVisibility(View.GONE);
			bar.setVisibility(View.VISIBLE);
		}
	}
	
	private void queueImage(String path, Activity a, ImageView i, ProgressBar b)
	{
		// Removes older pending requests for the same view, so a reused view only loads its newest
		// path.
		imagesQueue.clean(i);
		
		ImageToLoad p = new ImageToLoad(path, i, b);
		synchronized (imagesQueue.imagesToLoad) {
			imagesQueue.imagesToLoad.offer(p);
			imagesQueue.imagesToLoad.notifyAll();
		}
		
		// The worker starts on the first queued request, and a new one after stopThread has ended
		// it; later calls find it running and rely on notifyAll to wake it.
		if(imageLoaderThread.getState() == Thread.State.TERMINATED) {
			imageLoaderThread = new ImagesLoader();
			imageLoaderThread.setPriority(Thread.NORM_PRIORITY-1);
		}
		if(imageLoaderThread.getState() == Thread.State.NEW)
			imageLoaderThread.start();
	}
	
	/**
	 * Returns null when the file cannot be opened or decoded; decoding exceptions are left to the
	 * caller, which substitutes a placeholder image.
	 */
	private Bitmap getBitmap(String path)
	{
		Bitmap bm = null;
		
		//Decode image size
		
		BitmapFactory.Options o = new BitmapFactory.Options();
	    o.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(path, o);

	    //Find the correct scale value. It should be the power of 2.	    
	    int width_tmp = o.outWidth, height_tmp = o.outHeight;
	    int scale = 1;
	    // Halves until one more halving would drop below mImageWidth, e.g. outWidth 1000 and
	    // mImageWidth 200 give 500, then 250, and stop with scale 4.
	    while(true)
	    {
	        if(width_tmp/2 < mImageWidth){
	            break;
	        }
	        width_tmp /= 2;
	        height_tmp /= 2;
	        scale *= 2;
	    }

	    //Decode with inSampleSize
	    BitmapFactory.Options o2 = new BitmapFactory.Options();
	    o2.inSampleSize = scale;
	    o2.inPurgeable = true;

		File f = new File(path);
	    FileInputStream fs = null;
	    try {
	        fs = new FileInputStream(f);
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    }
	    if(fs!=null)
	    	try {      
				bm = BitmapFactory.decodeFileDescriptor(fs.getFD() , null, o2);
	        } catch (IOException e) {
	            e.printStackTrace();
	        } finally { 
	            if(fs!=null) {
	                try {
						fs.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
	            }
	        }
			    
	    return bm;
	}

	private class ImageToLoad
	{
		public String path;
		public ImageView imageView;
		public ProgressBar mBar;
		
		public ImageToLoad(String p, ImageView i, ProgressBar b){
			path = p;
			imageView = i;
			mBar = b;
		}
	}

	class ImagesLoader extends Thread {
		public void run() {
			try {
				do {
					synchronized (imagesQueue.imagesToLoad) {
						if(imagesQueue.imagesToLoad.size() == 0)
							imagesQueue.imagesToLoad.wait();
					}
					
					if(imagesQueue.imagesToLoad.size() != 0){
						ImageToLoad imageToLoad;
						
						synchronized (imagesQueue.imagesToLoad) {
							imageToLoad = imagesQueue.imagesToLoad.poll();
						}
						
						// skip the image when too many are still waiting
						if(imagesQueue.imagesToLoad.size() > maxElement)
							continue;
						
						// The view's context must be an Activity; it is used both for the
						// placeholder resource and to reach the UI thread.
						Activity a = (Activity) imageToLoad.imageView.getContext();
						Bitmap bmp;
						
						try
					    {
							bmp = getBitmap(imageToLoad.path);
					    }catch(Exception ex){
					        bmp = BitmapFactory.decodeResource(a.getResources(), R.drawable.pic_missing);
					    }
						
						if(mCache && bmp != null)
				        	imageCache.put(imageToLoad.path, bmp);
						    
						Object tag = imageToLoad.imageView.getTag();
						// Callers must set the ImageView tag to the requested path as a String; a
						// view reused for another path fails this check and keeps its current
						// image.
						if(tag != null && ((String)tag).equals(imageToLoad.path)){
							ImageDisplayer bd = new ImageDisplayer(bmp, imageToLoad.imageView, imageToLoad.mBar);
						    a.runOnUiThread(bd);
						}
					}
				} while(!Thread.interrupted());
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	class ImagesQueue {
		private Queue<ImageToLoad> imagesToLoad = new LinkedList<ImageToLoad>();

		public void clean(ImageView view) {
			synchronized (imagesToLoad) {
				Iterator<ImageToLoad> iter = imagesToLoad.iterator();
				while(iter.hasNext()) {
					ImageToLoad imageToTest = iter.next();
					if(imageToTest.imageView == view) {
						iter.remove();
					}
				}
			}
		}
	}

	private class ImageDisplayer implements Runnable {	
		private Bitmap mBitmap;
		private ImageView mImageView;
		private ProgressBar mBar;
		
		public ImageDisplayer(Bitmap b, ImageView i, ProgressBar bar){
			mBitmap = b;
			mImageView = i;
			mBar = bar;
		}
		
		public void run()
		{
			// A null bitmap leaves the progress bar showing instead of an empty image.
			if(mBitmap != null) {
				mImageView.setImageBitmap(mBitmap);
				mImageView.setAlpha(mAlpha);
				mImageView.setVisibility(View.VISIBLE);
				mBar.setVisibility(View.GONE);
			}
			else {
				mImageView.setVisibility(View.GONE);
				mBar.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void stopThread(){
		imageLoaderThread.interrupt();
	}

	public void clearCache() {
		imageCache.clear();
	}

	public void clearQueue() {
		synchronized (imagesQueue.imagesToLoad) {
			imagesQueue.imagesToLoad.clear();
		}
	}
}
