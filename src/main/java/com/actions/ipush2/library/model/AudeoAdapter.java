/*
 * Singleton list adapter that shows each ICommFile entry as a row with its name and a shared music
 * icon. getInstance builds the one instance and replaces the static context on every call.
 * setLayout picks the row layout used for rows inflated afterwards, and setFileList swaps the list
 * that getCount and getView read.
 */
package com.actions.ipush2.library.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.actions.ipush2.R;

import java.util.List;

public class AudeoAdapter extends BaseAdapter {

	private String TAG = "AudeoAdapter";
	private static int mLayout = -1;

	private static AudeoAdapter fileAdapter = null;
	private static int layout_id = R.layout.list_show_file;
	LayoutInflater inflater;
	private List<ICommFile> list;
	private static Context mContext;
    /**
     * Decoded on first use in getView, then shared by every row.
     */
    private static Bitmap audioBitmap;

	/**
	 * Stored as each row's tag so recycled rows reuse their child views; clear blanks the name and
	 * icon before a row is rebound.
	 */
	private static class ViewHolder {
		private TextView nameTxt;
		private ImageView typeImv;
		private CheckBox  checkbox;
		
		public void clear() {
			if (nameTxt != null) {
				nameTxt.setText(null);
			}
			if (typeImv != null)
				typeImv.setImageBitmap(null);
			if (checkbox != null)
				checkbox.setVisibility(View.GONE);

		}
	}

	ViewHolder holder;

	/**
	 * Only the first call constructs the adapter, but every call stores its context, so inflation
	 * and resource lookups use the latest caller's context.
	 */
	public static AudeoAdapter getInstance(Context context) {
		if (fileAdapter == null) {
			fileAdapter = new AudeoAdapter();
		}
		mContext = context;
		return fileAdapter;
	}

	/**
	 * Code 0 selects the list layout and 1 the thumbnail layout; any other code is recorded but
	 * leaves layout_id as it was. Rows already inflated keep their old layout.
	 */
	public void setLayout(int layout) {
		Log.e(TAG, "setLayout layout = " + layout);
		if (mLayout != layout) {
			mLayout = layout;
			switch (layout) {
			case 0:
				layout_id = R.layout.list_show_file;
				break;
			case 1:
				layout_id = R.layout.thum_show_file;
				break;
			default:
				break;
			}
		}
	}

	public synchronized void setFileList(List<ICommFile> list) {
		this.list = list;
	}

	public synchronized List<ICommFile> getFileList() {
		return list;
	}

	public void setFileType(FileUtil.FileMode mode) {

	}

	@Override
	public int getCount() {
		return ((list != null && list.size() > 0) ? list.size() : 0);
	}

	public void setChoice(boolean allChoice) {

	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the ICommFile; callers read the entry from getFileList.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(layout_id, null);
			holder.nameTxt = (TextView) convertView.findViewById(R.id.nameTxt);
			holder.typeImv = (ImageView) convertView.findViewById(R.id.typeImv);
			convertView.setTag(holder);
			Log.d("jit", "convertView == null AudeoAdapter getView method list=="+list.size());
		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.clear();
			Log.d("jit", "AudeoAdapter getView method list=="+list.size());
		}

		// A position past the end of the list, for example after the list shrank, leaves the row
		// cleared.
		if (list != null && list.size() > position) {
			ICommFile file = list.get(position);
			if (file != null) {
				holder.nameTxt.setText(file.getName());

				// Both branches set a color because a recycled row still carries the color of the
				// entry it showed before.
				if (file.getSelected()) {
					holder.nameTxt.setTextColor(mContext.getResources()
							.getColor(R.color.text_color));
				} else {
					holder.nameTxt.setTextColor(Color.WHITE);
				}

				if (audioBitmap == null) {
					audioBitmap = BitmapFactory.decodeResource(mContext.getResources(),
	                        R.drawable.icon_music);
	            }
	            holder.typeImv.setImageBitmap(audioBitmap);	
			}
			
		}
		return convertView;
	}

}
