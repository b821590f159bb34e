/*
 * Offers a single-choice dialog of four effects, each row an inflated icon with a label, and
 * passes the chosen position to a CascadeChange listener. The constructor builds the rows once
 * through loadViews, and a fixed adapter serves them. The dialog is created on its first show and
 * reused after that.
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

public class EffectDialog {

	/**
	 * Mode values, in the same order as the rows that loadViews builds.
	 */
	public static final int MASK = 0;
	public static final int FACE= 1;
	public static final int BODY = 2;
	public static final int FRAME = 3;
	
	private Context mContext;
	private CascadeChange casImg;

	private LayoutInflater mInflater;
	private List<View> listViews;
	private AlertDialog mDiag;

	private int model;
	
    public int getModel() {
		return model;
	}

	public EffectDialog(Context context, CascadeChange cascImg) {
		super();
		mContext = context;
		this.casImg = cascImg;

		mInflater = LayoutInflater.from(mContext);
        loadViews();
	}
	
	public void show() {
		if (mDiag == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("Select an effect");
			
			// Position 0 is preselected when the dialog is built; a tap reports the position and
			// closes the dialog.
			builder.setSingleChoiceItems(lists, 0, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					casImg.loadCascade(which);
					dialog.dismiss();
				}
			});
			mDiag = builder.create();
		}
		
		mDiag.show();
	}

	/**
	 * Fixed adapter over the prebuilt rows: getView ignores convertView and returns the stored
	 * row, which works because there are few rows and only one view type.
	 */
	ListAdapter lists = new ListAdapter() {
		
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}
		
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}
		
		@Override
		public boolean isEmpty() {
			return false;
		}
		
		@Override
		public boolean hasStableIds() {
			return false;
		}
		
		@Override
		public int getViewTypeCount() {
			return 1;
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
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			return listViews.get(position);
		}
		
		@Override
		public int getCount() {
			return listViews.size();
		}
		
		@Override
		public boolean isEnabled(int position) {
			return true;
		}
		
		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}
	};
	
	public static class ViewHolder {
		public ImageView mIcon;
		public TextView mDes;
	}
	
	/**
	 * Builds one row per icon. The label and icon arrays must have the same length, because the
	 * loop runs over rids and indexes des.
	 */
	public void loadViews() {
		listViews = new ArrayList<View>();
		
		CharSequence des[] = new CharSequence[]{"Masks", "Cosmetics", "Ghosts", "Frame"};
		int rids[] = new int[]{R.drawable.mask_icon, R.drawable.face_icon, R.drawable.ghost_icon, R.drawable.house_icon};
		
		for (int i=0; i<rids.length; ++i) {
			View rowView = mInflater.inflate(R.layout.effect_item, null);
			ViewHolder vh = new ViewHolder();
			vh.mDes = (TextView) rowView.findViewById(R.id.effect_des);
			vh.mDes.setText(des[i]);
			
			vh.mIcon = (ImageView) rowView.findViewById(R.id.effect_icon);
			vh.mIcon.setBackgroundResource(rids[i]);
			
			rowView.setTag(vh);
			listViews.add(rowView);
		}
	}

	/**
	 * Receives the chosen row position, from 0 to 3.
	 */
	public interface CascadeChange {
		void loadCascade(int which);
	}
}
