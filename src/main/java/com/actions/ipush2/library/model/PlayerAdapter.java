/*
 * Lists the renderers held in the static DataList.DMRS as rows with a player icon and a label, and
 * marks the chosen ones with an extra image. The adapter is a single shared instance whose count
 * and rows read DMRS on each call, so changes to that list show up after the view refreshes.
 */
package com.actions.ipush2.library.model;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.actions.ipush2.R;
import com.actions.ipush2.library.data.DataList;
import com.actions.ipush2.library.tools.Common;

public class PlayerAdapter extends BaseAdapter{
	
	private static PlayerAdapter playerAdapter = null;
	private static Context mContext = null;
	private String TAG = "PlayerAdapter";
	private boolean hasparent = true;
	
	/**
	 * Creates the shared adapter once; each call replaces the static context used to inflate rows.
	 */
	public static PlayerAdapter getInstance(Context context) {
		if (playerAdapter == null)
			playerAdapter = new PlayerAdapter();
		mContext = context;
		return playerAdapter;
	}
	
	
	public void isparent(boolean hasparent){
		this.hasparent = hasparent;
	}
	
	@Override  
    public boolean isEnabled(int position) {  
		
        return super.isEnabled(position);  
    }
	@Override
	public int getCount() {
		// A null DMRS counts as empty; otherwise the count follows its current size.
		if(DataList.DMRS!=null){
			Log.e(TAG, "DataList.DMRS = "+DataList.DMRS.size());
			return DataList.DMRS.size();
		}
		else return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder{
		ImageView dmr_image;
		ImageView dmr_player_image;
		TextView player_txt;
	}
	@SuppressWarnings("null")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			holder=new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.play_item, null);
			holder.dmr_player_image = (ImageView)convertView.findViewById(R.id.dmr_player_image);
			holder.player_txt = (TextView)convertView.findViewById(R.id.player_txt);
			holder.dmr_image = (ImageView)convertView.findViewById(R.id.dmr_image);
			convertView.setTag(holder);
		}
		else{
			holder=(ViewHolder)convertView.getTag();
		}
		// The mark is hidden first, so a recycled row shows it only if this renderer is chosen.
		holder.dmr_image.setVisibility(View.GONE);
		if(DataList.DMRS!=null && position<DataList.DMRS.size()){
			if(DataList.DMRS.get(position).isChoose()){
				holder.dmr_image.setVisibility(View.VISIBLE);
			}
			// The label is the device name when one is set, otherwise the UUID. Both cases use the
			// same icon and colour #c2d443.
			if(Common.stringIsEmpty(DataList.DMRS.get(position).getDevName())){
				holder.dmr_player_image.setBackgroundResource(R.drawable.icon_player);
	            holder.player_txt.setTextColor(Color.parseColor("#c2d443"));
				holder.player_txt.setText(DataList.DMRS.get(position).getDMR_uuid());
			}
			else{
				holder.dmr_player_image.setBackgroundResource(R.drawable.icon_player);
	            holder.player_txt.setTextColor(Color.parseColor("#c2d443"));
				holder.player_txt.setText(DataList.DMRS.get(position).getDevName());
			}
		}
		
		return convertView;
	}
	
}
