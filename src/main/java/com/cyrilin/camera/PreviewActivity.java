/*
 * Full-screen activity that shows saved pictures one at a time in a gallery. It has a position
 * label such as "3/10", buttons that jump to the first or last picture, and a footer with delete,
 * share and close buttons. The gallery's selection listener keeps mSelect and mName in step with
 * the shown picture, and delete and share build the picture's file path from mName under external
 * storage. The footer appears on create and on each gallery tap, and a delayed handler message
 * hides it again. Adapter resources are released on low memory and on destroy.
 */
package com.cyrilin.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;

import com.cyrilin.camera.view.SingleStepGallery;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class PreviewActivity extends Activity implements SingleStepGallery.TapListener {

	private final static String TAG = "PreviewActivity";
	
	/**
	 * Every message, whatever its content, hides the footer; only showFooter posts here, and each
	 * show replaces the hide still pending with its own.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			hideFooter();
		}
	};
	
	private View mFooterOrganizeView;
	private Animation mFooterAppear;
	private Animation mFooterDisappear;
	private Button mDes,mFirst,mLast;
	private SingleStepGallery gallery;
	private ImageAdapter mImageAdapter;
	/**
	 * Index of the shown picture, set together with mName by every selection handler here; delete
	 * and share act on these two fields.
	 */
	private int mSelect;
	private String mName;
	private List<String> deleteList;
	
	/**
	 * Jumps to the first picture. With an empty adapter only the label changes, to 0/0, because
	 * there is no index 0 to select.
	 */
	View.OnClickListener firstListener = new View.OnClickListener(){
		public void onClick(View v) {
			mImageAdapter.recycle();
			int count = mImageAdapter.getCount();
			if(count == 0){
				mDes.setText("0/0");
			}else{
				String s = "1"+"/" + count;
				mDes.setText(s);
				gallery.setSelection(0);
				mName = mImageAdapter.mPath.get(0);
				mSelect = 0;
			}
		}
	};
	
	/**
	 * Same as the first-picture listener but for index count-1: with 7 pictures it shows 7/7 and
	 * selects index 6.
	 */
	View.OnClickListener lastListener = new View.OnClickListener(){
		public void onClick(View v) {
			mImageAdapter.recycle();
			int count = mImageAdapter.getCount();
			if(count == 0){
				mDes.setText("0/0");
			}else{
				String s = count+"/" + count;
				mDes.setText(s);
				gallery.setSelection(count-1);
				mName = mImageAdapter.mPath.get(count-1);
				mSelect = count-1;
			}
		}
	};
	
	AdapterView.OnItemSelectedListener descriptionListener = new AdapterView.OnItemSelectedListener(){

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// The label is one-based, so position 0 of 12 reads 1/12.
			String s = String.valueOf(position+1) + "/" + String.valueOf(parent.getCount());
			mDes.setText(s);
			mImageAdapter.onSelected(position);
			mName = mImageAdapter.mPath.get(position);
			mSelect = position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	
	
	@Override
	public void onLowMemory() {
		mImageAdapter.recycle();
		mImageAdapter.imageLoader.clearQueue();
		super.onLowMemory();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);           
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.preview);
		mDes = (Button)findViewById(R.id.image_pos);
		mFirst = (Button)findViewById(R.id.image_first);
		mFirst.setOnClickListener(firstListener);
		mLast = (Button)findViewById(R.id.image_last);
		mLast.setOnClickListener(lastListener);
		
		gallery = (SingleStepGallery)findViewById(R.id.gallery);
		gallery.setTapListener(this);
		
		mImageAdapter = new ImageAdapter(this);
		gallery.setAdapter(mImageAdapter);
		gallery.setOnItemSelectedListener(descriptionListener);
		
		mFooterOrganizeView = findViewById(R.id.footer_organize);
        // A listener that does nothing still makes the footer clickable, so touches on its
        // background are taken by the footer and do not reach the views beneath it.
        mFooterOrganizeView.setOnClickListener(Util.getNullOnClickListener());
        
        deleteList = new ArrayList<String>();
        initializeFooterButtons();
        // The footer starts visible and hides itself after the delay set in showFooter.
        showFooter();
	}
	
	private void initializeFooterButtons(){
		Button delete = (Button)findViewById(R.id.button_delete);
		delete.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				onDeleteClicked();
			}
			
		});
		
		Button share = (Button)findViewById(R.id.button_share);
		share.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				onShareClicked();
			}
			
		});
		
		Button close = (Button)findViewById(R.id.button_close);
		close.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				closeMultiSelectMode();
			}
			
		});
	}
	
	/**
	 * Shares the shown picture by inserting its file into the media store and sending the returned
	 * content URI through a chooser. If the file is not found, the stack trace is printed and
	 * nothing is sent.
	 */
	private void onShareClicked(){
		String path = Constant.PIC_FOLDER+mName;
		File file = new File(Environment.getExternalStorageDirectory(),path);
		String imageUrl = null;
		try {
			imageUrl = MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		// nothing to share if the image could not be published to the media store
		if(imageUrl == null)
			return;
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		// Lets the app that receives the intent read the content URI.
		sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		sharingIntent.setType("image/jpeg");
		sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUrl));
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Magic Camera");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, "\n" + "Taken by Magic Camera App from Android Market.");
		startActivity(Intent.createChooser(sharingIntent, "Share Image"));
	}
	
	/**
	 * Deletes the shown picture's file and the adapter entry at mSelect, then moves the selection
	 * to a neighbour and refreshes the label and mName.
	 */
	private void onDeleteClicked(){
		if(mImageAdapter.getCount() == 0)
			return;
		String path = Constant.PIC_FOLDER+mName;
		File file = new File(Environment.getExternalStorageDirectory(),path);
		file.delete();
		mImageAdapter.notifyDelete(mSelect);
		// After removal, mSelect equal to the new count means the last picture was deleted:
		// deleting index 4 of 5 leaves 4 pictures, so index 3 is selected.
		if(mSelect == mImageAdapter.getCount()){
			mSelect = mImageAdapter.getCount()-1;
			gallery.setSelection(mSelect);
		}else if(mSelect == 0){
			mSelect = 0;
			gallery.setSelection(mSelect);
		}else {
			// For a picture in the middle, the adapter's isIncrease decides whether the same index
			// or the one before it is selected.
			if(mImageAdapter.isIncrease())
				gallery.setSelection(mSelect);
			else
				gallery.setSelection(mSelect-1);
		}
		
		// With no pictures left the label reads 0/0.
		if(mImageAdapter.getCount() == 0){
			mDes.setText("0/0");
		}else{
			String s = String.valueOf(mSelect+1) + "/" + String.valueOf(mImageAdapter.getCount());
			mDes.setText(s);
			mName = mImageAdapter.mPath.get(mSelect);
		}
	}
	
	private void closeMultiSelectMode() {
        hideFooter();
    }
	
	/**
	 * Makes the footer visible with its appear animation, which is loaded on first use and reused
	 * after that.
	 */
	private void showFooter() {
        mFooterOrganizeView.setVisibility(View.VISIBLE);
        if (mFooterAppear == null) {
            mFooterAppear = AnimationUtils.loadAnimation(
                    PreviewActivity.this, R.anim.footer_appear);
        }
        mFooterOrganizeView.startAnimation(mFooterAppear);
        // Each call replaces the pending hide, so the footer hides 5000 ms after the latest show.
        mHandler.removeMessages(0);
        mHandler.sendMessageDelayed(new Message(), 5000);
    }

    private void hideFooter() {
        // The GONE check keeps the disappear animation from replaying when the queued hide arrives
        // after close.
        if (mFooterOrganizeView.getVisibility() != View.GONE) {
            mFooterOrganizeView.setVisibility(View.GONE);
            if (mFooterDisappear == null) {
                mFooterDisappear = AnimationUtils.loadAnimation(
                        PreviewActivity.this, R.anim.footer_disappear);
            }
            mFooterOrganizeView.startAnimation(mFooterDisappear);
        }
    }
	
	@Override
	protected void onDestroy(){
		if(mImageAdapter.imageLoader!=null)
			mImageAdapter.imageLoader.stopThread();
		gallery.setAdapter(null);
		mImageAdapter.recycle();
		mImageAdapter = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this,HalloweenCamera.class);
		startActivity(intent);
		finish();
	}

	/**
	 * The gallery calls this as its tap listener; each tap shows the footer and restarts its hide
	 * timer.
	 */
	public void onImageTapped() {
		showFooter();
	}
}
