/*
 * Feeds the server list view from DataList.DMSS, reading the list afresh on every count, item and
 * row call, so a redraw after DMSS changes shows the current servers. One adapter object is shared
 * through getInstance, which sets the static context used to inflate rows on each call. tempDMSS
 * refers to the list DMSS held when the class was loaded, and ServersActivity passes it on to the
 * next screen.
 */
package com.actions.ipush2.library.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.actions.ipush2.R;
import com.actions.ipush2.library.data.DataList;

import java.util.List;

/**
 * Singleton listing the media servers in DataList.DMSS, which tempDMSS also names. Rows read the
 * list when drawn.
 */
public class Local_Ser_Adapter extends BaseAdapter {

	public static List<DMSModel> tempDMSS = DataList.DMSS;

	private static Local_Ser_Adapter adapter = null;
	private static Context mContext = null;

	public static Local_Ser_Adapter getInstance(Context context) {
		if (adapter == null) {
			adapter = new Local_Ser_Adapter();
		}
		mContext = context;
		return adapter;
	}

	@Override
	public int getCount() {
		return DataList.DMSS.size();
	}

	@Override
	public Object getItem(int position) {
		return DataList.DMSS.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.streaming_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.local_server_txt);
		ImageView icon = (ImageView) convertView.findViewById(R.id.streaming_img);
		// A position beyond the current size gets the row back without its text set, instead of
		// throwing.
		if (position < DataList.DMSS.size()) {
			name.setText(DataList.DMSS.get(position).getDevName());
			icon.setImageResource(R.drawable.bg_title_servers);
		}
		return convertView;
	}
}
