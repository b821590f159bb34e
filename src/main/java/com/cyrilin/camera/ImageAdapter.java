/*
 * Feeds a gallery with the picture files in the app's folder on external storage, listed newest
 * first by modification time. Views are built ahead of time for a window of positions around the
 * one shown and kept in mViews, keyed by position. onSelected extends that window in the scroll
 * direction and drops the far side. Each view loads its image through AsyncImageLoader and shows a
 * progress bar.
 */
package com.cyrilin.camera;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageAdapter extends BaseAdapter{
	
	private LayoutInflater inflater = null;
	
    private boolean     increase;
	private Activity    mActivity;
	/**
	 * Number of neighbours on each side of a position to build views for.
	 */
	private int         range = 3;
	/**
	 * Previously selected position; -1 means none yet.
	 */
	private int         last = -1;
	public AsyncImageLoader imageLoader;
	public List<String> mPath; 
	private Map<Integer, View> mViews;
		
	public ImageAdapter(Activity activity)
	{
		mActivity = activity;
		inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		imageLoader = new AsyncImageLoader(display.getWidth(),255,false);
		getImageInfo();
		mViews = new HashMap<Integer, View>();
	}
	
	/**
	 * Rebuilds mPath with file names only, sorted newest first by negating the modification-time
	 * comparison; a missing or empty folder leaves it empty.
	 */
	public void getImageInfo()
	{
		mPath = new ArrayList<String>();
		
		File f = new File (Environment.getExternalStorageDirectory(),Constant.PIC_FOLDER);
		File[] files = f.listFiles();
		if (null == files || files.length == 0)
		{
			 return ;
		}
		
		//according to modify time
		Arrays.sort(files, new Comparator<File>(){
		        public int compare(File f1, File f2)
		        {
		            return -Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
		        } 
		           
		    });
		for (int i = 0; i < files.length; i++) {

			mPath.add(files[i].getName());
			files[i] = null;
		}
		System.gc();
	}
	
	public void addImage(String path)
	{
		if (null == mPath)
		{
			mPath = new ArrayList<String>();
		}
		
		mPath.add(path);
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mPath.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the file name.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
	    // convertView is ignored. With range 3, position 5 builds 5, then 4, 3 and 2 below it but
	    // only 6 and 7 above, because the upper bound is exclusive.
	    if(!mViews.containsKey(position)){
	    	 createView(position);
			 for(int i=position-1; i>=Math.max(position-range, 0); i--) {
				createView(i);
			 }
			 for(int i=position+1; i<Math.min(range+position, getCount()); i++) {
				createView(i);
			 }
	    }
	    View imgView =mViews.get(position);
	    Display  display  =  mActivity.getWindowManager().getDefaultDisplay(); 
	    imgView.setLayoutParams(new Gallery.LayoutParams(  display.getWidth(),display.getHeight() ));
	    return imgView;
	}
		
	public boolean isIncrease() 
	{	
		return increase;
	}
	
	public void onSelected(int position) {		
		// Moving forward from 5 to 6 builds 9 and drops cached view 2; moving back does the mirror
		// image.
		increase = position > last;
		
		int newPos = -1;
		int oldPos = -1;
		if (increase) {
			newPos = position + range;
			oldPos = last - range;
		} else {
			newPos = position - range;
			oldPos = last + range;
		}
		last = position;
		if (newPos >=0 && newPos < getCount() && !mViews.containsKey(newPos)) {
			createView(newPos);
		}
		if (oldPos >=0 && oldPos < getCount() && mViews.containsKey(oldPos)) {
			mViews.remove(oldPos);
		}
	}
	
	public void createView(int position)
	{
		ViewMemo mViewMemo;
		View vi = inflater.inflate(R.layout.image_view, null);
		mViewMemo = new ViewMemo();
		mViewMemo.mImage = (ImageView)vi.findViewById(R.id.image);
		mViewMemo.mProgress = (ProgressBar)vi.findViewById(R.id.progress_large);
		vi.setTag(mViewMemo);
		// Plain string concatenation, so any separators must come from Constant.PIC_FOLDER.
		String path = Environment.getExternalStorageDirectory() + Constant.PIC_FOLDER + mPath.get(position);
		mViewMemo.mImage.setTag(path);
		imageLoader.DisplayImage(path, mActivity, mViewMemo.mImage, mViewMemo.mProgress);
		mViews.put(position, vi);
	}
	
	public void recycle()
	{
		mViews.clear();
	}
	
	public void notifyDelete(int position)
	{
		mPath.remove(position);
		// The cache is keyed by position, and positions shift after a removal, so all cached views
		// are dropped.
		mViews.clear();
		this.notifyDataSetChanged();
	}
	
	public static class ViewMemo
	{
		public ImageView   mImage;
		public ProgressBar mProgress;
	}
}
