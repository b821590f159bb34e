/*
 * Offers six camera scenes in a single-choice dialog and reports the tapped row's index to a
 * SceneChangeListener. Each row is an inflated icon and label, built once in the constructor and
 * returned as-is by a fixed adapter. The dialog is created on the first show and reused
 * afterwards.
 */
package com.cyrilin.camera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SceneDialog {
	/**
	 * These codes equal the row positions built in loadViews, so the index passed to setSene
	 * matches them; reordering the arrays there would break that match.
	 */
	public static final int SCENE_BLACK_WHITE = 0;
	public static final int SCENE_DAY_LIGHT = 1;
	public static final int SCENE_NIGHT = 2;
	public static final int SCENE_INDOOR = 3;
	public static final int SCENE_CANDLE = 4;
	public static final int SCENE_AUTO =5;

	private List<View> listViews;
	private Context mContext;
	private SceneChangeListener mSceneListener;
	private LayoutInflater mInflater;

	private AlertDialog mDiag;


	/**
	 * Returns the prebuilt rows directly and ignores convertView, so each position always shows
	 * the same View. Observers are not kept, since the list does not change after loading.
	 */
	ListAdapter lists = new ListAdapter(){

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public int getCount() {
			return listViews.size();
		}

		@Override
		public Object getItem(int position) {
			return listViews.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return listViews.get(position);
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

	};


	public SceneDialog(Context mContext, SceneChangeListener mSceneListener) {
		this.mContext = mContext;
		this.mSceneListener = mSceneListener;
		mInflater = LayoutInflater.from(mContext);
		loadViews();
	}

	/**
	 * Label and icon arrays are paired by index. The loop runs over the icons, so a label array
	 * shorter than the icon array would throw.
	 */
	public void loadViews() {
		listViews = new ArrayList<View>();
		CharSequence[] types = new CharSequence[]{"Black and white",
				"Day light", "Night", "Indoor", "Candle light", "Auto"};
		int[] rids = {R.drawable.blackwhite,
				R.drawable.daylight,
				R.drawable.night,
				R.drawable.inhouse,
				R.drawable.candle,
		R.drawable.auto};
		for (int i = 0; i < rids.length; i++) {
			View mView = mInflater.inflate(R.layout.effect_item, null);
			EffectDialog.ViewHolder mHolder = new EffectDialog.ViewHolder();
			mHolder.mDes = (TextView) mView.findViewById(R.id.effect_des);
			mHolder.mDes.setText(types[i]);
			mHolder.mIcon = (ImageView) mView.findViewById(R.id.effect_icon);
			mHolder.mIcon.setBackgroundResource(rids[i]);
			mView.setTag(mHolder);
			listViews.add(mView);
		}
	}

	public void show() {
		// Built only once, so later calls reshow the same dialog with the same listener.
		if (mDiag == null) {
			AlertDialog.Builder diagBuilder = new AlertDialog.Builder(mContext);
			diagBuilder.setTitle("Camera Scene");
			// Passing -1 starts the list with no row checked; a tap reports the row index and then
			// closes the dialog.
			diagBuilder.setSingleChoiceItems(lists, -1,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mSceneListener.setSene(which);
					dialog.dismiss();
				}
			}
					);
			mDiag = diagBuilder.create();
		}
		mDiag.show();
	}

	public interface SceneChangeListener {
		public void setSene(int scene);
	}
}
