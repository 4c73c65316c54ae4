/*
 * Binds a list of VideoFile items to rows showing a name, a formatted duration and a shared video
 * icon. It is a single instance whose context is swapped on each getInstance call. Rows are
 * recycled through a holder that is cleared before it is filled again.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.actions.ipush2.R;
import com.actions.ipush2.library.tools.MyLog;

import java.util.List;

public class VideoAdapter extends BaseAdapter{

    private List<VideoFile> list;

    private static Context mContext;
    
    private static int mLayout = -1;
    
    private static VideoAdapter videoAdapter = null;
    
    private static Bitmap videoBitmap = null;
    
    private String TAG = "VideoAdapter";
    
    /**
     * Creates the adapter once; later calls only replace the static context used for inflating
     * rows and formatting times.
     */
    public static VideoAdapter getInstance(Context context){
    	if(videoAdapter == null)
    		videoAdapter = new VideoAdapter();
    	mContext = context;
    		
    	return videoAdapter;
    }
    
    /**
     * Accepts a choice-mode flag but keeps no state; setFileType below is likewise empty.
     */
    public void setChoice(boolean isFileChoice){
    }
    
    public List<VideoFile> getList() {
		return list;
	}

	public void setList(List<VideoFile> list) {
		this.list = list;
	}

	@Override
    public int getCount() {
        if(list!=null&&list.size()>0)
            return list.size();
        else
            return 0;
    }
    
	public void setFileType(FileUtil.FileMode mode){
	}

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    ViewHolder holder;
    LayoutInflater inflater;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			 holder = new ViewHolder();
			 inflater = LayoutInflater.from(mContext);
			 convertView = inflater.inflate(R.layout.list_show_video, null);
			 
			 holder.nameTxt = (TextView)convertView.findViewById(R.id.nameTxt);
			 // The white name colour is set only when a row is first inflated; clear() does not
			 // reset it.
			 holder.nameTxt.setTextColor(Color.WHITE);
			
			 holder.durationText = (TextView) convertView.findViewById(R.id.durationText);
			 
			 holder.typeImv = (ImageView)convertView.findViewById(R.id.typeImv);
			 
			 convertView.setTag(holder);
			 Log.d(TAG, "convertView == null VideoAdapter getView method list=="+list.size());
		}else{
			holder = (ViewHolder) convertView.getTag();
			holder.clear();
			Log.d("jit", "VideoAdapter getView method list=="+list.size());
		}
		
		if(list != null && list.size() > position){
			VideoFile mf = list.get(position);
				if(mf == null)
					return convertView;
				
				String name = mf.getName();

				long durationMs = mf.getDuration();
				MyLog.d(TAG, "file.getName()="+name+";file.getDuration()="+durationMs);

					holder.nameTxt.setText(name);
					// Durations are in milliseconds and are passed as whole seconds, so 125,000 ms
					// becomes 125; any remainder below one second is dropped by the integer
					// division.
					holder.durationText.setText(VideoUtils.makeTimeString(mContext,(durationMs/1000)));

					// One icon bitmap is decoded the first time and then shared by every row.
					if (videoBitmap == null) {
						videoBitmap = BitmapFactory.decodeResource(mContext
								.getResources(), R.drawable.icon_video);
					}
					
					holder.typeImv.setImageBitmap(videoBitmap);
		}

		return convertView;
	}
	private static class ViewHolder {
		private TextView nameTxt,durationText;
		private ImageView typeImv;

		/**
		 * Empties all three views so that a recycled row shows no stale name, duration or icon.
		 */
		public void clear() {
			if (nameTxt != null){
				nameTxt.setText(null);
			}
			if (typeImv != null) {
				typeImv.setImageBitmap(null);
			}
			if(durationText != null){
				durationText.setText(null);
			}
		}
	}
    
}
