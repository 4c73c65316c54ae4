/*
 * Checks Wi-Fi state once on a background thread and reports back to the Handler it was given:
 * run() sends message 2 when the Wi-Fi network is CONNECTED and 3 otherwise, and sends nothing
 * when the handler is null. Each check needs a new instance, since a thread runs only once.
 */
package com.actions.ipush2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

public class WifiConnectThread extends Thread {

	private String TAG = "WifiConnectThread";

	private Context mContext = null;
	
	private Handler mHandler = null;
	
	private AlertDialog wifiDlg = null;	
	private int dmisStart =-1;
	
	public WifiConnectThread(Context context,Handler handler)
	{
		mContext = context;
		mHandler = handler;
		
		 // Built in the constructor on the caller's thread; YES first drops any pending posts of
		 // this thread object from the handler, then opens the system Wi-Fi settings.
		 wifiDlg = new AlertDialog.Builder(mContext).setTitle("提示").setMessage("WiFi没有连接，是否连接？").setPositiveButton("是",
	    		new DialogInterface.OnClickListener() {
	    			
				public void onClick(DialogInterface dialog,
						int which) {
					mHandler.removeCallbacks(WifiConnectThread.this);
					mContext.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
				}
			}).setNegativeButton("否", null).create();
	}
	
	
	@Override
	public void run() {
		
		super.run();
		Log.e(TAG, "WifiConnectThread start");
		
		if(mHandler != null)
		{		
			if(this.isWifiConnected() == true)
			{
				mHandler.sendEmptyMessage(2);
			}
			else
			{
				mHandler.sendEmptyMessage(3);
			}
		}
	}


	private boolean isWifiConnected() {
		boolean bConnected = false;
		ConnectivityManager conMan = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(conMan!=null)
		{
			NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(wifiInfo!=null && NetworkInfo.State.CONNECTED == wifiInfo.getState()) {	
				bConnected = true;
			}
		}
		return bConnected;
	}

}
